// Stand-in for Ponder's PonderPalette: only what More Aero Links calls.
package net.createmod.ponder.api;

public enum PonderPalette {
    /**
     * Only three colours here; Ponder's palette has more.
     */
    GREEN, RED, OUTPUT
}
