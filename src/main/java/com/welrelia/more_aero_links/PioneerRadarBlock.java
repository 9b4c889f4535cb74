/*
 * Defines a horizontally facing radar block whose state holds only FACING, backed by a radar block
 * entity that owns the Gaze slot and six redstone levels. Right-clicking opens the entity's menu
 * on the server after an access check, a wrench turns the block clockwise, and redstone queries
 * read the entity's outputs array. On removal the Gaze item is dropped, unless the block is moving
 * or the sub-level assembly hook has flagged the entity as transferring.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Pioneer radar block. It faces the placer, opens the radar menu and
 * emits the entity's per-side redstone outputs. */
public final class PioneerRadarBlock extends Block
    implements IBE<PioneerRadarEntity>, AeroWrenchable,
        BlockSubLevelAssemblyListener
{
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public PioneerRadarBlock(Properties properties)
    {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context)
    {
        // The radar faces back toward the placer: a player looking north places it facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation)
    {
        return state.setValue(
            FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror)
    {
        return state.setValue(
            FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    public Class<PioneerRadarEntity> getBlockEntityClass()
    {
        return PioneerRadarEntity.class;
    }

    @Override
    public BlockEntityType<? extends PioneerRadarEntity> getBlockEntityType()
    {
        return MoreAeroLinks.RADAR_ENTITY.get();
    }

    @Override
    public VoxelShape getShape(
        BlockState state, BlockGetter world, BlockPos pos, CollisionContext context)
    {
        // Three boxes in sixteenths of a block: a base slab 2 high, a central mast up to 10, and a
        // head on top that is 14 wide across the facing axis and 10 deep along it.
        VoxelShape base = box(0.5D, 0D, 0.5D, 15.5D, 2D, 15.5D);
        VoxelShape mast = box(3D, 2D, 3D, 13D, 10D, 13D);
        Direction facing = state.getValue(FACING);
        VoxelShape head = facing.getAxis() == Direction.Axis.X
            ? box(3D, 10D, 1D, 13D, 15.1D, 15D)
            : box(1D, 10D, 3D, 15D, 15.1D, 13D);
        return Shapes.or(base, mast, head);
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit)
    {
        // A player refused by MachineAccess gets FAIL and no menu.
        if (!MachineAccess.permitted(world, player, pos))
            return InteractionResult.FAIL;
        // Only the server opens the menu, and it writes the block position as the menu's extra
        // data for the client side to read.
        if (player instanceof ServerPlayer serverPlayer
            && world.getBlockEntity(pos) instanceof PioneerRadarEntity radar)
            serverPlayer.openMenu(
                radar, buffer -> buffer.writeBlockPos(pos));
        return InteractionResult.sidedSuccess(world.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(
        ItemStack stack, BlockState state, Level world, BlockPos pos,
        Player player, InteractionHand hand, BlockHitResult hit)
    {
        // A wrench skips the default block interaction, so useWithoutItem does not open the menu
        // and the wrench's own handling applies; any other item falls through to it.
        return stack.is(AllItems.WRENCH.get())
            ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
            : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected boolean isSignalSource(BlockState state)
    {
        return true;
    }

    @Override
    protected int getSignal(
        BlockState state, BlockGetter world, BlockPos pos, Direction side)
    {
        // side is the direction from the querying neighbour toward this block, so its opposite is
        // the radar face touching that neighbour, used as an index into outputs by Direction
        // ordinal. Example: a wire east of the radar asks with WEST, which reads
        // outputs[EAST.ordinal()]. Without a radar entity the signal is 0.
        return world.getBlockEntity(pos) instanceof PioneerRadarEntity radar
            ? radar.outputs[side.getOpposite().ordinal()] : 0;
    }

    @Override
    protected int getDirectSignal(
        BlockState state, BlockGetter world, BlockPos pos, Direction side)
    {
        // Direct signal equals the weak signal, so the radar strongly powers adjacent blocks and
        // its level carries through a solid block.
        return getSignal(state, world, pos, side);
    }

    @Override
    public void onRemove(
        BlockState state, Level world, BlockPos pos, BlockState replacement, boolean moving)
    {
        // Runs only when the block itself changes, not on a state change such as a rotation.
        if (!state.is(replacement.getBlock()))
        {
            // The Gaze is pulled out before IBE.onRemove removes the block entity, and only on the
            // server; it is not dropped while the block is moving or the entity is flagged as
            // transferring.
            if (!world.isClientSide && !moving
                && world.getBlockEntity(pos) instanceof PioneerRadarEntity radar
                && !radar.transferring)
                Containers.dropItemStack(world,
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    radar.gaze.extractItem(0, 1, false));
            IBE.onRemove(state, world, pos, replacement);
            // Neighbours are told the block is gone so they stop reading its redstone outputs.
            world.updateNeighborsAt(pos, this);
        }
        super.onRemove(state, world, pos, replacement, moving);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context)
    {
        if (!MachineAccess.permitted(
            context.getLevel(), context.getPlayer(), context.getClickedPos()))
            return InteractionResult.FAIL;
        // The turn is applied on the server only, one clockwise step per use, while both sides
        // report SUCCESS.
        if (!context.getLevel().isClientSide)
            context.getLevel().setBlock(context.getClickedPos(),
                state.setValue(FACING,
                    state.getValue(FACING).getClockWise()), Block.UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }

    // Mark the entity as moving so its removal does not drop the Gaze item
    // and it stops ticking.
    @Override
    public void beforeMove(ServerLevel oldLevel, ServerLevel newLevel, BlockState state, BlockPos oldPos, BlockPos newPos)
    {
        if (oldLevel.getBlockEntity(oldPos) instanceof PioneerRadarEntity radar)
            radar.transferring = true;
    }

    @Override
    public void afterMove(ServerLevel oldLevel, ServerLevel newLevel, BlockState state, BlockPos oldPos, BlockPos newPos)
    {
    }
}
