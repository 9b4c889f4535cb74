// Stand-in for Minecraft's Component: only what More Aero Links calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();
    List<Component> getSiblings();
    String getContentString();
    MutableComponent plainCopy();

    default String getString() {
        StringBuilder b = new StringBuilder(getContentString());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }
    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }

    static MutableComponent empty() { return literal(""); }
    static MutableComponent literal(String text) { return new MutableComponent(text, null, null); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        // The fallback becomes a key, so arguments fill it only when it is one; Minecraft formats
        // the fallback itself.
        return translatable(net.minecraft.locale.Language.getInstance().has(key) ? key : fallback, args);
    }
}
