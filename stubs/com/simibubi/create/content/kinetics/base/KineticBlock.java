// Stand-in for Create's KineticBlock: only what More Aero Links calls.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class KineticBlock extends Block implements IRotate {
    public KineticBlock(Properties properties) { super(properties); }

    public boolean areStatesKineticallyEquivalent(BlockState oldState, BlockState newState) {
        return oldState.getBlock() == newState.getBlock() && getRotationAxis(oldState) == getRotationAxis(newState);
    }
}
