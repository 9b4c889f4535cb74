/*
 * A handheld item that raises like a spyglass on plain use, opens the management menu through
 * AbyssNetwork.open on shift-use, and binds sonar block entities on shift-use against one. Binding
 * runs only on the server, and it gives the stack an identity through AbyssLinks.identity before
 * adding the sonar's identity to the stack's link list. The tooltip reads the link count back from
 * that same stored list.
 */
package com.welrelia.more_aero_links;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class AbyssGazeItem extends Item {
    public AbyssGazeItem(Properties properties) { super(properties); }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.SPYGLASS; }

    /**
     * The use lasts 72,000 ticks, so the gaze stays raised until the player releases it rather
     * than finishing on its own.
     */
    @Override public int getUseDuration(ItemStack stack, LivingEntity user) { return 72_000; }

    /** Plain use raises the gaze like a spyglass; shift-use opens the management menu. */
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The client takes this branch too and reports success so both sides agree the click was
        // handled, but only the server-side player sends the menu packet.
        if (player.isShiftKeyDown()) {
            if (player instanceof ServerPlayer serverPlayer) AbyssNetwork.open(serverPlayer, player.getItemInHand(hand));
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
        }
        // Starting the use puts the player in the held-use state that the SPYGLASS animation draws
        // and that AbyssNetwork.handle checks before a lock.
        player.startUsingItem(hand);
        player.playSound(SoundEvents.SPYGLASS_USE, 0.6F, 0.75F);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Contexts with no player pass on, since shift state, messages and sounds all need one.
        if (player == null) return InteractionResult.PASS;
        // Any click other than shift on a sonar falls through to use, so shift on another block
        // opens the menu and a plain click on any block raises the gaze.
        if (player.isShiftKeyDown()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof AbyssSonarEntity sonar) {
            // Binding needs the server side, a position the player may interact with, and
            // WitherStore.near to accept the player and position. Otherwise the click is still
            // reported as handled but changes nothing.
            if (!context.getLevel().isClientSide && player instanceof ServerPlayer serverPlayer
                    && context.getLevel().mayInteract(player, context.getClickedPos())
                    && WitherStore.near(serverPlayer, context.getClickedPos())) {
                AbyssStore.get(serverPlayer.server).update(sonar);
                // Creating the identity here means a bound gaze always carries one that
                // AbyssNetwork.authorized can match later.
                AbyssLinks.identity(context.getItemInHand(), true);
                // add returns true both for a new link and for one already present, so rebinding
                // shows the bound message. It returns false only when 16 distinct links exist. The
                // count is read after the add, so a first bind shows 1.
                player.displayClientMessage(Component.translatable(
                        AbyssLinks.add(context.getItemInHand(), sonar.identity)
                                ? "message.more_aero_links.gaze.bound" : "message.more_aero_links.gaze.full",
                        AbyssLinks.entries(context.getItemInHand()).size()), true);
                player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.7F, 0.8F);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        return use(context.getLevel(), player, context.getHand()).getResult();
    }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        // The count comes from entries, so it is deduplicated and never above CAPACITY.
        tooltip.add(Component.translatable("tooltip.more_aero_links.gaze.bound", AbyssLinks.entries(stack).size())
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.more_aero_links.gaze.use").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.more_aero_links.gaze.menu").withStyle(ChatFormatting.GRAY));
    }
}
