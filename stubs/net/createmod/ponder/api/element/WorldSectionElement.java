// Stand-in for Ponder's WorldSectionElement: only what More Aero Links calls.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.scene.Selection;
import net.minecraft.world.phys.Vec3;

public class WorldSectionElement {
    public final Selection section;
    public Vec3 centerOfRotation = Vec3.ZERO, rotation = Vec3.ZERO, offset = Vec3.ZERO;
    public boolean visible = true;

    /**
     * idle only adds to totalTime in this stub; Ponder queues a delay instruction that the scene
     * waits on.
     */
    public WorldSectionElement(Selection section) { this.section = section; }
}
