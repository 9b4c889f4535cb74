// Stand-in for Ponder's Selection: only what More Aero Links calls.
package net.createmod.ponder.api.scene;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;

public interface Selection extends Predicate<BlockPos> {
}
