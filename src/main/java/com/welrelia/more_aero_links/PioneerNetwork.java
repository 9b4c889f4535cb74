/*
 * Carries two payloads over one registrar. The server sends Beam pulses only to players near the
 * beam segment, and the client handler passes them to the client effects. Clients send Open
 * requests naming a block position, and the server handler feeds them into open. request only
 * sends the position; open repeats every check on the server thread, then repairs the cannon and
 * opens its menu.
 */
package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.client.PioneerEffects;

import dev.ryanhcode.sable.Sable;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Pioneer packets: beam effects sent to nearby players, and cannon menu
 * open requests that the server checks before opening. */
public final class PioneerNetwork
{
    /** One beam pulse: start point, direction, length, phase and age. */
    public record Beam(UUID id, Vec3 from, Vec3 axis, double length, int phase, int age)
        implements CustomPacketPayload
    {
        public static final Type<Beam> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("more_aero_links", "pioneer_beam"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Beam> CODEC = StreamCodec.of(
            (buffer, beam) -> {
                // The reader below takes fields in exactly this order: UUID, start x y z, axis x y
                // z, length, then phase and age as var-ints, so both sides must change together.
                buffer.writeUUID(beam.id);
                for (double value : new double[] {
                    beam.from.x, beam.from.y, beam.from.z,
                    beam.axis.x, beam.axis.y, beam.axis.z, beam.length })
                    buffer.writeDouble(value);
                buffer.writeVarInt(beam.phase);
                buffer.writeVarInt(beam.age);
            },
            buffer -> new Beam(buffer.readUUID(),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.readDouble(), buffer.readVarInt(), buffer.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    /** Sends the beam to every player whose projected eye position lies
     * within 160 blocks of the beam segment. */
    public static void beam(ServerLevel level, Beam beam)
    {
        // Adding and then subtracting from leaves axis scaled by length, the beam's full extent
        // from its start.
        Vec3 segment = beam.from.add(beam.axis.scale(beam.length)).subtract(beam.from);
        final double lengthSqr = segment.lengthSqr();
        for (var player : level.players())
        {
            Vec3 eye = Sable.HELPER.projectOutOfSubLevel(level, player.getEyePosition());
            // along is the eye's projection onto the segment, clamped to 0..1, so the test
            // measures distance to the segment's nearest point; a near-zero segment falls back to
            // the start point. Example: from (0,0,0), axis (1,0,0), length 100, eye at
            // (150,0,100): along clamps to 1, the nearest point is (100,0,0), and distance squared
            // 12500 is within 25600, so the packet is sent.
            double along = lengthSqr < 1E-10d ? 0d
                : Math.clamp(eye.subtract(beam.from).dot(segment) / lengthSqr, 0d, 1d);
            if (eye.distanceToSqr(beam.from.add(segment.scale(along))) <= 160d * 160d)
                PacketDistributor.sendToPlayer(player, beam);
        }
    }

    /** Client-authored open request; the server authorizes everything. */
    public record Open(BlockPos pos) implements CustomPacketPayload
    {
        public static final Type<Open> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("more_aero_links", "pioneer_menu"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeBlockPos(packet.pos),
            buffer -> new Open(buffer.readBlockPos()));

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    public static void register(RegisterPayloadHandlersEvent event)
    {
        // Both handlers use enqueueWork, so the effect and the menu logic run on the main thread
        // rather than the network thread; the server handler ignores a context whose player is not
        // a ServerPlayer.
        event.registrar("1")
            .playToClient(Beam.TYPE, Beam.CODEC,
                (payload, context) -> context.enqueueWork(
                    () -> PioneerEffects.receive(payload)))
            .playToServer(Open.TYPE, Open.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player)
                        open(player, payload.pos);
                }));
    }

    public static void request(BlockPos pos)
    {
        PacketDistributor.sendToServer(new Open(pos));
    }

    public static void open(ServerPlayer player, BlockPos pos)
    {
        Level level = player.level();
        // Rejecting unloaded chunks first keeps a client-chosen position from reading block state
        // in a chunk the server has not loaded.
        if (!level.hasChunkAt(pos)) return;
        BlockState state = level.getBlockState(pos);
        if (!state.is(MoreAeroLinks.LASER.get())) return;
        PioneerLaserEntity cannon = PioneerLaserBlock.cannon(level, state, pos);
        if (cannon == null || cannon.isRemoved()
            || !MachineAccess.permitted(level, player, cannon.getBlockPos())
            || !MachineAccess.near(player, cannon.getBlockPos()))
            return;
        // The player is already viewing this cannon's menu.
        if (player.containerMenu instanceof PioneerLaserMenu live && live.cannon == cannon)
            return;
        // Missing parts are repaired before the menu opens, and the extra data carries the
        // resolved cannon's position rather than the requested one.
        cannon.repairMissingParts();
        player.openMenu(cannon, data -> data.writeBlockPos(cannon.getBlockPos()));
    }

    private PioneerNetwork() {}
}
