/*
 * Carries the gaze menu between client and server. The server sends Snapshot packets built by
 * AbyssStore for one gaze, and the client sends Request packets that handle checks before acting.
 * Each request must name a gaze held in the sender's main hand or off hand and pass a per-player,
 * per-action cooldown. It then refreshes, unlinks a sonar, or locks the linked sonars onto an
 * entity the server picks along the player's own view. The only shared state is the weak map of
 * last request ticks, whose entries go away once a player object is no longer referenced.
 */
package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.client.AbyssGazeScreen;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Server authority and private state streaming: only the player holding an Abyss Gaze can observe or command it. */
public final class AbyssNetwork {
    /**
     * Three slots, one per action, each holding the player's tickCount at the last accepted
     * request of that action.
     */
    private static final Map<Player, int[]> lastRequest = new WeakHashMap<>();
    public static final double RANGE = 256D;

    /** Returns the held gaze with the given identity, or empty if the player cannot use it. */
    public static ItemStack authorized(Player player, UUID gaze) {
        // Dead or spectating players and the empty identity never pass. The stack returned is the
        // held stack itself, so later link edits write into the player's item.
        if (!player.isAlive() || player.isSpectator() || gaze.equals(AbyssLinks.NONE)) return ItemStack.EMPTY;
        // The main hand is checked first, so it wins if both hands hold a gaze with the same
        // identity.
        for (ItemStack held : List.of(player.getMainHandItem(), player.getOffhandItem())) {
            if (AbyssLinks.identity(held, false).equals(gaze)) return held;
        }
        return ItemStack.EMPTY;
    }

    public static void open(ServerPlayer player, ItemStack gaze) {
        if (!player.isAlive() || player.isSpectator()) return;
        send(player, gaze, true);
    }

    private static void send(ServerPlayer player, ItemStack gaze, boolean open) {
        PacketDistributor.sendToPlayer(player, new Snapshot(
                AbyssStore.get(player.server).snapshot(player.server, gaze), open));
    }

    /** Conservative server-side target: an entity intersecting the real ray may not exceed block distance. */
    public static LivingEntity pick(Player player) {
        // The view ray is first cut at the loaded-chunk edge and at block collisions, and an
        // entity counts only if its hit point lies nearer than that stop.
        Vec3 from = player.getEyePosition();
        Vec3 to = from.add(player.getViewVector(1.0F).scale(RANGE));
        Vec3 stop = AbyssRay.clip(player.level(), from, to, player).getLocation();
        double nearest = from.distanceToSqr(stop);
        LivingEntity result = null;
        // The search box spans the segment grown by one block, and the player passed in is left
        // out of the results.
        for (Entity entity : player.level().getEntities(player,
                new AABB(from, stop).inflate(1.0D),
                candidate -> candidate instanceof LivingEntity && candidate.isAlive()
                        && candidate.isPickable() && !candidate.isSpectator())) {
            // Boxes are grown by 0.06 so near misses still count. Distances stay squared: with the
            // stop 100 blocks away, nearest starts at 10000, and an entity hit at 30 blocks gives
            // 900 and becomes the result unless a nearer one follows.
            var clip = entity.getBoundingBox().inflate(0.06D).clip(from, stop);
            if (clip.isEmpty()) continue;
            double distance = from.distanceToSqr(clip.get());
            if (distance < nearest) {
                nearest = distance;
                result = (LivingEntity) entity;
            }
        }
        return result;
    }

    public static void handle(ServerPlayer player, Request request) {
        ItemStack gaze = authorized(player, request.gaze);
        if (gaze.isEmpty()) return;
        AbyssStore store = AbyssStore.get(player.server);
        // Unknown actions are dropped before the cooldown array is touched, which keeps the index
        // in range.
        if (request.action < 0 || request.action > 2) return;
        // Per-action cooldown in ticks, tracked separately so one action cannot use up another's.
        int[] last = lastRequest.computeIfAbsent(player, ignored -> new int[] {-100, -100, -100});
        // Refresh waits 10 ticks, unlink 2 and lock 4. A refresh accepted at tick 40 blocks
        // further refreshes until tick 50, and rejected requests do not move that mark.
        int interval = request.action == 0 ? 10 : request.action == 1 ? 2 : 4;
        if (player.tickCount - last[request.action] < interval) return;
        last[request.action] = player.tickCount;
        if (request.action == 1) {
            AbyssLinks.remove(gaze, request.sonar);
            send(player, gaze, false);
        } else if (request.action == 0) {
            send(player, gaze, false);
        } else if (request.action == 2 && player.isUsingItem() && player.getUseItem() == gaze) {
            LivingEntity picked = pick(player);
            if (picked == null) return;
            // Lock only when the client's target matches the server's own ray pick.
            if (picked.getId() != request.entity) return;
            // Sonars the store cannot find, or that are in another level, are skipped without
            // notice, yet the snapshot and sound still follow.
            for (UUID id : AbyssLinks.entries(gaze)) {
                AbyssSonarEntity sonar = store.find(player.server, id);
                if (sonar != null && sonar.getLevel() == player.level()) sonar.lock(picked);
            }
            send(player, gaze, false);
            player.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.65F, 0.65F);
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        // Snapshots are handled on the client, and requests are handled only when the sender is a
        // server player; both run their work on the main thread.
        registrar.playToClient(Snapshot.TYPE, Snapshot.CODEC,
                (Snapshot packet, IPayloadContext context) -> context.enqueueWork(() -> AbyssGazeScreen.receive(packet)));
        registrar.playToServer(Request.TYPE, Request.CODEC,
                (Request packet, IPayloadContext context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) handle(player, packet);
                }));
    }

    /** State of a single gaze's links, sent only to its holder. */
    public record Snapshot(CompoundTag data, boolean open)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Snapshot> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_aero_links", "abyss_snapshot"));
        /**
         * The writer sends the tag and then the open flag, and the reader must take them in that
         * order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC = StreamCodec.of(
                (buf, packet) -> { buf.writeNbt(packet.data); buf.writeBoolean(packet.open); },
                buf -> new Snapshot(buf.readNbt(), buf.readBoolean()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Menu commands: action 0 refreshes, 1 forgets a sonar, 2 locks the targeted entity. */
    public record Request(UUID gaze, UUID sonar, int action, int entity) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Request> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_aero_links", "abyss_request"));
        /**
         * Fields go out as two UUIDs and then two varints in declaration order, and the reader
         * mirrors that order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
                (buf, packet) -> { buf.writeUUID(packet.gaze); buf.writeUUID(packet.sonar); buf.writeVarInt(packet.action); buf.writeVarInt(packet.entity); },
                buf -> new Request(buf.readUUID(), buf.readUUID(), buf.readVarInt(), buf.readVarInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
