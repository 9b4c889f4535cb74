// Stand-in for Minecraft's AbstractContainerScreen: only what More Aero Links calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * Centres the panel, finds the hovered slot and turns clicks and number keys into container
 * clicks; it draws only the labels, not the slots, items or carried stack that Minecraft draws.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = playerInventory.getDisplayName();
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        hoveredSlot = findSlot(mouseX, mouseY);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float) leftPos, (float) topPos, 0.0F);
        renderLabels(guiGraphics, mouseX, mouseY);
        guiGraphics.pose().popPose();
    }

    @Override public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem())
            guiGraphics.renderTooltip(font, hoveredSlot.getItem().getHoverName(), x, y);
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        mouseX -= leftPos;
        mouseY -= topPos;
        return mouseX >= x - 1 && mouseX < x + width + 1 && mouseY >= y - 1 && mouseY < y + height + 1;
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots)
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) return slot;
        return null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int button) { return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight; }

    /**
     * Handles only pickup, Shift quick-move and throw-outside clicks; Minecraft also collects on
     * double-click, spreads stacks by dragging and clones with the middle button.
     */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = slot == null && hasClickedOutside(mouseX, mouseY, leftPos, topPos, button);
        if (slot == null && !outside) return true;
        int slotId = slot != null ? slot.index : -999;
        ClickType type = outside ? ClickType.THROW : hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        slotClicked(slot, slotId, button, type);
        return true;
    }

    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) slotId = slot.index;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
    }

    /**
     * Uses fixed GLFW codes, E to close and 1 to 9 for hotbar swaps, where Minecraft reads the
     * inventory and hotbar key mappings and also drops items with the drop key.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 69) {
            onClose();
            return true;
        }
        if (hoveredSlot != null && keyCode >= 49 && keyCode <= 57)
            slotClicked(hoveredSlot, hoveredSlot.index, keyCode - 49, ClickType.SWAP);
        return true;
    }

    @Override public final void tick() {
        super.tick();
        if (minecraft.player.isAlive() && !minecraft.player.isRemoved()) containerTick();
        else minecraft.player.closeContainer();
    }

    protected void containerTick() {}
    @Override public boolean isPauseScreen() { return false; }
    @Override public T getMenu() { return menu; }
    @Override public void removed() { if (minecraft.player != null) menu.removed(minecraft.player); }

    @Override public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
