// Stand-in for Minecraft's MultiPlayerGameMode: only what More Aero Links calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// Each action runs on the client as the game predicts it, then on the ServerPlayer with the same UUID as its packet would
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    /**
     * Null when no integrated server is running or no player with this UUID is on it; callers then
     * act on the client only.
     */
    public static ServerPlayer serverPlayer(Player player) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null || player == null ? null : server.getPlayerList().getPlayer(player.getUUID());
    }

    /**
     * Where the game sends a packet, the server player's game mode is called directly, after the
     * client-side result is known.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = performUseItemOn(player, hand, hit);
        ServerPlayer sp = serverPlayer(player);
        if (sp != null) sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit);
        return result;
    }

    /**
     * Unlike the game, there is no world-border or spectator check and no prediction sequence
     * number.
     */
    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        boolean bypass = player.isSecondaryUseActive() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (event.getUseBlock().isTrue() || event.getUseBlock().isDefault() && !bypass) {
            BlockState state = minecraft.level.getBlockState(hit.getBlockPos());
            ItemInteractionResult used = state.useItemOn(stack, minecraft.level, player, hand, hit);
            if (used.consumesAction()) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r = state.useWithoutItem(minecraft.level, player, hit);
                if (r.consumesAction()) return r;
            }
        }
        if (event.getUseItem().isFalse() || stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }

    /**
     * Unlike the game, no spectator check and no RightClickItem event come before the use.
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = InteractionResult.PASS;
        if (!player.getCooldowns().isOnCooldown(stack.getItem())) {
            InteractionResultHolder<ItemStack> held = stack.use(minecraft.level, player, hand);
            if (held.getObject() != stack) player.setItemInHand(hand, held.getObject());
            result = held.getResult();
        }
        ServerPlayer sp = serverPlayer(player);
        if (sp != null) sp.gameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand);
        return result;
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slotId, button, type, player);
        ServerPlayer sp = serverPlayer(player);
        AbstractContainerMenu menu = sp == null ? null : sp.containerMenu;
        if (menu != null && menu.containerId == containerId && !sp.isSpectator() && menu.stillValid(sp)) {
            menu.clicked(slotId, button, type, sp);
            menu.broadcastChanges();
        }
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = serverPlayer(minecraft.player);
        AbstractContainerMenu menu = sp == null ? null : sp.containerMenu;
        if (menu != null && menu.containerId == containerId && !sp.isSpectator() && menu.stillValid(sp)
                && menu.clickMenuButton(sp, buttonId)) menu.broadcastChanges();
    }
}
