// Stand-in for Minecraft's BlockBehaviour: only what More Aero Links calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) { this.properties = properties; this.hasCollision = properties.hasCollision; }

    public Properties properties() { return properties; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION; }
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {}
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (state.hasBlockEntity() && !state.is(next.getBlock())) level.removeBlockEntity(pos);
    }
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {}
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return properties.replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(asItem())); }
    protected boolean isSignalSource(BlockState state) { return false; }
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) { return 0; }
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) { return 0; }
    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return hasCollision ? state.getShape(level, pos, context) : Shapes.empty(); }
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) { return null; }
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }
    public abstract net.minecraft.world.item.Item asItem();
    protected abstract Block asBlock();

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float destroyTime, explosionResistance;
        boolean requiresCorrectToolForDrops, canOcclude = true, hasCollision = true, isRandomlyTicking, replaceable, air, dynamicShape;

        public static Properties of() { return new Properties(); }
        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = Math.max(0, resist); return this; }
        public Properties strength(float s) { return strength(s, s); }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties air() { air = true; return this; }
    }
}
