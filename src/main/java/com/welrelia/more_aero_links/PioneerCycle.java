package com.welrelia.more_aero_links;

public final class PioneerCycle {
    /**
     * mode records which sequence began; phase is the current step.
     */
    public static final int IDLE = 0, PULSE = 1, CHARGE = 2, BEAM = 3, COOL = 4;
    public int phase, age, mode;

    /** Advances the current phase and returns true when it finishes and moves to the next one. */
    public boolean advance() {
        if (phase == IDLE) return false;
        age++;
        // Pulse 6 ticks, charge and beam 20 each, cool 10. A pulse goes straight to idle; charge
        // runs through beam and cool.
        var needed = phase == PULSE ? 6 : phase == CHARGE || phase == BEAM ? 20 : 10;
        if (age < needed) return false;
        age = 0;
        phase = switch (phase) {
            case CHARGE -> BEAM;
            case BEAM -> COOL;
            default -> IDLE;
        };
        return true;
    }

    public void begin(boolean heavy) {
        // mode is set only here; stop leaves it unchanged.
        mode = heavy ? CHARGE : PULSE;
        phase = heavy ? CHARGE : PULSE;
        age = 0;
    }

    public void stop() { phase = IDLE; age = 0; }
}
