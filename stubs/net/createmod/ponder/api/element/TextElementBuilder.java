// Stand-in for Ponder's TextElementBuilder: only what More Aero Links calls.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

public class TextElementBuilder {
    private final PonderScene scene;
    public String text = "";
    public Vec3 pointAt;
    public PonderPalette color;

    public TextElementBuilder(PonderScene scene) { this.scene = scene; }

    public TextElementBuilder text(String text) {
        this.text = text;
        scene.texts.add(text);
        return this;
    }

    public TextElementBuilder pointAt(Vec3 vec) { pointAt = vec; return this; }

    public TextElementBuilder colored(PonderPalette color) { this.color = color; return this; }

    public TextElementBuilder attachKeyFrame() { scene.keyframes.add(scene.totalTime); return this; }
}
