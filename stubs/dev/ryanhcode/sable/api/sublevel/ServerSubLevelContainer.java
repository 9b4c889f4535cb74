// Stand-in for Sable's ServerSubLevelContainer: only what More Aero Links calls.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicket;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3d;

public class ServerSubLevelContainer extends SubLevelContainer {
    public static final double TIME_STEP = 1 / 20.0;
    private static final int MOVE_FLAGS = 2 | 16, REMOVE_FLAGS = 2 | 16 | 64;
    private final SubLevelPhysicsSystem physics;
    private final Map<ServerSubLevel, Set<SubLevelLoadingTicket>> tickets = new LinkedHashMap<>();
    private int nextPlot;

    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
        physics = new SubLevelPhysicsSystem(this);
    }

    @Override public ServerLevel getLevel() { return (ServerLevel) level; }

    public SubLevelPhysicsSystem physicsSystem() { return physics; }

    @Override public Iterable<ServerSubLevel> getAllSubLevels() {
        List<ServerSubLevel> out = new ArrayList<>();
        for (SubLevel s : subLevels.values()) out.add((ServerSubLevel) s);
        return out;
    }

    public <T> void addForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T key) {
        tickets.computeIfAbsent(subLevel, s -> new LinkedHashSet<>()).add(new SubLevelLoadingTicket(type, key));
    }

    public <T> void removeForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T key) {
        Set<SubLevelLoadingTicket> set = tickets.get(subLevel);
        if (set != null && set.remove(new SubLevelLoadingTicket(type, key)) && set.isEmpty()) tickets.remove(subLevel);
    }

    public Map<ServerSubLevel, Set<SubLevelLoadingTicket>> collectForceLoadTickets() {
        Map<ServerSubLevel, Set<SubLevelLoadingTicket>> out = new LinkedHashMap<>();
        tickets.forEach((s, set) -> out.put(s, new LinkedHashSet<>(set)));
        return out;
    }

    // Host action: moves the given blocks into a new plot and makes them a physics body that stays where they were.
    public ServerSubLevel assemble(Collection<BlockPos> blocks) {
        ServerLevel level = getLevel();
        List<BlockPos> list = blocks.stream().map(BlockPos::immutable).distinct().filter(p -> !level.getBlockState(p).isAir()).toList();
        if (list.isEmpty()) throw new IllegalArgumentException("nothing to assemble");
        int minX = list.stream().mapToInt(BlockPos::getX).min().getAsInt(), maxX = list.stream().mapToInt(BlockPos::getX).max().getAsInt();
        int minY = list.stream().mapToInt(BlockPos::getY).min().getAsInt(), maxY = list.stream().mapToInt(BlockPos::getY).max().getAsInt();
        int minZ = list.stream().mapToInt(BlockPos::getZ).min().getAsInt(), maxZ = list.stream().mapToInt(BlockPos::getZ).max().getAsInt();
        int room = (LevelPlot.PLOT_CHUNKS - 2) * 16;
        if (maxX - minX >= room || maxZ - minZ >= room) throw new IllegalArgumentException("too large for a plot");
        int index = nextPlot++;
        ChunkPos first = LevelPlot.firstChunk(index);
        BlockPos offset = new BlockPos(first.getMinBlockX() + 16 - minX, 0, first.getMinBlockZ() + 16 - minZ);
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        for (BlockPos p : list) states.put(p, level.getBlockState(p));
        states.forEach((p, s) -> { if (s.getBlock() instanceof BlockSubLevelAssemblyListener l) l.beforeMove(level, level, s, p, p.offset(offset)); });
        Map<BlockPos, CompoundTag> data = new HashMap<>();
        for (BlockPos p : list) {
            var be = level.getBlockEntity(p);
            if (be != null) data.put(p, be.saveWithoutMetadata(level.registryAccess()));
        }
        states.forEach((p, s) -> level.setBlock(p.offset(offset), s, MOVE_FLAGS));
        data.forEach((p, tag) -> {
            var be = level.getBlockEntity(p.offset(offset));
            if (be != null) { be.loadWithComponents(tag, level.registryAccess()); be.setChanged(); }
        });
        for (BlockPos p : list) level.setBlock(p, Blocks.AIR.defaultBlockState(), REMOVE_FLAGS);
        states.forEach((p, s) -> { if (s.getBlock() instanceof BlockSubLevelAssemblyListener l) l.afterMove(level, level, s, p, p.offset(offset)); });

        LevelPlot plot = new LevelPlot(level, index, new BoundingBox3i(minX + offset.getX(), minY, minZ + offset.getZ(), maxX + offset.getX(), maxY, maxZ + offset.getZ()));
        ServerSubLevel sub = new ServerSubLevel(level, UUID.randomUUID(), plot);
        plots.put(index, plot);
        subLevels.put(sub.getUniqueId(), sub);
        sub.getMassTracker().update();
        Vector3d center = new Vector3d(sub.getMassTracker().getCenterOfMass());
        sub.logicalPose().rotationPoint().set(center);
        sub.logicalPose().position().set(center).sub(offset.getX(), offset.getY(), offset.getZ());
        sub.updateLastPose();
        sub.forceUpdateGlobalBounds();
        physics.getPipeline().add(sub);
        syncClient();
        return sub;
    }

    public void removeSubLevel(ServerSubLevel subLevel) {
        if (subLevels.remove(subLevel.getUniqueId()) == null) return;
        subLevel.markRemoved();
        plots.remove(subLevel.getPlot().getIndex());
        physics.getPipeline().remove(subLevel);
        tickets.remove(subLevel);
        syncClient();
    }

    // One physics step per server tick (called by the host), then the client mirror follows.
    public void tick() {
        physics.tick(TIME_STEP);
        syncClient();
    }

    private void syncClient() {
        Level client = getLevel().getFollower();
        if (client == null) return;
        SubLevelContainer twin = getContainer(client);
        for (SubLevel c : List.copyOf(twin.subLevels.values())) if (!subLevels.containsKey(c.getUniqueId())) twin.removeMirror(c.getUniqueId());
        int tick = getLevel().getServer() == null ? 0 : getLevel().getServer().getTickCount();
        for (ServerSubLevel s : getAllSubLevels())
            twin.mirror(s.getUniqueId(), s.getPlot().getIndex(), s.getPlot().getBoundingBox(), s.logicalPose())
                    .receive(tick, s.logicalPose(), s.latestLinearVelocity, s.latestAngularVelocity);
    }
}
