/*
 * Kinetic block entity for a two-block crystal that turns a redstone signal and rotational power
 * into lift against gravity while it sits on a sub-level. Each server tick finds the sub-level
 * that owns the block's chunk and reads the strongest horizontal signal. It then sends the
 * resulting stress to the kinetic network, decides whether the crystal runs, sums the lift of
 * running crystals on the same vehicle, and syncs display values. The physics callback later uses
 * the vehicle and share set by that tick to queue torque and linear impulses. The fields that
 * callback reads are declared volatile.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3d;

public final class EnderCrystalEntity extends KineticBlockEntity implements BlockEntitySubLevelActor {
    /**
     * Shared force group that every crystal queues into, so impulses from several crystals on one
     * vehicle add into one queued total.
     */
    public static final ForceGroup FORCE = new ForceGroup(
            Component.translatable("block.more_aero_links.ender_antigravity_crystal"),
            Component.literal("Center-of-mass antigravity"), 0xC286FA, false);
    /**
     * Refreshed every server tick. It is null when the chunk has no plot, or when the plot's
     * sub-level is not a live server sub-level.
     */
    private volatile ServerSubLevel vehicle;
    private volatile boolean active;
    private volatile int signal;
    /**
     * This crystal's part of the vehicle's lift from AntigravityRules.share, 0 when not running.
     * Only the physics callback reads it.
     */
    private volatile double liftShare;
    private double totalFraction;
    private double mass;
    /**
     * impact is the last per-speed stress sent to the network and is used to skip changes of 1e-5
     * or less. clientStress is the synced total stress used for display on the client.
     */
    private float impact, clientStress;
    /**
     * Client-only visual counters. The previous values trail by one tick.
     */
    public float animation, previousAnimation;
    public float glow, previousGlow;

    public EnderCrystalEntity(BlockPos pos, BlockState state) {
        super(MoreAeroLinks.CRYSTAL_ENTITY.get(), pos, state);
    }

    /**
     * The crystal counts as whole only while the block above is this crystal with HALF set to
     * UPPER. A broken crystal wants no stress and cannot run.
     */
    private boolean intact() {
        var upper = level.getBlockState(worldPosition.above());
        return upper.is(MoreAeroLinks.CRYSTAL.get()) && upper.getValue(EnderCrystalBlock.HALF) == DoubleBlockHalf.UPPER;
    }
    /**
     * Asks for AntigravityRules.stress(signal) only with a vehicle, a signal above 0 and both
     * halves present, and 0 otherwise.
     */
    private float desiredStress() { return vehicle != null && signal > 0 && intact() ? AntigravityRules.stress(signal) : 0f; }

    /**
     * The network takes stress per unit of speed, so the total is divided by the absolute
     * theoretical speed. Below 0.0001 it returns 0 instead of dividing by almost nothing. Example:
     * a desired 64 at speed 32 gives 2.
     */
    @Override public float calculateStressApplied() {
        float speed = Math.abs(getTheoreticalSpeed());
        lastStressApplied = speed > 0.0001f ? desiredStress() / speed : 0f;
        return lastStressApplied;
    }
    /**
     * Vehicle data is set only in the server tick, so the client shows the synced clientStress.
     * The server multiplies the per-speed value back by speed, which gives desiredStress, or 0
     * near zero speed.
     */
    public float requiredStress() {
        return level != null && level.isClientSide ? clientStress : calculateStressApplied() * Math.abs(getTheoreticalSpeed());
    }
    public int redstoneSignal() { return signal; }
    public boolean isWorking() { return active && !isRemoved(); }
    public double liftFraction() { return totalFraction; }
    public double vehicleMass() { return mass; }

    /**
     * Checks the four horizontal neighbours of both the lower and the upper block, eight reads in
     * all, and keeps the highest, clamped to 0–15.
     */
    private int readSignal() {
        int best = 0;
        for (var direction : Direction.Plane.HORIZONTAL)
            for (var source : List.of(worldPosition, worldPosition.above()))
                best = Math.max(best, level.getSignal(source.relative(direction), direction));
        return Math.clamp(best, 0, 15);
    }

    @Override public void tick() {
        super.tick();
        if (level == null) return;
        // The client only animates. Glow rises 0.06 per tick while working and falls 0.08
        // otherwise, so it takes 17 ticks to light fully and 13 to fade.
        if (level.isClientSide) {
            previousAnimation = animation; previousGlow = glow;
            if (isWorking()) animation++;
            glow = Math.clamp(glow + (isWorking() ? .06f : -.08f), 0f, 1f);
            return;
        }
        var plot = SubLevelContainer.getContainer(level).getPlot(new ChunkPos(worldPosition));
        vehicle = plot != null && plot.getSubLevel() instanceof ServerSubLevel sub && !sub.isRemoved() ? sub : null;
        int newSignal = readSignal();
        // changed marks anything the client shows, so a sync goes out at once instead of at the
        // next 20-tick resend.
        boolean changed = newSignal != signal;
        signal = newSignal;
        float newImpact = calculateStressApplied();
        // The network is told only when stress moves by more than 1e-5, and only if the block
        // already has a network. setChanged runs either way.
        if (Math.abs(newImpact - impact) > 1e-5f) {
            impact = newImpact;
            if (hasNetwork()) getOrCreateNetwork().updateStressFor(this, impact);
            setChanged();
            changed = true;
        }
        // Running also needs real speed and no overstress. desiredStress checks neither, so stress
        // is still requested while the crystal is stalled or overstressed.
        boolean running = vehicle != null && intact() && signal > 0 && Math.abs(getSpeed()) > 0.0001f && !isOverStressed();
        if (active != running) { active = running; changed = true; }
        double total = 0;
        if (vehicle != null) {
            // Sum the lift of every working crystal on the same vehicle.
            for (var actor : vehicle.getPlot().getBlockEntityActors()) {
                // Other crystals are judged by fields from their own last tick, so the sum can
                // trail by one tick for crystals that have not ticked yet.
                if (actor instanceof EnderCrystalEntity crystal && !crystal.isRemoved() && crystal.vehicle == vehicle
                        && crystal.signal > 0 && Math.abs(crystal.getSpeed()) > 0.0001f
                        && !crystal.isOverStressed() && crystal.intact())
                    total += AntigravityRules.fraction(crystal.signal);
            }
        }
        // share receives the uncapped total. The cap at 1 applies only to the displayed fraction.
        liftShare = running ? AntigravityRules.share(signal, total) : 0d;
        totalFraction = Math.min(1d, total);
        // Mass reads as 0 with no vehicle or an invalid mass tracker.
        mass = vehicle == null || vehicle.getMassTracker().isInvalid() ? 0d : vehicle.getMassTracker().getMass();
        // LIT is rewritten only when it differs, on the lower block and on the block above if it
        // is a crystal. This keeps UPDATE_ALL block updates from firing every tick.
        if (getBlockState().getValue(EnderCrystalBlock.LIT) != running) {
            level.setBlock(worldPosition, getBlockState().setValue(EnderCrystalBlock.LIT, running), Block.UPDATE_ALL);
            var upper = level.getBlockState(worldPosition.above());
            if (upper.is(MoreAeroLinks.CRYSTAL.get()))
                level.setBlock(worldPosition.above(), upper.setValue(EnderCrystalBlock.LIT, running), Block.UPDATE_ALL);
        }
        // Syncs on any change, and every 20 game ticks in any case.
        if (changed || level.getGameTime() % 20L == 0L) sendData();
    }

    /**
     * Does nothing unless this crystal is working on exactly this sub-level with a valid mass
     * tracker. Torque is queued first, using the body's angular velocity when a handle exists and
     * the sub-level's latest angular velocity otherwise.
     */
    @Override public void sable$physicsTick(ServerSubLevel sub, RigidBodyHandle rigidBody, double physicsDeltaTime) {
        if (!isWorking() || vehicle != sub || sub.isRemoved() || sub.getMassTracker().isInvalid()) return;
        var angular = AntigravityRules.angularImpulse(sub.logicalPose().orientation(),
                sub.getMassTracker().getInertiaTensor(),
                rigidBody == null ? sub.latestAngularVelocity : rigidBody.getAngularVelocity(),
                DimensionPhysicsData.getGravity(sub.getLevel()), physicsDeltaTime, liftShare);
        sub.getOrCreateQueuedForceGroup(FORCE).getForceTotal().applyTorqueImpulse(angular);
        var impulse = AntigravityRules.impulse(sub.logicalPose().orientation(),
                DimensionPhysicsData.getGravity(sub.getLevel()), sub.getMassTracker().getMass(),
                physicsDeltaTime, liftShare);
        // A zero linear impulse skips the rest, but the torque already queued stays.
        if (impulse.lengthSquared() == 0) return;
        // While a physics system is stepping a real body, half the local impulse goes to
        // AntigravityPhysics.queueTail, turned into the world frame by the orientation. The other
        // half stays here and gains a damping term.
        if (rigidBody != null && SubLevelPhysicsSystem.currentlySteppingSystem != null) {
            impulse.mul(.5d);
            AntigravityPhysics.queueTail(sub, sub.logicalPose().orientation().transform(new Vector3d(impulse)));
            var gravity = new Vector3d(DimensionPhysicsData.getGravity(sub.getLevel()));
            if (gravity.lengthSquared() > 1e-12) {
                var direction = gravity.normalize();
                var current = rigidBody.getLinearVelocity();
                // The damping opposes velocity along gravity: the speed along gravity times mass
                // times (1 − e^(−2·dt)) times liftShare. With dt 0.05 the factor is about 0.095.
                // transformInverse brings it into the same local frame as the impulse.
                var damping = direction.mul(-current.dot(direction) * sub.getMassTracker().getMass()
                        * (1d - Math.exp(-2d * physicsDeltaTime)) * liftShare);
                sub.logicalPose().orientation().transformInverse(damping);
                impulse.add(damping);
            }
        }
        sub.getOrCreateQueuedForceGroup(FORCE).getForceTotal().applyLinearImpulse(impulse);
    }

    @Override public boolean addToGoggleTooltip(List<Component> tooltip, boolean sneaking) {
        tooltip.add(Component.translatable("block.more_aero_links.ender_antigravity_crystal").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.more_aero_links.crystal.signal", signal).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.more_aero_links.crystal.stress",
                String.format(Locale.ROOT, "%.1f", requiredStress())).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.more_aero_links.crystal.mass",
                String.format(Locale.ROOT, "%.1f", mass)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.more_aero_links.crystal.lift",
                String.format(Locale.ROOT, "%.1f", totalFraction * 100d)).withStyle(ChatFormatting.LIGHT_PURPLE));
        var plot = level == null ? null : SubLevelContainer.getContainer(level).getPlot(new ChunkPos(worldPosition));
        // The status is checked in order: running, no plot at this chunk, overstressed, zero
        // signal, and otherwise no_power. Each picks a translation key suffix. Locale.ROOT keeps
        // the decimal separator a dot.
        var state = active ? "running" : plot == null ? "no_vehicle"
                : isOverStressed() ? "overstressed" : signal == 0 ? "no_signal" : "no_power";
        tooltip.add(Component.translatable("tooltip.more_aero_links.crystal." + state)
                .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        return true;
    }

    @Override public AABB getRenderBoundingBox() {
        // Stretches the bounds 1.2 blocks up and 0.8 blocks on every side, so the part drawn above
        // the lower block is not culled.
        return new AABB(worldPosition).expandTowards(0, 1.2d, 0).inflate(.8d);
    }

    @Override protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The display fields are written only into client packets and never into saved data.
        if (clientPacket) {
            tag.putBoolean("AntigravityActive", active);
            tag.putInt("AntigravitySignal", signal);
            tag.putDouble("AntigravityFraction", totalFraction);
            tag.putDouble("VehicleMass", mass);
            tag.putFloat("AntigravityStress", requiredStress());
        }
    }

    @Override protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Packet values are clamped to the server's ranges: signal 0–15, fraction 0–1, mass at
        // least 0 and stress up to MAX_STRESS. A saved-data read zeroes them.
        active = clientPacket && tag.getBoolean("AntigravityActive");
        signal = clientPacket ? Math.clamp(tag.getInt("AntigravitySignal"), 0, 15) : 0;
        totalFraction = clientPacket ? Math.clamp(tag.getDouble("AntigravityFraction"), 0d, 1d) : 0d;
        mass = clientPacket ? Math.max(0d, tag.getDouble("VehicleMass")) : 0d;
        clientStress = clientPacket ? Math.clamp(tag.getFloat("AntigravityStress"), 0f, AntigravityRules.MAX_STRESS) : 0f;
        // Clearing impact to 0 makes the next server tick see a change and resend its stress to
        // the network. Clearing the vehicle and share keeps physics idle until that tick.
        if (!clientPacket) { vehicle = null; liftShare = 0d; impact = 0f; }
    }
}
