/*
 * Replaces two reads inside ServerBalloon.updateGasAmounts so that gas supplied by
 * TengyanBurnerEntity heaters fills a balloon by a different rule. Both redirects rely on two
 * helpers. One sums the gas output of those heaters for a gas type. The other gives the gap
 * between the type's target and its amount, after scaling all targets down to fit the capacity.
 * Where there is no such output or no gap, each redirect returns the original value.
 */
package com.welrelia.more_aero_links.mixin;

import com.welrelia.more_aero_links.TengyanBurnerEntity;

import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.ServerBalloon;
import dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas.LiftingGasData;
import dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas.LiftingGasType;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ServerBalloon.class, remap = false)
public abstract class TengyanFillingMixin {
    @Shadow @Final
    private Map<LiftingGasType, LiftingGasData> gasAmounts;

    @Unique
    private double moreAero$output(LiftingGasType type) {
        var balloon = (ServerBalloon) (Object) this;
        double speed = 0;
        // Only active TengyanBurnerEntity heaters of this gas type count; other heaters add
        // nothing.
        for (var provider : balloon.getHeaters()) {
            if (provider instanceof TengyanBurnerEntity && provider.canOutputGas()
                    && provider.getLiftingGasType() == type) {
                speed += provider.getGasOutput();
            }
        }
        return speed;
    }

    @Unique
    private double moreAero$gap(LiftingGasType type) {
        var data = gasAmounts.get(type);
        if (data == null) return 0;
        double sum = gasAmounts.values().stream().mapToDouble(value -> value.target).sum();
        double scale = Math.min(1, ((ServerBalloon) (Object) this).getCapacity() / Math.max(sum, 1e-9));
        // Example: capacity 100 and targets 80 and 40 give a scale of 100 / 120; target 80 becomes
        // about 66.7, so with an amount of 50 the gap is about 16.7.
        return data.target * scale - data.amount;
    }

    @Redirect(method = "updateGasAmounts",
            at = @At(value = "INVOKE",
                    target = "Ldev/eriksonn/aeronautics/content/blocks/hot_air/lifting_gas/LiftingGasType;getFillingTime()D"),
            require = 1)
    private double moreAero$linearFill(LiftingGasType type) {
        double output = moreAero$output(type);
        double gap = moreAero$gap(type);
        if (output <= 0 || gap <= 0) return type.getFillingTime();

        // The 1e-9 floors keep these divisions from hitting zero; gasAmounts.get is not null here
        // because a positive gap needs existing data.
        double forward = Math.max(0, 1 - output / Math.max(gasAmounts.get(type).target, 1e-9));
        double speed = gap / type.getFillingTime();
        if (type.getResponsivenessAdjustmentFactor() > 0 && type.getResponsivenessAdjustmentRange() > 0) {
            double ratio = gap / (((ServerBalloon) (Object) this).getCapacity() * type.getResponsivenessAdjustmentRange());
            // The boost is strongest at a small gap and falls off as the gap grows against
            // capacity times the adjustment range.
            speed *= 1 + type.getResponsivenessAdjustmentFactor() / (1 + 3 * ratio * ratio);
        }
        // Dividing the gap by this value gives min(gap, output / 200 + speed * forward), so one
        // step never goes past the gap. Example: gap 10, output 400, target 1000 and filling time
        // 20 with no boost give 2 + 0.3 = 2.3, so the value returned is about 4.35.
        return gap / Math.min(gap, output / 200 + speed * forward);
    }

    @Redirect(method = "updateGasAmounts",
            at = @At(value = "INVOKE",
                    target = "Ldev/eriksonn/aeronautics/content/blocks/hot_air/lifting_gas/LiftingGasType;getResponsivenessAdjustmentFactor()D"),
            require = 1)
    private double moreAero$avoidSecondBoost(LiftingGasType type) {
        // Returns 0 whenever linearFill has already folded the responsiveness boost into its time,
        // so the caller does not apply that boost a second time.
        return moreAero$output(type) > 0 && moreAero$gap(type) > 0 ? 0 : type.getResponsivenessAdjustmentFactor();
    }
}
