// Stand-in for Create Aeronautics' ServerBalloon: only what More Aero Links calls.
package dev.eriksonn.aeronautics.content.blocks.hot_air.balloon;

import dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner.HotAirBurnerBlockEntity;
import dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas.LiftingGasData;
import dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas.LiftingGasType;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;

// The air under an envelope: enclosed layers from the ceiling down to the first open layer. Gas fills toward the heaters' output.
public class ServerBalloon {
    public static final int MAX_LAYER = 4096, MAX_VOLUME = 16384;
    public static final ForceGroup LIFT = new ForceGroup(Component.literal("Balloon lift"), Component.literal("Lifting gas"), 0xFFAA33, true);
    private static final Map<Level, List<ServerBalloon>> BALLOONS = new WeakHashMap<>();
    private final Level level;
    private final BlockPos top;
    private Set<BlockPos> volume;
    private final Map<LiftingGasType, LiftingGasData> gasAmounts = new LinkedHashMap<>();
    private final Set<HotAirBurnerBlockEntity> heaters = new LinkedHashSet<>();
    private long lastTick = Long.MIN_VALUE;

    private ServerBalloon(Level level, BlockPos top, Set<BlockPos> volume) { this.level = level; this.top = top; this.volume = volume; }

    // The balloon under the given ceiling block, or null when the space below it is open.
    public static ServerBalloon find(Level level, BlockPos ceiling) {
        BlockPos start = ceiling.below();
        List<ServerBalloon> list = BALLOONS.computeIfAbsent(level, l -> new ArrayList<>());
        for (ServerBalloon b : list) if (b.volume.contains(start)) return b;
        Set<BlockPos> volume = scan(level, start);
        if (volume == null) return null;
        ServerBalloon balloon = new ServerBalloon(level, start, volume);
        list.add(balloon);
        return balloon;
    }

    private static Set<BlockPos> scan(Level level, BlockPos start) {
        if (!level.getBlockState(start).isAir()) return null;
        Set<BlockPos> volume = new LinkedHashSet<>();
        List<BlockPos> seeds = List.of(start);
        while (!seeds.isEmpty()) {
            Set<BlockPos> layer = new LinkedHashSet<>(seeds);
            List<BlockPos> open = new ArrayList<>(seeds);
            while (!open.isEmpty()) {
                BlockPos p = open.removeLast();
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos q = p.relative(d);
                    if (!layer.contains(q) && level.getBlockState(q).isAir()) { layer.add(q); open.add(q); }
                }
                if (layer.size() > MAX_LAYER) return volume.isEmpty() ? null : volume;
            }
            volume.addAll(layer);
            if (volume.size() > MAX_VOLUME) return null;
            List<BlockPos> next = new ArrayList<>();
            for (BlockPos p : layer) if (!volume.contains(p.below()) && level.getBlockState(p.below()).isAir()) next.add(p.below());
            seeds = next;
        }
        return volume;
    }

    public Iterable<HotAirBurnerBlockEntity> getHeaters() { return List.copyOf(heaters); }

    public void addHeater(HotAirBurnerBlockEntity heater) { heaters.add(heater); }

    public void removeHeater(HotAirBurnerBlockEntity heater) {
        heaters.remove(heater);
        if (heaters.isEmpty() && gasAmounts.values().stream().allMatch(d -> d.amount <= 1e-6)) remove();
    }

    private void remove() {
        List<ServerBalloon> list = BALLOONS.get(level);
        if (list != null) list.remove(this);
    }

    public double getCapacity() { return volume.size(); }

    public double getGasAmount(LiftingGasType type) {
        LiftingGasData data = gasAmounts.get(type);
        return data == null ? 0 : data.amount;
    }

    // Once per game tick, driven by its heaters.
    public void tick() {
        long now = level.getGameTime();
        if (now == lastTick) return;
        lastTick = now;
        heaters.removeIf(h -> h.isRemoved() || h.getBalloon() != this);
        if (now % 20 == 0) {
            Set<BlockPos> rescanned = scan(level, top);
            if (rescanned == null) { gasAmounts.clear(); heaters.clear(); remove(); return; }
            volume = rescanned;
        }
        updateGasAmounts();
        applyLift();
    }

    protected void updateGasAmounts() {
        Map<LiftingGasType, Double> targets = new HashMap<>();
        for (HotAirBurnerBlockEntity heater : heaters)
            if (heater.canOutputGas()) targets.merge(heater.getLiftingGasType(), heater.getGasOutput(), Double::sum);
        targets.keySet().forEach(type -> gasAmounts.computeIfAbsent(type, t -> new LiftingGasData()));
        double sum = 0;
        for (var entry : gasAmounts.entrySet()) sum += entry.getValue().target = targets.getOrDefault(entry.getKey(), 0.0);
        double capacity = getCapacity(), scale = Math.min(1, capacity / Math.max(sum, 1e-9));
        for (var entry : gasAmounts.entrySet()) {
            LiftingGasType type = entry.getKey();
            LiftingGasData data = entry.getValue();
            double gap = data.target * scale - data.amount;
            double speed = gap / type.getFillingTime();
            double factor = type.getResponsivenessAdjustmentFactor();
            if (factor > 0 && type.getResponsivenessAdjustmentRange() > 0) {
                double ratio = gap / (capacity * type.getResponsivenessAdjustmentRange());
                speed *= 1 + factor / (1 + 3 * ratio * ratio);
            }
            data.amount += Math.abs(speed) > Math.abs(gap) ? gap : speed;
        }
        gasAmounts.values().removeIf(d -> d.target <= 0 && d.amount <= 1e-6);
    }

    // On a sub-level the gas pushes against gravity at the middle of the volume.
    private void applyLift() {
        var container = SubLevelContainer.getContainer(level);
        var plot = container == null ? null : container.getPlot(new ChunkPos(top));
        if (plot == null || !(plot.getSubLevel() instanceof ServerSubLevel sub)) return;
        double lift = 0;
        for (var entry : gasAmounts.entrySet()) lift += entry.getValue().amount * entry.getKey().getLift();
        Vector3d gravity = new Vector3d(DimensionPhysicsData.getGravity(level));
        if (lift <= 0 || gravity.lengthSquared() == 0) return;
        Vector3d center = new Vector3d();
        for (BlockPos p : volume) center.add(p.getX() + .5, p.getY() + .5, p.getZ() + .5);
        center.div(volume.size());
        Vector3d force = sub.logicalPose().orientation().transformInverse(gravity.mul(-lift));
        sub.getOrCreateQueuedForceGroup(LIFT).applyAndRecordPointForce(center, force);
    }
}
