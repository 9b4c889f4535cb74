// Stand-in for NeoForge's PacketDistributor: only what More Aero Links calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Delivers payloads in-process rather than over a connection: each is encoded, decoded through its
 * registered codec and handled at once, and only for the local client player. enqueueWork runs the
 * task immediately instead of on the main thread as NeoForge does, and the tracking send targets
 * every player in the level.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var mc = Minecraft.getInstance();
        var server = ServerLifecycleHooks.getCurrentServer();
        if (mc == null || mc.player == null || server == null) return;
        var player = server.getPlayerList().getPlayer(mc.player.getUUID());
        if (player != null) deliver(PayloadRegistrar.TO_SERVER, player, server, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || !mc.player.getUUID().equals(player.getUUID())) return;
        deliver(PayloadRegistrar.TO_CLIENT, mc.player, player.server, payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level)
            for (ServerPlayer player : level.players()) sendToPlayer(player, payload, payloads);
    }

    private static void deliver(Map<ResourceLocation, PayloadRegistrar.Registration<?>> side, Player receiver, MinecraftServer server, CustomPacketPayload payload, CustomPacketPayload... more) {
        send(side, receiver, server, payload);
        for (var p : more) send(side, receiver, server, p);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(Map<ResourceLocation, PayloadRegistrar.Registration<?>> side, Player receiver, MinecraftServer server, CustomPacketPayload payload) {
        var registration = (PayloadRegistrar.Registration<T>) side.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        var raw = Unpooled.buffer();
        var buf = new RegistryFriendlyByteBuf(raw, server.registryAccess());
        try {
            registration.codec().encode(buf, (T) payload);
            T decoded = registration.codec().decode(buf);
            registration.handler().handle(decoded, new Context(receiver));
        } finally {
            raw.release();
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
