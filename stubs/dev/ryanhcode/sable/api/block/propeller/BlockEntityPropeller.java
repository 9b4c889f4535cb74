// Stand-in for Sable's BlockEntityPropeller: only what More Aero Links calls.
package dev.ryanhcode.sable.api.block.propeller;

import net.minecraft.core.Direction;

public interface BlockEntityPropeller {
    Direction getBlockDirection();

    double getAirflow();

    double getThrust();

    boolean isActive();
}
