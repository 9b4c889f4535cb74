/*
 * Builds the Ponder scene for the Pioneer Radar on a 7x7 plate with the radar at (3,1,3). It has
 * no live radar logic: each step edits the block entity's fields directly, then adds lines,
 * controls, effects and captions. The scene steps through navigation output, a lock-mode scan
 * sweep, inserting a Gaze, and a rotating assembled section. Captions go through text(), which
 * also sets the pacing between steps.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MoreAeroLinks;
import com.welrelia.more_aero_links.PioneerRadarEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.Arrays;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class PioneerRadarScenes {
    public static void radar(SceneBuilder raw, SceneBuildingUtil util) {
        var s = new CreateSceneBuilder(raw);
        var p = new BlockPos(3, 1, 3);
        s.title("pioneer_radar", "Pioneer Radar: navigation and target locking");
        s.configureBasePlate(0, 0, 7);
        s.scaleSceneView(.85f);
        s.showBasePlate();
        s.idle(10);
        s.world().showSection(util.select().layer(1), Direction.DOWN);
        s.idle(20);
        s.overlay().showControls(p.getCenter().add(0, .5, 0), Pointing.RIGHT, 45).rightClick();
        text(s, p, "Right-click to open the radar. Its circular terrain map reads explored FTB map history.");
        // These field values only stage what the caption describes; the navigation point (20, 3)
        // lies east of the radar, matching the EAST output.
        s.world().modifyBlockEntity(p, PioneerRadarEntity.class, e -> {
            e.navigation = true;
            e.navX = 20;
            e.navZ = 3;
            // Outputs are indexed by Direction ordinal, and 15 is the strongest redstone level.
            e.outputs[Direction.EAST.ordinal()] = 15;
        });
        s.effects().indicateRedstone(p);
        s.overlay().showBigLine(PonderPalette.OUTPUT, p.getCenter(), new Vec3(6.5, 1.5, 3.5), 80);
        text(s, p,
                "Navigation mode: right-click a point and confirm. Horizontal redstone follows the native Aeronautics navigation-table angle rule.");
        s.world().modifyBlockEntity(p, PioneerRadarEntity.class, e -> {
            e.mode = 1;
            // Clears every side's output so none carries over from the navigation step into lock
            // mode.
            Arrays.fill(e.outputs, 0);
        });
        for (int i = 0; i < 40; i++) {
            double a = i * Math.PI * 2 / 40;
            s.overlay().showBigLine(PonderPalette.RED, p.getCenter().add(0, .7, 0),
                    p.getCenter().add(Math.sin(a) * 2.3, .7, -Math.cos(a) * 2.3), 5);
            s.idle(2);
        }
        text(s, p,
                "Lock mode scans nearby living creatures. Discovered targets remain highlighted while they stay in range; hover to see their names.");
        s.overlay().showControls(p.getCenter(), Pointing.RIGHT, 45)
                .withItem(new ItemStack(MoreAeroLinks.GAZE.get()));
        s.world().modifyBlockEntity(p, PioneerRadarEntity.class,
                e -> e.gaze.setStackInSlot(0, new ItemStack(MoreAeroLinks.GAZE.get())));
        text(s, p,
                "Insert an Abyssal Gaze linked to your sonars. Hold right-click on a creature marker, then confirm the target.");
        s.overlay().showBigLine(PonderPalette.OUTPUT, p.getCenter(), new Vec3(5.5, 1.5, 3.5), 90);
        s.effects().indicateSuccess(new BlockPos(5, 1, 3));
        text(s, p,
                "The Gaze records the creature and sends the lock to its linked sonars. Switching to navigation returns the Gaze to your inventory.");
        // Detaches the blocks from (2,0,2) to (5,1,4) so they can turn about the radar's column
        // without moving the base plate.
        var rotated = s.world().makeSectionIndependent(util.select().fromTo(2, 0, 2, 5, 1, 4));
        s.world().configureCenterOfRotation(rotated, new Vec3(3.5, 1, 3.5));
        // Rotates the section by the angles 0, 25 and 8 over 50 ticks.
        s.world().rotateSection(rotated, 0, 25, 8, 50);
        text(s, p,
                "Aeronautics assembly preserves the radar, navigation point and inserted Gaze. A Create wrench rotates or sneak-removes the block.");
        s.markAsFinished();
    }

    /**
     * The caption stays for 100 ticks and the scene then waits 110, so each caption clears before
     * the next step runs; attachKeyFrame makes each caption a point the viewer can jump to.
     */
    private static void text(SceneBuilder s, BlockPos p, String t) {
        s.overlay().showText(100).text(t).pointAt(p.getCenter()).attachKeyFrame();
        s.idle(110);
    }
}
