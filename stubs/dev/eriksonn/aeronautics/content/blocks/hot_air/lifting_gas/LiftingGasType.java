// Stand-in for Create Aeronautics' LiftingGasType: only what More Aero Links calls.
package dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas;

// fillingTime: ticks of the approach toward the target; lift: tonnes carried per cubic metre
public class LiftingGasType {
    public static final LiftingGasType HOT_AIR = new LiftingGasType("hot_air", 100, 2, 0.25, 0.1);
    private final String name;
    private final double fillingTime, responsivenessAdjustmentFactor, responsivenessAdjustmentRange, lift;

    public LiftingGasType(String name, double fillingTime, double factor, double range, double lift) {
        this.name = name; this.fillingTime = fillingTime; this.responsivenessAdjustmentFactor = factor;
        this.responsivenessAdjustmentRange = range; this.lift = lift;
    }

    public double getFillingTime() { return fillingTime; }

    public double getResponsivenessAdjustmentFactor() { return responsivenessAdjustmentFactor; }

    public double getResponsivenessAdjustmentRange() { return responsivenessAdjustmentRange; }

    public double getLift() { return lift; }

    @Override public String toString() { return name; }
}
