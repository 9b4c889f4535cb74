// Stand-in for Minecraft's EditBox: only what More Aero Links calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Keeps a one-line value with cursor and selection, capped at maxLength and vetted by the filter;
 * unlike Minecraft's box it draws nothing and has no scroll offset.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean isEditable = true;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd();
        highlightPos = cursorPos;
        onValueChange(value);
    }

    public String getValue() { return value; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (room <= 0) return;
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        String insert = clean.length() > room ? clean.substring(0, room) : clean.toString();
        String next = new StringBuilder(value).replace(start, end, insert).toString();
        if (!filter.test(next)) return;
        value = next;
        cursorPos = highlightPos = start + insert.length();
        onValueChange(value);
    }

    private void onValueChange(String text) { if (responder != null) responder.accept(text); }
    private static boolean allowed(char c) { return c != 167 && c >= ' ' && c != 127; }

    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int to = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(to, cursorPos);
        int end = Math.max(to, cursorPos);
        if (start == end) return;
        String next = new StringBuilder(value).delete(start, end).toString();
        if (!filter.test(next)) return;
        value = next;
        cursorPos = highlightPos = start;
        onValueChange(value);
    }

    public void moveCursorToEnd() { cursorPos = highlightPos = value.length(); }
    public void setCursorPosition(int pos) { cursorPos = highlightPos = Math.max(0, Math.min(value.length(), pos)); }
    public boolean canConsumeInput() { return visible && isFocused() && isEditable; }

    /**
     * Supports only Ctrl+A, the two deletes, arrows, Home and End; Minecraft also copies, cuts and
     * pastes with the clipboard, extends the selection with Shift and moves or deletes whole words
     * with Ctrl.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean ctrl = (modifiers & 2) != 0;
        switch (keyCode) {
            case 65 -> {
                if (!ctrl) return false;
                cursorPos = value.length();
                highlightPos = 0;
            }
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> setCursorPosition(cursorPos + 1);
            case 263 -> setCursorPosition(cursorPos - 1);
            case 268 -> setCursorPosition(0);
            case 269 -> moveCursorToEnd();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !allowed(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override public void onClick(double mouseX, double mouseY) { setCursorPosition(font.plainSubstrByWidth(value, (int) mouseX - getX() - 4).length()); }
    @Override protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}
}
