/*
 * Client event handlers for aiming the gaze item. While the player uses it with no screen open,
 * attack input is cancelled and becomes a lock request, the view zooms in, and vanilla HUD layers
 * give way to AbyssScope's overlay. AbyssScope also receives every client tick and every level
 * render stage, whether or not the player is scoping.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AbyssLinks;
import com.welrelia.more_aero_links.AbyssNetwork;
import com.welrelia.more_aero_links.MoreAeroLinks;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "more_aero_links", value = Dist.CLIENT)
public final class AbyssClient {
    /**
     * Picks a target with AbyssNetwork.pick and records it in AbyssScope. It then sends command 2
     * with the used item's identity and the target's entity id. With no target, nothing is sent.
     */
    private static void lock() {
        final var minecraft = Minecraft.getInstance();
        final var target = AbyssNetwork.pick(minecraft.player);
        if (target != null) {
            AbyssScope.requestLock(target.getId());
            PacketDistributor.sendToServer(new AbyssNetwork.Request(
                AbyssLinks.identity(minecraft.player.getUseItem(), false),
                AbyssLinks.NONE,
                2,
                target.getId()));
        }
    }

    public static boolean scoping() {
        final var minecraft = Minecraft.getInstance();
        return minecraft.player != null
            && minecraft.screen == null
            && minecraft.player.isUsingItem()
            && minecraft.player.getUseItem().is(MoreAeroLinks.GAZE.get());
    }

    @SubscribeEvent
    public static void input(final InputEvent.InteractionKeyMappingTriggered event) {
        // Catches attacks raised through the key mapping and suppresses the arm swing as well.
        if (event.isAttack() && scoping()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            lock();
        }
    }

    @SubscribeEvent
    public static void mouse(final InputEvent.MouseButton.Pre event) {
        // Both press and release are cancelled, but only the press locks, so one click sends one
        // request.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT && scoping()) {
            event.setCanceled(true);
            if (event.getAction() == GLFW.GLFW_PRESS) {
                lock();
            }
        }
    }

    @SubscribeEvent
    public static void fov(final ViewportEvent.ComputeFov event) {
        if (event.usedConfiguredFov() && scoping()) {
            // Only the configured field of view is narrowed, to a fifth: 70 degrees becomes 14.
            event.setFOV(event.getFOV() * 0.2D);
        }
    }

    @SubscribeEvent
    public static void tick(final ClientTickEvent.Post event) {
        AbyssScope.tick();
    }

    @SubscribeEvent
    public static void layers(final RenderGuiLayerEvent.Pre event) {
        // Every vanilla GUI layer is hidden while scoping, and the overlay below still draws.
        if (scoping()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void world(final RenderLevelStageEvent event) {
        AbyssScope.world(event);
    }

    /**
     * Lowest priority, so the scope overlay draws after other GUI post handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void overlay(final RenderGuiEvent.Post event) {
        if (scoping()) {
            AbyssScope.render(
                event.getGuiGraphics(),
                event.getPartialTick().getGameTimeDeltaPartialTick(false));
        }
    }
}
