/*
 * Moves a set of sub-level vehicles, their connected ropes and nearby loose entities by one offset
 * as a transaction. Building a Transaction snapshots each body's pose, each rope's points and
 * extension, and each carried entity's position. apply then moves everything to the snapshot plus
 * the offset. move applies and validates; on any failure it rolls back by applying a zero offset
 * with the rope extension restored, then rethrows. A successful transaction is returned so later
 * code can validate or roll back again.
 */
package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.mixin.WarpRopeAccess;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class WarpTransport {
    private record Body(Vector3d position, Quaterniond rotation) {
    }

    private record RopeState(List<Vector3d> points, double extension) {
    }

    public static final class Transaction {
        final ServerLevel level;
        /**
         * Insertion order is kept, so apply and validate handle bodies, ropes and entities in
         * snapshot order every time.
         */
        final LinkedHashMap<ServerSubLevel, Body> bodies = new LinkedHashMap<>();
        final LinkedHashMap<ServerRopeStrand, RopeState> ropes = new LinkedHashMap<>();
        final LinkedHashMap<Entity, Vec3> people = new LinkedHashMap<>();

        private Transaction(ServerLevel level, Set<ServerSubLevel> subLevels) {
            this.level = level;
            for (ServerSubLevel subLevel : subLevels) {
                // Throws before anything has moved, so an unready vehicle aborts the warp with no
                // state changed.
                if (subLevel.isRemoved() || subLevel.getMassTracker().isInvalid()
                        || !subLevel.logicalPose().position().isFinite()
                        || !subLevel.logicalPose().orientation().isFinite())
                    throw new IllegalStateException("载具物理状态尚未就绪");
                // Pose values are copied into new JOML objects so that later pose changes do not
                // alter the snapshot.
                bodies.put(subLevel, new Body(new Vector3d(subLevel.logicalPose().position()),
                        new Quaterniond(subLevel.logicalPose().orientation())));
            }

            for (ServerRopeStrand strand : WarpRopes.collect(level, subLevels)) {
                WarpRopes.validate(level, strand);
                // Rope points are likewise copied, so rollback can rebuild each strand from its
                // pre-warp shape.
                ropes.put(strand, new RopeState(strand.getPoints().stream().map(Vector3d::new).toList(),
                        strand.getExtension()));
            }

            // 搬运属于这些载具的实体，以及未归属任何载具但位于载具包围盒附近的实体；已被载具包含的实体除外。
            for (Entity entity : level.getAllEntities()) {
                // Here "near" means inside the body's bounds grown by 0.75 on X and Z and by 1.5
                // on Y; positions are world coordinates taken now.
                if ((bodies.containsKey(WarpJourney.owner(entity))
                        || WarpJourney.owner(entity) == null && bodies.keySet().stream().anyMatch(body ->
                        WarpGeometry.bounds(body).inflate(0.75D, 1.5D, 0.75D).contains(entity.position()))) &&
                        Sable.HELPER.getContaining(entity) == null) {
                    people.put(entity, entity.position());
                }
            }
        }

        /**
         * Always works from the snapshot rather than from current state, so a zero offset restores
         * the snapshot exactly; restoreExtension is true only on rollback.
         */
        private void apply(Vector3d offset, boolean restoreExtension) {
            SubLevelPhysicsSystem physics = SubLevelContainer.getContainer(level).physicsSystem();
            PhysicsPipeline pipeline = physics.getPipeline();
            // Ropes leave the physics system before the bodies jump and are re-added only after
            // their points are rewritten, so their constraints never span the jump.
            for (ServerRopeStrand strand : ropes.keySet())
                physics.removeObject(strand);
            for (var entry : bodies.entrySet()) {
                ServerSubLevel subLevel = entry.getKey();
                // A body removed since the snapshot stops apply partway; rollback runs this same
                // check.
                if (subLevel.isRemoved())
                    throw new IllegalStateException("连接载具已被移除");
                Vector3d target = new Vector3d(entry.getValue().position).add(offset);
                pipeline.teleport(subLevel, target, entry.getValue().rotation);
                // Orientation is kept from the snapshot, velocity is zeroed and the pose is pushed
                // back to the physics system before motion state is reset.
                pipeline.resetVelocity(subLevel);
                physics.updatePose(subLevel);
                WarpMotion.resetBody(subLevel);
            }

            for (var entry : ropes.entrySet()) {
                ServerRopeStrand strand = entry.getKey();
                ObjectList<Vector3d> points = ((WarpRopeAccess) strand).warp$points();
                // The accessor exposes the strand's live point list, which is refilled in place
                // with the shifted points.
                points.clear();
                for (Vector3d point : entry.getValue().points)
                    points.add(new Vector3d(point).add(offset));
                if (restoreExtension)
                    strand.updateFirstSegmentExtension(entry.getValue().extension);
                physics.addObject(strand);
                strand.reattachConstraints(level);
                strand.networkingStopped = false;
            }
            // Entities contained by a moved sub-level travel with it, so they only need their
            // motion reset.
            for (Entity entity : level.getAllEntities()) {
                if (bodies.containsKey(WarpJourney.owner(entity)) && Sable.HELPER.getContaining(entity) != null)
                    WarpMotion.resetEntity(entity);
            }
            // Runs after every body and rope is in place and before loose entities are teleported.
            WarpNetwork.snap(level, bodies.keySet());
            for (var entry : people.entrySet())
                teleportEntity(entry.getKey(), entry.getValue().add(offset.x, offset.y, offset.z));
        }

        /**
         * Throws on the first body that is removed or has a non-finite pose or velocity, or on the
         * first rope that WarpRopes.validate rejects.
         */
        public void validate() {
            for (ServerSubLevel subLevel : bodies.keySet()) {
                if (subLevel.isRemoved() || !subLevel.logicalPose().position().isFinite()
                        || !subLevel.logicalPose().orientation().isFinite()
                        || !subLevel.latestLinearVelocity.isFinite() || !subLevel.latestAngularVelocity.isFinite())
                    throw new IllegalStateException("跃迁后载具物理状态异常");
            }
            for (ServerRopeStrand strand : ropes.keySet())
                WarpRopes.validate(level, strand);
        }

        public void rollback() {
            apply(new Vector3d(), true);
        }
    }

    private static void teleportEntity(Entity entity, Vec3 target) {
        // Entities removed since the snapshot are skipped, not restored.
        if (entity.isRemoved())
            return;
        // Players move through their connection with yaw and pitch kept; other entities use
        // teleportTo.
        if (entity instanceof ServerPlayer player)
            player.connection.teleport(target.x, target.y, target.z, player.getYRot(), player.getXRot());
        else
            entity.teleportTo(target.x, target.y, target.z);
        WarpMotion.resetEntity(entity);
    }

    public static Transaction move(ServerLevel level, Set<ServerSubLevel> subLevels, List<ServerRopeStrand> ignored,
                                   Vector3d offset) {
        // A non-finite offset is rejected before any snapshot is taken.
        if (!offset.isFinite())
            throw new IllegalStateException("跃迁坐标无效");
        // Built outside the try, so a snapshot failure propagates without a rollback, since
        // nothing has moved yet.
        Transaction transaction = new Transaction(level, subLevels);
        try {
            transaction.apply(offset, false);
            transaction.validate();
            return transaction;
        } catch (RuntimeException exception) {
            try {
                transaction.rollback();
            } catch (RuntimeException rollbackFailure) {
                exception.addSuppressed(rollbackFailure);
            }
            LogUtils.getLogger().error("Warp transaction failed; attempted restoration of original positions", exception);
            throw new IllegalStateException("跃迁未完成，末影之眼未扣除；请查看日志", exception);
        }
    }

}
