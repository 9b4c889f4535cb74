/*
 * Burns tagged fluid from its own tank to push the physics sub-level it sits on, with output set
 * by a target thrust and the strongest neighbouring redstone signal. Each server tick reads the
 * signal, adds thrust times signal to a fuel debt and drains whole units from the tank. It also
 * keeps the LIT block state and the active flag in step and resyncs clients. Each client tick
 * turns the active flag and getThrust into spool and spin for animation and effects. The physics
 * callback applyForces reads the same effective thrust through getScaledThrust. Thrust, signal and
 * active are volatile, so reads from other threads see the latest writes.
 */
package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.client.TurbineEffects;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.api.block.propeller.BlockEntityPropeller;
import dev.ryanhcode.sable.api.block.propeller.BlockEntitySubLevelPropellerActor;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.joml.Vector3d;

public final class StormTurbineEntity extends SmartBlockEntity implements BlockEntitySubLevelPropellerActor, BlockEntityPropeller, IHaveGoggleInformation {

    private static final ForceGroup THRUST_GROUP = new ForceGroup(Component.translatable("block.more_aero_links.storm_turbine"),
            Component.literal("Storm turbine thrust"), 0x8DDEEF, false);
    public static final int MIN = 100;
    public static final int MAX = 50000;
    public static final int CAPACITY = 16000;
    public static final int MAX_SIGNAL = 15;
    /**
     * Divisor that turns accumulated thrust times signal into drained fluid units. For example,
     * thrust 50000 at signal 15 adds 750000 per tick, which drains 10 units a tick. Thrust 100 at
     * signal 1 adds 100 per tick, so one unit goes every 750 ticks.
     */
    private static final int FUEL_DENOMINATOR = 75000;
    public static final TagKey<Fluid> FUELS = TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("more_aero_links", "storm_fuels"));

    /**
     * Target thrust as set by the player, kept within MIN..MAX by setThrust and read; getThrust
     * scales it down by the signal.
     */
    private volatile int thrust = MIN;
    private volatile int redstoneSignal;
    /**
     * Leftover debt, in thrust times signal units, that has not yet added up to a whole unit;
     * after each burning tick it is below FUEL_DENOMINATOR.
     */
    private int fuelDebt;
    private volatile boolean active;
    /**
     * Rotor angle in degrees, wrapped to 0..360; previousSpin keeps last tick's angle for
     * interpolation. Both are client-side animation state, as is spool.
     */
    public float spin;
    public float previousSpin;
    /**
     * Spin-up factor from 0 to 1: 0 is stopped and 1 is full rotor speed.
     */
    public float spool;
    /**
     * Accepts only fluids in the FUELS tag. Change-driven syncs fire only on game ticks divisible
     * by 10; other changes reach clients through the 20-tick resync in tick.
     */
    public final FluidTank tank = new FluidTank(CAPACITY, stack -> stack.is(FUELS)) {
        @Override
        protected void onContentsChanged() {
            setChanged();
            if (level != null && !level.isClientSide && level.getGameTime() % 10 == 0) sendData();
        }
    };

    public StormTurbineEntity(BlockPos pos, BlockState state) {
        super(MoreAeroLinks.TURBINE_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public int thrust() {
        return thrust;
    }

    public int redstoneSignal() {
        return redstoneSignal;
    }

    /**
     * Maps a thrust value onto 0..1 across MIN..MAX, clamped at both ends; for example 25050 gives
     * 24950 / 49900 = 0.5.
     */
    public static double thrustFraction(double value) {
        return Math.clamp((value - MIN) / (double) (MAX - MIN), 0, 1);
    }

    /**
     * Out-of-range values are clamped here, not rejected; the value is saved and pushed to clients
     * at once.
     */
    public void setThrust(int value) {
        thrust = Math.clamp(value, MIN, MAX);
        setChanged();
        sendData();
    }

    /**
     * Uses effective thrust, so it is 0 while inactive. It matches the drain rate in tick: 50000
     * at signal 15 gives 200 per second, the same as 10 units a tick over 20 ticks.
     */
    public double fuelPerSecond() {
        return getThrust() / 250;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        if (level.isClientSide) {
            previousSpin = spin;
            // Spools up by 0.04 per tick, taking 25 ticks from 0 to 1, and winds down faster at
            // 0.07 per tick, taking about 15 ticks.
            spool = Math.clamp(spool + (active ? 0.04F : -0.07F), 0, 1);
            // At full spool the rotor turns 12 degrees per tick with no thrust and up to 36 at MAX
            // effective thrust.
            spin = (spin + spool * (12 + 24 * (float) getThrust() / MAX)) % 360;
            TurbineEffects.tick(this);
            return;
        }

        int signal = level.getBestNeighborSignal(worldPosition);
        boolean signalChanged = signal != redstoneSignal;
        redstoneSignal = signal;
        // Burning needs a positive signal and tagged fluid in the tank.
        boolean shouldBurn = signal > 0 && !tank.isEmpty() && tank.getFluid().is(FUELS);
        if (shouldBurn) {
            // Debt grows by thrust times signal each tick. Only whole multiples of
            // FUEL_DENOMINATOR are drained, and the remainder carries over to the next tick.
            fuelDebt += thrust * signal;
            int consumed = fuelDebt / FUEL_DENOMINATOR;
            fuelDebt %= FUEL_DENOMINATOR;
            // If the tank cannot cover this tick's units, nothing is drained, burning stops and
            // the debt is discarded.
            if (tank.getFluidAmount() < consumed) {
                shouldBurn = false;
                fuelDebt = 0;
            } else if (consumed > 0) tank.drain(consumed, IFluidHandler.FluidAction.EXECUTE);
        }

        // The block state is written only when LIT differs, so a steady turbine causes no block
        // update each tick.
        if (getBlockState().getValue(StormTurbineBlock.LIT) != shouldBurn)
            level.setBlock(worldPosition, getBlockState().setValue(StormTurbineBlock.LIT, shouldBurn), Block.UPDATE_ALL);
        // Resyncing on a signal change as well keeps the client-side getThrust, which depends on
        // the signal, matching the server. Sounds play only on the off-to-on edge.
        if (shouldBurn != active || signalChanged) {
            boolean started = shouldBurn && !active;
            active = shouldBurn;
            if (started) {
                level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.75F, 0.6F);
                level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1F, 0.7F);
            }
            setChanged();
            sendData();
        }
        // Burning changes the tank and the debt every tick, so the entity is marked for saving.
        if (shouldBurn) setChanged();
        // Periodic resync every 20 game ticks covers tank changes skipped by onContentsChanged.
        if (level.getGameTime() % 20 == 0) sendData();
    }

    @Override
    public void applyForces(ServerSubLevel subLevel, Vec3 direction, double streamStrength) {
        // getScaledThrust is negated, so the force points opposite to the given direction. It is
        // applied at the block centre and recorded under THRUST_GROUP.
        double thrustAmount = getScaledThrust() * streamStrength;
        Vector3d point = new Vector3d(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
        Vector3d force = new Vector3d(direction.x * thrustAmount, direction.y * thrustAmount, direction.z * thrustAmount);
        subLevel.getOrCreateQueuedForceGroup(THRUST_GROUP).applyAndRecordPointForce(point, force);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Rendering reaches 11 blocks out in every direction, so the turbine's effects stay drawn
        // while the block itself is off screen.
        return new AABB(worldPosition).inflate(11);
    }

    @Override
    public BlockEntityPropeller getPropeller() {
        return this;
    }

    @Override
    public Direction getBlockDirection() {
        return getBlockState().getValue(StormTurbineBlock.FACING);
    }

    @Override
    public double getAirflow() {
        // Produces no airflow, only direct thrust.
        return 0;
    }

    @Override
    public double getThrust() {
        // Target thrust scaled by signal out of 15; for example 30000 at signal 5 gives 10000. It
        // is 0 whenever isActive fails.
        return isActive() ? thrust * redstoneSignal / (double) MAX_SIGNAL : 0;
    }

    public double getScaledThrust() {
        return -getThrust();
    }

    @Override
    public boolean isActive() {
        return active && redstoneSignal > 0 && !isRemoved();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayer) {
        Component fluid = tank.isEmpty() ? Component.translatable("tooltip.more_aero_links.turbine.empty") : tank.getFluid().getHoverName();
        tooltip.add(Component.translatable("block.more_aero_links.storm_turbine").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.more_aero_links.turbine.fluid", fluid).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.more_aero_links.turbine.stored", tank.getFluidAmount(), CAPACITY).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.more_aero_links.turbine.output", String.format(Locale.ROOT, "%.2f", getThrust())).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.more_aero_links.turbine.target", thrust).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.more_aero_links.turbine.signal", redstoneSignal).withStyle(ChatFormatting.GRAY));
        // Status shows running while active, no fluid when the tank is empty, and waiting
        // otherwise.
        tooltip.add(Component.translatable("tooltip.more_aero_links.turbine.status", Component.translatable(active ? "tooltip.more_aero_links.turbine.running" : tank.isEmpty() ? "tooltip.more_aero_links.turbine.no_fluid" : "tooltip.more_aero_links.turbine.waiting")).withStyle(active ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Thrust", thrust);
        tag.putInt("FuelDebt", fuelDebt);
        // Marks the saved debt as being in signal-scaled units; read relies on this to tell old
        // saves apart.
        tag.putInt("FuelDebtScale", MAX_SIGNAL);
        tag.putBoolean("Active", active);
        // The signal travels only in client packets. On a load from disk it reads back as 0 and
        // the next server tick measures it again.
        if (clientPacket) tag.putInt("RedstoneSignal", redstoneSignal);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        thrust = Math.clamp(tag.getInt("Thrust"), MIN, MAX);
        // Debt saved without the scale tag is converted to the signal-scaled units
        fuelDebt = tag.getInt("FuelDebtScale") == MAX_SIGNAL ? Math.clamp(tag.getInt("FuelDebt"), 0, FUEL_DENOMINATOR - 1) : Math.clamp(tag.getInt("FuelDebt"), 0, 4999) * MAX_SIGNAL;
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        redstoneSignal = clientPacket ? Math.clamp(tag.getInt("RedstoneSignal"), 0, MAX_SIGNAL) : 0;
        // Without a client packet, active is false, so a loaded turbine stays off until its first
        // server tick decides again.
        active = clientPacket && redstoneSignal > 0 && tag.getBoolean("Active");
    }
}
