// Stand-in for Minecraft's MutableComponent: only what More Aero Links calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public String getKey() { return key; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public MutableComponent plainCopy() { return new MutableComponent(text, key, args); }

    @Override public String getContentString() {
        if (key == null) return text;
        String pattern = Language.getInstance().getOrDefault(key, null);
        // A missing key gives the key followed by the bracketed argument list, where Minecraft
        // shows the key alone.
        if (pattern == null) return args.length == 0 ? key : key + Arrays.stream(args).map(MutableComponent::arg).toList();
        StringBuilder b = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0, end = 0;
        while (m.find()) {
            b.append(pattern, end, m.start());
            end = m.end();
            if ("%".equals(m.group(2))) { b.append('%'); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i >= 0 && i < args.length) b.append(arg(args[i]));
        }
        return b.append(pattern.substring(end)).toString();
    }
    private static String arg(Object o) { return o instanceof Component c ? c.getString() : String.valueOf(o); }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent withStyle(Style style) { this.style = style.applyTo(this.style); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }
    public MutableComponent withColor(int color) { return setStyle(style.withColor(color)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(c.text, text) && java.util.Objects.equals(c.key, key)
            && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }
    @Override public int hashCode() { return java.util.Objects.hash(text, key, style, siblings) * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return getString(); }
}
