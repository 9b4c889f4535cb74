/*
 * Defines a two-block-tall kinetic turntable. The lower half owns the block entity, the shaft and
 * the collision shape; the upper half only has to sit on that lower half. Orientation is stored as
 * MOUNT (the face it is fixed to, which is also its spin axis) and a horizontal FACING, and
 * placement, wrench turns, rotate and mirror all rebuild it through AncientTurntableOrientation.
 * Wrench actions first ask the entity to disassemble with toBlocks and abort if that fails. When
 * Sable moves the block, beforeMove points the mounted contraption at the new position and
 * afterMove flags the entity to refresh.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class AncientTurntableBlock extends KineticBlock implements IBE<AncientTurntableEntity>, ICogWheel, AeroWrenchable, BlockSubLevelAssemblyListener {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Unlike FACING, MOUNT can take all six directions, so the turntable can sit on a floor, a
     * wall or a ceiling.
     */
    public static final DirectionProperty MOUNT = DirectionProperty.create("mount");
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public AncientTurntableBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(FACING, Direction.NORTH).setValue(MOUNT, Direction.UP).setValue(AXIS, Direction.Axis.Y));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, FACING, MOUNT, AXIS);
    }

    @Override
    public Direction.Axis getRotationAxis(final BlockState state) {
        // The spin axis follows the mount, so mount NORTH spins about Z and mount UP spins about
        // Y.
        return state.getValue(MOUNT).getAxis();
    }

    @Override
    public boolean hasShaftTowards(final LevelReader reader, final BlockPos pos, final BlockState state, final Direction face) {
        // Only the lower half takes a shaft, and only on the face opposite the mount; with mount
        // UP the shaft enters from DOWN.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER && face == state.getValue(MOUNT).getOpposite();
    }

    @Override
    public boolean isSmallCog() {
        return true;
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext ctx) {
        // FACING comes from the player's horizontal direction, and the clicked face is handed to
        // mounted to choose the mount.
        return AncientTurntableOrientation.mounted(defaultBlockState().setValue(FACING, ctx.getHorizontalDirection()), ctx.getClickedFace());
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, final LivingEntity placer, final ItemStack stack) {
        // Deliberately does nothing on placement.
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Only the lower half gets a block entity; the upper half returns null.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new AncientTurntableEntity(pos, state) : null;
    }

    @Override
    public BlockState updateShape(final BlockState state, final Direction side, final BlockState neighbor, final LevelAccessor accessor, final BlockPos pos, final BlockPos neighborPos) {
        // An upper half becomes air as soon as the block below it is not this block's lower half.
        // Every other case uses the default update.
        return state.getValue(HALF) == DoubleBlockHalf.UPPER && side == Direction.DOWN
                && (!neighbor.is(this) || neighbor.getValue(HALF) != DoubleBlockHalf.LOWER)
                ? Blocks.AIR.defaultBlockState() : super.updateShape(state, side, neighbor, accessor, pos, neighborPos);
    }

    @Override
    public BlockState rotate(final BlockState state, final Rotation rotation) {
        // Rotates both the mount and the right-hand direction taken from the current state, then
        // rebuilds the state from the pair so both stay consistent. mirror below does the same
        // with the mirrored directions.
        return AncientTurntableOrientation.oriented(state, rotation.rotate(state.getValue(MOUNT)),
                rotation.rotate(AncientTurntableOrientation.right(state)));
    }

    @Override
    public BlockState mirror(final BlockState state, final Mirror mirror) {
        return AncientTurntableOrientation.oriented(state, mirror.mirror(state.getValue(MOUNT)),
                mirror.mirror(AncientTurntableOrientation.right(state)));
    }

    public static BlockPos base(final BlockState state, final BlockPos clicked) {
        // Upper-half clicks resolve one block down, so entity lookups always reach the lower half.
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? clicked.below() : clicked;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos clicked, final Player player, final BlockHitResult hit) {
        // Using the block with an empty hand does nothing and lets other handling run.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult onWrenched(final BlockState state, final UseOnContext ctx) {
        // Cycles the mount in Direction.values() order (DOWN, UP, NORTH, SOUTH, WEST, EAST). For
        // example UP (1) becomes NORTH (2), and EAST (5) wraps to (5+1)%6 = 0, which is DOWN.
        final var pos = base(state, ctx.getClickedPos());
        if (!MachineAccess.permitted(ctx.getLevel(), ctx.getPlayer(), pos)) return InteractionResult.FAIL;
        if (!(ctx.getLevel().getBlockEntity(pos) instanceof AncientTurntableEntity turntable)) return InteractionResult.PASS;
        if (ctx.getLevel().isClientSide) return InteractionResult.SUCCESS;
        // Any assembled structure must first go back to blocks; if it cannot, the turn is refused.
        if (!turntable.toBlocks()) return InteractionResult.FAIL;
        turntable.refreshKinetics();
        // Reads the entity's current state rather than the clicked state, which may be the upper
        // half.
        final var face = Direction.values()[(turntable.getBlockState().getValue(MOUNT).ordinal() + 1) % 6];
        ctx.getLevel().setBlock(pos, AncientTurntableOrientation.mounted(turntable.getBlockState(), face), Block.UPDATE_ALL);
        // Kinetics are refreshed again after setBlock because hasShaftTowards depends on MOUNT, so
        // the shaft face changes with the new state.
        turntable.refreshKinetics();
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext ctx) {
        final var pos = base(state, ctx.getClickedPos());
        if (!MachineAccess.permitted(ctx.getLevel(), ctx.getPlayer(), pos)) return InteractionResult.FAIL;
        // On the server the turntable is disassembled first, and removal is refused if that fails.
        // On the client this step is skipped, and remove returns SUCCESS there once the permission
        // check passes.
        if (ctx.getLevel().getBlockEntity(pos) instanceof AncientTurntableEntity turntable
                && !ctx.getLevel().isClientSide
                && !turntable.toBlocks()) return InteractionResult.FAIL;
        return AeroWrenchSupport.remove(state, ctx);
    }

    @Override
    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        // Breaking the upper half also destroys the lower half. It drops loot unless the player is
        // in creative mode.
        if (!level.isClientSide && state.getValue(HALF) == DoubleBlockHalf.UPPER && level.getBlockState(pos.below()).is(this))
            level.destroyBlock(pos.below(), !player.isCreative(), player);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState next, final boolean moving) {
        // The entity is cleaned up only when the block actually changes. State-only updates, such
        // as the wrench changing the mount, keep the entity.
        if (!state.is(next.getBlock())) IBE.onRemove(state, level, pos, next);
        super.onRemove(state, level, pos, next, moving);
    }

    @Override
    public VoxelShape getShape(final BlockState state, final BlockGetter reader, final BlockPos pos, final CollisionContext context) {
        // The lower half is a full cube, and the upper half has no shape at all.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? Block.box(0, 0, 0, 16, 16, 16) : Shapes.empty();
    }

    @Override
    public RenderShape getRenderShape(final BlockState state) {
        // The model is drawn by the block entity renderer rather than as a static block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Class<AncientTurntableEntity> getBlockEntityClass() {
        return AncientTurntableEntity.class;
    }

    @Override
    public BlockEntityType<? extends AncientTurntableEntity> getBlockEntityType() {
        return MoreAeroLinks.TURNTABLE_ENTITY.get();
    }

    @Override
    public void beforeMove(final ServerLevel level, final ServerLevel ignored, final BlockState state, final BlockPos from, final BlockPos to) {
        // The first level is the source. The contraption's controller is moved to the destination
        // position, and its entity position is recomputed with its mountOffset.
        if (level.getBlockEntity(from) instanceof AncientTurntableEntity turntable && turntable.mounted() != null) {
            final var contraption = turntable.mounted();
            contraption.setController(to);
            contraption.setPos(AncientTurntableOrientation.entityPosition(state, to, contraption.mountOffset));
        }
    }

    @Override
    public void afterMove(final ServerLevel ignored, final ServerLevel level, final BlockState state, final BlockPos from, final BlockPos to) {
        // The second level is the destination. The entity there is only flagged, and the refresh
        // happens later.
        if (level.getBlockEntity(to) instanceof AncientTurntableEntity turntable)
            turntable.refreshAfterMove = true;
    }
}
