// Stand-in for Create's KineticNetwork: only what More Aero Links calls.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

public class KineticNetwork {
    private static final Map<Level, Map<Long, KineticNetwork>> NETWORKS = new WeakHashMap<>();
    public final Long id;
    private final Level level;
    private final Map<KineticBlockEntity, Float> members = new LinkedHashMap<>();
    private final Map<KineticBlockEntity, Float> sources = new LinkedHashMap<>();

    private KineticNetwork(Level level, Long id) {
        this.level = level;
        this.id = id;
    }

    public static KineticNetwork of(Level level, Long id) {
        return NETWORKS.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(id, i -> new KineticNetwork(level, i));
    }

    /**
     * Re-adding refreshes the entries here; Create's add ignores an existing member.
     */
    public void add(KineticBlockEntity be) {
        members.put(be, be.calculateStressApplied());
        if (be.isSource())
            sources.put(be, be.calculateAddedStressCapacity());
        else
            sources.remove(be);
        sync();
    }

    public void remove(KineticBlockEntity be) {
        members.remove(be);
        sources.remove(be);
        if (members.isEmpty())
            NETWORKS.getOrDefault(level, new HashMap<>()).remove(id);
        else
            sync();
    }

    public void updateStressFor(KineticBlockEntity be, float stress) {
        members.put(be, stress);
        sync();
    }

    private float calculateStress() {
        float sum = 0;
        for (var e : members.entrySet())
            sum += e.getValue() * Math.abs(e.getKey().getTheoreticalSpeed());
        return sum;
    }

    private float calculateCapacity() {
        float sum = 0;
        for (var e : sources.entrySet())
            sum += e.getValue() * Math.abs(e.getKey().getTheoreticalSpeed());
        return sum;
    }

    private void sync() {
        float stress = calculateStress(), capacity = calculateCapacity();
        for (KineticBlockEntity be : members.keySet().toArray(new KineticBlockEntity[0]))
            be.updateFromNetwork(capacity, stress, stress > capacity);
    }
}
