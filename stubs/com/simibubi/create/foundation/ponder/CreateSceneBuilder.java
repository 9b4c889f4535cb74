// Stand-in for Create's CreateSceneBuilder: only what More Aero Links calls.
package com.simibubi.create.foundation.ponder;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class CreateSceneBuilder extends SceneBuilder {
    private final WorldInstructions world;
    private final EffectInstructions effects;

    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        super(baseSceneBuilder.getScene());
        world = new WorldInstructions(scene);
        effects = new EffectInstructions(scene);
    }

    @Override
    public WorldInstructions world() { return world; }

    @Override
    public EffectInstructions effects() { return effects; }

    public static class WorldInstructions extends net.createmod.ponder.api.scene.WorldInstructions {
        public WorldInstructions(PonderScene scene) { super(scene); }

        public void setKineticSpeed(Selection selection, float speed) {
            for (BlockEntity be : world().blockEntities.values())
                if (be instanceof KineticBlockEntity kbe && selection.test(be.getBlockPos())) {
                    float previous = kbe.getTheoreticalSpeed();
                    kbe.setSpeed(speed);
                    if (previous != speed)
                        kbe.onSpeedChanged(previous);
                }
        }
    }

    public static class EffectInstructions extends net.createmod.ponder.api.scene.EffectInstructions {
        public EffectInstructions(PonderScene scene) { super(scene); }

        /**
         * Does nothing here; Create shows a rotation speed indicator at the position.
         */
        public void rotationSpeedIndicator(BlockPos pos) {}
    }
}
