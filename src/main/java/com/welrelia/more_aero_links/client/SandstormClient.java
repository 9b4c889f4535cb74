/*
 * Runs the client side of the belt dash. Dash key clicks become a Request to the server, carrying
 * the held forward and strafe keys. The server's State replies arrive in receive, which records a
 * Jet for the dashing entity; for the local player it also arms the shared direction, step,
 * upgrades and clock fields. When travel is called for the local player, it moves them for up to
 * ten ticks and then calls finish, which reports the end to the server. The jets map and clock
 * feed activity, spin and camera, which the renderers and the FOV and roll handlers read, while
 * tick emits particles, prunes jets and resets everything on a level change.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MoreAeroLinks;
import com.welrelia.more_aero_links.SandstormBelt;
import com.welrelia.more_aero_links.SandstormNetwork;
import com.welrelia.more_aero_links.SandstormRules;
import com.welrelia.more_aero_links.mixin.SandstormKeyAccess;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "more_aero_links", value = Dist.CLIENT)
public final class SandstormClient {
    public static final KeyMapping DASH = new KeyMapping(
            "key.more_aero_links.sandstorm_dash",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.categories.more_aero_links"
    );

    /**
     * start is the local player's tickCount when the dash was received, even for other entities,
     * so every jet's age is measured on the local clock.
     */
    private record Jet(int start, Vec3 direction) {
    }

    /**
     * Keyed by entity id, one jet per entity; a new dash replaces the old entry.
     */
    private static final Map<Integer, Jet> jets = new HashMap<>();

    private static ClientLevel world;
    private static Vec3 direction = Vec3.ZERO;
    /**
     * -1 means the local player is not dashing; otherwise this is the index of the current dash
     * tick, 0 to 9.
     */
    private static int step = -1;
    /**
     * Local tickCount at dash start; -1000 makes the age handed to SandstormRules.camera very
     * large while no dash runs.
     */
    private static int clock = -1000;
    private static int upgrades;

    @SubscribeEvent
    public static void configure(InputEvent.InteractionKeyMappingTriggered event) {
        var minecraft = Minecraft.getInstance();
        // Acts only on use-item presses with no screen open, while sneaking, and while the belt is
        // in the pressed hand; anything else keeps the normal behaviour.
        if (!event.isUseItem() || minecraft.player == null || minecraft.screen != null
                || !minecraft.player.isShiftKeyDown()
                || !minecraft.player.getItemInHand(event.getHand()).is(MoreAeroLinks.BELT.get())) {
            return;
        }
        event.setCanceled(true);
        event.setSwingHand(false);
        // Cancelling suppresses the item's own use and the arm swing, so the server only opens the
        // menu for the hand ordinal sent.
        PacketDistributor.sendToServer(new SandstormNetwork.OpenMenu(event.getHand().ordinal()));
    }

    /**
     * Returns true when the key press counts as a dash click: the DASH mapping's click counter is
     * raised through the accessor, so the consumeClick loop in tick picks it up; on false the
     * counter is left unchanged.
     */
    public static boolean claimKey(InputConstants.Key key) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null
                || !key.equals(DASH.getKey())
                || !DASH.getKeyModifier().isActive(DASH.getKeyConflictContext())
                || !SandstormBelt.equipped(minecraft.player)) {
            return false;
        }
        var input = (SandstormKeyAccess) DASH;
        input.moreAeroLinks$clicks(input.moreAeroLinks$clicks() + 1);
        return true;
    }

    public static void receive(SandstormNetwork.State state) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        // Code 0 starts a dash; any other code only updates the local player's cooldown, and 2 also ends the dash.
        if (state.code() == 0) {
            // The dash direction is horizontal only; y is always 0.
            var dash = new Vec3(state.dx(), 0, state.dz());
            // Remote entities get a jet too, so their particles and belt animation play.
            jets.put(state.entity(), new Jet(minecraft.player.tickCount, dash));
            if (state.entity() == minecraft.player.getId()) {
                direction = dash;
                step = 0;
                upgrades = SandstormRules.level(state.upgrades());
                clock = minecraft.player.tickCount;
                var motion = minecraft.player.getDeltaMovement();
                // Horizontal motion is zeroed and vertical is clamped to 0 to 0.25: falling at
                // -0.5 gives 0, and rising at 0.4 gives 0.25.
                minecraft.player.setDeltaMovement(0, Math.max(0, Math.min(0.25, motion.y)), 0);
                minecraft.player.resetFallDistance();
                minecraft.player.getCooldowns().addCooldown(MoreAeroLinks.BELT.get(), state.cooldown());
            }
            return;
        }
        // Non-zero codes for other entities are ignored, so remote jets only expire through
        // pruning in tick.
        if (state.entity() != minecraft.player.getId()) {
            return;
        }
        // Removing before re-adding replaces the cooldown rather than keeping the longer one; a
        // cooldown of 0 leaves the belt usable.
        minecraft.player.getCooldowns().removeCooldown(MoreAeroLinks.BELT.get());
        if (state.cooldown() > 0) {
            minecraft.player.getCooldowns().addCooldown(MoreAeroLinks.BELT.get(), state.cooldown());
        }
        if (state.code() == 2) {
            // This ends the dash without finish, so no end request is sent back to the server.
            step = -1;
            clock = -1000;
            jets.remove(state.entity());
        }
    }

    public static boolean travel(Player player) {
        // Returns true only when it has moved the player itself this tick.
        if (player != Minecraft.getInstance().player || !(player instanceof LocalPlayer) || step < 0) {
            return false;
        }
        if (!player.isAlive() || player.isPassenger() || !SandstormBelt.equipped(player)) {
            // Death, riding or taking off the belt ends the dash early and tells the server.
            finish();
            return false;
        }

        var speed = SandstormRules.step(step, upgrades);
        // The current vertical velocity is kept; the horizontal part is replaced by the dash
        // speed.
        var gravity = player.getDeltaMovement().y;
        var motion = new Vec3(direction.x * speed, gravity, direction.z * speed);
        var previous = player.position();
        player.setDeltaMovement(motion);
        player.move(MoverType.SELF, motion);
        player.resetFallDistance();
        var traveled = player.position().subtract(previous);
        // Blocked when colliding sideways or moving less than roughly a third of the intended distance
        var hit = player.horizontalCollision
                || traveled.horizontalDistanceSqr() < speed * speed * 0.1;

        // step advances before the limit check, so the tenth call (step 9 becoming 10) is the
        // last.
        step++;
        // In the air, gravity 0.08 and drag 0.98 are applied by hand: a y velocity of -0.2 becomes
        // (-0.28)*0.98 = -0.2744.
        var vertical = player.onGround() ? 0.0 : (gravity - 0.08) * 0.98;
        if (step >= 10 || hit) {
            // A blocked dash stops dead, while a finished one keeps 0.18 blocks per tick along the
            // dash direction.
            player.setDeltaMovement(hit ? 0 : direction.x * 0.18, vertical, hit ? 0 : direction.z * 0.18);
            finish();
        } else {
            player.setDeltaMovement(direction.x * speed, vertical, direction.z * speed);
        }
        player.calculateEntityAnimation(false);
        return true;
    }

    private static void finish() {
        // The guard makes sure the server gets only one end request per dash.
        if (step < 0) {
            return;
        }
        step = -1;
        PacketDistributor.sendToServer(new SandstormNetwork.Request(0, 0, true));
    }

    public static double camera(float partial) {
        var local = Minecraft.getInstance().player;
        // Age in ticks since the dash started, including the partial tick; 0 when there is no
        // player.
        return local == null ? 0 : SandstormRules.camera(local.tickCount - clock + partial);
    }

    public static float activity(int entity, float partial) {
        var local = Minecraft.getInstance().player;
        var jet = jets.get(entity);
        if (local == null || jet == null) {
            return 0;
        }
        var age = local.tickCount + partial - jet.start;
        // Ramps from 0 to 1 over the first 1.5 ticks, holds, then falls to 0 between ages 10 and
        // 13: age 0.75 gives 0.5, age 11.5 gives 0.5, and age 13 gives 0.
        return (float) Math.max(0, Math.min(1, Math.min(age / 1.5, (13.0 - age) / 3.0)));
    }

    public static double spin(int entity, float partial) {
        var local = Minecraft.getInstance().player;
        var jet = jets.get(entity);
        if (local == null || jet == null) {
            return 0;
        }
        // Adds a single full turn, linear over 10 ticks and then held at 360: age 5 gives 180
        // degrees.
        return 360.0 * Math.clamp((local.tickCount + partial - jet.start) / 10.0, 0.0, 1.0);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        // Jet ages and clock are measured against the local player's tick count, so a new or
        // missing level drops all dash state.
        if (world != minecraft.level) {
            world = minecraft.level;
            jets.clear();
            step = -1;
            clock = -1000;
        }
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }
        // Every queued click is drained; each one with no screen open and the belt equipped sends
        // a request. Holding forward and right gives forward 1 and strafe -1.
        while (DASH.consumeClick()) {
            if (minecraft.screen == null && SandstormBelt.equipped(minecraft.player)) {
                var forward = (minecraft.options.keyUp.isDown() ? 1 : 0) - (minecraft.options.keyDown.isDown() ? 1 : 0);
                var strafe = (minecraft.options.keyLeft.isDown() ? 1 : 0) - (minecraft.options.keyRight.isDown() ? 1 : 0);
                PacketDistributor.sendToServer(new SandstormNetwork.Request(forward, strafe, false));
            }
        }
        // Jets are dropped 16 ticks after their start, or once their entity is no longer in the
        // level.
        jets.entrySet().removeIf(entry -> minecraft.player.tickCount - entry.getValue().start > 16
                || minecraft.level.getEntity(entry.getKey()) == null);
        for (var entry : jets.entrySet()) {
            var entity = minecraft.level.getEntity(entry.getKey());
            var age = minecraft.player.tickCount - entry.getValue().start;
            // Particles appear only during the first 10 ticks and within 48 blocks, since 2304 is
            // 48 squared.
            if (age < 0 || age >= 10 || entity == null || minecraft.player.distanceToSqr(entity) > 2304) {
                continue;
            }
            var angle = Math.toRadians(entity.getYRot());
            var sin = Math.sin(angle);
            var cos = Math.cos(angle);
            var count = minecraft.options.particles().get() == ParticleStatus.MINIMAL ? 2 : 6;
            // Sand jets from both nozzles behind the wearer, blown against the dash direction
            for (var side : new int[]{-1, 1}) {
                for (int i = 0; i < count; i++) {
                    // Each nozzle sits 0.28 behind the yaw, 0.17 to the side and 0.73 up. Motes
                    // leave at 0.16 to 0.26 against the dash with ±0.04 jitter, sinking 0.035 to
                    // 0.105 per tick.
                    minecraft.level.addParticle(MoreAeroLinks.SAND_MOTE.get(),
                            entity.getX() + sin * 0.28 + cos * side * 0.17,
                            entity.getY() + 0.73,
                            entity.getZ() - cos * 0.28 + sin * side * 0.17,
                            -entry.getValue().direction.x * (0.16 + minecraft.level.random.nextDouble() * 0.1) + (minecraft.level.random.nextDouble() - 0.5) * 0.08,
                            -0.035 - minecraft.level.random.nextDouble() * 0.07,
                            -entry.getValue().direction.z * (0.16 + minecraft.level.random.nextDouble() * 0.1) + (minecraft.level.random.nextDouble() - 0.5) * 0.08);
                }
            }
        }
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        if (event.usedConfiguredFov()) {
            // Only a configured FOV is narrowed, by 6% times the camera value: at 1.0, a FOV of 70
            // becomes 65.8.
            event.setFOV(event.getFOV() * (1 - 0.06 * camera((float) event.getPartialTick())));
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        // The camera rolls by 2.5 degrees times the same camera value.
        event.setRoll(event.getRoll() - (float) (2.5 * camera((float) event.getPartialTick())));
    }
}
