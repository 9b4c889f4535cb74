// Stand-in for Create's BearingContraption: only what More Aero Links calls.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class BearingContraption extends Contraption {
    protected Direction facing = Direction.UP;
    protected boolean isWindmill;

    public BearingContraption() {}

    public BearingContraption(boolean isWindmill, Direction facing) {
        this.isWindmill = isWindmill;
        this.facing = facing;
    }

    /**
     * No sail count is checked for a windmill here; Create rejects a windmill bearing with too few
     * sails.
     */
    @Override
    public boolean assemble(Level world, BlockPos pos) throws AssemblyException {
        if (!searchMovedStructure(world, pos.relative(facing)))
            return false;
        return !blocks.isEmpty();
    }
}
