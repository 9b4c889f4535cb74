// Stand-in for Simulated's RopeAttachmentPoint: only what More Aero Links calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

public enum RopeAttachmentPoint {
    START, END
}
