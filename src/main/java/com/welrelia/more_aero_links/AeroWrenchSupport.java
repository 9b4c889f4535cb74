/*
 * Implements the wrench actions shared by the mod's machines: finding the base block of a
 * multi-block machine, dismantling a machine into the player's inventory, and turning a stacked
 * pair of blocks. Both remove and rotatePair first map the clicked position to that base with
 * root, then check MachineAccess.permitted before changing anything. remove does its work only on
 * the server. It posts the NeoForge break event so other handlers can cancel it, then gathers loot
 * and block-entity inventories before the block is destroyed.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class AeroWrenchSupport {
    /**
     * A pioneer laser uses its own base lookup. Any other block whose upper half is clicked maps
     * one block down, so a click on y=65 of an upper half resolves to y=64. All other blocks are
     * their own root.
     */
    public static BlockPos root(final BlockState state, final BlockPos pos) {
        return state.getBlock() instanceof PioneerLaserBlock
                ? PioneerLaserBlock.base(state, pos)
                : state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
                ? pos.below() : pos;
    }

    public static InteractionResult remove(final BlockState state, final UseOnContext ctx) {
        var level = ctx.getLevel();
        var player = ctx.getPlayer();
        var pos = root(state, ctx.getClickedPos());

        // The permission check runs on both sides, before the client exit, so a denied use fails
        // on the client as well.
        if (!MachineAccess.permitted(level, player, pos)) return InteractionResult.FAIL;
        // On the client this reports success without changing anything; every change below happens
        // on the server.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        var present = level.getBlockState(pos);
        // The root may no longer hold the clicked block, for example an upper half whose lower
        // half is gone. PASS leaves the click to other handling.
        if (!present.is(state.getBlock())) return InteractionResult.PASS;

        var entity = level.getBlockEntity(pos);
        // A warp core whose journey is set cannot be dismantled.
        if (entity instanceof WarpCoreEntity core && core.journey != null) return InteractionResult.FAIL;

        var event = new BlockEvent.BreakEvent(level, pos, present, player);
        NeoForge.EVENT_BUS.post(event);
        // A cancelled break still returns SUCCESS, so the wrench use is spent but nothing is
        // removed.
        if (event.isCanceled()) return InteractionResult.SUCCESS;

        var drops = new ArrayList<ItemStack>();
        // Loot is computed while the block and its entity still exist. Creative players get no
        // loot-table drops.
        if (!player.isCreative())
            drops.addAll(Block.getDrops(present, server, pos, entity, player, ctx.getItemInHand()));

        // Inventory contents are added whether or not the player is in creative mode.
        var inventory =
                entity instanceof PioneerRadarEntity radar ? radar.gaze :
                        entity instanceof PioneerLaserEntity laser ? laser.ammo :
                                entity instanceof BehemothEngineEntity engine ? engine.inventory :
                                        entity instanceof WarpCoreEntity core ? core.eyes : null;
        if (inventory != null) {
            for (var i = 0; i < inventory.getSlots(); i++) {
                // Extracting the full stack for real (simulate is false) empties each slot before
                // the block is destroyed.
                var item = inventory.extractItem(i, Integer.MAX_VALUE, false);
                if (!item.isEmpty()) drops.add(item);
            }
        }

        // Wither Dock controller must not be silently deleted.
        if (entity instanceof WitherDockEntity dock && !dock.controller.isEmpty()) {
            // The stack is copied into the drop list and the field is cleared, so the entity no
            // longer holds it; setChanged marks the entity dirty.
            drops.add(dock.controller.copy());
            dock.controller = ItemStack.EMPTY;
            dock.setChanged();
        }

        // Runs the block's after-break effects with an empty tool and experience enabled.
        present.spawnAfterBreak(server, pos, ItemStack.EMPTY, true);
        // Passes false for drops because the drops were already collected above.
        level.destroyBlock(pos, false);
        // Each drop goes into the player's inventory; vanilla drops any part that does not fit at
        // the player.
        for (var item : drops) player.getInventory().placeItemBackInInventory(item);
        IWrenchable.playRemoveSound(level, pos);
        return InteractionResult.SUCCESS;
    }

    /**
     * Turns the root block's horizontal facing one step clockwise, for example NORTH to EAST. The
     * root must have HORIZONTAL_FACING, or getValue throws.
     */
    public static InteractionResult rotatePair(final BlockState state, final UseOnContext ctx) {
        var level = ctx.getLevel();
        var pos = root(state, ctx.getClickedPos());
        if (!MachineAccess.permitted(level, ctx.getPlayer(), pos)) return InteractionResult.FAIL;
        if (level.isClientSide) return InteractionResult.SUCCESS;

        var present = level.getBlockState(pos);
        var facing = present.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise();
        level.setBlock(pos, present.setValue(BlockStateProperties.HORIZONTAL_FACING, facing), Block.UPDATE_ALL);

        var upPos = pos.above();
        var up = level.getBlockState(upPos);
        // The block above gets the same facing only if it is the same block, which keeps a
        // two-high pair aligned.
        if (up.is(present.getBlock()))
            level.setBlock(upPos,
                    up.setValue(BlockStateProperties.HORIZONTAL_FACING, facing),
                    Block.UPDATE_ALL);

        IWrenchable.playRotateSound(level, pos);
        return InteractionResult.SUCCESS;
    }

    /**
     * Static helpers only, so the class cannot be instantiated.
     */
    private AeroWrenchSupport() {}
}
