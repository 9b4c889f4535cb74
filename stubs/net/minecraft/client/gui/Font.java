// Stand-in for Minecraft's Font: only what More Aero Links calls.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
    public final int lineHeight = 9;

    // Advance of a glyph of the default font; formatting codes take no room
    private static int advance(int c) {
        if (c == ' ') return 4;
        if ("!',.:;i|".indexOf(c) >= 0) return 2;
        if ("`l".indexOf(c) >= 0) return 3;
        if ("\"()*I[]t{}".indexOf(c) >= 0) return 4;
        if ("<>fk".indexOf(c) >= 0) return 5;
        if ("@~".indexOf(c) >= 0) return 7;
        return c >= 0x2E80 ? 9 : 6;
    }

    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') i++;
            else w += advance(c);
        }
        return w;
    }

    public int width(Component text) { return width(text.getString()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++;
                continue;
            }
            w += advance(c);
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /**
     * Draws nothing and ignores the buffer; only the returned end x is worked out, from width plus
     * one when there is a shadow.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f matrix, MultiBufferSource buffer,
            DisplayMode displayMode, int backgroundColor, int packedLight) { return (int) x + width(text) + (dropShadow ? 1 : 0); }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
