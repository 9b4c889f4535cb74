// Stand-in for Ponder's PonderSceneRegistrationHelper: only what More Aero Links calls.
package net.createmod.ponder.api.registration;

public interface PonderSceneRegistrationHelper<T> {
    @SuppressWarnings("unchecked")
    MultiSceneBuilder forComponents(T... components);
}
