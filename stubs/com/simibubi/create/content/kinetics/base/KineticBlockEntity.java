// Stand-in for Create's KineticBlockEntity: only what More Aero Links calls.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequenceContext;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    public BlockPos source;
    public Long network;
    public boolean updateSpeed = true;
    public SequenceContext sequenceContext;
    protected float speed;
    protected boolean overStressed;
    protected float capacity;
    protected float stress;
    protected float lastStressApplied;
    protected float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void tick() {
        // This tick only attaches kinetics on the server, while Create's tick also keeps checking
        // that its source and network are still valid.
        super.tick();
        if (level != null && !level.isClientSide && updateSpeed)
            attachKinetics();
    }

    public void attachKinetics() {
        updateSpeed = false;
        RotationPropagator.handleAdded(level, worldPosition, this);
    }

    public void detachKinetics() { RotationPropagator.handleRemoved(level, worldPosition, this); }

    @Override
    public void remove() {
        if (level != null && !level.isClientSide)
            detachKinetics();
        super.remove();
    }

    public float getSpeed() { return overStressed ? 0 : getTheoreticalSpeed(); }

    public float getTheoreticalSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public float getGeneratedSpeed() { return 0; }

    public boolean isSource() { return false; }


    public boolean hasNetwork() { return network != null; }

    public void setNetwork(Long id) {
        if (!Objects.equals(network, id) && hasNetwork())
            getOrCreateNetwork().remove(this);
        network = id;
        if (id != null)
            getOrCreateNetwork().add(this);
    }

    public KineticNetwork getOrCreateNetwork() { return network == null ? null : KineticNetwork.of(level, network); }

    /**
     * Always 0 here, so the network gets no load from this block and the stress-impact tooltip
     * line never appears. Create reads the block's configured stress impact.
     */
    public float calculateStressApplied() {
        lastStressApplied = 0;
        return lastStressApplied;
    }

    /**
     * Always 0 here, so no block adds capacity, while Create reads the configured capacity for
     * generators.
     */
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = 0;
        return lastCapacityProvided;
    }

    public boolean isOverStressed() { return overStressed; }

    public void updateFromNetwork(float capacity, float stress, boolean overStressed) {
        this.capacity = capacity;
        this.stress = stress;
        if (this.overStressed != overStressed) {
            this.overStressed = overStressed;
            setChanged();
            sendData();
        }
    }

    public void clearKineticInformation() {
        speed = 0;
        source = null;
        network = null;
        overStressed = false;
        capacity = stress = 0;
    }

    public void onSpeedChanged(float previousSpeed) {}

    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        return neighbours;
    }

    public float getRotationAngleOffset(Direction.Axis axis) { return 0; }

    public static void switchToBlockState(Level world, BlockPos pos, BlockState state) {
        if (world.isClientSide)
            return;
        BlockState current = world.getBlockState(pos);
        if (current == state)
            return;
        BlockEntity be = world.getBlockEntity(pos);
        if (be instanceof KineticBlockEntity kbe
                && !(state.getBlock() instanceof KineticBlock block && block.areStatesKineticallyEquivalent(current, state))) {
            kbe.detachKinetics();
            kbe.updateSpeed = true;
        }
        if (be instanceof GeneratingKineticBlockEntity gbe)
            gbe.reActivateSource = true;
        world.setBlock(pos, state, 3);
    }

    public static float convertToDirection(float axisSpeed, Direction d) {
        return d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? axisSpeed : -axisSpeed;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", speed);
        if (source != null)
            tag.put("Source", NbtUtils.writeBlockPos(source));
        if (network != null)
            tag.putLong("Network", network);
        if (sequenceContext != null)
            tag.put("Sequence", sequenceContext.serializeNBT());
        if (clientPacket) {
            tag.putBoolean("Overstressed", overStressed);
            tag.putFloat("Stress", stress);
            tag.putFloat("Capacity", capacity);
        }
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        float previous = getSpeed();
        speed = tag.getFloat("Speed");
        source = NbtUtils.readBlockPos(tag, "Source").orElse(null);
        network = tag.contains("Network") ? tag.getLong("Network") : null;
        sequenceContext = tag.contains("Sequence") ? SequenceContext.fromNBT(tag.getCompound("Sequence")) : null;
        if (clientPacket) {
            overStressed = tag.getBoolean("Overstressed");
            stress = tag.getFloat("Stress");
            capacity = tag.getFloat("Capacity");
            if (previous != getSpeed())
                onSpeedChanged(previous);
        }
        super.read(tag, registries, clientPacket);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float impact = calculateStressApplied() * Math.abs(getTheoreticalSpeed());
        if (impact > 0)
            tooltip.add(Component.translatable("create.tooltip.stressImpact", String.format(Locale.ROOT, "%.0fsu", impact)));
        if (overStressed)
            tooltip.add(Component.translatable("create.gui.stressometer.overstressed").withStyle(ChatFormatting.RED));
        return impact > 0 || overStressed;
    }
}
