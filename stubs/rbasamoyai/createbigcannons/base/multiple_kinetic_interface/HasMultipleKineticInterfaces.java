// Stand-in for Create Big Cannons' HasMultipleKineticInterfaces: only what More Aero Links calls.
package rbasamoyai.createbigcannons.base.multiple_kinetic_interface;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.List;
import net.minecraft.core.BlockPos;

// A block entity that meets the kinetic network through other kinetic block entities, chosen by the neighbour's offset.
public interface HasMultipleKineticInterfaces {
    KineticBlockEntity getInterfacingBlockEntity(BlockPos localOffset);

    List<KineticBlockEntity> getAllKineticBlockEntities();
}
