/*
 * Registers a client-to-server payload that carries a block position and a new target thrust for a
 * storm turbine. The handler runs on the main thread through enqueueWork. It drops the request
 * when the value is outside MIN..MAX, when the player may not build or is a spectator, when the
 * chunk is not loaded, or when WitherStore.near rejects the player and position. Otherwise it
 * calls setThrust on the turbine at that position.
 */
package com.welrelia.more_aero_links;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TurbineNetwork {

    public record SetThrust(BlockPos pos, int value) implements CustomPacketPayload {
        public static final Type<SetThrust> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("more_aero_links", "turbine_thrust"));
        /**
         * The position is written before the value as a varint, and the decoder reads them back in
         * the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetThrust> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeBlockPos(packet.pos);
                    buf.writeVarInt(packet.value);
                },
                buf -> new SetThrust(buf.readBlockPos(), buf.readVarInt())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(SetThrust.TYPE, SetThrust.CODEC, (packet, context) ->
                context.enqueueWork(() -> {
                    Player player = context.player();
                    Level level = player.level();
                    // Out-of-range values are discarded here rather than clamped, so only valid
                    // requests reach setThrust.
                    if (packet.value < StormTurbineEntity.MIN || packet.value > StormTurbineEntity.MAX || !player.mayBuild() || player.isSpectator() || !level.hasChunkAt(packet.pos) || !(player instanceof ServerPlayer serverPlayer) || !WitherStore.near(serverPlayer, packet.pos))
                        return;
                    // Positions that do not hold a storm turbine are ignored silently.
                    if (level.getBlockEntity(packet.pos) instanceof StormTurbineEntity turbine) turbine.setThrust(packet.value);
                }));
    }
}
