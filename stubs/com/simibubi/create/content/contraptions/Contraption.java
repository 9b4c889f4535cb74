// Stand-in for Create's Contraption: only what More Aero Links calls.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.content.contraptions.bearing.BearingContraption;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;

public abstract class Contraption {
    public static final int MAX_BLOCKS = 2048;
    public BlockPos anchor = BlockPos.ZERO;
    public AABB bounds;
    public AbstractContraptionEntity entity;
    protected final Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();

    public abstract boolean assemble(Level world, BlockPos pos) throws AssemblyException;

    public Map<BlockPos, StructureBlockInfo> getBlocks() { return blocks; }

    protected boolean searchMovedStructure(Level world, BlockPos start) throws AssemblyException {
        anchor = start;
        if (!world.hasChunkAt(start))
            throw new AssemblyException("Chunk is not loaded");
        BlockState state = world.getBlockState(start);
        if (state.isAir() || state.canBeReplaced())
            return true;
        if (state.getDestroySpeed(world, start) == -1)
            throw new AssemblyException("Unmovable block at " + start.toShortString());
        BlockEntity be = world.getBlockEntity(start);
        CompoundTag nbt = be == null ? null : be.saveWithFullMetadata(world.registryAccess());
        // Only the start block is captured, stored at the local origin. Create's search walks
        // outward through attached blocks to gather the whole structure.
        blocks.put(BlockPos.ZERO, new StructureBlockInfo(BlockPos.ZERO, state, nbt));
        if (blocks.size() > MAX_BLOCKS)
            throw new AssemblyException("Structure too large");
        bounds = null;
        for (BlockPos local : blocks.keySet()) {
            AABB box = new AABB(local);
            bounds = bounds == null ? box : bounds.minmax(box);
        }
        return true;
    }

    public void removeBlocksFromWorld(Level world, BlockPos offset) {
        for (BlockPos local : blocks.keySet())
            world.setBlock(local.offset(anchor).offset(offset), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
    }

    public void addBlocksToWorld(Level world, StructureTransform transform) {
        for (StructureBlockInfo info : blocks.values()) {
            BlockPos target = transform.apply(info.pos());
            BlockState state = transform.apply(info.state());
            if (!world.getBlockState(target).canBeReplaced())
                world.destroyBlock(target, true);
            world.setBlock(target, state, Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
            BlockEntity be = world.getBlockEntity(target);
            if (be != null && info.nbt() != null) {
                CompoundTag tag = info.nbt().copy();
                tag.putInt("x", target.getX());
                tag.putInt("y", target.getY());
                tag.putInt("z", target.getZ());
                be.loadWithComponents(tag, world.registryAccess());
            }
        }
    }

    public CompoundTag writeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("Anchor", NbtUtils.writeBlockPos(anchor));
        ListTag list = new ListTag();
        for (StructureBlockInfo info : blocks.values()) {
            CompoundTag entry = new CompoundTag();
            entry.put("Pos", NbtUtils.writeBlockPos(info.pos()));
            entry.put("State", writeState(info.state()));
            if (info.nbt() != null)
                entry.put("Data", info.nbt());
            list.add(entry);
        }
        tag.put("Blocks", list);
        return tag;
    }

    public void readNBT(Level world, CompoundTag tag) {
        anchor = NbtUtils.readBlockPos(tag, "Anchor").orElse(BlockPos.ZERO);
        blocks.clear();
        for (Tag element : tag.getList("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) element;
            BlockPos pos = NbtUtils.readBlockPos(entry, "Pos").orElse(BlockPos.ZERO);
            BlockState state = readState(entry.getCompound("State"));
            blocks.put(pos, new StructureBlockInfo(pos, state, entry.contains("Data") ? entry.getCompound("Data") : null));
        }
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag(), properties = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        for (Property<?> property : state.getProperties())
            properties.putString(property.getName(), valueName(state, property));
        tag.put("Properties", properties);
        return tag;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static BlockState readState(CompoundTag tag) {
        BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Name"))).defaultBlockState();
        for (Property<?> property : state.getProperties())
            state = withValue(state, property, tag.getCompound("Properties").getString(property.getName()));
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    public static Contraption fromNBT(Level world, CompoundTag tag) {
        // Always rebuilds a bearing contraption, because no type is written to the tag. Create
        // stores the contraption type and recreates the matching subclass.
        Contraption contraption = new BearingContraption();
        contraption.readNBT(world, tag);
        return contraption;
    }
}
