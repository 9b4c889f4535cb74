/*
 * Extends the hot air burner with an adjustable gas capacity of 0 to 50000, starting at 5000, and
 * a two-block body. The server tick calls updateSignal. That takes the stronger redstone signal of
 * this block and the one above, then sets the POWERED state and the flame variant on both halves
 * and plays an ignite or extinguish sound when the flame toggles. Clients ease a sound intensity
 * toward a value derived from gas output. The outlet raycast starts two blocks up, above the body,
 * and its hit is what getCastPosition returns.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.eriksonn.aeronautics.config.AeroConfig;
import dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner.HotAirBurnerBlock;
import dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner.HotAirBurnerBlockEntity;
import dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner.HotAirBurnerValueBehaviour;

import java.util.List;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TengyanBurnerEntity extends HotAirBurnerBlockEntity {

    public static final int MAX_CAPACITY = 50000;
    /**
     * Set by doRaycast and returned by getCastPosition; it stays null until the first raycast
     * runs.
     */
    private BlockPos outletTarget;
    private final LerpedFloat burnerSoundIntensity = LerpedFloat.linear();

    public TengyanBurnerEntity(BlockPos pos, BlockState state) {
        super(MoreAeroLinks.BURNER_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The maximum capacity is set before the value behaviour that is bounded by MAX_CAPACITY
        // is built.
        setMaxCapacity(MAX_CAPACITY);
        hotAirAmountBehaviour = new HotAirBurnerValueBehaviour(Component.translatable("gui.more_aero_links.hot_air"), this, new BurnerValueSlot())
                .between(() -> 0, () -> MAX_CAPACITY).withFormatter(val -> val + " m³");
        // Default gas amount for a newly placed burner.
        hotAirAmountBehaviour.value = 5000;
        behaviours.add(hotAirAmountBehaviour);
    }

    public int capacity() {
        return hotAirAmountBehaviour.getValue();
    }

    public void setCapacity(int value) {
        hotAirAmountBehaviour.setValue(Math.clamp(value, 0, MAX_CAPACITY));
        setChanged();
        sendData();
    }

    @Override
    public boolean canOutputGas() {
        // A capacity of 0 stops gas output even when the parent class would allow it.
        return super.canOutputGas() && capacity() > 0;
    }

    @Override
    public void updateSignal() {
        if (level == null || level.isClientSide) return;
        // Either half of the two-block body can power the burner, because the stronger of the two
        // signals is used.
        int signal = Math.max(level.getBestNeighborSignal(worldPosition), level.getBestNeighborSignal(worldPosition.above()));
        // Clients are synced only when the signal changes, but the flame is updated on every call.
        if (signal != signalStrength) {
            signalStrength = signal;
            powered = signal > 0;
            setChanged();
            sendData();
        }
        updateFlame();
    }

    private void updateFlame() {
        if (level == null || level.isClientSide) return;
        // Output above 5000 switches to the soul-fire variant, and anything at or below it uses
        // normal fire.
        HotAirBurnerBlock.Variant variant = getGasOutput() > 5000 ? HotAirBurnerBlock.Variant.SOUL_FIRE : HotAirBurnerBlock.Variant.FIRE;
        boolean active = canOutputGas();
        // The sound is keyed to this block's POWERED state differing from canOutputGas, so it
        // plays once per toggle and never for virtual instances.
        if (getBlockState().getValue(HotAirBurnerBlock.POWERED) != active && !isVirtual()) {
            level.playSound(null, worldPosition, active ? SoundEvents.FIRECHARGE_USE : SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, active ? 0.65F : 0.35F, active ? 0.8F : 1.1F);
        }
        for (BlockPos pos : List.of(worldPosition, worldPosition.above())) {
            BlockState state = level.getBlockState(pos);
            if (!state.is(MoreAeroLinks.BURNER.get())) continue;
            BlockState updated = state.setValue(HotAirBurnerBlock.POWERED, canOutputGas()).setValue(HotAirBurnerBlock.VARIANT, variant);
            // Each half is written only when its state actually changes, and only with a client
            // update flag.
            if (updated != state) level.setBlock(pos, updated, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        if (!level.isClientSide) {
            updateSignal();
            return;
        }
        double output = getGasOutput();
        // The target is 0 with no output, and otherwise 0.55 + 0.45 * sqrt(output / 50000). For
        // example 12500 gives 0.55 + 0.45 * 0.5 = 0.775, and 50000 gives 1.0. The value is chased
        // exponentially at rate 0.15.
        burnerSoundIntensity.chase(output <= 0 ? 0 : 0.55 + 0.45 * Math.sqrt(Math.min(output, MAX_CAPACITY) / (double) MAX_CAPACITY), 0.15, LerpedFloat.Chaser.EXP);
        burnerSoundIntensity.tickChaser();
    }

    public LerpedFloat getClientIntensity() {
        return burnerSoundIntensity;
    }

    @Override
    public void doRaycast() {
        int range = AeroConfig.server().blocks.hotAirBurnerMaxRange.get();
        // The ray runs straight up from 2.001 blocks above the bottom centre, so it starts clear
        // of the two-block body, and reaches the configured maximum range beyond that.
        outletTarget = getRaycastedPosition(level, Vec3.upFromBottomCenterOf(worldPosition, 2.001), Vec3.upFromBottomCenterOf(worldPosition, 2.001 + range));
    }

    @Override
    public BlockPos getCastPosition() {
        return outletTarget;
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The render box spans three blocks of height so the upper half is drawn with this entity.
        return new AABB(worldPosition).expandTowards(0, 2, 0).inflate(0.1);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean sneaking) {
        super.addToGoggleTooltip(tooltip, sneaking);
        tooltip.add(Component.translatable("gui.more_aero_links.output", (int) getGasOutput(), capacity(), getSignalStrength()));
        tooltip.add(Component.translatable("gui.more_aero_links.input_hint"));
        return true;
    }
}
