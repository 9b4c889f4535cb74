/*
 * Finds and checks the rope strands that link the ships of a warp convoy. collect gathers every
 * strand known to the level's rope manager or physics system and keeps those attached to a convoy
 * ship. It throws if any kept strand also reaches static terrain or a sublevel outside the convoy.
 * validate then checks one strand at a time: it must be active, registered, physically sane and
 * still anchored to its holders. Every failure is raised as an IllegalStateException whose message
 * is meant for the player.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class WarpRopes {
    private WarpRopes() {}

    public static List<ServerRopeStrand> collect(ServerLevel level, Set<ServerSubLevel> ships) {
        Set<UUID> loaded = new HashSet<>();
        for (ServerSubLevel ship : ships) loaded.add(ship.getUniqueId());
        // Identity-based set, so a strand listed both by the rope manager and by the physics
        // system is counted once.
        Set<ServerRopeStrand> all = Collections.newSetFromMap(new IdentityHashMap<>());
        all.addAll(ServerLevelRopeManager.getOrCreate(level).getAllStrands());
        for (var object : SubLevelContainer.getContainer(level).physicsSystem().getArbitraryObjects())
            if (object instanceof ServerRopeStrand rope) all.add(rope);
        List<ServerRopeStrand> captured = new ArrayList<>();
        for (ServerRopeStrand rope : all) {
            boolean related = false;
            // A strand is related if any of its attachments lies on a convoy ship.
            for (RopeAttachment attachment : rope.getAttachments()) if (loaded.contains(attachment.subLevelID())) related = true;
            if (!related) continue;

            for (RopeAttachment attachment : rope.getAttachments()) {
                // A related strand must have every end on a convoy ship. A null sublevel ID throws
                // one message, and a ship outside the set throws another.
                if (attachment.subLevelID() == null)
                    throw new IllegalStateException("请先解除连接静态地形的绳索");
                if (!loaded.contains(attachment.subLevelID()))
                    throw new IllegalStateException("连接的载具发生变化，请重新准备跃迁");
            }
            captured.add(rope);
        }
        return captured;
    }

    /**
     * Checks by reference equality whether the physics system currently holds this exact strand
     * object.
     */
    public static boolean registered(ServerLevel level, ServerRopeStrand rope) {
        for (var object : SubLevelContainer.getContainer(level).physicsSystem().getArbitraryObjects())
            if (object == rope) return true;
        return false;
    }

    public static void validate(ServerLevel level, ServerRopeStrand rope) {
        if (!rope.isActive() || !rope.areAttachmentsLoaded(level) || !registered(level, rope))
            throw new IllegalStateException("连接绳索尚未就绪");
        // The pose is refreshed before the points are read, so the checks below look at current
        // positions.
        rope.updatePose();
        ObjectList<Vector3d> points = rope.getPoints();
        if (points.size() < 2 || !Double.isFinite(rope.getExtension()) || rope.getExtension() < 0.0)
            throw new IllegalStateException("绳索物理数据无效，已停止跃迁");
        // Every point must be finite, and neighbouring points may be at most 8 blocks apart.
        for (int i = 0; i < points.size(); i++) {
            Vector3d point = points.get(i);
            if (!point.isFinite() || i > 0 && point.distance(points.get(i - 1)) > 8.0)
                throw new IllegalStateException("绳索已异常拉伸，已停止跃迁");
        }
        // Each attachment block must still be a SmartBlockEntity with a rope holder behaviour, and
        // its sublevel must be a live ServerSubLevel.
        for (RopeAttachment attachment : rope.getAttachments()) {
            if (!(level.getBlockEntity(attachment.blockAttachment()) instanceof SmartBlockEntity smart))
                throw new IllegalStateException("绳索连接方块尚未加载");
            RopeStrandHolderBehavior holder = smart.getBehaviour(RopeStrandHolderBehavior.TYPE);
            SubLevel sublevel = SubLevelContainer.getContainer(level).getSubLevel(attachment.subLevelID());
            if (holder == null || !(sublevel instanceof ServerSubLevel) || sublevel.isRemoved())
                throw new IllegalStateException("绳索连接载具不可用");

            Vec3 world = sublevel.logicalPose().transformPosition(holder.getAttachmentPoint());
            // A START attachment is matched against the first point, and any other against the
            // last. That end must stay within 8 blocks of the holder's attachment point in world
            // space.
            Vector3d physical = attachment.point() == RopeAttachmentPoint.START ? points.getFirst() : points.getLast();
            if (physical.distance(new Vector3d(world.x, world.y, world.z)) > 8.0)
                throw new IllegalStateException("绳索端点脱离载具，已停止跃迁");
        }
    }
}
