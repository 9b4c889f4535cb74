/*
 * Keeps a Sable sub-level upright using Create rotational power. Each Soul Gyro on a sub-level's
 * plot draws stress in proportion to the vehicle's block count, and while the spinning gyros
 * together cover that load, each one applies a levelling torque during physics ticks. The server
 * tick finds the sub-level from the block's chunk and counts its non-air blocks through a cache
 * shared by all gyros. It then lists the plot's gyros that turn fast enough and derives the stress
 * impact, active flag, force share and response rate. sable$physicsTick only reads those values,
 * so torque flows only after a server tick has marked this gyro active for that same sub-level.
 * LevelController turns orientation and angular velocity into a bounded corrective command, and
 * NBT sync and the tooltip expose the tick's results to clients.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class SoulGyroEntity extends KineticBlockEntity implements BlockEntitySubLevelActor {
    /**
     * Below this speed a gyro is left out of the plot's gyro list, draws no stress and stays
     * unpowered; it is also the lower clamp in rateFor.
     */
    public static final float MIN_RPM = 16;
    /**
     * Cap on one gyro's share, so a vehicle needing more than MAX_STRESS times the gyro count can
     * never reach capacity.
     */
    public static final float MAX_STRESS = 20_480;
    private static final ForceGroup FORCE = new ForceGroup(
            Component.translatable("block.more_aero_links.soul_gyro"),
            Component.literal("Level stabilization"), 0x68ebc8, false);
    
    // Block counts are cached per sub-level and refreshed every 40 ticks.
    private static final Map<ServerSubLevel, Census> COUNTS = new WeakHashMap<>();

    
    /**
     * Set only by the server tick or by a client packet; gates both the physics torque and the
     * client animation.
     */
    private volatile boolean active;
    
    /**
     * Sub-level found on the last server tick, or null; physics ticks for any other sub-level are
     * ignored.
     */
    private volatile ServerSubLevel vehicle;
    
    private int blocks;
    /**
     * Last impact pushed to the kinetic network, compared each tick to skip redundant updates.
     */
    private float impact;
    private float assignedStress;
    private int gyroCount;
    /**
     * This gyro's fraction of the full correction torque, assignedStress divided by the vehicle's
     * required stress.
     */
    private volatile double forceShare;
    private volatile double responseRate = 1;

    private boolean capacityEnough;
    /**
     * One controller per gyro, so each block entity keeps its own integral term.
     */
    private final LevelController controller = new LevelController();
    
    public float animation;
    public float previousAnimation;

    public SoulGyroEntity(final BlockPos pos, final BlockState state) {
        super(MoreAeroLinks.GYRO_ENTITY.get(), pos, state);
    }

    /**
     * Each started group of 256 blocks costs 512 stress. For example, 1 to 256 blocks need 512,
     * 300 blocks need ceil(1.17) = 2 groups = 1024, and zero or negative counts need nothing.
     */
    public static float stressForBlocks(final int blocks) {
        if (blocks <= 0) {
            return 0;
        }
        return (float) Math.ceil(blocks / 256d) * 512f;
    }

    /**
     * Example: 1024 split over 3 gyros gives about 341.3 each, while 22016 on a single gyro is
     * capped at 20480.
     */
    public static float shareFor(final int blocks, final int gyroCount) {
        if (gyroCount <= 0) {
            return 0;
        }
        return Math.min(MAX_STRESS, stressForBlocks(blocks) / gyroCount);
    }

    /**
     * Clamps |rpm| to 16..256 and scales it so 64 RPM gives 1. That makes 16 RPM give 0.5 and 256
     * RPM give 2; the controller raises this to powers for its gains.
     */
    public static double rateFor(final double rpm) {
        return Math.sqrt(Math.clamp(Math.abs(rpm), MIN_RPM, 256) / 64);
    }

    /**
     * Create stress is impact times speed, so dividing the share by the theoretical speed keeps
     * the drawn stress equal to assignedStress at any speed of at least 16 RPM.
     */
    private float impactForSpeed() {
        return Math.abs(getTheoreticalSpeed()) >= MIN_RPM ? assignedStress / Math.abs(getTheoreticalSpeed()) : 0;
    }

    @Override public float calculateStressApplied() {
        lastStressApplied = impactForSpeed();
        return lastStressApplied;
    }

    public boolean isWorking() {
        return this.active && !isRemoved();
    }

    public int vehicleBlocks() {
        return this.blocks;
    }

    public float requiredStress() {
        return impactForSpeed() * Math.abs(getTheoreticalSpeed());
    }

    @Override public void tick() {
        super.tick();
        if (this.level == null) {
            return;
        }
        // Clients only advance the animation; previousAnimation keeps the value from before this
        // tick.
        if (this.level.isClientSide) {
            
            this.previousAnimation = this.animation;
            if (this.active) {
                this.animation += 1;
            }
            return;
        }
        LevelPlot plot = SubLevelContainer.getContainer(this.level).getPlot(new ChunkPos(this.worldPosition));
        // Null when there is no plot, when the plot's sub-level is not a ServerSubLevel, or when
        // that sub-level has been removed.
        this.vehicle = plot == null || !(plot.getSubLevel() instanceof ServerSubLevel level) || level.isRemoved() ? null : level;
        int counted = this.vehicle == null ? 0 : countBlocks(this.vehicle, this.level.getGameTime());
        
        // Uses theoretical speed, so overstressed gyros still take part in the split; this gyro
        // appears here too when it qualifies.
        List<SoulGyroEntity> fresh = new ArrayList<>();
        if (this.vehicle != null) {
            for (BlockEntitySubLevelActor actor : this.vehicle.getPlot().getBlockEntityActors()) {
                if (actor instanceof SoulGyroEntity gyro
                        && !gyro.isRemoved()
                        && Math.abs(gyro.getTheoreticalSpeed()) >= MIN_RPM) {
                    fresh.add(gyro);
                }
            }
        }
        this.gyroCount = fresh.size();
        this.blocks = counted;
        // A gyro missing from the list draws no stress, so slowing below 16 RPM frees its load.
        this.assignedStress = fresh.contains(this) ? shareFor(counted, this.gyroCount) : 0;
        
        float freshImpact = impactForSpeed();
        // The 1e-4 tolerance keeps float noise from re-sending the same stress to the network
        // every tick.
        if (Math.abs(freshImpact - this.impact) > 1e-4f) {
            this.impact = freshImpact;
            calculateStressApplied();
            if (hasNetwork()) {
                getOrCreateNetwork().updateStressFor(this, this.impact);
            }
            setChanged();
        }

        double assigned = 0;
        double weightedRate = 0;
        float share = shareFor(counted, this.gyroCount);
        float required = stressForBlocks(counted);
        // Every counted gyro gets the same share; only gyros with real speed of at least 16 RPM
        // that are not overstressed count as delivering it.
        for (SoulGyroEntity gyro : fresh) {
            if (gyro.isOverStressed() || Math.abs(gyro.getSpeed()) < MIN_RPM) {
                continue;
            }
            assigned += share;
            weightedRate += share * rateFor(gyro.getSpeed());
        }
        // Example: 11000 blocks need 43 × 512 = 22016. One gyro is capped at 20480 and falls
        // short; two give 11008 each and reach it. The 1e-2 absorbs rounding from the division.
        this.capacityEnough = required > 0 && assigned + 1e-2 >= required;
        // When capacity is reached, the capped shares can only cover the requirement if every
        // listed gyro is delivering an uncapped share, so each forceShare is about 1/gyroCount.
        this.forceShare = required > 0 ? this.assignedStress / required : 0;
        // Shares are equal, so this is the plain mean of rateFor over delivering gyros; it
        // defaults to 1 when none deliver.
        this.responseRate = assigned > 0 ? weightedRate / assigned : 1;
        boolean powered = this.vehicle != null
                && this.capacityEnough
                && this.assignedStress > 0
                && Math.abs(getSpeed()) >= MIN_RPM
                && !isOverStressed();
        if (this.active != powered) {
            this.active = powered;
            setChanged();
            sendData();
        }
        // Writes LIT only when it differs, and a gyro block directly above gets the same value.
        if (getBlockState().getValue(SoulGyroBlock.LIT) != powered) {
            this.level.setBlock(
                    this.worldPosition,
                    getBlockState().setValue(SoulGyroBlock.LIT, powered),
                    Block.UPDATE_ALL);
            BlockState up = this.level.getBlockState(this.worldPosition.above());
            if (up.is(MoreAeroLinks.GYRO.get())) {
                this.level.setBlock(
                        this.worldPosition.above(),
                        up.setValue(SoulGyroBlock.LIT, powered),
                        Block.UPDATE_ALL);
            }
        }

        // Periodic sync keeps client tooltips current even when active does not change.
        if (this.level.getGameTime() % 20 == 0) {
            sendData();
        }
    }

    /**
     * Sums non-air states over non-empty sections of the plot's loaded chunks, reusing a census
     * younger than 40 ticks. The weak map lets entries go once a sub-level is no longer
     * referenced.
     */
    private static int countBlocks(final ServerSubLevel level, final long gameTime) {
        Census cached = COUNTS.get(level);
        if (cached != null && gameTime - cached.tick < 40) {
            return cached.blocks;
        }
        // A one-element array lets the counting lambda add to the total.
        int[] sum = {0};
        for (PlotChunkHolder chunk : level.getPlot().getLoadedChunks()) {
            for (LevelChunkSection section : chunk.getChunk().getSections()) {
                if (!section.hasOnlyAir()) {
                    section.getStates().count((state, count) -> {
                        if (!state.isAir()) {
                            sum[0] += count;
                        }
                    });
                }
            }
        }
        COUNTS.put(level, new Census(gameTime, sum[0]));
        return sum[0];
    }

    /**
     * Returns the axis-angle rotation, in the body frame, that carries the body's up axis onto
     * world up, found from world up expressed in body coordinates.
     */
    private static Vector3d tiltError(final Quaterniondc orientation) {
        Vector3d up = orientation.transformInverse(new Vector3d(0, 1, 0));
        Vector3d error = new Vector3d(0, 1, 0).cross(up);
        double sine = error.length();
        if (sine > 1.0e-8) {
            // Rescales the cross product from sine to angle; a 90° tilt gives up.y = 0, sine = 1
            // and a magnitude of π/2.
            error.mul(Math.atan2(sine, up.y) / sine);
        } else if (up.y < 0) {
            error.set(Math.PI, 0, 0);
        }
        return error;
    }

    /**
     * Stateless PD form of the controller with response 1: 16 times the tilt minus 8 times the
     * angular rate.
     */
    public static Vector3d correction(final Quaterniondc orientation, final Vector3dc angularVelocity) {
        Vector3d up = orientation.transformInverse(new Vector3d(0, 1, 0));
        Vector3d rate = orientation.transformInverse(new Vector3d(angularVelocity));
        // Strips rotation about world up, so yaw spin is not treated as tilting.
        rate.sub(new Vector3d(up).mul(rate.dot(up)));
        return tiltError(orientation).mul(16).sub(rate.mul(8));
    }

    @Override public void sable$physicsTick(final ServerSubLevel level, final RigidBodyHandle handle, final double dt) {
        // Any reason not to push torque also clears the integral, so a stale integral never
        // carries over when the gyro restarts.
        if (!isWorking() || level != this.vehicle || level.isRemoved() || dt <= 0 || level.getMassTracker().isInvalid()) {
            this.controller.reset();
            return;
        }
        Quaterniond orientation = level.logicalPose().orientation();
        Vector3dc angular = handle != null
                ? handle.getAngularVelocity()
                : level.latestAngularVelocity;
        Vector3d torque = new Vector3d(this.controller.step(orientation, angular, dt, this.responseRate));
        // Scaling by the inertia tensor makes the command act as an angular acceleration,
        // independent of mass layout.
        level.getMassTracker().getInertiaTensor().transform(torque);
        // Turns torque into an impulse for at most 0.1 s and scales it to this gyro's part, so the
        // active gyros together supply one correction.
        torque.mul(Math.min(dt, 0.1) * this.forceShare);
        if (!Double.isFinite(torque.lengthSquared())) {
            return;
        }
        level.getOrCreateQueuedForceGroup(FORCE).getForceTotal().applyTorqueImpulse(torque);
    }

    /**
     * Priority: running, then no vehicle, overstressed, insufficient capacity at adequate speed,
     * and otherwise too slow.
     */
    private String statusKey() {
        return this.active
                ? "running"
                : this.vehicle == null
                ? "no_vehicle"
                : isOverStressed()
                ? "overstressed"
                : !this.capacityEnough && Math.abs(getTheoreticalSpeed()) >= MIN_RPM
                ? "capacity"
                : "slow";
    }

    @Override public boolean addToGoggleTooltip(final List<Component> tooltip, final boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("block.more_aero_links.soul_gyro").withStyle(ChatFormatting.GOLD));
        LevelPlot plot = this.level == null ? null : SubLevelContainer.getContainer(this.level)
                .getPlot(new ChunkPos(this.worldPosition));
        if (plot != null) {
            // Body up in world space; an upright body shows 0.0 and 0.0 degrees.
            Vector3d up = plot.getSubLevel().logicalPose().orientation()
                    .transform(new Vector3d(0, 1, 0));
            tooltip.add(Component.translatable(
                    "tooltip.more_aero_links.gyro.tilt",
                    String.format(Locale.ROOT, "%.1f", Math.toDegrees(Math.atan2(up.z, up.y))),
                    String.format(Locale.ROOT, "%.1f", Math.toDegrees(Math.atan2(-up.x, up.y))))
                    .withStyle(ChatFormatting.AQUA));
        }
        tooltip.add(Component.translatable("tooltip.more_aero_links.gyro.blocks", this.blocks)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
                "tooltip.more_aero_links.gyro.stress",
                String.format(Locale.ROOT, "%.0f", requiredStress()))
                .withStyle(ChatFormatting.AQUA));
        // Second value is the group's maximum capacity; the long cast avoids float formatting.
        tooltip.add(Component.translatable(
                "tooltip.more_aero_links.gyro.group", this.gyroCount, (long) MAX_STRESS * this.gyroCount)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
                "tooltip.more_aero_links.gyro.rpm",
                String.format(Locale.ROOT, "%.0f", Math.abs(getTheoreticalSpeed())))
                .withStyle(ChatFormatting.GRAY));
        // Clients never set vehicle because tick returns early there, so plot presence stands in
        // for it.
        String key = this.level == null || !this.level.isClientSide
                ? statusKey()
                : this.active ? "running"
                : plot == null
                ? "no_vehicle"
                : isOverStressed()
                ? "overstressed"
                : !this.capacityEnough && Math.abs(getTheoreticalSpeed()) >= MIN_RPM
                ? "capacity"
                : "slow";
        tooltip.add(Component.translatable("tooltip.more_aero_links.gyro." + key)
                .withStyle(this.active ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        return true;
    }

    @Override protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("VehicleBlocks", this.blocks);
        tag.putFloat("GyroImpact", this.impact);
        tag.putFloat("AssignedStress", this.assignedStress);
        tag.putInt("GyroCount", this.gyroCount);
        tag.putBoolean("CapacityEnough", this.capacityEnough);
        // active travels only in client packets and is never saved to disk.
        if (clientPacket) {
            tag.putBoolean("GyroActive", this.active);
        }
    }

    @Override protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.blocks = Math.max(0, tag.getInt("VehicleBlocks"));
        // A load from disk clears the stress share, capacity and active flag; the next server tick
        // recomputes them.
        this.assignedStress = clientPacket
                ? Math.clamp(tag.getFloat("AssignedStress"), 0, MAX_STRESS)
                : 0;
        // Impact is derived from the share and current speed instead of being read back.
        this.impact = impactForSpeed();
        this.gyroCount = tag.getInt("GyroCount");
        this.capacityEnough = clientPacket && tag.getBoolean("CapacityEnough");
        this.active = clientPacket && tag.getBoolean("GyroActive");
    }
    
    private record Census(long tick, int blocks) {
    }

    public static final class LevelController {
        private final Vector3d integral = new Vector3d();

        public void reset() {
            this.integral.zero();
        }

        public Vector3d step(final Quaterniondc orientation, final Vector3dc angularVelocity, final double dt) {
            return step(orientation, angularVelocity, dt, 1);
        }

        public Vector3d step(
                final Quaterniondc orientation, final Vector3dc angularVelocity, final double dt, final double response
        ) {
            // Clamps the step to 0..0.1 s, so a negative or huge dt cannot blow up the integral.
            double deltaTime = Math.min(Math.max(dt, 0), 0.1);
            Vector3d error = orientation.transform(tiltError(orientation));
            // Keeps the integral from growing about the world vertical axis.
            error.y = 0;
            // Gains follow response: integral 8r³, proportional 16r², damping 8r. At r = 0.5 they
            // are 1, 4 and 4; at r = 2 they are 64, 64 and 16.
            Vector3d candidate = new Vector3d(this.integral).fma(deltaTime * 8 * response * response * response, error);
            // Caps the integral's magnitude at 8.
            if (candidate.length() > 8) {
                candidate.normalize(8);
            }

            Vector3d up = orientation.transformInverse(new Vector3d(0, 1, 0));
            Vector3d rate = orientation.transformInverse(new Vector3d(angularVelocity));
            rate.sub(new Vector3d(up).mul(rate.dot(up)));
            
            Vector3d proportional = tiltError(orientation).mul(16 * response * response)
                    .sub(rate.mul(8 * response));
            Vector3d command = new Vector3d(proportional).add(orientation.transformInverse(new Vector3d(candidate)));
            // The integral only grows while the output is unsaturated or the growth reduces the error.
            if (command.length() <= 12 || error.dot(orientation.transform(new Vector3d(command))) < 0) {
                this.integral.set(candidate);
            }
            // Rebuilds the command with whichever integral was kept, then caps the tilt command at
            // 12.
            command.set(proportional).add(orientation.transformInverse(new Vector3d(this.integral)));
            if (command.length() > 12) {
                command.normalize(12);
            }
            
            // Damps yaw about world up at 1.5 per rad/s, limited to ±2; it is added after the cap
            // of 12, so the total can exceed it.
            double spin = Math.clamp(angularVelocity.y() * 1.5, -2, 2);
            command.sub(new Vector3d(up).mul(spin));
            return command;
        }
    }
}
