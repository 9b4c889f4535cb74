/*
 * A server-side dash for a belt worn through Curios. start validates the player, checks a cooldown
 * stored in persistent data, writes the new expiry and item cooldown, and records a Flight and a
 * landing mark. It then broadcasts the dash to nearby clients. Each tick, an expired Flight is
 * ended through finish (a speed effect) or aborted if conditions break. The landing mark keeps
 * fall distance at zero until the player lands or a fall event consumes it. Monster kills reset
 * the cooldown. Login, logout, clone and dimension events keep the two static UUID sets and the
 * client cooldown display in step; those sets live only in memory.
 */
package com.welrelia.more_aero_links;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "more_aero_links")
public final class SandstormBelt {
    /**
     * Key for the absolute overworld game tick at which the cooldown ends.
     */
    private static final String CD = "MoreAeroLinksSandstormCooldown";
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();
    private static final Set<UUID> LANDING = new HashSet<>();

    /**
     * until is the tick the dash ends, dimension is where it started, and upgrades is the belt's
     * upgrade level at launch.
     */
    private record Flight(long until, ResourceKey<Level> dimension, int upgrades) {
    }

    public static boolean equipped(LivingEntity entity) {
        // Checking that Curios is loaded first keeps SandstormCurios from being called without it.
        return ModList.get().isLoaded("curios") && SandstormCurios.equipped(entity);
    }

    private static long time(ServerPlayer player) {
        // Overworld time gives one clock for the stored expiry whatever dimension the player is
        // in.
        return player.server.overworld().getGameTime();
    }

    public static int remaining(ServerPlayer player) {
        // Remaining ticks are clamped to 0–300: an expiry of 1500 at tick 1400 gives 100, and the
        // 0 written by a kill reset gives 0.
        return Math.clamp(player.getPersistentData().getLong(CD) - time(player), 0, 300);
    }

    public static boolean start(ServerPlayer player, int forward, int strafe) {
        // No dash while dead, spectating, riding, elytra-gliding, without the belt, or during an
        // active flight.
        if (!player.isAlive() || player.isSpectator() || player.isPassenger()
            || player.isFallFlying() || !equipped(player) || FLIGHTS.containsKey(player.getUUID())) return false;
        var left = remaining(player);
        if (left > 0) {
            // Shown in seconds to one decimal, so 50 ticks reads "2.5"; the sync below corrects a
            // client that pressed too early.
            player.displayClientMessage(Component.translatable("message.more_aero_links.belt.cooldown",
                    String.format(Locale.ROOT, "%.1f", left / 20.0))
                .withStyle(ChatFormatting.GOLD), true);
            sync(player);
            return false;
        }
        var vector = SandstormRules.direction(player.getYRot(), forward, strafe);
        var upgrades = SandstormUpgrades.level(SandstormCurios.equippedStack(player));
        var cooldown = SandstormRules.cooldown(upgrades);
        // The expiry is saved for server checks, and the item cooldown mirrors it in the client's
        // display.
        player.getPersistentData().putLong(CD, time(player) + cooldown);
        player.getCooldowns().addCooldown(MoreAeroLinks.BELT.get(), cooldown);
        // The flight lasts 14 ticks (10 + 4) from now.
        FLIGHTS.put(player.getUUID(), new Flight(time(player) + 10 + 4,
            player.level().dimension(), upgrades));
        // The landing mark outlives the flight so the fall after the dash is protected.
        LANDING.add(player.getUUID());
        player.fallDistance = 0;
        player.level().playSound(null, player.getX(), player.getY() + 0.8, player.getZ(),
            MoreAeroLinks.BELT_DASH.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
        // Phase 0 goes to the player and everyone tracking them, with the direction vector,
        // cooldown and upgrade level.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
            new SandstormNetwork.State(player.getId(), 0, vector[0], vector[1], cooldown, upgrades));
        return true;
    }

    public static void finish(ServerPlayer player) {
        // Removing the flight first makes a second call do nothing; the 60-tick speed effect needs
        // the player alive with the belt still worn.
        var flight = FLIGHTS.remove(player.getUUID());
        if (flight == null || !player.isAlive() || !equipped(player)) return;
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60,
            SandstormRules.speedAmplifier(flight.upgrades), false, true, true));
    }

    public static void sync(ServerPlayer player) {
        var left = remaining(player);
        // Makes the item cooldown match the stored remaining time (0 clears it), then sends phase
        // 1 to this player only.
        if (left == 0) player.getCooldowns().removeCooldown(MoreAeroLinks.BELT.get());
        else player.getCooldowns().addCooldown(MoreAeroLinks.BELT.get(), left);
        PacketDistributor.sendToPlayer(player, new SandstormNetwork.State(player.getId(), 1, 0, 0, left));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var flight = FLIGHTS.get(player.getUUID());
        if (flight != null) {
            // An abort (death, mounting, belt removed or dimension changed) drops both the flight
            // and the landing mark, so no fall protection remains, and sends phase 2.
            if (!player.isAlive() || player.isPassenger() || !equipped(player)
                || !flight.dimension.equals(player.level().dimension())) {
                FLIGHTS.remove(player.getUUID());
                LANDING.remove(player.getUUID());
                PacketDistributor.sendToPlayer(player,
                    new SandstormNetwork.State(player.getId(), 2, 0, 0, remaining(player)));
            } else if (time(player) >= flight.until) {
                // A normal end keeps the landing mark, so fall protection continues.
                finish(player);
            }
        }
        if (LANDING.contains(player.getUUID())) {
            if (!player.isAlive() || !equipped(player)) LANDING.remove(player.getUUID());
            else {
                // Resetting fallDistance every tick stops fall damage from building up. The mark
                // clears once the player is on the ground after the flight has ended.
                player.fallDistance = 0;
                if (player.onGround() && !FLIGHTS.containsKey(player.getUUID())) LANDING.remove(player.getUUID());
            }
        }
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        if (!event.getEntity().level().isClientSide()
            && event.getEntity() instanceof ServerPlayer player
            && LANDING.remove(player.getUUID()) && equipped(player)) {
            event.setDistance(0);
            event.setCanceled(true);
            player.fallDistance = 0;
        }
    }

    /**
     * A direct ServerPlayer attacker takes credit, otherwise the entity's kill credit does; an
     * expiry of 0 makes remaining() 0 right away.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void kill(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof Enemy
            || event.getEntity().getType().getCategory() == MobCategory.MONSTER)) return;
        var credited = event.getSource().getEntity() instanceof ServerPlayer source
            ? source : event.getEntity().getKillCredit();
        if (!(credited instanceof ServerPlayer player) || !equipped(player)) return;
        player.getPersistentData().putLong(CD, 0);
        sync(player);
        player.displayClientMessage(Component.translatable("message.more_aero_links.belt.refreshed")
            .withStyle(ChatFormatting.AQUA), true);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // On login the client cooldown display is rebuilt from the saved expiry.
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // In-memory dash state is dropped, since the maps are not saved.
        FLIGHTS.remove(event.getEntity().getUUID());
        LANDING.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The new player entity gets the old one's cooldown expiry, so respawning does not reset
        // it.
        event.getEntity().getPersistentData().putLong(CD,
            event.getOriginal().getPersistentData().getLong(CD));
        FLIGHTS.remove(event.getEntity().getUUID());
        LANDING.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A dimension change cancels any dash and landing protection, then resyncs the cooldown.
        FLIGHTS.remove(player.getUUID());
        LANDING.remove(player.getUUID());
        sync(player);
    }
}
