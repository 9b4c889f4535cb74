// Stand-in for Ponder's OverlayInstructions: only what More Aero Links calls.
package net.createmod.ponder.api.scene;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

public class OverlayInstructions {
    protected final PonderScene scene;

    public OverlayInstructions(PonderScene scene) { this.scene = scene; }

    public TextElementBuilder showText(int duration) { return new TextElementBuilder(scene); }

    public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) { return new InputElementBuilder(); }

    /**
     * Draws nothing in this stub; Ponder shows this line, and the outline below, for the duration.
     */
    public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {}

    public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {}
}
