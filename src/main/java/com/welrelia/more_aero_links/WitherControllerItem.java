/*
 * An item that acts as a controller, identified by a UUID from WitherStore. Used in the air on the
 * server, it opens a screen with mode 0 when sneaking and 1 otherwise. Used on a block with build
 * rights, it does one of four things. Sneaking opens mode 0. Clicking a receiver claims it if it
 * is unowned and the store maps it to this controller, then opens mode 2 for it. Clicking a
 * bookless lectern turns it into a dock holding one controller. Anything else places and registers
 * a new receiver against the clicked face.
 */
package com.welrelia.more_aero_links;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class WitherControllerItem extends Item {
    public WitherControllerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            WitherPackets.open(serverPlayer,
                    WitherStore.identity(player.getItemInHand(hand), true),
                    null, player.isShiftKeyDown() ? 0 : 1, WitherStore.NONE);
        }
        // sidedSuccess reports SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null)
            return InteractionResult.PASS;
        Level level = context.getLevel();
        // The client answers SUCCESS without any checks, leaving every decision to the server.
        if (level.isClientSide)
            return InteractionResult.SUCCESS;

        ServerPlayer serverPlayer = (ServerPlayer) player;
        ItemStack stack = context.getItemInHand();
        UUID controller = WitherStore.identity(stack, true);
        BlockPos clicked = context.getClickedPos();
        BlockState clickedState = level.getBlockState(clicked);
        // Permission is checked before every branch, so even the sneaking branch needs build
        // rights.
        if (!player.mayBuild() || !level.mayInteract(player, clicked))
            return InteractionResult.FAIL;

        if (player.isShiftKeyDown()) {
            WitherPackets.open(serverPlayer, controller, null, 0, WitherStore.NONE);
            return InteractionResult.SUCCESS;
        }

        if (level.getBlockEntity(clicked) instanceof WitherReceiverEntity receiver) {
            // Claims a receiver only when it has no network and the store already maps its
            // receiver id to this controller.
            if (receiver.network.equals(WitherStore.NONE)
                    && WitherStore.get(level.getServer()).networkFor(receiver.receiver).equals(controller)) {
                receiver.network = controller;
                receiver.setChanged();
                receiver.sendData();
            }
            // After a possible claim, a receiver whose network is still another controller only
            // gets a message.
            if (receiver.network.equals(controller))
                WitherPackets.open(serverPlayer, controller, null, 2, receiver.receiver);
            else
                player.displayClientMessage(Component.literal("这个接收器属于另一台控制器"), true);
            return InteractionResult.SUCCESS;
        }

        // Only an empty lectern converts, and the dock keeps the lectern's facing.
        if (clickedState.is(Blocks.LECTERN) && !clickedState.getValue(LecternBlock.HAS_BOOK)) {
            level.setBlock(clicked, MoreAeroLinks.DOCK.get().defaultBlockState()
                    .setValue(WitherDockBlock.FACING, clickedState.getValue(LecternBlock.FACING)), Block.UPDATE_ALL);
            // The held stack shrinks only if the dock entity exists; the dock gets a single-item
            // copy.
            if (level.getBlockEntity(clicked) instanceof WitherDockEntity dock) {
                dock.controller = stack.copyWithCount(1);
                dock.setChanged();
                dock.sendData();
                stack.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }

        // 在被点击面的相邻位置放置新的接收器。
        BlockPos placePosition = clicked.relative(context.getClickedFace());
        // The target must be interactable and replaceable, and the clicked block must not be air.
        if (!level.mayInteract(player, placePosition) || !level.getBlockState(placePosition).canBeReplaced()
                || level.getBlockState(clicked).isAir())
            return InteractionResult.FAIL;

        WitherStore store = WitherStore.get(level.getServer());
        WitherStore.Entry entry = store.add(controller, level.dimension().location().toString(), placePosition);
        // A null result means the store refused the entry; the message gives the limit as 10.
        if (entry == null) {
            player.displayClientMessage(Component.literal("每台控制器最多放置 10 个接收器"), true);
            return InteractionResult.FAIL;
        }

        // ROLL stores the player's horizontal facing as its 2D data value (0–3).
        BlockState receiverState = MoreAeroLinks.RECEIVER.get().defaultBlockState()
                .setValue(WitherReceiverBlock.FACING, context.getClickedFace())
                .setValue(WitherReceiverBlock.ROLL, player.getDirection().get2DDataValue());
        // A failed placement removes the new store entry, so the store does not count a receiver
        // that was never placed.
        if (!level.setBlock(placePosition, receiverState, Block.UPDATE_ALL)) {
            store.remove(controller, entry.id);
            return InteractionResult.FAIL;
        }

        if (level.getBlockEntity(placePosition) instanceof WitherReceiverEntity receiver) {
            receiver.network = controller;
            receiver.receiver = entry.id;
            receiver.setChanged();
            receiver.sendData();
        }
        // The count is read from the store after the add, so it includes this receiver.
        player.displayClientMessage(Component.literal("已放置接收器 " + store.entries(controller).size() + " / 10；再次右键绑定按键"), true);
        return InteractionResult.SUCCESS;
    }
}
