/*
 * Registers one client-to-server payload that carries a block position and a capacity value, and
 * applies that value to the burner block entity at the position. The record's codec turns the
 * payload into bytes and back. The handler queues its work, runs every check on the queued task,
 * and only then looks up the block entity.
 */
package com.welrelia.more_aero_links;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-to-server payload setting a burner's capacity, checked on the server before it applies. */
public final class BurnerNetwork {
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(SetCapacity.TYPE, SetCapacity.CODEC, (payload, context) -> {
            // Work is queued onto the main server thread, so the level and the block entity are
            // read there and not on the network thread.
            context.enqueueWork(() -> {
                var player = context.player();
                var level = player.level();
                // Each rejection returns quietly: an out-of-range value, a player who may not
                // build or is a spectator, an unloaded chunk, or a player outside the squared
                // distance of 64 from MachineAccess.near. The chunk check comes before the lookup,
                // so the lookup never runs on an unloaded position.
                if (payload.value < 0 || payload.value > TengyanBurnerEntity.MAX_CAPACITY
                        || !player.mayBuild() || player.isSpectator() || !level.hasChunkAt(payload.pos)
                        || !MachineAccess.near(player, payload.pos)) return;
                // A position that holds another kind of block entity, or none, is ignored.
                if (level.getBlockEntity(payload.pos) instanceof TengyanBurnerEntity burner) burner.setCapacity(payload.value);
            });
        });
    }

    public record SetCapacity(BlockPos pos, int value) implements CustomPacketPayload {
        public static final Type<SetCapacity> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "more_aero_links", "burner_capacity"));
        /**
         * The writer and reader must keep the same order, position first and then the value as a
         * VarInt. A negative value still encodes and is then dropped by the handler's range check.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetCapacity> CODEC = StreamCodec.of((b, m) -> {
            b.writeBlockPos(m.pos); b.writeVarInt(m.value);
        }, b -> new SetCapacity(b.readBlockPos(), b.readVarInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
