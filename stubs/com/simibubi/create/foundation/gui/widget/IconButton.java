// Stand-in for Create's IconButton: only what More Aero Links calls.
package com.simibubi.create.foundation.gui.widget;

import com.simibubi.create.foundation.gui.AllIcons;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class IconButton extends AbstractWidget {
    protected AllIcons icon;
    protected Runnable callback = () -> {};

    public IconButton(int x, int y, AllIcons icon) {
        super(x, y, 18, 18, Component.empty());
        this.icon = icon;
    }

    public IconButton withCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(double mouseX, double mouseY) { callback.run(); }

    /**
     * Draws nothing in this stub; Create's IconButton draws its background and icon.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {}
}
