// Stand-in for Minecraft's BlockEntity: only what More Aero Links calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.worldPosition = pos.immutable(); this.blockState = state; }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    @Deprecated public void setBlockState(BlockState state) { blockState = state; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; invalidateCapabilities(); }
    public void clearRemoved() { remove = false; }
    /**
     * Only reports the change to the level, unlike Minecraft, which also updates comparator output
     * around a non-air block state.
     */
    public void setChanged() { if (level != null) level.blockEntityChanged(worldPosition); }
    public void onLoad() {}
    public void onChunkUnloaded() {}
    public void invalidateCapabilities() { if (level != null) level.invalidateCapabilities(worldPosition); }
    public boolean triggerEvent(int id, int param) { return false; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    /**
     * Restores only NeoForgeData and the subclass fields, unlike Minecraft, which also reads data
     * components from the tag; saveWithoutMetadata likewise writes none.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        loadAdditional(tag, registries);
    }
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        return tag;
    }
    public final CompoundTag saveWithId(HolderLookup.Provider registries) { CompoundTag tag = saveWithoutMetadata(registries); tag.putString("id", String.valueOf(BlockEntityType.getKey(type))); return tag; }
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithId(registries);
        tag.putInt("x", worldPosition.getX()); tag.putInt("y", worldPosition.getY()); tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return null; }
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
        CompoundTag tag = pkt.getTag();
        if (!tag.isEmpty()) loadWithComponents(tag, registries);
    }
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) { loadWithComponents(tag, registries); }
}
