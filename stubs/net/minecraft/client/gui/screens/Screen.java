// Stand-in for Minecraft's Screen: only what More Aero Links calls.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Passes input to child widgets, focusing the one clicked and sending key, character and drag
 * events to the focused one; init sets the fields and rebuilds the widgets.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean initialized;
    private GuiEventListener focused;
    private boolean isDragging;

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) clearWidgets();
        init();
        initialized = true;
    }

    protected void init() {}
    public void tick() {}
    public void removed() {}
    public void added() {}
    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }

    @Override public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable r : renderables) r.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing; Minecraft dims or blurs what lies behind the screen.
     */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        setFocused(null);
    }

    public List<? extends GuiEventListener> children() { return children; }
    protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }

    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override public void setFocused(boolean focused) {}
    @Override public boolean isFocused() { return false; }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) isDragging = true;
                return true;
            }
        }
        return false;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && isDragging) {
            isDragging = false;
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        for (GuiEventListener child : List.copyOf(children))
            if (child.isMouseOver(mouseX, mouseY) && child.mouseReleased(mouseX, mouseY, button)) return true;
        return false;
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return focused != null && isDragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY); }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children))
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return false;
    }

    /**
     * Escape always closes here; Minecraft first checks shouldCloseOnEsc and also moves focus with
     * Tab and the arrow keys, which this stub does not.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override public boolean keyReleased(int keyCode, int scanCode, int modifiers) { return focused != null && focused.keyReleased(keyCode, scanCode, modifiers); }
    @Override public boolean charTyped(char codePoint, int modifiers) { return focused != null && focused.charTyped(codePoint, modifiers); }
    public static boolean hasShiftDown() { return InputConstants.isKeyDown(340) || InputConstants.isKeyDown(344); }
}
