/*
 * Lets the player type a new thrust for one turbine. The box starts with the thrust read when the
 * screen was built and accepts up to five digits. The confirm button is enabled only while the
 * text parses to a value within MIN..MAX. The button or Enter sends a SetThrust packet with the
 * block position and value, then closes the screen. render draws the panel, title, range hint and
 * tank level under the widgets.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.StormTurbineEntity;
import com.welrelia.more_aero_links.TurbineNetwork;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class TurbineScreen extends Screen {
    private final StormTurbineEntity turbine;
    private final BlockPos pos;
    /**
     * Read once at construction to prefill the box, and not refreshed while the screen is open.
     */
    private final int original;
    private EditBox input;
    private IconButton confirm;

    public TurbineScreen(StormTurbineEntity turbine) {
        super(Component.translatable("gui.more_aero_links.thrust"));
        this.turbine = turbine;
        this.pos = turbine.getBlockPos();
        this.original = turbine.thrust();
    }

    @Override
    protected void init() {
        int left = width / 2 - 112, top = height / 2 - 65;
        input = new EditBox(font, left + 24, top + 48, 174, 20, Component.translatable("gui.more_aero_links.thrust"));
        // The digit-only filter and five-character limit keep parseInt from failing on any
        // non-empty value.
        input.setMaxLength(5);
        input.setFilter(value -> value.matches("[0-9]*"));
        input.setValue(Integer.toString(original));
        addRenderableWidget(input);
        setInitialFocus(input);
        confirm = new IconButton(left + 196, top + 102, AllIcons.I_CONFIRM);
        confirm.withCallback(this::apply);
        addRenderableWidget(confirm);
        input.setResponder(value -> confirm.active = valid());
    }

    /**
     * The empty check must come first, because parseInt on an empty string throws.
     */
    private boolean valid() {
        return !input.getValue().isEmpty() && Integer.parseInt(input.getValue()) <= StormTurbineEntity.MAX && Integer.parseInt(input.getValue()) >= StormTurbineEntity.MIN;
    }

    private void apply() {
        // Validity is checked here too, so the packet is sent only with an in-range value.
        if (valid()) { PacketDistributor.sendToServer(new TurbineNetwork.SetThrust(pos, Integer.parseInt(input.getValue()))); onClose(); }
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Enter is consumed only when the value is valid. Otherwise the default key handling runs.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && valid()) { apply(); return true; }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderBackground(graphics, mouseX, mouseY, partialTicks);
        int left = width / 2 - 112, top = height / 2 - 65;
        // Nested fills in ARGB form the border, frame, body, title bar and input panel. Their
        // offsets must match the layout in init.
        graphics.fill(left - 2, top - 2, left + 226, top + 132, 0xFF292520);
        graphics.fill(left, top, left + 224, top + 130, 0xFFB9AE99);
        graphics.fill(left + 3, top + 3, left + 221, top + 127, 0xFF70685C);
        graphics.fill(left + 5, top + 5, left + 219, top + 27, 0xFF544E45);
        graphics.fill(left + 9, top + 33, left + 215, top + 92, 0xFF393936);
        graphics.drawCenteredString(font, title, width / 2, top + 12, 0xFFEED3);
        graphics.drawString(font, Component.translatable("gui.more_aero_links.thrust_range", StormTurbineEntity.MIN, StormTurbineEntity.MAX), left + 24, top + 76, 0xE1C58E, false);
        graphics.drawString(font, Component.literal(turbine.tank.getFluidAmount() + " / 16000 mB"), left + 14, top + 108, 0xF0E5CE, false);
        // super.render is not called, so the widgets are drawn here after the panel to appear on
        // top of it.
        for (var widget : renderables) widget.render(graphics, mouseX, mouseY, partialTicks);
    }
}
