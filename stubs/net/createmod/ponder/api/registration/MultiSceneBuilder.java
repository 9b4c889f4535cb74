// Stand-in for Ponder's MultiSceneBuilder: only what More Aero Links calls.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;

public interface MultiSceneBuilder {
    MultiSceneBuilder addStoryBoard(String schematicLocation, PonderStoryBoard storyBoard);
}
