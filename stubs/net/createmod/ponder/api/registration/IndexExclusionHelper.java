// Stand-in for Ponder's IndexExclusionHelper: only what More Aero Links calls.
package net.createmod.ponder.api.registration;

public interface IndexExclusionHelper {
}
