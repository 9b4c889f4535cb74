/*
 * Defines the two warp payloads and the server side of their traffic. Clients send Request packets
 * from an open WarpMenu. The handler runs on the main thread, checks the menu and a per-player
 * cooldown, and then either starts a journey or answers with a height map. Every server-to-client
 * message is a Data payload holding a CompoundTag, whose Kind string tells WarpClient how to read
 * it. audience picks which players get journey messages and whether each one is onboard, and
 * geometry fills the bounds, convoy and heading fields those messages share.
 */
package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.client.WarpClient;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.joml.Vector3d;

public final class WarpNetwork {
    /**
     * Holds the game time of each player's last accepted request. Weak keys let a player's entry
     * drop once the ServerPlayer object is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, Long> LAST = new WeakHashMap<>();
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar is created with version string "3", and the Data and Request types below
        // are both registered under it.
        PayloadRegistrar registrar = event.registrar("3");
        registrar.playToClient(Data.TYPE, Data.CODEC, (data, ctx) -> ctx.enqueueWork(() -> WarpClient.receive(data.tag)));
        registrar.playToServer(Request.TYPE, Request.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
            // Requests are dropped unless the sender is a ServerPlayer with a WarpMenu open that
            // still passes stillValid, is not a spectator, and may build.
            if (!(ctx.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof WarpMenu menu)
                    || !menu.stillValid(player) || player.isSpectator() || !player.mayBuild()) return;
            long now = player.serverLevel().getGameTime();
            // The -100 default lets a player's first request through. After that, requests less
            // than 10 game ticks apart are ignored, for either action.
            if (now - LAST.getOrDefault(player, -100L) < 10L) return;
            LAST.put(player, now);
            if (payload.action == Request.START) WarpJourney.begin(menu.core, payload.x, payload.z);
            else if (payload.action == Request.MAP) {
                ServerSubLevel vehicle = WarpJourney.vehicle(menu.core);
                // When the core rides a vehicle, its block centre is moved into world space
                // through the vehicle's logical pose. Otherwise the block centre is used as it is.
                Vec3 origin = vehicle == null ? menu.core.getBlockPos().getCenter() : vehicle.logicalPose().transformPosition(menu.core.getBlockPos().getCenter());
                // Integer.MIN_VALUE for x or z means "centre on the core". Both values are cut to
                // int coordinates.
                int x = payload.x == Integer.MIN_VALUE ? (int) origin.x : payload.x, z = payload.z == Integer.MIN_VALUE ? (int) origin.z : payload.z;
                // The long cast keeps Math.abs from overflowing on extreme ints. Centres more than
                // 29,999,000 from the origin on either axis get no reply.
                if (Math.abs((long) x) > 29_999_000L || Math.abs((long) z) > 29_999_000L) return;
                // 64x64 grid of surface heights sampled every 4 blocks around the centre; unloaded chunks stay MIN_VALUE
                int[] height = new int[64 * 64];
                Arrays.fill(height, Integer.MIN_VALUE);
                for (int row = 0; row < 64; row++) for (int col = 0; col < 64; col++) {
                    // Sampling steps 4 blocks, so col 0 covers x - 128 and col 63 covers x + 124.
                    // Rows cover z in the same way.
                    int samplingX = x + (col - 32) * 4, samplingZ = z + (row - 32) * 4;
                    // getChunkNow does not load chunks. The shift gives the chunk coordinate and
                    // the mask the in-chunk offset, so x = -1 maps to chunk -1, local 15.
                    LevelChunk chunk = player.serverLevel().getChunkSource().getChunkNow(samplingX >> 4, samplingZ >> 4);
                    if (chunk != null) height[row * 64 + col] = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, samplingX & 15, samplingZ & 15);
                }
                CompoundTag tag = new CompoundTag();
                tag.putString("Kind", "map");
                tag.putInt("X", x); tag.putInt("Z", z); tag.putIntArray("Height", height);
                tag.putBoolean("Structure", menu.core.structureValid());
                tag.putString("Status", menu.core.status);
                PacketDistributor.sendToPlayer(player, new Data(tag));
            }
        }));
    }

    public static void tunnel(WarpJourney journey) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Kind", "tunnel");
        tag.putUUID("Id", journey.id);
        geometry(journey, tag, journey.bounds());
        // Tunnel messages go only to audience players marked as onboard.
        for (var entry : audience(journey).entrySet()) if (entry.getValue()) PacketDistributor.sendToPlayer(entry.getKey(), new Data(tag));
    }

    public static void cancelEffect(WarpJourney journey) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Kind", "cancel");
        tag.putUUID("Id", journey.id);
        // Cancel messages go to every player in the journey's level, whatever their distance.
        for (ServerPlayer player : journey.level.players()) PacketDistributor.sendToPlayer(player, new Data(tag));
    }

    public static void snap(ServerLevel level, Set<ServerSubLevel> ships) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Kind", "snap");
        tag.putString("Dimension", level.dimension().location().toString());
        // Tick is the server's tick counter, not the level's game time.
        tag.putInt("Tick", level.getServer().getTickCount());
        ListTag array = new ListTag();
        for (ServerSubLevel sublevel : ships) {
            Pose3d pose = sublevel.logicalPose();
            CompoundTag item = new CompoundTag();
            item.putUUID("Id", sublevel.getUniqueId());
            // Each ship's pose is packed as 13 doubles in a fixed order: position xyz, orientation
            // quaternion xyzw, rotation point xyz, then scale xyz. The client must read it back in
            // the same order.
            double[] values = {
                pose.position().x(), pose.position().y(), pose.position().z(),
                pose.orientation().x(), pose.orientation().y(), pose.orientation().z(), pose.orientation().w(),
                pose.rotationPoint().x(), pose.rotationPoint().y(), pose.rotationPoint().z(),
                pose.scale().x(), pose.scale().y(), pose.scale().z()
            };
            ListTag pose3d = new ListTag();
            for (double value : values) pose3d.add(DoubleTag.valueOf(value));
            item.put("Pose", pose3d);
            array.add(item);
        }
        tag.put("Ships", array);
        for (ServerPlayer player : level.players()) PacketDistributor.sendToPlayer(player, new Data(tag));
    }

    /**
     * Players are kept in level order. A player is onboard if the ship they belong to is in the
     * convoy, or if their world-space position lies inside any convoy ship's bounds, widened by
     * 0.75 horizontally and 1.5 vertically. Players who are not onboard are still included when
     * they are within 256 blocks of the journey bounds' centre.
     */
    public static Map<ServerPlayer, Boolean> audience(WarpJourney journey) {
        LinkedHashMap<ServerPlayer, Boolean> audience = new LinkedHashMap<>();
        AABB bounds = journey.bounds();
        for (ServerPlayer player : journey.level.players()) {
            // Positions inside a sublevel are projected out to world space first, so they can be
            // compared with world-space bounds.
            Vec3 point = Sable.HELPER.projectOutOfSubLevel(player.level(), player.position());
            boolean inside = journey.ships.contains(WarpJourney.owner(player)) || journey.ships.stream().anyMatch(ship -> WarpGeometry.bounds(ship).inflate(0.75, 1.5, 0.75).contains(point));
            if (inside || point.distanceToSqr(bounds.getCenter()) <= 256 * 256) audience.put(player, inside);
        }
        return audience;
    }

