/*
 * Draws the laser container screen entirely by hand on a 384×288 canvas: a textured background and
 * portrait, then the slot count, the signal readout, the mode and status, a progress bar, a
 * countdown and phase effects. All of these are read fresh from the menu on each frame. Five menu
 * slots and the menu's phase, age, mode, signal, count and active slot drive every value. The
 * phase decides which divisor, colour and effect apply. Sub-tick smoothing comes from adding
 * partialTick to the menu's age. A click inside the top-right square closes the screen; other
 * clicks go to the container.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.PioneerCycle;
import com.welrelia.more_aero_links.PioneerLaserMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;

public final class PioneerScreen extends AbstractContainerScreen<PioneerLaserMenu> {
    private static final ResourceLocation BG = ResourceLocation.fromNamespaceAndPath("more_aero_links",
            "textures/gui/pioneer_laser_background.png");
    private static final ResourceLocation PORTRAIT = ResourceLocation.fromNamespaceAndPath("more_aero_links",
            "textures/gui/pioneer_laser_portrait.png");

    public PioneerScreen(PioneerLaserMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 384;
        this.imageHeight = 288;
    }

    /**
     * Coordinates are relative to the panel's top-left corner, so callers use canvas positions;
     * colours need an alpha byte or the fill is invisible.
     */
    private void box(GuiGraphics g, int x, int y, int width, int height, int color) {
        g.fill(leftPos + x, topPos + y, leftPos + x + width, topPos + y + height, color);
    }

    private void text(GuiGraphics g, String key, int x, int y, int color, Object... args) {
        g.drawString(font, Component.translatable("gui.more_aero_links.pioneer." + key, args), leftPos + x,
                topPos + y, color, false);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(BG, leftPos, topPos, 0.0F, 0.0F, 384, 288, 384, 288);
        g.blit(PORTRAIT, leftPos + 29, topPos + 53, 0.0F, 0.0F, 72, 104, 72, 104);

        // The title is drawn at 1.5× scale. Push/pop keeps the translate and scale from leaking
        // into later draws.
        g.pose().pushPose();
        g.pose().translate(leftPos + 24, topPos + 15, 0.0F);
        g.pose().scale(1.5F, 1.5F, 1.0F);
        g.drawString(font, title, 0, 0, 0xd4dce0, false);
        g.pose().popPose();

        // Only the first five menu slots count as ammo; firstLoaded records the lowest occupied
        // one, or stays -1 if all are empty.
        int loaded = 0;
        int firstLoaded = -1;
        for (int slot = 0; slot < 5; slot++)
            if (menu.slots.get(slot).hasItem()) {
                loaded++;
                if (firstLoaded < 0)
                    firstLoaded = slot;
            }
        g.drawString(font, String.format("%02d/05", loaded), leftPos + 266, topPos + 18, 0x8fadb9, false);
        g.drawString(font, String.format("%02d", menu.signal()), leftPos + 329, topPos + 18,
                menu.signal() > 0 ? 0xff7953 : 0x7b8d99, false);
        // Each of the three bars lights once the signal passes 0, 5 and 10. For example, signal 7
        // lights two bars.
        for (int i = 0; i < 3; i++)
            if (menu.signal() > i * 5)
                box(g, 296 + i * 10, 23, 6, 5, 0xffed6148);

        text(g, "ammo", 139, 56, 0xc8d5dd);
        text(g, "slots", 320, 56, 0x9caeb8);

        int phase = menu.phase();
        // While idle, the menu reports no mode, so it is predicted from the first loaded slot:
        // none gives 0 (empty), a redstone block gives 2 (heavy), and anything else gives 1
        // (pulse).
        int mode = phase == PioneerCycle.IDLE ? (firstLoaded < 0 ? 0 : menu.slots.get(firstLoaded).getItem().is(Items.REDSTONE_BLOCK) ? 2 : 1) : menu.mode();
        text(g, mode == 0 ? "empty" : mode == 2 ? "heavy" : "pulse", 138, 122, mode == 2 ? 0xe9c2b5 : 0xc0d5dd);
        text(g, phase == PioneerCycle.IDLE ? loaded == 0 ? "idle" : "no_signal"
                : phase == PioneerCycle.PULSE ? "firing_pulse" : phase == PioneerCycle.CHARGE ? "charging" : phase == PioneerCycle.BEAM ? "firing_beam" : "cooling",
                272, 122, phase == PioneerCycle.IDLE ? 0x8398a5 : 0xff9566);

        float age = menu.age() + partialTick;
        // Progress runs 0→1 over 6 ticks for pulse, 20 for charge and 10 for cool, and from 1→0
        // over 20 for beam, so the bar drains while firing.
        float progress = phase == PioneerCycle.PULSE ? age / 6.0F
                : phase == PioneerCycle.CHARGE ? age / 20.0F
                : phase == PioneerCycle.BEAM ? 1.0F - age / 20.0F
                : phase == PioneerCycle.COOL ? age / 10.0F
                : 0.0F;
        // The clamp stops an age past the phase length from overflowing the 26-segment bar. For
        // example, charge at age 10 gives 0.5×26 = 13 segments.
        int ticks = Math.clamp(Math.round(progress * 26.0F), 0, 26);
        for (int i = 0; i < ticks; i++)
            box(g, 141 + i * 8, 139, 6, 4, phase == PioneerCycle.COOL ? 0xff718fa3 : 0xffef5944);
        // Locale.ROOT keeps a dot as the decimal separator. The age is capped before dividing by
        // 20, so charge at age 25 still shows 1.0 and cool tops out at 10/20 = 0.5.
        String countdown = phase == PioneerCycle.PULSE ? "0.3s/发"
                : phase == PioneerCycle.CHARGE || phase == PioneerCycle.BEAM ? String.format(Locale.ROOT, "%.1f/1.0s", Math.min(age, 20) / 20.0F)
                : phase == PioneerCycle.COOL ? String.format(Locale.ROOT, "%.1f/0.5s", Math.min(age, 10) / 20.0F) : "--";
        g.drawCenteredString(font, countdown, leftPos + 245, topPos + 138, phase == PioneerCycle.IDLE ? 0x5f7686 : 0xfff2cd);

        text(g, "control", 133, 150, 0x879fab);
        text(g, "remaining", 301, 150, 0xc4d3d9, menu.count());
        text(g, "inventory", 112, 171, 0xafc0c9);
        text(g, "footer", 24, 274, 0x95aab7);
        text(g, "config", 231, 274, 0x778f9e);

        // The 38-pixel stride places the outline over the active slot, but only while a cycle is
        // running.
        if (phase != PioneerCycle.IDLE && menu.activeSlot() >= 0)
            g.renderOutline(leftPos + 155 + menu.activeSlot() * 38, topPos + 80, 26, 26, 0xffffb77c);

        if (phase == PioneerCycle.CHARGE) {
            // The charge glow grows from radius 2 to 9, at 0.35 pixels per tick. Each row is a
            // strip of half-width floor(sqrt(r²−y²)), which approximates a disc. For r = 2, the
            // rows are 1, 3, 5, 3 and 1 pixels wide.
            int r = 2 + Math.clamp(Math.round(age * 0.35F), 0, 7);
            for (int y = -r; y <= r; y++) {
                int half = (int) Math.sqrt(r * r - y * y);
                box(g, 65 - half, 61 + y, half * 2 + 1, 1, 0xffc03534);
            }
            box(g, 63, 59, 5, 5, 0xffffe0a3);
        } else if (phase == PioneerCycle.BEAM) {
            box(g, 62, 52, 6, 12, 0xffe14034);
            box(g, 64, 52, 2, 12, 0xfffff1b9);
        } else if (phase == PioneerCycle.PULSE && age % 6.0F < 2.0F)
            box(g, 64, 52, 2, 7, 0xffffc883);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the custom layout.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left click on the close button in the top-right corner
        if (button == 0 && mouseX >= leftPos + 346 && mouseX < leftPos + 362 && mouseY >= topPos + 16
                && mouseY < topPos + 32) {
            onClose();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Tooltips are rendered after the rest of the screen so they sit above slots and text.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
