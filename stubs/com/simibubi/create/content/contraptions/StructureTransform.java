// Stand-in for Create's StructureTransform: only what More Aero Links calls.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTransform {
    public final BlockPos offset;
    private final int xTurns, yTurns, zTurns;

    public StructureTransform(BlockPos offset, float xRotation, float yRotation, float zRotation) {
        this.offset = offset;
        xTurns = Math.floorMod(Math.round(xRotation / 90), 4);
        yTurns = Math.floorMod(Math.round(yRotation / 90), 4);
        zTurns = Math.floorMod(Math.round(zRotation / 90), 4);
    }

    public BlockPos apply(BlockPos localPos) {
        int x = localPos.getX(), y = localPos.getY(), z = localPos.getZ(), t;
        for (int i = 0; i < xTurns; i++) { t = y; y = -z; z = t; }
        for (int i = 0; i < yTurns; i++) { t = x; x = -z; z = t; }
        for (int i = 0; i < zTurns; i++) { t = x; x = -y; y = t; }
        return new BlockPos(x, y, z).offset(offset);
    }

    public BlockState apply(BlockState state) {
        // Block states are turned only for Y-axis turns here, while Create also reorients blocks
        // rotated about X or Z.
        return yTurns == 0 ? state : state.rotate(Rotation.values()[yTurns]);
    }
}