    public static void effects(WarpJourney journey, boolean full) { effects(journey, full, journey.bounds(), audience(journey)); }

    public static void geometry(WarpJourney journey, CompoundTag tag, AABB bounds) {
        ListTag box = new ListTag();
        // Bounds are written as six doubles, the min corner and then the max corner.
        for (double value : new double[]{bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ})
            box.add(DoubleTag.valueOf(value));
        tag.put("Bounds", box);
        ListTag convoy = new ListTag();
        for (ServerSubLevel ship : journey.ships) { CompoundTag item = new CompoundTag(); item.putUUID("Id", ship.getUniqueId()); convoy.add(item); }
        tag.put("Convoy", convoy);
        ServerSubLevel vehicle = WarpJourney.vehicle(journey.core);
        if (vehicle != null) {
            tag.putUUID("Root", vehicle.getUniqueId());
            // Heading is the core's facing rotated by the vehicle's orientation, given as atan2(x,
            // z). With an unrotated vehicle, SOUTH (0, 1) gives 0 and EAST (1, 0) gives π/2. Root
            // and the heading fields are written only when the core rides a vehicle.
            Direction face = journey.core.getBlockState().getValue(WarpCoreBlock.FACING);
            tag.putInt("ForwardX", face.getStepX());
            tag.putInt("ForwardZ", face.getStepZ());
            Vector3d heading = new Vector3d(face.getStepX(), 0.0, face.getStepZ()).rotate(vehicle.logicalPose().orientation());
            tag.putDouble("Heading", Math.atan2(heading.x, heading.z));
        }
    }

    public static void arrival(WarpJourney journey) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Kind", "arrival");
        tag.putUUID("Id", journey.id);
        geometry(journey, tag, journey.bounds());
        for (var entry : audience(journey).entrySet()) {
            // Each player gets a copy, so the per-player Onboard flag is not shared across the
            // sends.
            CompoundTag payload = tag.copy();
            payload.putBoolean("Onboard", entry.getValue());
            PacketDistributor.sendToPlayer(entry.getKey(), new Data(payload));
        }
    }

    /**
     * Builds a fresh tag for each player. Particle height sits 3 above the bounds and BottomY 2
     * below. Radius is the larger horizontal extent × 0.7 + 4, so a 20 by 10 box gives 18.
     */
    public static void effects(WarpJourney journey, boolean full, AABB bounds, Map<ServerPlayer, Boolean> audience) {
        for (var entry : audience.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Kind", "effect");
            tag.putBoolean("Onboard", entry.getValue());
            tag.putBoolean("Moved", full);
            tag.putUUID("Id", journey.id);
            tag.putDouble("X", bounds.getCenter().x);
            tag.putDouble("Y", bounds.maxY + 3.0);
            tag.putDouble("BottomY", bounds.minY - 2.0);
            tag.putDouble("Z", bounds.getCenter().z);
            tag.putDouble("Radius", Math.max(bounds.getXsize(), bounds.getZsize()) * 0.7 + 4.0);
            geometry(journey, tag, bounds);
            PacketDistributor.sendToPlayer(entry.getKey(), new Data(tag));
        }
    }

    public record Request(int action, int x, int z) implements CustomPacketPayload {
        /**
         * action is compared against these two values. Any other value passes the checks and
         * cooldown but does nothing.
         */
        public static final int START = 1, MAP = 0;
        public static final CustomPacketPayload.Type<Request> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_aero_links", "warp_request"));
        /**
         * The wire format is three ints in the order action, x, z.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of((buffer, value) -> { buffer.writeInt(value.action); buffer.writeInt(value.x); buffer.writeInt(value.z); }, buffer -> new Request(buffer.readInt(), buffer.readInt(), buffer.readInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Data(CompoundTag tag) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Data> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("more_aero_links", "warp_data"));
        /**
         * The whole tag travels as one NBT compound, so any field the client reads must have been
         * put in the tag before sending.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Data> CODEC = StreamCodec.of((buffer, value) -> buffer.writeNbt(value.tag), buffer -> new Data(buffer.readNbt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
