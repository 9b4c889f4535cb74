// Stand-in for Simulated's RopeAttachment: only what More Aero Links calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.UUID;
import net.minecraft.core.BlockPos;

// subLevelID null = a block of the static world
public record RopeAttachment(UUID subLevelID, BlockPos blockAttachment, RopeAttachmentPoint point) {
}
