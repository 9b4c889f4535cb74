// Stand-in for Sable's EntityMovementExtension: only what More Aero Links calls.
package dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision;

public interface EntityMovementExtension {
    Object sable$getCollisionInfo();
}
