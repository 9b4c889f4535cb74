// Stand-in for Ponder's SharedTextRegistrationHelper: only what More Aero Links calls.
package net.createmod.ponder.api.registration;

public interface SharedTextRegistrationHelper {
}
