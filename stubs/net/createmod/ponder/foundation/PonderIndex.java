// Stand-in for Ponder's PonderIndex: only what More Aero Links calls.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class PonderIndex {
    public record StoryBoard(String namespace, String schematic, PonderStoryBoard board) {}

    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, List<StoryBoard>> STORY_BOARDS = new LinkedHashMap<>();

    /**
     * Runs only registerScenes, and at once; Ponder's own addPlugin just collects the plugin and
     * runs the registration hooks in a later pass.
     */
    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
        plugin.registerScenes(components -> new MultiSceneBuilder() {
            @Override
            public MultiSceneBuilder addStoryBoard(String schematic, PonderStoryBoard board) {
                for (ResourceLocation component : components)
                    STORY_BOARDS.computeIfAbsent(component, k -> new ArrayList<>()).add(new StoryBoard(plugin.getModId(), schematic, board));
                return this;
            }
        });
    }


    public static List<PonderScene> compile(ResourceLocation component, Level level) {
        List<PonderScene> scenes = new ArrayList<>();
        for (StoryBoard entry : STORY_BOARDS.getOrDefault(component, List.of())) {
            PonderScene scene = new PonderScene(new PonderLevel(level), entry.schematic());
            entry.board().program(new SceneBuilder(scene), new SceneBuildingUtil());
            scenes.add(scene);
        }
        return scenes;
    }
}
