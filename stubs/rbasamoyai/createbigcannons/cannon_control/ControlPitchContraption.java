// Stand-in for Create Big Cannons' ControlPitchContraption: only what More Aero Links calls.
package rbasamoyai.createbigcannons.cannon_control;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public interface ControlPitchContraption {
    void onStall();

    boolean isAttachedTo(AbstractContraptionEntity contraption);

    void attach(PitchOrientedContraptionEntity contraption);

    void disassemble();

    Vec3 getDismountPositionForContraption(PitchOrientedContraptionEntity contraption);

    BlockState getControllerState();

    ResourceLocation getTypeId();

    interface Block extends ControlPitchContraption {
        BlockPos getControllerBlockPos();

        void markForReassembly();
    }
}
