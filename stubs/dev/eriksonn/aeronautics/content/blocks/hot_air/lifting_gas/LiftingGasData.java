// Stand-in for Create Aeronautics' LiftingGasData: only what More Aero Links calls.
package dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas;

public class LiftingGasData {
    public double target, amount;
}
