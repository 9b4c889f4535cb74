// Stand-in for Create's SequencedGearshiftBlockEntity.SequenceContext: only what More Aero Links calls.
package com.simibubi.create.content.kinetics.transmission.sequencer;

import net.minecraft.nbt.CompoundTag;

public record SequenceContext(SequencerInstructions instruction, double relativeValue) {
    public double getEffectiveValue(double speedAtTarget) {
        return relativeValue * Math.abs(speedAtTarget);
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Mode", instruction.name());
        tag.putDouble("Value", relativeValue);
        return tag;
    }

    public static SequenceContext fromNBT(CompoundTag tag) {
        // Unknown Mode throws here; Create's reader falls back to the first instruction.
        return new SequenceContext(SequencerInstructions.valueOf(tag.getString("Mode")), tag.getDouble("Value"));
    }
}
