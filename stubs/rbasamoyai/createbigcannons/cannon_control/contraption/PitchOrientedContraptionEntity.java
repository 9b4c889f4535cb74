// Stand-in for Create Big Cannons' PitchOrientedContraptionEntity: only what More Aero Links calls.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import com.simibubi.create.content.contraptions.OrientedContraptionEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;

// A contraption turned in yaw and pitch by a controller block entity, which it re-attaches to every tick (both sides).
public class PitchOrientedContraptionEntity extends OrientedContraptionEntity {
    public float pitch, prevPitch;

    public PitchOrientedContraptionEntity(EntityType<? extends PitchOrientedContraptionEntity> type, Level level) { super(type, level); }

    public ControlPitchContraption getController() { return null; }

    public boolean canBeTurnedByController(ControlPitchContraption controller) { return getController() == controller; }

    @Override
    protected void tickContraption() {
        ControlPitchContraption controller = getController();
        if (controller != null && !controller.isAttachedTo(this)) controller.attach(this);
        super.tickContraption();
    }
}
