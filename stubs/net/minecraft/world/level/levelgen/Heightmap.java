// Stand-in for Minecraft's Heightmap: only what More Aero Links calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        /**
         * Ignores fluids and leaves, unlike Minecraft's MOTION_BLOCKING types.
         */
        WORLD_SURFACE(s -> !s.isAir()), MOTION_BLOCKING(BlockState::blocksMotion), MOTION_BLOCKING_NO_LEAVES(BlockState::blocksMotion), OCEAN_FLOOR(BlockState::blocksMotion);

        private final Predicate<BlockState> opaque;
        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }
        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
