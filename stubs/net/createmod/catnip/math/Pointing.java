// Stand-in for Catnip's Pointing: only what More Aero Links calls.
package net.createmod.catnip.math;

/**
 * Only RIGHT here; Catnip's Pointing also has UP, LEFT and DOWN.
 */
public enum Pointing {
    RIGHT
}
