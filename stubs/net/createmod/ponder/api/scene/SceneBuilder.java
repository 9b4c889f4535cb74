// Stand-in for Ponder's SceneBuilder: only what More Aero Links calls.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.foundation.PonderScene;

public class SceneBuilder {
    protected final PonderScene scene;
    private final WorldInstructions world;
    private final OverlayInstructions overlay;
    private final EffectInstructions effects;

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
        world = new WorldInstructions(scene);
        overlay = new OverlayInstructions(scene);
        effects = new EffectInstructions(scene);
    }

    public PonderScene getScene() { return scene; }

    public WorldInstructions world() { return world; }

    public OverlayInstructions overlay() { return overlay; }

    public EffectInstructions effects() { return effects; }

    public void title(String sceneId, String title) {
        scene.sceneId = sceneId;
        scene.title = title;
    }

    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.basePlateX = xOffset;
        scene.basePlateZ = zOffset;
        scene.basePlateSize = basePlateSize;
    }

    public void scaleSceneView(float factor) { scene.scale = factor; }

    public void showBasePlate() { scene.basePlateShown = true; }

    public void idle(int ticks) { scene.totalTime += ticks; }

    /**
     * Turns the view at once by adding to yaw; Ponder itself queues an instruction that turns the
     * camera over time.
     */
    public void rotateCameraY(float degrees) { scene.yaw += degrees; }

    public void markAsFinished() { scene.finished = true; }
}
