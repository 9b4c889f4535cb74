/*
 * Tracks one locked living entity and turns its position into six per-face signal levels, running
 * on the server every second tick and handing off to AbyssEffects on the client. Each server tick
 * first records the block's location in AbyssStore. On update ticks it measures the angle between
 * the block's facing axis and the target and casts a beam along the facing axis to find the beam
 * length. It then lets AbyssAim turn the target direction, expressed in the block's own frame,
 * into corrections. Positions and axes are moved through the sub-level pose whenever the block
 * sits inside a sub-level plot, so the geometry works on moving structures. Outputs, angle and
 * target name reach the client through sendData and the client-packet branch of write/read.
 */
package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.client.AbyssEffects;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class AbyssSonarEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /**
     * Key under which AbyssStore records this block; AbyssStore.update replaces it with a new
     * random value when another loaded sonar already holds the same one.
     */
    public UUID identity = UUID.randomUUID();
    /**
     * AbyssLinks.NONE means nothing is locked; active() compares against it.
     */
    public UUID target = AbyssLinks.NONE;
    public boolean visible = true;
    public String targetName = "";
    /**
     * Angle in degrees between the facing axis and the direction to the target, from 0 to 180,
     * reset to 0 when the target is lost.
     */
    public double angle;
    /**
     * 24 blocks is the resting length whenever no target is locked.
     */
    public double beamLength = 24.0D;
    /**
     * Signal level per face, indexed by Direction.ordinal(); read() keeps received values within
     * 0..15.
     */
    public final int[] outputs = new int[6];
    private int ticks;
    private final AbyssAim aim = new AbyssAim();

    public AbyssSonarEntity(final BlockPos pos, final BlockState state) {
        super(MoreAeroLinks.SONAR_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
    }

    public boolean active() {
        return !this.target.equals(AbyssLinks.NONE);
    }

    public Direction top() {
        return this.getBlockState().getValue(AbyssSonarBlock.FACING);
    }

    /**
     * Converts a position given in this block's plot coordinates into world space by applying the
     * full sub-level pose. Outside any plot the point comes back unchanged.
     */
    public Vector3d worldPoint(final Vec3 local) {
        final var point = new Vector3d(local.x, local.y, local.z);
        final var container = SubLevelContainer.getContainer(this.level);
        final var plot = container == null ? null : container.getPlot(new ChunkPos(this.worldPosition));
        if (plot != null) {
            plot.getSubLevel().logicalPose().transformPosition(point);
        }
        return point;
    }

    /**
     * Only the orientation is applied here, not the translation, because this is a direction; the
     * result is normalized to unit length.
     */
    public Vector3d worldAxis() {
        final var facing = this.top();
        final var axis = new Vector3d(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        final var container = SubLevelContainer.getContainer(this.level);
        final var plot = container == null ? null : container.getPlot(new ChunkPos(this.worldPosition));
        if (plot != null) {
            plot.getSubLevel().logicalPose().orientation().transform(axis);
        }
        return axis.normalize();
    }

    /**
     * 0.52 from the block centre puts the beam start 0.02 past the facing face, so the start point
     * lies outside the block itself.
     */
    public Vec3 origin() {
        final var facing = this.top();
        final var point = this.worldPoint(this.worldPosition.getCenter().add(
            facing.getStepX() * 0.52D,
            facing.getStepY() * 0.52D,
            facing.getStepZ() * 0.52D));
        return new Vec3(point.x, point.y, point.z);
    }

    /**
     * Clears the aim state before switching so corrections for a previous target are not reused,
     * then syncs the new target to clients.
     */
    public void lock(final LivingEntity found) {
        this.aim.clear();
        this.target = found.getUUID();
        this.targetName = found.getName().getString();
        this.setChanged();
        this.sendData();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level == null) {
            return;
        }
        if (this.level.isClientSide) {
            AbyssEffects.tick(this);
            return;
        }
        final var server = (ServerLevel)this.level;

        // Runs every tick, before the two-tick throttle, so the store's location map stays current
        // even while nothing is locked.
        AbyssStore.get(server.getServer()).update(this);

        this.ticks++;
        // Heavy work runs only on even tick counts. Because of this the later `ticks % 10` check
        // fires once every 10 ticks.
        if (this.ticks % 2 != 0) {
            return;
        }

        // The old outputs and target are kept so neighbours are updated and data is resent only
        // when something actually changed.
        final var previous = this.outputs.clone();
        final var previousTarget = this.target;
        Arrays.fill(this.outputs, 0);

        // The target counts as lost when it cannot be found in this server level, is not a
        // LivingEntity, is dead or has been removed.
        final var living = server.getEntity(this.target) instanceof final LivingEntity candidate && candidate.isAlive() && !candidate.isRemoved() ? candidate : null;
        if (living == null) {
            this.aim.clear();
            this.target = AbyssLinks.NONE;
            this.targetName = "";
            this.angle = 0.0D;
            this.beamLength = 24.0D;
        } else {
            this.targetName = living.getName().getString();
            final var origin = this.origin();
            final var top = this.worldAxis();
            final var toTarget = living.getBoundingBox().getCenter().subtract(origin);
            // Direction to the target expressed in the sub-level's local frame
            final var local = new Vector3d(toTarget.x, toTarget.y, toTarget.z);
            final var container = SubLevelContainer.getContainer(this.level);
            final var plot = container == null ? null : container.getPlot(new ChunkPos(this.worldPosition));
            if (plot != null) {
                // The inverse rotation expresses the world-space offset in the block's own frame,
                // matching the local facing that aim.update receives.
                plot.getSubLevel().logicalPose().orientation().transformInverse(local);
            }

            // The dot product of unit vectors is clamped before acos so rounding cannot push it
            // past ±1. For example, a target straight along the axis gives dot 1 and 0°. A
            // near-zero offset is treated as 0° to avoid normalizing a zero vector.
            this.angle = toTarget.lengthSqr() < 1.0E-10D ? 0.0D : Math.toDegrees(Math.acos(Math.clamp(new Vector3d(toTarget.x, toTarget.y, toTarget.z).normalize().dot(top), -1.0D, 1.0D)));
            // The beam reaches 2 blocks past the target, within 1..256. A target 10 blocks away
            // gives a 12-block cast.
            final var distance = Math.clamp(toTarget.length() + 2.0D, 1.0D, 256.0D);
            final var end = origin.add(top.x * distance, top.y * distance, top.z * distance);
            final var impact = AbyssRay.clip(this.level, origin, end, living);
            // Beam length stops at whatever the ray hits first, with the target entity passed to
            // AbyssRay.clip.
            this.beamLength = origin.distanceTo(impact.getLocation());

            final var entityHit = living.getBoundingBox().inflate(0.02D).clip(origin, end);
            final var centered = living.getBoundingBox().contains(origin);
            // The beam counts as on target when the origin is inside the target's box, or when the
            // slightly inflated box is hit no farther than the obstruction point plus 0.025.
            final var centeredTarget = centered || entityHit.isPresent() && origin.distanceTo(entityHit.get()) <= this.beamLength + 0.025D;
            final var box = living.getBoundingBox();
            // `half` is 35% of the box's smallest side, never below 0.005. A 0.6×1.8×0.6 box gives
            // 0.21.
            final var half = Math.max(0.005D, Math.min(box.getXsize(), Math.min(box.getYsize(), box.getZsize())) * 0.35D);
            // Tolerance is the angle subtended by `half` at the target's distance, capped at 0.5°.
            // For example, 0.21 at 30 blocks gives atan2(0.21, 30) ≈ 0.40°, while at 12 blocks it
            // is ≈ 1.0° and is capped to 0.5°.
            final var allowed = centeredTarget ? 0.5D : Math.min(0.5D, Math.toDegrees(Math.atan2(half, Math.max(0.001D, toTarget.length()))));
            final var corrections = this.aim.update(local, this.top(), allowed);
            System.arraycopy(corrections, 0, this.outputs, 0, 6);

            // Full signal on the back face once the beam is on target and no correction is needed
            final var noCorrection = Arrays.stream(corrections).allMatch(value -> value == 0);
            // Alignment needs all three conditions at once: the beam on the target, an angle of at
            // most 0.5°, and all six corrections at zero.
            if (centeredTarget && this.angle <= 0.5D && noCorrection) {
                this.outputs[this.top().getOpposite().ordinal()] = 15;
            }
        }

        // Only neighbours on sides whose level changed are notified, plus the block's own
        // position.
        if (!Arrays.equals(previous, this.outputs)) {
            for (final var side : Direction.values()) {
                if (previous[side.ordinal()] != this.outputs[side.ordinal()]) {
                    this.level.updateNeighborsAt(this.worldPosition.relative(side), this.getBlockState().getBlock());
                }
            }
            this.level.updateNeighborsAt(this.worldPosition, this.getBlockState().getBlock());
        }
        // A target change is both saved and synced. Otherwise an active sonar resyncs every 10
        // ticks so the client's angle and beam stay current.
        if (!previousTarget.equals(this.target)) {
            this.setChanged();
            this.sendData();
        } else if (this.ticks % 10 == 0 && this.active()) {
            this.sendData();
        }
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider provider, final boolean clientPacket) {
        super.write(tag, provider, clientPacket);
        tag.putUUID("AbyssSonarIdentity", this.identity);
        tag.putBoolean("BeamVisible", this.visible);
        // The target UUID is written only while locked. read() treats its absence as
        // AbyssLinks.NONE.
        if (this.active()) {
            tag.putUUID("AbyssTargetIdentity", this.target);
        }
        // Name, angle, beam length and outputs travel only in client packets. A saved block
        // therefore reloads with zero outputs until the next server update.
        if (clientPacket) {
            tag.putString("TargetName", this.targetName);
            tag.putDouble("Angle", this.angle);
            tag.putDouble("BeamLength", this.beamLength);
            tag.putIntArray("Outputs", this.outputs);
        }
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider provider, final boolean clientPacket) {
        super.read(tag, provider, clientPacket);
        if (tag.hasUUID("AbyssSonarIdentity")) {
            this.identity = tag.getUUID("AbyssSonarIdentity");
        }
        // A missing key defaults to visible.
        this.visible = !tag.contains("BeamVisible") || tag.getBoolean("BeamVisible");
        this.target = tag.hasUUID("AbyssTargetIdentity") ? tag.getUUID("AbyssTargetIdentity") : AbyssLinks.NONE;
        Arrays.fill(this.outputs, 0);
        if (clientPacket) {
            this.targetName = tag.getString("TargetName");
            this.angle = tag.getDouble("Angle");
            this.beamLength = tag.getDouble("BeamLength");
            final var values = tag.getIntArray("Outputs");
            // At most six entries are copied, each clamped to 0..15. Any missing faces stay at 0
            // from the fill above.
            for (int i = 0; i < Math.min(6, values.length); i++) {
                this.outputs[i] = Math.clamp(values[i], 0, 15);
            }
        }
    }

    @Override
    public boolean addToGoggleTooltip(final List<Component> tooltip, final boolean clipped) {
        tooltip.add(Component.translatable("block.more_aero_links.abyss_sonar"));
        // Shows the translated "locked" text when active, otherwise a dash.
        tooltip.add(Component.translatable("tooltip.more_aero_links.sonar.target", this.active() ? Component.translatable("gui.more_aero_links.gaze.locked").getString() : "—"));
        tooltip.add(Component.translatable("tooltip.more_aero_links.sonar.angle", String.format(Locale.ROOT, "%.1f°", this.angle)));
        // Reports the back-face level, which the tick sets to 15 when aligned.
        tooltip.add(Component.translatable("tooltip.more_aero_links.sonar.aligned", this.outputs[this.top().getOpposite().ordinal()]));
        return true;
    }
}
