// Stand-in for Minecraft's BlockState: only what More Aero Links calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    public Block getBlock() { return owner; }
    public boolean is(Block b) { return owner == b; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }
    public boolean isAir() { return owner.properties().air; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) { return owner instanceof EntityBlock e ? e.getTicker(level, this, type) : null; }
    public boolean canBeReplaced() { return owner.properties().replaceable; }
    public boolean canBeReplaced(BlockPlaceContext ctx) { return owner.canBeReplaced(this, ctx); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectToolForDrops; }
    public RenderShape getRenderShape() { return owner.getRenderShape(this); }
    public BlockState rotate(Rotation r) { return owner.rotate(this, r); }
    public BlockState mirror(Mirror m) { return owner.mirror(this, m); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(this, level, pos, ctx); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getCollisionShape(this, level, pos, ctx); }
    /**
     * Checks only that the shape's bounds are the unit cube, unlike Minecraft, which compares the
     * whole shape, so an L-shaped shape with full bounds counts as full here.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        VoxelShape s = getCollisionShape(level, pos);
        return !s.isEmpty() && s.bounds().equals(new AABB(0, 0, 0, 1, 1, 1));
    }
    /**
     * Reads the collision flag, unlike Minecraft, which tests whether the state is solid and
     * excludes cobweb and bamboo sapling.
     */
    public boolean blocksMotion() { return owner != net.minecraft.world.level.block.Blocks.AIR && owner.properties().hasCollision; }
    /**
     * A fixed rule stands in for the conductor predicate Minecraft reads from block properties, so
     * per-block settings such as glass's are ignored and glass conducts here.
     */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return !isSignalSource() && isCollisionShapeFullBlock(level, pos); }

    public boolean isSignalSource() { return owner.isSignalSource(this); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction side) { return owner.getSignal(this, level, pos, side); }
    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction side) { return owner.getDirectSignal(this, level, pos, side); }
    public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(this); }
    public int getAnalogOutputSignal(Level level, BlockPos pos) { return owner.getAnalogOutputSignal(this, level, pos); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit); }
    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) { return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit); }
    public void attack(Level level, BlockPos pos, Player player) { owner.attack(this, level, pos, player); }
    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { owner.onPlace(this, level, pos, old, moving); }
    public void onRemove(Level level, BlockPos pos, BlockState next, boolean moving) { owner.onRemove(this, level, pos, next, moving); }
    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) { owner.neighborChanged(this, level, pos, from, fromPos, moving); }
    public BlockState updateShape(Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return owner.updateShape(this, side, neighbor, level, pos, neighborPos); }
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }
    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }
    public MenuProvider getMenuProvider(Level level, BlockPos pos) { return owner.getMenuProvider(this, level, pos); }
    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return owner.triggerEvent(this, level, pos, id, param); }
    /**
     * Empty here, unlike Minecraft, which passes the call to the block so that, for example, ores
     * can drop experience.
     */
    public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) {}
}
