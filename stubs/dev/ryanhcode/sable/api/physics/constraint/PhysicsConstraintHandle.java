// Stand-in for Sable's PhysicsConstraintHandle: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics.constraint;

public interface PhysicsConstraintHandle {
    boolean isValid();

    void remove();
}
