/*
 * Defines a three-block laser cannon laid out as a column. Part 0 is the base holding the
 * PioneerLaserEntity, and parts 1 and 2 extend along FACING. Placement fails unless both cells
 * ahead are replaceable and inside build height, and setPlacedBy then writes the two barrel parts.
 * base maps any part back to part 0 by stepping PART cells against FACING. The menu, the wrench,
 * ammo drops and moves between sub-levels all act on the base's entity.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Pioneer laser cannon: a three-block column along FACING. The base
 * (part 0) holds the entity; parts 1 and 2 follow it. */
public final class PioneerLaserBlock extends Block
    implements EntityBlock, AeroWrenchable, BlockSubLevelAssemblyListener
{
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 2);
    public static final IntegerProperty GLOW = IntegerProperty.create("glow", 0, 15);

    public PioneerLaserBlock(Properties properties)
    {
        super(properties);
        registerDefaultState(defaultBlockState()
            .setValue(FACING, Direction.UP).setValue(PART, 0).setValue(GLOW, 0));
    }

    public static BlockPos base(BlockState state, BlockPos pos)
    {
        // For example, with FACING UP and PART 2 at (0, 66, 0), the base is at (0, 64, 0).
        return pos.relative(state.getValue(FACING).getOpposite(), state.getValue(PART));
    }

    public static PioneerLaserEntity cannon(Level world, BlockState state, BlockPos pos)
    {
        // Returns null when the base cell holds no laser entity, for instance after the base has
        // been removed.
        return world.getBlockEntity(base(state, pos)) instanceof PioneerLaserEntity laser ? laser : null;
    }

    // The two cells the barrel takes along the given direction are free.
    private static boolean clear(Level world, BlockPos pos, Direction facing)
    {
        for (int part = 1; part <= 2; part++)
        {
            BlockPos cell = pos.relative(facing, part);
            // The build-height check comes first, so no block state is read outside the world.
            if (world.isOutsideBuildHeight(cell) || !world.getBlockState(cell).canBeReplaced())
                return false;
        }
        return true;
    }

    private static void extend(Level world, BlockPos pos, BlockState state)
    {
        // Each barrel part copies the base's state with only PART changed, so its FACING and GLOW
        // match the base. The updateShape rule below depends on that match.
        for (int part = 1; part <= 2; part++)
            world.setBlock(pos.relative(state.getValue(FACING), part),
                state.setValue(PART, part), Block.UPDATE_ALL);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(FACING, PART, GLOW);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context)
    {
        Direction facing = context.getClickedFace();
        // Returning null cancels the placement when the barrel would have no room.
        return clear(context.getLevel(), context.getClickedPos(), facing)
            ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void setPlacedBy(
        Level world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack)
    {
        extend(world, pos, state);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation)
    {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror)
    {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
    {
        // Only the base gets an entity, and barrel parts have none.
        return state.getValue(PART) == 0 ? new PioneerLaserEntity(pos, state) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
        Level world, BlockState state, BlockEntityType<T> type)
    {
        // A ticker is returned only for the laser entity type. The double cast adapts the method
        // reference to the generic T.
        return type == MoreAeroLinks.LASER_ENTITY.get()
            ? (BlockEntityTicker<T>) (BlockEntityTicker<PioneerLaserEntity>) PioneerLaserEntity::tick : null;
    }

    @Override
    public RenderShape getRenderShape(BlockState state)
    {
        // The block's own model is not drawn; the block entity's renderer draws the cannon.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    // The muzzle sits 0.61 into the last part, so that part stops halfway and the
    // firing ray does not start inside the cannon's own shape.
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context)
    {
        if (state.getValue(PART) < 2)
            return Shapes.block();
        Direction facing = state.getValue(FACING);
        // The last part keeps the half nearest the base. FACING UP gives box(0, 0, 0, 16, 8, 16),
        // the lower half, and FACING WEST gives box(8, 0, 0, 16, 16, 16).
        return box(facing.getStepX() < 0 ? 8 : 0, facing.getStepY() < 0 ? 8 : 0, facing.getStepZ() < 0 ? 8 : 0,
            facing.getStepX() > 0 ? 8 : 16, facing.getStepY() > 0 ? 8 : 16, facing.getStepZ() > 0 ? 8 : 16);
    }

    // A barrel part falls away once the part behind it no longer matches.
    @Override
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbor,
        LevelAccessor world, BlockPos pos, BlockPos neighborPos)
    {
        int part = state.getValue(PART);
        // Only updates from the cell behind a part are checked, and part 0 is never checked. With
        // FACING UP, part 1 turns to air once the block below it is no longer this block with PART
        // 0 and FACING UP. Part 2 then fails the same test, so removing the base clears the whole
        // column.
        return part > 0 && side == state.getValue(FACING).getOpposite()
            && (!neighbor.is(this) || neighbor.getValue(PART) != part - 1
                || neighbor.getValue(FACING) != state.getValue(FACING))
            ? Blocks.AIR.defaultBlockState()
            : super.updateShape(state, side, neighbor, world, pos, neighborPos);
    }

    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit)
    {
        // Only a server player opens the menu. sidedSuccess returns SUCCESS on the client and
        // CONSUME on the server.
        if (player instanceof ServerPlayer serverPlayer)
            PioneerNetwork.open(serverPlayer, pos);
        return InteractionResult.sidedSuccess(world.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(
        ItemStack stack, BlockState state, Level world, BlockPos pos,
        Player player, InteractionHand hand, BlockHitResult hit)
    {
        // Holding a wrench skips useWithoutItem, so it never opens the menu. Any other item passes
        // through to useWithoutItem.
        return stack.is(AllItems.WRENCH.get())
            ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
            : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player)
    {
        BlockPos base = base(state, pos);
        // Breaking a barrel part on the server destroys the base as well, dropping its loot unless
        // the player is in creative. The base's removal then clears the other part through
        // updateShape.
        if (!world.isClientSide && state.getValue(PART) > 0 && world.getBlockState(base).is(this))
            world.destroyBlock(base, !player.isCreative(), player);
        return super.playerWillDestroy(world, pos, state, player);
    }

    @Override
    public void onRemove(
        BlockState state, Level world, BlockPos pos, BlockState replacement, boolean moving)
    {
        // Ammo drops only when the block is really replaced, on the server, when not moved, and
        // when the entity is not flagged as transferring. Each stack is dropped as a copy at the
        // centre of the base cell.
        if (!state.is(replacement.getBlock()) && !world.isClientSide && !moving
            && world.getBlockEntity(pos) instanceof PioneerLaserEntity laser && !laser.transferring)
            for (int slot = 0; slot < laser.ammo.getSlots(); slot++)
                Containers.dropItemStack(world,
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    laser.ammo.getStackInSlot(slot).copy());
        super.onRemove(state, world, pos, replacement, moving);
    }

    // Turn the cannon to the next direction with room for its barrel.
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context)
    {
        Level world = context.getLevel();
        // Wrenching any part acts on the base.
        BlockPos pos = base(state, context.getClickedPos());
        if (!MachineAccess.permitted(world, context.getPlayer(), pos))
            return InteractionResult.FAIL;
        if (!(world.getBlockEntity(pos) instanceof PioneerLaserEntity laser))
            return InteractionResult.PASS;
        if (world.isClientSide)
            return InteractionResult.SUCCESS;
        Direction facing = laser.top();
        for (int turn = 1; turn < 6; turn++)
        {
            // Tries the other five directions in ordinal order, starting after the current one.
            // From UP (ordinal 1), it tries NORTH, SOUTH, WEST, EAST and then DOWN.
            Direction next = Direction.values()[(facing.ordinal() + turn) % 6];
            if (!clear(world, pos, next))
                continue;
            // Built from the entity's stored state, so PART stays 0 and GLOW is kept.
            BlockState turned = laser.getBlockState().setValue(FACING, next);
            // After the base turns, the old barrel parts no longer match the cell behind them and
            // fall away through updateShape. extend then writes the new barrel.
            world.setBlock(pos, turned, Block.UPDATE_ALL);
            extend(world, pos, turned);
            IWrenchable.playRotateSound(world, pos);
            return InteractionResult.SUCCESS;
        }
        // FAIL when none of the five other directions has room for the barrel.
        return InteractionResult.FAIL;
    }

    // Mark the entity as moving so its removal does not drop the ammunition
    // and it stops ticking.
    @Override
    public void beforeMove(ServerLevel oldLevel, ServerLevel newLevel, BlockState state, BlockPos oldPos, BlockPos newPos)
    {
        if (oldLevel.getBlockEntity(oldPos) instanceof PioneerLaserEntity laser)
            laser.transferring = true;
    }

    @Override
    public void afterMove(ServerLevel oldLevel, ServerLevel newLevel, BlockState state, BlockPos oldPos, BlockPos newPos)
    {
    }
}
