/*
 * Keeps a controller item in a horizontally facing block that has a lectern's outline, with the
 * item stored in its WitherDockEntity. A right-click on the server opens the network screen
 * through WitherPackets for the network named by that item. Wrench clicks skip the screen.
 * Breaking the block drops the stored item unless the removal is a move. The item is also kept
 * when beforeMove has set the entity's transferring flag, so clearing the old position during a
 * sub-level move does not drop it.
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
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class WitherDockBlock extends Block implements AeroWrenchable, IBE<WitherDockEntity>, BlockSubLevelAssemblyListener
{
    /**
     * Only the four horizontal directions are allowed, and getShape copies this value into the
     * lectern's own FACING.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public WitherDockBlock(Properties properties)
    {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(FACING);
    }

    @Override
    public Class<WitherDockEntity> getBlockEntityClass()
    {
        return WitherDockEntity.class;
    }

    @Override
    public BlockEntityType<? extends WitherDockEntity> getBlockEntityType()
    {
        return MoreAeroLinks.DOCK_ENTITY.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result)
    {
        // Only the server sends the screen packet. The client falls through and still returns
        // SUCCESS, so the hand swings on both sides.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof WitherDockEntity dock)
        {
            // Sneaking opens the screen in mode 0 and a plain click opens it in mode 1. Both use
            // the network named by the stored controller and carry this dock's position.
            if (player.isShiftKeyDown())
            {
                WitherPackets.open(serverPlayer, WitherStore.identity(dock.controller, true), pos, 0, WitherStore.NONE);
            }
            else
            {
                WitherPackets.open(serverPlayer, WitherStore.identity(dock.controller, true), pos, 1, WitherStore.NONE);
            }
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack item, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result)
    {
        // A wrench skips useWithoutItem, so the screen does not open and the wrench's own use can
        // act. Any other item, and an empty hand, reach useWithoutItem through the default
        // interaction.
        return item.is(AllItems.WRENCH.get())
            ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
            : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context)
    {
        // Borrows the vanilla lectern outline turned to the same facing, so the dock keeps a
        // lectern's hitbox.
        return Blocks.LECTERN.defaultBlockState()
            .setValue(LecternBlock.FACING, state.getValue(FACING))
            .getShape(getter, pos, context);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved)
    {
        // Skipped when only the state changes on the same block, so turning the dock neither drops
        // the item nor removes the block entity.
        if (!state.is(newState.getBlock()))
        {
            // Drops the controller half a block in from each side and one block up. This is
            // skipped on the client, when the removal is a move, and when beforeMove has flagged a
            // transfer.
            if (!level.isClientSide && !moved && level.getBlockEntity(pos) instanceof WitherDockEntity dock && !dock.transferring)
            {
                Containers.dropItemStack(level, pos.getX() + 0.5D, pos.getY() + 1D, pos.getZ() + 0.5D, dock.controller);
            }

            IBE.onRemove(state, level, pos, newState);
        }

        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public void beforeMove(ServerLevel sourceLevel, ServerLevel targetLevel, BlockState state, BlockPos sourcePosition, BlockPos targetPosition)
    {
        if (sourceLevel.getBlockEntity(sourcePosition) instanceof WitherDockEntity dock)
        {
            // onRemove reads this flag and skips the drop at the old position.
            dock.transferring = true;
        }
    }

    @Override
    public void afterMove(ServerLevel sourceLevel, ServerLevel targetLevel, BlockState state, BlockPos sourcePosition, BlockPos targetPosition)
    {
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context)
    {
        return AeroWrenchSupport.remove(state, context);
    }
}
