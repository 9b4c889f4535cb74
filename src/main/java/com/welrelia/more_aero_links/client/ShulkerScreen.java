/*
 * A client container screen for ShulkerMenu. It shows eight interface rows, each with a transfer
 * toggle, a 5 by 2 grid of storage slots, frames for the remaining menu slots, and text labels.
 * Row data comes from the menu's flat state array and its value method, with nine entries per row.
 * A toggle sends its row number to the server as a menu button click. Button visibility and
 * captions are refreshed on every container tick, and the labels are redrawn every frame.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.ShulkerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class ShulkerScreen extends AbstractContainerScreen<ShulkerMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("more_aero_links", "textures/gui/shulker_terminal.png");
    private final Button[] toggles = new Button[8];
    public ShulkerScreen(ShulkerMenu menu, Inventory inventory, Component title) {
        // The panel is 440 by 244 pixels, and the inventory label sits below the row list.
        super(menu, inventory, title); imageWidth = 440; imageHeight = 162 + 82; inventoryLabelX = 18; inventoryLabelY = 113;
    }
    @Override protected void init() {
        super.init();
        // row is a per-iteration copy of i for the lambda, so button n sends id n in 0..7. Buttons
        // are 21 pixels apart, so row 3 sits at topPos + 107.
        for (int i = 0; i < 8; i++) { int row = i; toggles[i] = addRenderableWidget(Button.builder(Component.empty(), b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, row)).bounds(leftPos + 372, topPos + 44 + i * 21, 49, 17).build()); }
        // Calling update here sets the visibility and captions at once instead of waiting for the
        // first tick.
        update();
    }
    // Each interface row uses nine state entries; entry 0 is the status, entry 1 the transfer toggle.
    void update() { for (int i = 0; i < 8; i++) { var b = toggles[i]; if (b == null) continue; b.visible = menu.state[i * 9] == 1; b.active = b.visible; b.setMessage(Component.literal(menu.state[i * 9 + 1] != 0 ? "传输 开" : "传输 关")); } }
    @Override protected void containerTick() { super.containerTick(); update(); }
    @Override protected void renderBg(GuiGraphics g, float t, int mx, int my) {
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight);
        // Rows with status 2 or 3 get a 20-pixel-tall translucent dark band across the row area.
        for (int i = 0; i < 8; i++) if (menu.state[i * 9] == 2 || menu.state[i * 9] == 3) g.fill(leftPos + 198, topPos + 43 + i * 21, leftPos + 423, topPos + 63 + i * 21, 0xdd2a2630);
        // Slots sit at a 20-pixel pitch in 5 columns: slot 7 is column 2, row 1, at (57, 74), with
        // a 1-pixel border inside the 18-pixel frame.
        for (int i = 0; i < 10; i++) { int x = leftPos + 17 + (i % 5) * 20, y = topPos + 54 + (i / 5) * 20; g.fill(x, y, x + 18, y + 18, 0xff8f729d); g.fill(x + 1, y + 1, x + 17, y + 17, 0xff18121f); }
        // Slots from index 10 onward are framed at their own positions, shifted by one pixel so
        // the border surrounds the 16-pixel item area.
        for (Slot slot : menu.slots) if (slot.index >= 10) { int x = leftPos + slot.x - 1, y = topPos + slot.y - 1; g.fill(x, y, x + 18, y + 18, 0xff8f729d); g.fill(x + 1, y + 1, x + 17, y + 17, 0xff18121f); }
    }
    @Override protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 30, 17, 0xe7d8bd, false);
        // Every row with a nonzero status counts as connected in the header total.
        int connected = 0; for (int i = 0; i < 8; i++) if (menu.state[i * 9] != 0) connected++;
        g.drawString(font, "接口 " + connected + " / 8", 365, 17, 0xc4b3d0, false);
        g.drawString(font, "待传输物品", 18, 42, 0xc8b4d1, false);
        g.drawString(font, "潜影接口       剩余槽位 / 总槽位", 201, 33, 0xb6a6c0, false);
        g.drawString(font, "背包", 18, 113, 0xb6a6c0, false);
        for (int row = 0; row < 8; row++) {
            // Label y is 48 + 21·row, 4 pixels below the top of that row's button.
            int off = row * 9, y = 48 + row * 21, status = menu.state[off];
            int color = status == 2 || status == 3 ? 0x847c8d : 0xddcfb7;
            g.drawString(font, String.format("%02d", row + 1), 203, y, color, false);
            // Status 1 and 2 look up a block name by the registry id held at entry 6.
            String name = status == 0 ? "未连接" : status == 3 ? "接口未加载" : BuiltInRegistries.BLOCK.byId(menu.value(off + 6)).getName().getString();
            g.drawString(font, font.plainSubstrByWidth(name, 85), 222, y, color, false);
            // Only status 1 shows the entry 2 and entry 4 values. The text is right-aligned to end
            // at x 367, so "3/27" starts at 367 minus its width.
            String count = status == 1 ? menu.value(off + 2) + "/" + menu.value(off + 4) : "—";
            g.drawString(font, count, 367 - font.width(count), y, color, false);
            if (status == 2) g.drawString(font, "无法传输", 373, y, color, false);
            // A nonzero entry 8 on a status-1 row draws a 2-pixel marker bar just left of the row.
            if (menu.state[off + 8] != 0 && status == 1) g.fill(199, y - 3, 201, y + 13, 0xff99d9d1);
        }
        g.drawString(font, "仅轮询开启的接口 · 拒收或满载时保留物品", 30, 216, 0xb8a3c3, false);
        g.drawString(font, "终端留在背包内即可持续传输", 30, 230, 0x9984aa, false);
    }
    /**
     * Tooltips are drawn after the screen so they appear on top of it.
     */
    @Override public void render(GuiGraphics g, int mx, int my, float t) { super.render(g, mx, my, t); renderTooltip(g, mx, my); }
}
