// Stand-in for Minecraft's Options: only what More Aero Links calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * Holds default key mappings and two settings; nothing is loaded from or saved to a file, unlike
 * Minecraft.
 */
public class Options {
    public final KeyMapping keyUp = key("key.forward", 87, "movement");
    public final KeyMapping keyLeft = key("key.left", 65, "movement");
    public final KeyMapping keyDown = key("key.back", 83, "movement");
    public final KeyMapping keyRight = key("key.right", 68, "movement");
    public final KeyMapping keyJump = key("key.jump", 32, "movement");
    public final KeyMapping keyShift = key("key.sneak", 340, "movement");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    /**
     * A growable list here; Minecraft keeps an array.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keyAttack, keyUse));
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    private static KeyMapping key(String name, int code, String category) { return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, code, "key.categories." + category); }
    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<Integer> fov() { return fov; }
}
