// Stand-in for Ponder's WorldInstructions: only what More Aero Links calls.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class WorldInstructions {
    protected final PonderScene scene;

    public WorldInstructions(PonderScene scene) { this.scene = scene; }

    protected PonderLevel world() { return scene.getWorld(); }

    /**
     * Marks the chosen positions visible at once and ignores the fade direction; Ponder fades the
     * section in over time.
     */
    public void showSection(Selection selection, Direction fadeInDirection) {
        world().blocks.keySet().stream().filter(selection).forEach(world().visible::add);
    }

    public void hideSection(Selection selection, Direction fadeOutDirection) { world().visible.removeIf(selection); }

    public ElementLink<WorldSectionElement> showIndependentSectionImmediately(Selection selection) {
        showSection(selection, Direction.DOWN);
        return makeSectionIndependent(selection);
    }

    public ElementLink<WorldSectionElement> makeSectionIndependent(Selection selection) {
        ElementLink<WorldSectionElement> link = new ElementLink<>(new WorldSectionElement(selection));
        scene.elements.add(link.get());
        return link;
    }

    public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) { link.get().visible = false; }

    public void configureCenterOfRotation(ElementLink<WorldSectionElement> link, Vec3 anchor) { link.get().centerOfRotation = anchor; }

    /**
     * Adds the whole rotation at once and ignores duration, as moveSection does for offsets;
     * Ponder spreads both over the given ticks.
     */
    public void rotateSection(ElementLink<WorldSectionElement> link, double xRotation, double yRotation, double zRotation, int duration) {
        link.get().rotation = link.get().rotation.add(xRotation, yRotation, zRotation);
    }

    public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) { link.get().offset = link.get().offset.add(offset); }

    /**
     * spawnParticles is ignored; Ponder can spawn block-breaking particles here.
     */
    public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) { world().setBlock(pos, state); }

    public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
        BlockState state = world().getBlockState(pos);
        if (!state.isAir())
            world().setBlock(pos, stateFunc.apply(state));
    }

    public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> beType, Consumer<T> entityCallBack) {
        BlockEntity be = world().getBlockEntity(pos);
        if (beType.isInstance(be))
            entityCallBack.accept(beType.cast(be));
    }

    public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType, Consumer<CompoundTag> consumer) {
        for (BlockEntity be : world().blockEntities.values())
            if (selection.test(be.getBlockPos()) && beType.isInstance(be)) {
                CompoundTag tag = be.saveWithFullMetadata(getHolderLookupProvider());
                consumer.accept(tag);
                be.loadWithComponents(tag, getHolderLookupProvider());
            }
    }

    public HolderLookup.Provider getHolderLookupProvider() { return world().registryAccess(); }

    public ElementLink<EntityElement> createEntity(Function<Level, Entity> factory) {
        Entity entity = factory.apply(world().level);
        world().entities.add(entity);
        return new ElementLink<>(new EntityElement(entity));
    }

    public ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack) {
        return createEntity(level -> {
            ItemEntity entity = new ItemEntity(level, location.x, location.y, location.z, stack);
            entity.setDeltaMovement(motion);
            return entity;
        });
    }

    public void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> entityCallBack) { entityCallBack.accept(link.get().entity); }
}
