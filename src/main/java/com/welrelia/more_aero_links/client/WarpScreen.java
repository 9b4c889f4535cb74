/*
 * Client screen for the warp menu that shows a top-down height map sampled from a WarpHistoryMap
 * around a movable view centre. The player pans with a left drag, zooms with the wheel and picks a
 * target by holding the right button, and the confirm button sends the chosen X/Z to the server.
 * init asks the server for map data, and data() stores the home position from the reply, centring
 * the view on it the first time. Each frame renderBg refreshes the texture through updateMap,
 * advances the hold charge and draws the markers. The mouse handlers only set the view and gesture
 * fields that the next frame reads.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.WarpMenu;
import com.welrelia.more_aero_links.WarpNetwork;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class WarpScreen extends AbstractContainerScreen<WarpMenu> {
    /**
     * Origin of the map area relative to leftPos/topPos, and its size in pixels. MW*MH also sizes
     * the heights buffer and the dynamic texture, so all three must agree.
     */
    private static final int MX = 30;
    private static final int MY = 43;
    private static final int MW = 280;
    private static final int MH = 132;
    private static final int GOLD = 0xFFC1BC83;
    private static final int JADE = 0xFFB7E587;

    private WarpHistoryMap history;
    private DynamicTexture map;
    private ResourceLocation mapId;
    /**
     * World coordinates shown at the map centre. Each map pixel spans scale blocks, so at scale 2
     * the 280-pixel-wide map covers 560 blocks.
     */
    private double viewX;
    private double viewZ;
    private double homeX;
    private double homeZ;
    private double scale = 2.0;
    /**
     * Screen position of the last press inside the map. The hold charge and the selection are
     * measured from this point.
     */
    private double downX;
    private double downY;
    private long holdAt;
    private long lastMap;
    /**
     * down is true while a right press is charging a selection, and dragging is true while a left
     * press pans. mouseClicked always clears the other flag, so at most one gesture is active.
     */
    private boolean down;
    private boolean dragging;
    private boolean selected;
    /**
     * centered makes the view jump to home only on the first data tag, so later updates don't undo
     * the player's panning.
     */
    private boolean centered;
    /**
     * Starts true so the first frame draws the texture at once instead of waiting for the 250 ms
     * refresh.
     */
    private boolean dirty = true;
    private boolean structure;
    private int selectedX;
    private int selectedZ;
    private int selectedHeight;
    private Button confirm;
    /**
     * Row-major buffer indexed y*MW+x. Integer.MIN_VALUE marks a cell with no known height.
     */
    private final int[] heights = new int[MW * MH];

    public WarpScreen(WarpMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // AbstractContainerScreen centres the panel from these sizes, deriving leftPos/topPos in
        // init, and every draw offset below depends on them.
        imageWidth = 340;
        imageHeight = 292;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize. The null checks keep the existing history and texture,
        // so no second texture is registered.
        if (history == null) history = new WarpHistoryMap();
        if (map == null) {
            map = new DynamicTexture(MW, MH, false);
            mapId = minecraft.getTextureManager().register("annihilation_navigation", map);
        }
        PacketDistributor.sendToServer(new WarpNetwork.Request(WarpNetwork.Request.MAP, Integer.MIN_VALUE, Integer.MIN_VALUE));
        // The button sends START only when a point is selected. Whether it can be pressed is
        // recomputed each frame at the end of renderBg.
        confirm = addRenderableWidget(new Button(leftPos + 254, topPos + 216, 75, 24, Component.literal("确认跃迁"), button -> {
            if (selected) {
                PacketDistributor.sendToServer(new WarpNetwork.Request(WarpNetwork.Request.START, selectedX, selectedZ));
            }
        }, supplier -> supplier.get()) {
            @Override
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                // An active button is lighter when hovered; an inactive one gets the darkest fill
                // and dimmer outlines and text.
                int fill = active ? (isHovered ? 0xFF40614B : 0xFF243F35) : 0xFF1A2929;
                g.fill(getX(), getY(), getX() + width, getY() + height, fill);
                g.renderOutline(getX(), getY(), width, height, active ? 0xFFB7E587 : 0xFF4C6253);
                g.renderOutline(getX() + 3, getY() + 3, width - 6, height - 6, active ? 0xFF68865B : 0xFF31413C);
                g.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + 8, active ? 0xFFE6EDB3 : 0xFF6D7D71);
            }
        });
    }

    /**
     * Applies a server tag. The status string is written into the menu's core, where renderBg
     * reads it back for display.
     */
    public void data(CompoundTag tag) {
        structure = tag.getBoolean("Structure");
        menu.core.status = tag.getString("Status");
        homeX = tag.getInt("X");
        homeZ = tag.getInt("Z");
        if (!centered) {
            viewX = homeX;
            viewZ = homeZ;
            centered = true;
            dirty = true;
        }
    }

    /**
     * Half-open bounds: the left and top edges count as inside, while leftPos+MX+MW and
     * topPos+MY+MH fall outside.
     */
    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= leftPos + MX && mouseX < leftPos + MX + MW && mouseY >= topPos + MY && mouseY < topPos + MY + MH;
    }

    /**
     * Inverse of the sampling in updateMap. With leftPos 0, viewX 100 and scale 2, screenX 180 is
     * 10 px right of the map centre at 170, so it maps to 100+10*2 = 120. floor keeps negative
     * results rounding toward negative infinity.
     */
    private int worldX(double screenX) {
        return (int) Math.floor(viewX + (screenX - leftPos - MX - MW / 2.0) * scale);
    }

    private int worldZ(double screenY) {
        return (int) Math.floor(viewZ + (screenY - topPos - MY - MH / 2.0) * scale);
    }

    // Swaps the red and blue channels for NativeImage's pixel layout.
    private static int rgba(int argb) {
        return argb & 0xFF00FF00 | argb >>> 16 & 255 | (argb & 255) << 16;
    }

    // Redraws the map texture when the view changed, otherwise at most every 250 ms.
    private void updateMap() {
        long now = System.nanoTime();
        // Skipping the redraw between view changes bounds the cost to at most four full 280×132
        // resamples a second.
        if (!dirty && now - lastMap < 250_000_000L) return;
        lastMap = now;
        dirty = false;
        history.beginFrame();
        for (int y = 0; y < MH; y++) {
            for (int x = 0; x < MW; x++) {
                // Same pixel-to-world formula as worldX/worldZ, written relative to the map's own
                // top-left corner.
                heights[y * MW + x] = history.height((int) Math.floor(viewX + (x - MW / 2.0) * scale), (int) Math.floor(viewZ + (y - MH / 2.0) * scale));
            }
        }
        NativeImage image = map.getPixels();
        int darkEdge = 0xFF89A875;
        int jade = 0xFF3C6757;
        int unknownB = 0xFF102326;
        for (int y = 0; y < MH; y++) {
            for (int x = 0; x < MW; x++) {
                int h = heights[y * MW + x];
                int color;
                if (h == Integer.MIN_VALUE) {
                    // Unknown cells get 2-pixel diagonal stripes every 16 pixels, because (x+y)%16
                    // < 2 holds on those diagonals.
                    color = (x + y) % 16 < 2 ? 0xFF172D30 : unknownB;
                } else {
                    // h/7 truncates toward zero before the clamp to 43..105. For h = 70, shade =
                    // 68, giving red 34, green 68 and blue 54.
                    int shade = Math.clamp(58 + h / 7, 43, 105);
                    color = 0xFF000000 | (shade / 2) << 16 | shade << 8 | shade * 4 / 5;
                    // On the left and top borders the missing neighbour counts as the same height,
                    // so no contour is drawn along the frame.
                    int left = x > 0 ? heights[y * MW + x - 1] : h;
                    int up = y > 0 ? heights[(y - 1) * MW + x] : h;
                    // Any known pixel with an unknown neighbour on any of its four sides becomes
                    // the pale outline of explored land. The right and bottom neighbours are
                    // bounds-checked inline.
                    if (left == Integer.MIN_VALUE || up == Integer.MIN_VALUE
                            || x < MW - 1 && heights[y * MW + x + 1] == Integer.MIN_VALUE
                            || y < MH - 1 && heights[(y + 1) * MW + x] == Integer.MIN_VALUE) {
                        color = 0xFFD4E7A0;
                    } else if (Math.floorDiv(h, 8) != Math.floorDiv(left, 8)
                            || Math.floorDiv(h, 8) != Math.floorDiv(up, 8)) {
                        color = darkEdge;
                    } else if ((x + 2 * y) % 3 == 0 && h > left + 2) {
                        color = jade;
                    }
                }
                image.setPixelRGBA(x, y, rgba(color));
            }
        }
        // Without upload, the pixel changes stay in CPU memory and the blit shows the old map.
        map.upload();
    }

    private void glyph(GuiGraphics g, int x, int y, int size) {
        g.renderOutline(x - size, y - size, size * 2 + 1, size * 2 + 1, GOLD);
        g.renderOutline(x - size + 3, y - size + 3, size * 2 - 5, size * 2 - 5, 0xFF466D60);
        g.fill(x - 1, y - size - 3, x + 2, y + size + 4, JADE);
        g.fill(x - size - 3, y - 1, x + size + 4, y + 2, GOLD);
        g.fill(x - 3, y - 3, x + 4, y + 4, 0xFF112B2B);
        g.fill(x - 1, y - 1, x + 2, y + 2, JADE);
    }

    /**
     * Draws 2×2 dots at 5-degree steps, starting at the top and running clockwise because screen y
     * points down. arc is the fraction of the ring to draw, so 0.5 gives 36 dots, a half circle.
     */
    private void circle(GuiGraphics g, double cx, double cy, double radius, double arc, int color) {
        for (int i = 0; i < (int) (72 * arc); i++) {
            double a = i * Math.PI * 2 / 72 - Math.PI / 2;
            int x = (int) (cx + Math.cos(a) * radius);
            int y = (int) (cy + Math.sin(a) * radius);
            g.fill(x, y, x + 2, y + 2, color);
        }
    }

    private void bracket(GuiGraphics g, int x, int y, int side) {
        g.renderOutline(x - 4, y, 10, 16, 0xFF63795D);
        g.renderOutline(x - 2, y + 2, 6, 12, GOLD);
        g.fill(x, y + 5, x + 2, y + 11, JADE);
        g.fill(x - 5, y + 6, x - 2, y + 8, 0xFF2B5149);
        g.fill(x + 4, y + 8, x + 7, y + 10, 0xFF2B5149);
    }

    private void plate(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 11, y + 11, 0xFF091C20);
        g.fill(x + 1, y + 1, x + 9, y + 3, 0xFF9CAA7D);
        g.fill(x + 1, y + 3, x + 3, y + 10, 0xFF687A60);
        g.renderOutline(x + 4, y + 4, 5, 5, 0xFF466C5E);
        g.fill(x + 5, y + 5, x + 8, y + 8, 0xFF8EBA78);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF081617);
        g.fill(leftPos + 3, topPos + 3, leftPos + imageWidth - 3, topPos + imageHeight - 3, 0xFF1E3839);
        g.renderOutline(leftPos + 2, topPos + 2, imageWidth - 4, imageHeight - 4, GOLD);
        g.renderOutline(leftPos + 6, topPos + 6, imageWidth - 12, imageHeight - 12, 0xFF426057);
        g.fill(leftPos + 9, topPos + 9, leftPos + imageWidth - 9, topPos + 34, 0xFF102829);
        g.renderOutline(leftPos + 10, topPos + 10, imageWidth - 20, 24, 0xFF74866B);
        glyph(g, leftPos + 26, topPos + 21, 6);
        glyph(g, leftPos + imageWidth - 26, topPos + 21, 6);
        // When the id isn't registered the lookup yields air, and the icons are skipped.
        Item eye = BuiltInRegistries.ITEM.get(ResourceLocation.parse("legendary_monsters:eye_of_annihilation"));
        if (eye != Items.AIR) {
            g.renderItem(new ItemStack(eye), leftPos + 18, topPos + 13);
            g.renderItem(new ItemStack(eye), leftPos + imageWidth - 34, topPos + 13);
        }
        for (int x : new int[]{leftPos + 3, leftPos + imageWidth - 14}) {
            for (int y : new int[]{topPos + 3, topPos + imageHeight - 14}) plate(g, x, y);
        }
        g.drawCenteredString(font, "湮 灭 · 星 图 导 航", leftPos + imageWidth / 2, topPos + 17, 0xE2DFA4);
        g.renderOutline(leftPos + MX - 4, topPos + MY - 4, MW + 8, MH + 8, 0xFF061113);
        g.renderOutline(leftPos + MX - 3, topPos + MY - 3, MW + 6, MH + 6, GOLD);
        g.renderOutline(leftPos + MX - 1, topPos + MY - 1, MW + 2, MH + 2, 0xFF7C9A74);
        for (int side : new int[]{0, 1}) {
            for (int i = 0; i < 5; i++) {
                int x = leftPos + (side == 0 ? 14 : imageWidth - 16);
                int y = topPos + 52 + i * 26;
                bracket(g, x, y, side == 0 ? 1 : -1);
                g.fill(x - 1, y + 16, x + 2, y + 18, 0xFF4E7B68);
            }
        }
        // The map is refreshed inside the background pass, so the blit below always sees the
        // latest texture.
        updateMap();
        g.blit(mapId, leftPos + MX, topPos + MY, 0, 0, MW, MH, MW, MH);
        // The scissor clips the home cross, the charge rings and the selection marker to the map,
        // so points outside the view don't draw over the frame.
        g.enableScissor(leftPos + MX, topPos + MY, leftPos + MX + MW, topPos + MY + MH);
        // World-to-screen conversion, the inverse of worldX. With homeX-viewX = 40 and scale 2,
        // the cross sits 20 px right of the map centre.
        int homeSx = (int) (leftPos + MX + MW / 2 + (homeX - viewX) / scale);
        int homeSy = (int) (topPos + MY + MH / 2 + (homeZ - viewZ) / scale);
        g.fill(homeSx - 3, homeSy, homeSx + 4, homeSy + 1, 0xFFE4DCA1);
        g.fill(homeSx, homeSy - 3, homeSx + 1, homeSy + 4, 0xFFE4DCA1);
        if (down && !dragging) {
            // Charge grows from 0 to 1 over 750 ms of holding. At 375 ms the inner ring is half
            // drawn and the outer ring a quarter.
            double charge = Math.min(1, (System.nanoTime() - holdAt) / 750_000_000.0);
            circle(g, downX, downY, 11, 1, 0xFF39594E);
            circle(g, downX, downY, 11, charge, JADE);
            circle(g, downX, downY, 15, charge * 0.5, GOLD);
            // At full charge a single pick is attempted and down is cleared so it won't repeat. An
            // unknown height leaves the previous selection unchanged.
            if (charge >= 1) {
                int wx = worldX(downX);
                int wz = worldZ(downY);
                int y = history.height(wx, wz);
                if (y != Integer.MIN_VALUE) {
                    selectedX = wx;
                    selectedZ = wz;
                    selectedHeight = y;
                    selected = true;
                }
                down = false;
            }
        }
        if (selected) {
            // Recomputed from world coordinates each frame, so the marker follows pans and zooms.
            double x = leftPos + MX + MW / 2 + (selectedX - viewX) / scale;
            double y = topPos + MY + MH / 2 + (selectedZ - viewZ) / scale;
            circle(g, x, y, 8, 1, JADE);
            g.fill((int) x - 2, (int) y, (int) x + 3, (int) y + 1, GOLD);
        }
        g.disableScissor();
        g.drawString(font, "N", leftPos + MX + MW / 2 - 3, topPos + MY + 3, 0xD3D7A1, false);
        String text = selected
                ? "X " + selectedX + "   Z " + selectedZ + "   地表 " + selectedHeight
                : "左键拖动 · 滚轮缩放 · 右键长按选点";
        g.drawCenteredString(font, text, leftPos + imageWidth / 2, topPos + 184, 0xCBD9A4);
        // Without history data, a fixed message replaces the server status.
        String status = history.available() ? menu.displayCore().status : "未能读取 FTB 历史地图";
        g.drawCenteredString(font, font.plainSubstrByWidth(status, imageWidth - 34), leftPos + imageWidth / 2, topPos + 197, 0x91BBA1);
        // These frames sit under the items because AbstractContainerScreen draws the background
        // before the slots.
        for (Slot slot : menu.slots) {
            g.fill(leftPos + slot.x - 1, topPos + slot.y - 1, leftPos + slot.x + 17, topPos + slot.y + 17, 0xFF0B1D1E);
            g.renderOutline(leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18, 0xFF607963);
            g.fill(leftPos + slot.x, topPos + slot.y, leftPos + slot.x + 16, topPos + slot.y + 1, 0xFF182E2D);
        }
        g.renderOutline(leftPos + 15, topPos + 215, 24, 24, GOLD);
        g.drawString(font, "末影之眼", leftPos + 10, topPos + 244, 0xD3D5A2, false);
        g.drawString(font, "消耗 16", leftPos + 12, topPos + 257, 0x92B696, false);
        g.drawCenteredString(font, "探索记录", leftPos + imageWidth - 48, topPos + 247, 0xC2C791);
        g.drawCenteredString(font, String.format("1px : %.1f格", scale), leftPos + imageWidth - 48, topPos + 260, 0x74977C);
        glyph(g, leftPos + 70, topPos + imageHeight - 18, 5);
        // Recomputed every frame, so the button follows status updates and changes to the first
        // slot's count.
        confirm.active = selected && structure && menu.displayCore().structureValid()
                && menu.core.eyes.getStackInSlot(0).getCount() >= 16 && menu.displayCore().phase == 0;
    }

    /**
     * Left empty so the default title and inventory labels aren't drawn over the custom panel.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left and right presses inside the map are consumed; anything else still reaches the
        // slots and widgets.
        if (inside(mouseX, mouseY) && (button == 0 || button == 1)) {
            downX = mouseX;
            downY = mouseY;
            if (button == 0) {
                dragging = true;
                down = false;
            } else {
                down = true;
                dragging = false;
                holdAt = System.nanoTime();
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && dragging) {
            // The view moves against the mouse so the map follows the cursor. A pixel delta times
            // scale gives blocks, clamped to ±29,999,000.
            viewX = Math.clamp(viewX - dragX * scale, -29_999_000.0, 29_999_000.0);
            viewZ = Math.clamp(viewZ - dragY * scale, -29_999_000.0, 29_999_000.0);
            dirty = true;
            return true;
        }
        if (button == 1 && down) {
            // Moving more than 4 px from the press cancels the charge, so a hold that wanders
            // doesn't select a point.
            if (Math.hypot(mouseX - downX, mouseY - downY) > 4) down = false;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing ends either gesture but still passes the event on to super.
        if (button == 0) dragging = false;
        if (button == 1) down = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (inside(mouseX, mouseY)) {
            double before = scale;
            // Each notch multiplies or divides scale by 1.25, with scrolling up zooming in, and
            // the result is clamped to 0.5..8.
            scale = Math.clamp(scale * Math.pow(1.25, -scrollY), 0.5, 8);
            // Keeps the world point under the cursor fixed. With the cursor 40 px right of centre
            // and scale going from 2 to 1.6, viewX grows by 16, and the point stays at viewX+80
            // either way.
            viewX += (mouseX - leftPos - MX - MW / 2.0) * (before - scale);
            viewZ += (mouseY - topPos - MY - MH / 2.0) * (before - scale);
            down = false;
            dirty = true;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void removed() {
        super.removed();
        // Releases the texture when the screen closes. Nulling the fields makes a later init
        // register a fresh texture.
        if (mapId != null) minecraft.getTextureManager().release(mapId);
        map = null;
        mapId = null;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so it lands on top of the slots and widgets.
        renderTooltip(g, mouseX, mouseY);
    }
}
