// Stand-in for Ponder's PonderScene: only what More Aero Links calls.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;
import net.createmod.ponder.api.level.PonderLevel;

public class PonderScene {
    private final PonderLevel world;
    public final String schematic;
    public String sceneId, title;
    public int basePlateX, basePlateZ, basePlateSize, totalTime;
    public float scale = 1, yaw;
    public boolean basePlateShown, finished;
    public final List<String> texts = new ArrayList<>();
    public final List<Integer> keyframes = new ArrayList<>();
    public final List<Object> elements = new ArrayList<>();

    public PonderScene(PonderLevel world, String schematic) {
        this.world = world;
        this.schematic = schematic;
    }

    public PonderLevel getWorld() { return world; }
}
