// Stand-in for Create's CogWheelBlock: only what More Aero Links calls.
package com.simibubi.create.content.kinetics.simpleRelays;

public class CogWheelBlock extends ShaftBlock implements ICogWheel {
    public CogWheelBlock(Properties properties) { super(properties); }
}
