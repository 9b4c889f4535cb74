// Stand-in for Simulated's ServerRopeStrand: only what More Aero Links calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class ServerRopeStrand extends RopePhysicsObject {
    public boolean networkingStopped;
    private final List<RopeAttachment> attachments;
    private ServerLevel level;
    private boolean active = true, attached;

    public ServerRopeStrand(ServerLevel level, RopeAttachment start, RopeAttachment end) {
        if (start.point() != RopeAttachmentPoint.START || end.point() != RopeAttachmentPoint.END) throw new IllegalArgumentException("START then END");
        this.level = level;
        this.attachments = List.of(start, end);
        Vector3d a = worldPoint(start), b = worldPoint(end);
        if (a == null || b == null) throw new IllegalArgumentException("rope holders not loaded");
        int segments = Math.max(1, (int) Math.ceil(a.distance(b)));
        segmentLength = firstSegmentExtension = a.distance(b) / segments;
        for (int i = 0; i <= segments; i++) getPoints().add(new Vector3d(a).lerp(b, i / (double) segments));
        reattachConstraints(level);
    }

    public Iterable<RopeAttachment> getAttachments() { return attachments; }

    public boolean isActive() { return active; }

    public void deactivate() { active = false; }

    private Vector3d worldPoint(RopeAttachment attachment) {
        if (!(level.getBlockEntity(attachment.blockAttachment()) instanceof SmartBlockEntity be)) return null;
        RopeStrandHolderBehavior holder = be.getBehaviour(RopeStrandHolderBehavior.TYPE);
        if (holder == null) return null;
        Vec3 p = holder.getAttachmentPoint();
        if (attachment.subLevelID() != null) {
            SubLevel sub = SubLevelContainer.getContainer(level).getSubLevel(attachment.subLevelID());
            if (sub == null || sub.isRemoved()) return null;
            p = sub.logicalPose().transformPosition(p);
        }
        return new Vector3d(p.x, p.y, p.z);
    }

    public boolean areAttachmentsLoaded(ServerLevel level) {
        this.level = level;
        for (RopeAttachment a : attachments) if (worldPoint(a) == null) return false;
        return true;
    }

    // Ends follow their holders.
    public void updatePose() {
        if (!attached) return;
        Vector3d a = pin(0), b = pin(1);
        if (a != null) getPoints().getFirst().set(a);
        if (b != null) getPoints().getLast().set(b);
    }

    public void reattachConstraints(ServerLevel level) { attached = areAttachmentsLoaded(level); }

    @Override protected Vector3d pin(int end) { return attached ? worldPoint(attachments.get(end)) : null; }
}
