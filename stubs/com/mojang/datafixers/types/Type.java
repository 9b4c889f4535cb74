// Stand-in for DataFixerUpper's Type: only what More Aero Links calls.
package com.mojang.datafixers.types;

/**
 * Empty, unlike DataFixerUpper's Type.
 */
public abstract class Type<A> {}
