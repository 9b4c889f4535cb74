// Stand-in for Minecraft's KeyMapping: only what More Aero Links calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final String category;
    private final IKeyConflictContext context;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category); }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.context = context;
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }

    private static List<KeyMapping> on(InputConstants.Key key) {
        List<KeyMapping> found = new ArrayList<>();
        for (KeyMapping m : ALL.values()) if (m.key.equals(key) && m.context.isActive()) found.add(m);
        return found;
    }

    public static void click(InputConstants.Key key) {
        List<KeyMapping> found = on(key);
        if (!found.isEmpty()) ++found.get(0).clickCount;
    }

    public static void set(InputConstants.Key key, boolean down) { for (KeyMapping m : on(key)) m.setDown(down); }
    public static void releaseAll() { for (KeyMapping m : ALL.values()) m.isDown = false; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        --clickCount;
        return true;
    }

    public boolean isDown() { return isDown && context.isActive(); }
    public void setDown(boolean down) { isDown = down; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public IKeyConflictContext getKeyConflictContext() { return context; }
    /**
     * Always NONE here; NeoForge's KeyMapping returns the modifier set on the mapping.
     */
    public KeyModifier getKeyModifier() { return KeyModifier.NONE; }
}
