/*
 * Runs a single warp of a connected group of vehicles to a target x/z. The constructor gathers the
 * group and the ropes that touch it, plans the destination chunk area, then marks each ship busy
 * and force-loaded. tick then requests destination chunks in small batches through region tickets,
 * and once they are loaded it validates, charges, moves everything through WarpTransport, and
 * waits a release period before finish. close undoes every ticket and busy mark and is safe to
 * call repeatedly. The static BUSY map keeps two journeys from claiming the same ship.
 */
package com.welrelia.more_aero_links;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class WarpJourney {

    /**
     * Tickets are keyed by journey id, and a lifespan of 0 means they never expire on their own,
     * so close must remove them.
     */
    private static final TicketType<UUID> TICKET = TicketType.create("more_aero_links_warp", Comparator.comparing(UUID::toString), 0);

    /**
     * Caps both the chunks requested but not yet loaded and the loaded chunks counted per tick.
     */
    private static final int MAX_PENDING_CHUNKS = 8;

    /**
     * Bounds the planner scan per tick, since skipped, already-requested chunks still use steps.
     */
    private static final int PLANNER_STEPS_PER_TICK = 64;

    /**
     * Maps each ship to the id of the journey holding it. Weak keys let discarded sub-levels drop
     * out.
     */
    private static final Map<ServerSubLevel, UUID> BUSY = new WeakHashMap<>();

    final WarpCoreEntity core;

    final ServerLevel level;

    final UUID id = UUID.randomUUID();

    final Set<ServerSubLevel> ships;

    final List<ServerRopeStrand> ropes;

    /**
     * Chunks in request order. ready indexes the first one not yet confirmed loaded.
     */
    final List<ChunkPos> chunks = new ArrayList<>();

    /**
     * Packed chunk longs that stop a chunk from being requested twice when the area grows.
     */
    final Set<Long> chunkKeys = new HashSet<>();

    final int x;

    final int z;

    /**
     * Only ever grows by union, so every chunk already requested stays inside it.
     */
    WarpRules.ChunkArea plannedArea;

    /**
     * The scan runs z inner and x outer from the min corner.
     */
    int cursorX;

    int cursorZ;

    int ready;

    int age;

    /**
     * When age exceeds this by more than 1200 ticks, the journey fails as stalled.
     */
    int lastProgressAge;

    int requested;

    /**
     * -1 means not charging. Otherwise it counts charging ticks up to WarpTiming.CHARGE_TICKS.
     */
    int charge = -1;

    /**
     * -1 until the move. Then it counts down from 160 to finish.
     */
    int release = -1;

    boolean planning;

    boolean closed;

    /**
     * Set after the move so close does not cancel effects that already played.
     */
    boolean moved;

    private WarpJourney(WarpCoreEntity core, int x, int z) {

        this.core = core;

        this.level = (ServerLevel) core.getLevel();

        this.x = x;

        this.z = z;

        ServerSubLevel vehicle = vehicle(core);

        if (vehicle == null) throw new IllegalStateException("核心必须安装在动态载具上");

        ships = connected(level, vehicle);

        ropes = new ArrayList<>();

        // Any rope with an attachment on a group ship is carried along.
        for (ServerRopeStrand rope : ServerLevelRopeManager.getOrCreate(level).getAllStrands()) {

            boolean touches = false;

            for (RopeAttachment attachment : rope.getAttachments()) if (attachment.subLevelID() != null && ships.stream().anyMatch(s -> s.getUniqueId().equals(attachment.subLevelID()))) touches = true;

            if (touches) ropes.add(rope);

        }

        // Runs before any ticket or busy mark exists, so a throw here leaves nothing to undo.
        planDestination();

        // All ships are checked before any is marked, so a refused journey never touches BUSY.
        for (ServerSubLevel sub : ships) if (BUSY.containsKey(sub)) throw new IllegalStateException("连接的载具正在跃迁");

        try {

            for (ServerSubLevel sub : ships) {

                BUSY.put(sub, id);

                SubLevelContainer.getContainer(level).addForceLoadTicket(sub, WarpTickets.TYPE, id.toString());

            }

        } catch (RuntimeException error) {

            close();

            throw error;

        }

    }

    /**
     * True when the sub-level's busy entry, as a string, equals the given id.
     */
    public static boolean active(ServerSubLevel sub, String id) {

        return id.equals(String.valueOf(BUSY.get(sub)));

    }

    /**
     * Prefers the sub-level containing the entity, and falls back to the one it tracks or rides.
     */
    public static SubLevel owner(Entity entity) {

        SubLevel contained = Sable.HELPER.getContaining(entity);

        return contained != null ? contained : Sable.HELPER.getTrackingOrVehicleSubLevel(entity);

    }

    public static ServerSubLevel vehicle(WarpCoreEntity core) {

        // The core sits in plot chunk space, so the plot at its chunk identifies the vehicle.
        LevelPlot plot = SubLevelContainer.getContainer(core.getLevel()).getPlot(new ChunkPos(core.getBlockPos()));

        return plot != null && plot.getSubLevel() instanceof ServerSubLevel sub ? sub : null;

    }

    /**
     * Grows the set to a fixed point from three sources (block-entity connection dependencies,
     * WarpConstraints links and ropes), repeating full passes until one adds nothing. It throws on
     * links to static terrain, removed or unloaded partners, or more than 32 ships.
     */
    public static Set<ServerSubLevel> connected(ServerLevel level, ServerSubLevel start) {

        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);

        Set<ServerSubLevel> set = new LinkedHashSet<>();

        set.add(start);

        boolean changed;

        do {

            changed = false;

            for (ServerSubLevel sub : container.getAllSubLevels()) {

                if (sub.isRemoved()) continue;

                for (BlockEntitySubLevelActor actor : sub.getPlot().getBlockEntityActors()) {

                    Iterable<SubLevel> dependencies = actor.sable$getConnectionDependencies();

                    if (dependencies == null) continue;

                    for (SubLevel other : dependencies) {

                        // Non-short-circuit | makes both adds run, so a dependency edge found in
                        // either direction pulls in both ends.
                        if (other instanceof ServerSubLevel server && !server.isRemoved() && (set.contains(sub) || set.contains(server))) changed |= set.add(sub) | set.add(server);

                    }

                }

            }

            for (WarpConstraints.Link link : WarpConstraints.live(level)) {

                boolean first = set.contains(link.a());

                boolean second = set.contains(link.b());

                if (!first && !second) continue;

                if (!(link.a() instanceof ServerSubLevel a) || !(link.b() instanceof ServerSubLevel b)) throw new IllegalStateException("载具连接静态地形或非物理结构，禁止跃迁");

                if (a.isRemoved() || b.isRemoved()) throw new IllegalStateException("连接载具不可用");

                changed |= set.add(a) | set.add(b);

            }

            for (ServerRopeStrand rope : ServerLevelRopeManager.getOrCreate(level).getAllStrands()) {

                List<RopeAttachment> attachments = new ArrayList<>();

                rope.getAttachments().forEach(attachments::add);

                if (attachments.stream().noneMatch(a -> a.subLevelID() != null && set.stream().anyMatch(s -> s.getUniqueId().equals(a.subLevelID())))) continue;

                if (!rope.areAttachmentsLoaded(level)) throw new IllegalStateException("绳索连接尚未加载");

                for (RopeAttachment attachment : attachments) {

                    if (attachment.subLevelID() == null) throw new IllegalStateException("请先解除连接静态地形的绳索");

                    SubLevel linked = container.getSubLevel(attachment.subLevelID());

                    if (!(linked instanceof ServerSubLevel server) || linked.isRemoved()) throw new IllegalStateException("连接载具不可用");

                    changed |= set.add(server);

                }

            }

            // Checked on every pass, so the 33rd ship fails before further growth.
            if (set.size() > 32) throw new IllegalStateException("连接载具超过32艘");

        } while (changed);

        return set;

    }

    public static void begin(WarpCoreEntity core, int x, int z) {

        // A second request during a journey is ignored without sending an update.
        if (core.journey != null) return;

        try {

            if (!core.structureValid()) throw new IllegalStateException("3×3×3结构不完整");

            // Eyes are only counted here. They are consumed after the move.
            if (core.eyes.getStackInSlot(0).getCount() < WarpRules.EYE_COST) throw new IllegalStateException("需要16颗末影之眼");

            ServerLevel level = (ServerLevel) core.getLevel();

            if (!WarpRules.validCoordinate(x, z) || !level.getWorldBorder().isWithinBounds(new BlockPos(x, 0, z))) throw new IllegalStateException("目标超出世界边界");

            core.journey = new WarpJourney(core, x, z);

            core.status = "分批准备目标区块";

        } catch (IllegalStateException error) {

            // On failure the journey stays null and the message becomes the status.
            core.status = error.getMessage();

        }

        core.sendData();

    }

    /**
     * Union of every ship's world bounds, so all ships are treated as one block.
     */
    AABB bounds() {

        AABB result = null;

        for (ServerSubLevel sub : ships) {

            AABB one = WarpGeometry.bounds(sub);

            result = result == null ? one : result.minmax(one);

        }

        return result;

    }

    /**
     * Horizontal only: it moves the core's world center onto the target block center. For example,
     * a core at x 100.5 with target x 200 gives dx 100, and y is unchanged.
     */
    Vector3d delta() {

        ServerSubLevel vehicle = vehicle(core);

        if (vehicle == null) throw new IllegalStateException("核心所在载具不可用");

        Vec3 shipCore = vehicle.logicalPose().transformPosition(core.getBlockPos().getCenter());

        return new Vector3d(x + .5 - shipCore.x, 0, z + .5 - shipCore.z);

    }

    AABB destinationBounds() {

        Vector3d d = delta();

        return bounds().move(d.x, 0, d.z);

    }

    /**
     * Called every tick because ships can move while chunks load. A grown footprint widens the
     * area and restarts the cursor, whose scan skips chunks already requested, and a charge in
     * progress is cancelled and restarted.
     */
    void planDestination() {

        AABB destination = destinationBounds();

        if (!level.getWorldBorder().isWithinBounds(destination)) throw new IllegalStateException("载具落点范围超出世界边界");

        WarpRules.ChunkArea next = WarpRules.destinationChunks(destination.minX, destination.maxX, destination.minZ, destination.maxZ);

        if (plannedArea != null && plannedArea.contains(next)) return;

        plannedArea = plannedArea == null ? next : plannedArea.union(next);

        cursorX = plannedArea.minX();

        cursorZ = plannedArea.minZ();

        planning = true;

        lastProgressAge = age;

        if (charge >= 0) {

            WarpNetwork.cancelEffect(this);

            charge = -1;

            core.phase = 0;

            core.status = "载具范围变化，继续准备目标区块";

            core.sendData();

        }

    }

    /**
     * Returns the next unrequested chunk or null. For area x 0..1, z 0..1 it yields (0,0), (0,1),
     * (1,0), (1,1) and then clears planning on that last chunk.
     */
    ChunkPos nextChunk() {

        for (int step = 0; step < PLANNER_STEPS_PER_TICK && planning; step++) {

            ChunkPos next = new ChunkPos(cursorX, cursorZ);

            if (cursorZ < plannedArea.maxZ()) {

                cursorZ++;

            } else if (cursorX < plannedArea.maxX()) {

                cursorX++;

                cursorZ = plannedArea.minZ();

            } else planning = false;

            // Scanning counts as progress so that a long run of skipped chunks cannot trip the
            // stall timeout.
            lastProgressAge = age;

            if (!chunkKeys.contains(next.toLong())) return next;

        }

        return null;

    }

    /**
     * Repeats every start condition and adds landing checks: same ship set, build height, terrain
     * clearance under each footprint column, no other sub-level within one block, and the world
     * border.
     */
    void validateLanding() {

        if (!core.structureValid()) throw new IllegalStateException("3×3×3结构不完整");

        if (core.eyes.getStackInSlot(0).getCount() < WarpRules.EYE_COST) throw new IllegalStateException("需要16颗末影之眼");

        if (ships.stream().anyMatch(SubLevel::isRemoved) || vehicle(core) == null || !connected(level, vehicle(core)).equals(ships)) throw new IllegalStateException("连接的载具发生变化");

        AABB destination = destinationBounds();

        if (destination.minY < level.getMinBuildHeight() || destination.maxY >= level.getMaxBuildHeight()) throw new IllegalStateException("载具高度超出世界建造范围");

        // Visits each block column under the footprint. getChunkNow only reads loaded chunks, so
        // an unloaded one fails instead of loading.
        for (int bx = (int) Math.floor(destination.minX); bx <= Math.floor(destination.maxX); bx++) for (int bz = (int) Math.floor(destination.minZ); bz <= Math.floor(destination.maxZ); bz++) {

            LevelChunk chunk = level.getChunkSource().getChunkNow(bx >> 4, bz >> 4);

            if (chunk == null) throw new IllegalStateException("目标区块尚未就绪");

            if (!WarpRules.clear(destination.minY, chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, bx & 15, bz & 15))) throw new IllegalStateException("载具组底部须高于落点全范围至少5格");

        }

        for (ServerSubLevel other : SubLevelContainer.getContainer(level).getAllSubLevels()) if (!ships.contains(other) && other.boundingBox().intersects(destination.inflate(1))) throw new IllegalStateException("落点与其他载具重叠");

        if (!level.getWorldBorder().isWithinBounds(destination)) throw new IllegalStateException("载具落点范围超出世界边界");

    }

    public void tick() {

        if (closed) return;

        try {

            age++;

            // After the move only the release countdown runs. When it reaches 0, the journey
            // finishes.
            if (release >= 0) {

                if (--release <= 0) finish();

                return;

            }

            if (!core.structureValid() || ships.stream().anyMatch(SubLevel::isRemoved)) throw new IllegalStateException("结构或连接载具不可用");

            planDestination();

            // Advances ready through loaded chunks in request order, stopping at the first
            // unloaded one.
            for (int processed = 0; ready < chunks.size() && processed++ < MAX_PENDING_CHUNKS; ) {

                ChunkPos chunk = chunks.get(ready);

                if (level.getChunkSource().getChunkNow(chunk.x, chunk.z) == null) break;

                ready++;

                lastProgressAge = age;

            }

            if (age - lastProgressAge > 1200) throw new IllegalStateException("目标区块加载长时间无进展，请重试");

            // Requests at most one new chunk per tick, and only while fewer than
            // MAX_PENDING_CHUNKS are outstanding.
            if (planning && requested - ready < MAX_PENDING_CHUNKS) {

                ChunkPos next = nextChunk();

                if (next != null) {

                    level.getChunkSource().addRegionTicket(TICKET, next, 2, id);

                    chunkKeys.add(next.toLong());

                    chunks.add(next);

                    requested++;

                    lastProgressAge = age;

                }

            }

            // Waits until planning is done and every requested chunk is loaded. Progress is
            // published once a second.
            if (planning || ready < requested) {

                if (age % 20 == 0) {

                    core.status = "目标区块已就绪 " + ready + "/" + plannedArea.count();

                    core.sendData();

                }

                return;

            }

            // The first tick with everything loaded validates, enters phase 1 and starts the
            // effects.
            if (charge < 0) {

                validateLanding();

                charge = 0;

                core.phase = 1;

                core.status = "法阵蓄能";

                core.sendData();

                WarpNetwork.effects(this, false);

            }

            // charge is 1 on the first charging tick, so the tunnel fires exactly once,
            // TUNNEL_LEAD_TICKS before the end.
            if (++charge == WarpTiming.CHARGE_TICKS - WarpTiming.TUNNEL_LEAD_TICKS) WarpNetwork.tunnel(this);

            if (charge < WarpTiming.CHARGE_TICKS) return;

            // Validates again because terrain, ships or eyes may change during charging. The
            // delta, origin bounds and audience are captured before anything moves.
            validateLanding();

            Vector3d delta = delta();

            AABB origin = bounds();

            var recipients = WarpNetwork.audience(this);

            WarpTransport.Transaction transaction = WarpTransport.move(level, ships, ropes, delta);

            WarpNetwork.effects(this, true, origin, recipients);

            WarpNetwork.arrival(this);

            // Eyes are taken only once WarpTransport.move has returned. If it throws an
            // IllegalStateException, the catch ends the journey with none consumed.
            core.eyes.extractItem(0, WarpRules.EYE_COST, false);

            moved = true;

            // For 160 ticks in phase 2, WarpSafety watches the transaction before finish.
            release = 160;

            core.phase = 2;

            core.status = "校验载具与绳索";

            core.sendData();

            WarpSafety.watch(this, transaction);

        } catch (IllegalStateException error) {

            // Any failed check ends the journey with its message as the status. Other exception
            // types propagate.
            core.status = error.getMessage();

            finish();

        }

    }

    /**
     * Besides closing, it detaches from the core and resets the phase, then pushes the change to
     * clients.
     */
    void finish() {

        close();

        core.journey = null;

        core.phase = 0;

        core.sendData();

    }

    /**
     * Idempotent through closed. Effects are cancelled only if charging began and no move
     * happened, and a ship's busy mark and force-load ticket are released only while that mark
     * still carries this id.
     */
    public void close() {

        if (closed) return;

        WarpSafety.forget(this);

        closed = true;

        if (charge >= 0 && !moved) WarpNetwork.cancelEffect(this);

        for (ChunkPos chunk : chunks) level.getChunkSource().removeRegionTicket(TICKET, chunk, 2, id);

        for (ServerSubLevel sub : ships) if (id.equals(BUSY.get(sub))) {

            BUSY.remove(sub);

            SubLevelContainer.getContainer(level).removeForceLoadTicket(sub, WarpTickets.TYPE, id.toString());

        }

    }

}
