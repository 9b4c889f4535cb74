// Stand-in for Create's SequencerInstructions: only what More Aero Links calls.
package com.simibubi.create.content.kinetics.transmission.sequencer;

public enum SequencerInstructions {
    TURN_ANGLE
}
