// Stand-in for Sable's SableEventPlatform: only what More Aero Links calls.
package dev.ryanhcode.sable.platform;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class SableEventPlatform {
    public static final SableEventPlatform INSTANCE = new SableEventPlatform();
    private final List<BiConsumer<SubLevelPhysicsSystem, Double>> postPhysicsTick = new CopyOnWriteArrayList<>();

    public void onPostPhysicsTick(BiConsumer<SubLevelPhysicsSystem, Double> listener) { postPhysicsTick.add(listener); }

    public void firePostPhysicsTick(SubLevelPhysicsSystem system, double timeStep) {
        for (var listener : postPhysicsTick) listener.accept(system, timeStep);
    }
}
