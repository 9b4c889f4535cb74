/*
 * Provides a small configuration screen for one burner's capacity value. It stores only the
 * burner's position and starting capacity, lets the player type a number limited to digits, and
 * enables confirm only while the text is within the allowed maximum. Confirming, by button or
 * Enter, sends the value to the server in a SetCapacity packet and closes the screen, and the
 * server decides what to apply.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.BurnerNetwork;
import com.welrelia.more_aero_links.TengyanBurnerEntity;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class BurnerScreen extends Screen {
    private final BlockPos pos;
    /**
     * Used only to pre-fill the text box when the screen is first set up.
     */
    private final int original;
    private EditBox input;
    private IconButton confirm;

    public BurnerScreen(TengyanBurnerEntity burner) {
        super(Component.translatable("gui.more_aero_links.hot_air"));
        this.pos = burner.getBlockPos();
        this.original = burner.capacity();
    }

    @Override
    protected void init() {
        // The panel is 224 by 130 and centered; render recomputes the same offsets, so both places
        // must change together.
        int left = this.width / 2 - 112;
        int top = this.height / 2 - 65;
        this.input = new EditBox(this.font, left + 24, top + 48, 174, 20, Component.translatable("gui.more_aero_links.hot_air"));
        // Five digits at most, so parseInt sees no more than 99999 and cannot overflow.
        this.input.setMaxLength(5);
        this.input.setFilter(text -> text.matches("[0-9]*"));
        this.input.setValue(Integer.toString(this.original));
        this.addRenderableWidget(this.input);
        this.setInitialFocus(this.input);
        this.confirm = new IconButton(left + 196, top + 102, AllIcons.I_CONFIRM);
        this.confirm.withCallback(this::apply);
        this.addRenderableWidget(this.confirm);
        // Registered after setValue, so only later edits update confirm.active.
        this.input.setResponder(text -> this.confirm.active = valid());
    }

    private boolean valid() {
        // The empty check must come first because parseInt("") throws.
        return !this.input.getValue().isEmpty() && Integer.parseInt(this.input.getValue()) <= TengyanBurnerEntity.MAX_CAPACITY;
    }

    private void apply() {
        if (valid()) {
            PacketDistributor.sendToServer(new BurnerNetwork.SetCapacity(this.pos, Integer.parseInt(this.input.getValue())));
            this.onClose();
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Enter with invalid text falls through to the default key handling.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && valid()) {
            apply();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        this.renderBackground(graphics, mouseX, mouseY, partial);
        int left = this.width / 2 - 112;
        int top = this.height / 2 - 65;
        // The fills are layered from the outer border inward, so each later fill draws over the
        // earlier ones.
        graphics.fill(left - 2, top - 2, left + 226, top + 132, 0xFF292520);
        graphics.fill(left, top, left + 224, top + 130, 0xFFB9AE99);
        graphics.fill(left + 3, top + 3, left + 221, top + 127, 0xFF70685C);
        graphics.fill(left + 5, top + 5, left + 219, top + 27, 0xFF544E45);
        graphics.fill(left + 9, top + 33, left + 215, top + 92, 0xFF393936);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, top + 12, 0xFFEED3);
        graphics.drawString(this.font, Component.translatable("gui.more_aero_links.range"), left + 24, top + 76, 0xE1C58E, false);
        graphics.drawString(this.font, Component.translatable("gui.more_aero_links.no_fuel"), left + 14, top + 108, 0xF0E5CE, false);
        // Widgets are drawn here explicitly because this method does not call super.render.
        for (Renderable renderable : this.renderables) renderable.render(graphics, mouseX, mouseY, partial);
    }
}
