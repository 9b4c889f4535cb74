/*
 * Reads a warp convoy from an NBT tag and answers, for rendering, the world-space box its ships
 * cover, the yaw its root ship faces, and whether an entity belongs to it. Each loaded, live
 * client sub-level in the convoy contributes the corners of its plot bounds, moved by its
 * interpolated render pose. When no ship is loaded, a saved box or a small box around the player
 * is used. bounds caches its result per WarpClient.renderFrame and partial tick, so contains and
 * other callers reuse one calculation per frame.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.WarpJourney;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

final class WarpConvoy {
    private final UUID root;
    private final int forwardX, forwardZ;
    final Set<UUID> ships = new LinkedHashSet<>();
    /**
     * fallback is the saved box used when no ship is loaded; heading keeps the last computed yaw
     * so it survives frames where the root ship is missing.
     */
    AABB fallback; double heading;
    /**
     * cachedFrame starts at -1 to mark that no bounds have been cached yet.
     */
    private long cachedFrame=-1L; private float cachedPartial;
    private AABB cachedBounds;

    WarpConvoy(CompoundTag tag) {
        root = tag.hasUUID("Root") ? tag.getUUID("Root") : null;
        forwardX = tag.getInt("ForwardX"); forwardZ = tag.getInt("ForwardZ");
        // List type 10 means compound entries; each gives one ship UUID, and the LinkedHashSet
        // drops duplicates while keeping order.
        for (Tag ship : tag.getList("Convoy",10)) ships.add(((CompoundTag)ship).getUUID("Id"));
        ListTag bounds = tag.getList("Bounds",6);
        // List type 6 means doubles; only exactly six values give a fallback box, otherwise it
        // stays null.
        if (bounds.size()==6) fallback=new AABB(bounds.getDouble(0),bounds.getDouble(1),bounds.getDouble(2),bounds.getDouble(3),bounds.getDouble(4),bounds.getDouble(5));
        heading = tag.getDouble("Heading");
        Minecraft m=Minecraft.getInstance();
        // An empty convoy list falls back to the player's own sub-level, if it has one, as the
        // only member.
        if (ships.isEmpty() && m.player!=null) { SubLevel own=WarpJourney.owner(m.player); if (own!=null) ships.add(own.getUniqueId()); }
    }

    AABB bounds(float partial) {
        // Both frame and partial must match, so a different partial tick within one frame
        // recomputes.
        if (this.cachedFrame==WarpClient.renderFrame && this.cachedPartial==partial && this.cachedBounds!=null) return this.cachedBounds;
        AABB out=calculateBounds(partial); this.cachedFrame=WarpClient.renderFrame; this.cachedPartial=partial; return this.cachedBounds=out;
    }
    private AABB calculateBounds(float partial) {
        Minecraft m=Minecraft.getInstance(); AABB out=null;
        // Ships that are unloaded, not client sub-levels, or removed add nothing.
        if (m.level!=null) for (UUID id:ships) if (SubLevelContainer.getContainer(m.level).getSubLevel(id) instanceof ClientSubLevel ship && !ship.isRemoved()) {
            BoundingBox3ic box=ship.getPlot().getBoundingBox(); Pose3dc pose=ship.renderPose(partial);
            // Plot bounds are inclusive block coordinates, so the far faces sit at max+1: blocks
            // 0..3 give corners at 0 and 4. All eight corners are transformed and merged, which
            // keeps a rotated ship fully inside the box.
            for (double x:new double[]{box.minX(),box.maxX()+1}) for (double y:new double[]{box.minY(),box.maxY()+1}) for (double z:new double[]{box.minZ(),box.maxZ()+1}) {
                Vec3 p=pose.transformPosition(new Vec3(x,y,z)); AABB point=new AABB(p,p); out=out==null?point:out.minmax(point);
            }
        }
        // Order of choice: live ships, then the saved box, then a box around the player.
        if (out!=null) return out; if (fallback!=null) return fallback;
        // An 8 by 7 by 8 box from 2 below to 5 above the player's position outside any sub-level,
        // or around the origin with no player.
        Vec3 p=m.player==null?Vec3.ZERO:Sable.HELPER.projectOutOfSubLevel(m.level,m.player.position()); return new AABB(p.add(-4,-2,-4),p.add(4,5,4));
    }
    double heading(float partial) {
        Minecraft m=Minecraft.getInstance();
        // Without a loaded root ship the stored heading is returned unchanged.
        if (root!=null && m.level!=null && SubLevelContainer.getContainer(m.level).getSubLevel(root) instanceof ClientSubLevel ship) {
            // The horizontal forward vector is rotated by the ship's orientation; atan2(x,z) turns
            // it into yaw, so unrotated forward (0,0,1) gives 0 and (1,0,0) gives π/2.
            Vector3d facing=new Vector3d(forwardX,0,forwardZ).rotate(ship.renderPose(partial).orientation());
            // A facing that is almost vertical has no usable horizontal direction, so the previous
            // heading is kept.
            if (facing.lengthSquared()>1.0E-4) heading=Math.atan2(facing.x,facing.z);
        }
        return heading;
    }
    /**
     * An entity counts if its sub-level is a convoy ship or its position outside sub-levels lies
     * within the full-tick bounds grown by 1 sideways and 2 vertically.
     */
    boolean contains(Entity entity) { SubLevel own=WarpJourney.owner(entity); return (own!=null && ships.contains(own.getUniqueId())) || bounds(1).inflate(1,2,1).contains(Sable.HELPER.projectOutOfSubLevel(entity.level(),entity.position())); }
}
