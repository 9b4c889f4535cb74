/*
 * Adds up world-space linear impulses per sub-level on the calling thread. complete() then moves
 * each total into that body's local frame and applies it as one impulse. Queuing and completing
 * must happen on the same thread, because the totals are thread-local.
 */
package com.welrelia.more_aero_links;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.IdentityHashMap;

import org.joml.Vector3d;

/** Sums queued antigravity impulses per sub-level and applies each total once. */
public final class AntigravityPhysics {
    /**
     * Keys compare by identity, so two distinct sub-level objects never share a total.
     */
    private static final ThreadLocal<IdentityHashMap<ServerSubLevel, Vector3d>> TAIL =
            ThreadLocal.withInitial(IdentityHashMap::new);

    private AntigravityPhysics() {}

    public static void queueTail(ServerSubLevel subLevel, Vector3d worldImpulse) {
        TAIL.get().computeIfAbsent(subLevel, ignored -> new Vector3d()).add(worldImpulse);
    }

    public static void complete(SubLevelPhysicsSystem physics, double timeStep) {
        IdentityHashMap<ServerSubLevel, Vector3d> tail = TAIL.get();
        try {
            for (var entry : tail.entrySet()) {
                ServerSubLevel subLevel = entry.getKey();
                // Removed sub-levels and invalid handles are skipped, and their queued impulse is
                // discarded.
                if (subLevel.isRemoved()) continue;
                RigidBodyHandle handle = physics.getPhysicsHandle(subLevel);
                if (!handle.isValid()) continue;
                Vector3d world = new Vector3d(entry.getValue());
                // The stored sum is copied first because transformInverse overwrites its argument.
                handle.applyLinearImpulse(subLevel.logicalPose().orientation().transformInverse(world));
            }
        } finally {
            // Clearing in finally means a failure part-way through never carries impulses into the
            // next step.
            tail.clear();
            TAIL.remove();
        }
    }
}
