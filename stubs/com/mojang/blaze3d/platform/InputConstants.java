// Stand-in for Minecraft's InputConstants: only what More Aero Links calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {}

    // The window's key state, kept by KeyboardHandler in place of GLFW
    public static boolean isKeyDown(int key) { return HELD.contains(key); }

    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    public static Key getKey(int keysym, int scancode) { return keysym == -1 ? Type.SCANCODE.getOrCreate(scancode) : Type.KEYSYM.getOrCreate(keysym); }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }
        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this.prefix + "." + (v == -1 ? "unknown" : v), this, v)); }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }

        public Component getDisplayName() {
            // Printable keys take their label straight from the key code here, while the game asks
            // GLFW for the key name of the active keyboard layout.
            if (type == Type.KEYSYM && value > 32 && value < 97) return Component.literal(String.valueOf((char) value).toUpperCase(Locale.ROOT));
            return Component.translatable(name);
        }
    }
}
