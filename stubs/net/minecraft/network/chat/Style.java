// Stand-in for Minecraft's Style: only what More Aero Links calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Integer getColor() { return color; }
    public Style withColor(int rgb) { return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withColor(ChatFormatting f) { return f.isColor() ? withColor(f.getColor()) : this; }
    public Style withBold(boolean b) { return new Style(color, b, italic, underlined, strikethrough, obfuscated); }
    public Style withItalic(boolean b) { return new Style(color, bold, b, underlined, strikethrough, obfuscated); }
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }
    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }
    /**
     * Flags combine by OR, so a child cannot turn off a parent's bold; in the game an explicit
     * false on the child wins.
     */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold || parent.bold, italic || parent.italic,
            underlined || parent.underlined, strikethrough || parent.strikethrough, obfuscated || parent.obfuscated);
    }
}
