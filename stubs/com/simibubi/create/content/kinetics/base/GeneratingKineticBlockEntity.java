// Stand-in for Create's GeneratingKineticBlockEntity: only what More Aero Links calls.
package com.simibubi.create.content.kinetics.base;

import java.util.List;
import java.util.Locale;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public boolean reActivateSource;

    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override
    public boolean isSource() { return getGeneratedSpeed() != 0; }

    @Override
    public void tick() {
        super.tick();
        if (reActivateSource) {
            reActivateSource = false;
            updateGeneratedRotation();
        }
    }

    public void updateGeneratedRotation() {
        if (level == null || level.isClientSide)
            return;
        float generated = getGeneratedSpeed();
        if (generated != 0 && generated == speed && source == null && hasNetwork()) {
            getOrCreateNetwork().add(this);
            return;
        }
        detachKinetics();
        attachKinetics();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean added = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        if (!isSource())
            return added;
        float provided = calculateAddedStressCapacity() * Math.abs(getTheoreticalSpeed());
        tooltip.add(Component.translatable("create.tooltip.capacityProvided", String.format(Locale.ROOT, "%.0fsu", provided))
                .withStyle(ChatFormatting.AQUA));
        return true;
    }
}
