package com.welrelia.more_aero_links;

import java.util.function.IntSupplier;

/**
 * On/off switch plus ticks left on the current fuel.
 */
public final class FuelCycle {
    private boolean enabled; private int remaining;
    public boolean enabled() { return enabled; }
    public int remaining() { return remaining; }
    public void toggle() { enabled = !enabled; }
    /**
     * A negative saved count becomes 0.
     */
    public void restore(boolean savedEnabled, int savedRemaining) { enabled = savedEnabled; remaining = Math.max(0, savedRemaining); }
    /** Burns one tick of fuel, refilling from the supplier when empty; returns whether it burned. */
    public boolean tick(IntSupplier fuelTime) {
        // Disabled burner consumes nothing.
        if (!enabled) return false;
        // The supplier is asked only when empty; a negative answer counts as no fuel. A fresh unit
        // burns at once: 200 leaves 199.
        if (remaining == 0) remaining = Math.max(0, fuelTime.getAsInt());
        if (remaining == 0) return false;
        remaining--;
        return true;
    }
}
