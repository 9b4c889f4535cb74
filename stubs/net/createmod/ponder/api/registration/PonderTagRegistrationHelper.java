// Stand-in for Ponder's PonderTagRegistrationHelper: only what More Aero Links calls.
package net.createmod.ponder.api.registration;

public interface PonderTagRegistrationHelper<T> {
}
