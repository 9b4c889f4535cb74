/*
 * Draws the belt upgrade screen procedurally on a 354×314 canvas from filled rectangles in a fixed
 * seven-colour palette. There is no texture. The panel, diamond and wing helpers build up a framed
 * border, an animated relic picture, a stats panel, three bottle slots, an upgrade hint and the
 * player inventory frames. The rank comes from the menu's bottle handler and feeds both the
 * relic's lit gems and the SandstormRules stat lines. Animation uses the local player's tick count
 * plus partialTick.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.SandstormBeltMenu;
import com.welrelia.more_aero_links.SandstormRules;
import com.welrelia.more_aero_links.SandstormUpgrades;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class SandstormBeltScreen extends AbstractContainerScreen<SandstormBeltMenu> {
    private static final int DARK = 0xff181614;
    private static final int SHADOW = 0xff30281f;
    private static final int STONE = 0xff554938;
    private static final int GOLD = 0xffaf803c;
    private static final int LIGHT = 0xffebcb84;
    private static final int INK = 0xffe8dac0;
    private static final int MUTED = 0xffb6a183;

    public SandstormBeltScreen(SandstormBeltMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 354;
        imageHeight = 314;
    }

    /**
     * Offsets are from the canvas origin at leftPos/topPos; the palette constants all carry full
     * alpha.
     */
    private void box(GuiGraphics g, int x, int y, int width, int height, int color) {
        g.fill(leftPos + x, topPos + y, leftPos + x + width, topPos + y + height, color);
    }

    /**
     * Builds a framed slab: a 1-pixel gold rim, a shadow band, a dark interior inset 3 pixels, and
     * a stone highlight on the interior's top row. The later fills overwrite the earlier ones, so
     * the order matters.
     */
    private void panel(GuiGraphics g, int x, int y, int width, int height) {
        box(g, x, y, width, height, GOLD);
        box(g, x + 1, y + 1, width - 2, height - 2, SHADOW);
        box(g, x + 3, y + 3, width - 6, height - 6, DARK);
        box(g, x + 3, y + 3, width - 6, 1, STONE);
    }

    private void text(GuiGraphics g, String key, int x, int y, int color, Object... args) {
        g.drawString(font, Component.translatable("gui.more_aero_links.belt." + key, args), leftPos + x, topPos + y,
                color, false);
    }

    /**
     * Centres on x = 177, half the 354-pixel width, so the y value is the only choice left to
     * callers.
     */
    private void center(GuiGraphics g, String key, int y, int color, Object... args) {
        g.drawCenteredString(font, Component.translatable("gui.more_aero_links.belt." + key, args), leftPos + 177,
                topPos + y, color);
    }

    /**
     * Each row i has a width of 2·(size−|i|)+1 and is centred on cx. For example, size 2 gives
     * rows 1, 3, 5, 3 and 1 pixels wide.
     */
    private void diamond(GuiGraphics g, int cx, int cy, int size, int color) {
        for (int i = -size; i <= size; i++)
            box(g, cx - size + Math.abs(i), cy + i, 2 * (size - Math.abs(i)) + 1, 1, color);
    }

    /**
     * A direction of −1 or 1 mirrors the wing. Math.min keeps each fill's left edge correct when
     * the step goes leftward. Each of the seven feathers sits 5 pixels farther out and 1 pixel
     * higher.
     */
    private void carvedWing(GuiGraphics g, int x, int y, int direction) {
        for (int i = 0; i < 7; i++) {
            int length = i * 5;
            int start = x + direction * length;
            box(g, Math.min(start, start + direction * 4), y - i, 5, 3, GOLD);
            box(g, Math.min(start, start + direction * 3), y + 3 - i, 4, 5 + i / 2, STONE);
            box(g, start, y + 3 - i, 1, 4 + i / 2, LIGHT);
        }
    }

    private void relic(GuiGraphics g, float age, int rank) {
        int cx = 87, cy = 89;
        carvedWing(g, cx - 20, cy - 12, -1);
        carvedWing(g, cx + 20, cy - 12, 1);
        for (int i = 0; i < 5; i++) {
            box(g, cx - 19 + i * 8, cy - 39 + (i % 2) * 5, 5, 11, GOLD);
            box(g, cx - 19 + i * 8, cy - 39 + (i % 2) * 5, 2, 8, LIGHT);
        }
        box(g, cx - 23, cy - 28, 47, 3, GOLD);
        box(g, cx - 20, cy - 24, 41, 3, STONE);

        diamond(g, cx, cy, 24, GOLD);
        diamond(g, cx, cy, 21, STONE);
        diamond(g, cx, cy, 18, DARK);
        box(g, cx - 21, cy + 14, 4, 8, LIGHT);
        box(g, cx + 18, cy + 14, 4, 8, LIGHT);

        box(g, cx - 17, cy + 21, 35, 3, GOLD);
        for (int i = 0; i < 5; i++) {
            box(g, cx - 14 + i * 6, cy + 16, 3, 5, INK);
            box(g, cx - 14 + i * 6, cy + 26, 3, 4, GOLD);
        }

        // Nine sand bands widen by 1 pixel each. They sway with a phase-shifted sine of age,
        // swinging ±2 pixels for the first four bands and ±4 for the rest. The colour cycles every
        // three bands.
        for (int band = 0; band < 9; band++) {
            int width = 3 + band;
            int drift = (int) (Math.sin(age * 0.035 + band * 0.9) * (band < 4 ? 2 : 4));
            int y = cy - 15 + band * 3;
            box(g, cx + drift - width, y, width * 2, 2,
                    band % 3 == 0 ? LIGHT : band % 3 == 1 ? GOLD : MUTED);
            box(g, cx + drift - width + 2, y, Math.max(1, width / 2), 1, INK);
        }

        // Rank gems light left to right. For example, rank 2 lights the first two of three.
        for (int i = 0; i < 3; i++)
            diamond(g, cx - 14 + i * 14, cy + 36, 2, i < rank ? LIGHT : STONE);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int rank = menu.bottles.level();
        // Without a player, only partialTick is used, so the relic still draws, just without the
        // steady drift.
        float age = minecraft.player == null ? partialTick : minecraft.player.tickCount + partialTick;

        box(g, 5, 0, 344, 314, SHADOW);
        box(g, 0, 8, 354, 298, SHADOW);
        box(g, 4, 4, 346, 306, GOLD);
        box(g, 6, 6, 342, 302, STONE);
        box(g, 9, 9, 336, 296, DARK);
        box(g, 12, 12, 330, 24, SHADOW);
        box(g, 20, 37, 314, 1, GOLD);
        // Per side, the rivets start at y = 48 and repeat every 24 pixels while below 293, which
        // gives 11 (48 to 288). The steps shrink by 2 pixels in height as they move inward.
        for (int side = 0; side < 2; side++) {
            int x = side == 0 ? 10 : 336;
            for (int y = 48; y < 293; y += 24) {
                box(g, x, y, 8, 11, GOLD);
                box(g, x + 2, y + 2, 4, 7, DARK);
                box(g, x + 3, y + 3, 2, 2, LIGHT);
            }

            for (int i = 0; i < 4; i++) {
                int stepX = side == 0 ? 12 + i * 4 : 337 - i * 4;
                box(g, stepX, 8 + i * 4, 3, 10 - i * 2, LIGHT);
                box(g, stepX, 295 - i * 4, 3, 10 - i * 2, GOLD);
            }
        }

        center(g, "title", 20, LIGHT);

        panel(g, 24, 45, 127, 94);
        relic(g, age, rank);

        panel(g, 161, 45, 169, 94);
        text(g, "rank", 174, 54, LIGHT, rank);
        box(g, 174, 68, 140, 1, STONE);
        // Distance is truncated to an int. Speed shows "I" only for amplifier 0, and cooldown uses
        // integer division by 20, which drops any remainder.
        text(g, "distance", 174, 75, INK, (int) SandstormRules.distance(rank));
        text(g, "speed", 174, 92, INK, SandstormRules.speedAmplifier(rank) == 0 ? "I" : "II");
        text(g, "cooldown", 174, 109, INK, SandstormRules.cooldown(rank) / 20);
        text(g, "duration", 174, 126, MUTED);

        center(g, "slots", 142, MUTED);
        // Slots sit at x = 131, 169 and 207, with a 38-pixel stride. Connectors are drawn only
        // after the first two, so none trails past the last slot.
        for (int slot = 0; slot < 3; slot++) {
            int x = 131 + slot * 38;
            boolean bottle = SandstormUpgrades.isBottle(menu.bottles.getStackInSlot(slot));

            panel(g, x - 3, 151, 22, 22);
            box(g, x, 154, 16, 16, bottle ? 0xff49391f : 0xff24211b);
            diamond(g, x + 8, 177, 2, bottle ? LIGHT : STONE);

            if (slot < 2) {
                box(g, x + 22, 161, 10, 1, GOLD);
                box(g, x + 25, 159, 3, 5, STONE);
            }

            // An empty slot gets a stone bottle silhouette instead of a lit background.
            if (!bottle) {
                box(g, x + 6, 158, 4, 7, STONE);
                box(g, x + 5, 163, 6, 4, STONE);
                box(g, x + 7, 157, 2, 2, GOLD);
            }
        }

        // At rank 3, the maximum line is shown with no next tier. Otherwise the key is
        // "next.<rank>", and its argument is 8, 10 or 15 for ranks 0, 1 and 2.
        center(g, rank == 3 ? "maximum" : "next." + rank, 185, rank == 3 ? LIGHT : MUTED, rank == 0 ? 8 : rank == 1 ? 10 : 15);

        center(g, "retained", 198, MUTED);
        // The 18-pixel frames, offset by −1, surround the 16-pixel inventory slots on the standard
        // 18-pixel grid.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                panel(g, 96 + col * 18 - 1, 216 + row * 18 - 1, 18, 18);
        for (int slot = 0; slot < 9; slot++) {
            int x = 96 + slot * 18;
            panel(g, x - 1, 273, 18, 18);
            // The hotbar slot holding the belt gets light top and bottom edges.
            if (slot == menu.beltSlot) {
                box(g, x - 1, 273, 18, 1, LIGHT);
                box(g, x - 1, 290, 18, 1, LIGHT);
            }
        }

        // The decorative pillars shrink by 6 pixels in height and drop 3 pixels at each step
        // inward, mirrored on both sides.
        for (int side = 0; side < 2; side++)
            for (int i = 0; i < 4; i++) {
                int x = side == 0 ? 30 + i * 12 : 316 - i * 12;
                box(g, x, 224 + i * 3, 7, 48 - i * 6, SHADOW);
                box(g, x, 224 + i * 3, 2, 48 - i * 6, GOLD);
                box(g, x, 224 + i * 3, 7, 2, STONE);
            }

        center(g, "footer", 300, GOLD);
    }

    /**
     * Left empty so the default labels do not overlap the drawn text.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
