/*
 * Shows and edits the sonar bindings of one gaze item, identified by its Gaze UUID, from a
 * CompoundTag snapshot. receive opens a new screen when the snapshot asks for it; otherwise it
 * swaps the data into an open screen for the same gaze. While open, the screen sends command 0
 * once a second, closes when authorization is lost, and sends remove requests from row clicks.
 * Drawing and hit testing share a fixed 512 by 352 layout scaled to fit the window.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.AbyssLinks;
import com.welrelia.more_aero_links.AbyssNetwork;
import com.welrelia.more_aero_links.MoreAeroLinks;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class AbyssGazeScreen extends Screen {
    private static final ResourceLocation BG = ResourceLocation
        .fromNamespaceAndPath("more_aero_links", "textures/gui/abyss_gaze_gui_background.png");

    private final UUID gaze;
    /**
     * Replaced whole by receive. Entries holds one compound per bound sonar, with Id, Online, X,
     * Y, Z, Locked, Angle and Visible.
     */
    private CompoundTag data;
    private int ticks;
    /**
     * scroll is the first of the five visible rows. selected indexes Entries and drives the detail
     * panel.
     */
    private int scroll;
    private int selected;
    private float scale;
    private int left;
    private int top;

    public AbyssGazeScreen(final CompoundTag data) {
        super(Component.translatable("item.more_aero_links.abyss_gaze"));
        this.data = data;
        gaze = data.getUUID("Gaze");
    }

    public static void receive(final AbyssNetwork.Snapshot snapshot) {
        AbyssScope.receive(snapshot);
        final var minecraft = Minecraft.getInstance();
        if (snapshot.open()) {
            minecraft.setScreen(new AbyssGazeScreen(snapshot.data()));
        } else if (minecraft.screen instanceof AbyssGazeScreen screen
            && screen.gaze.equals(snapshot.data().getUUID("Gaze"))) {
            screen.data = snapshot.data();
            screen.clamp();
        }
    }

    public ListTag entries() {
        return data.getList("Entries", Tag.TAG_COMPOUND);
    }

    /**
     * Keeps scroll and selected inside a list that may have shrunk. An empty list sets both to 0.
     */
    private void clamp() {
        scroll = Math.clamp(scroll, 0, Math.max(0, entries().size() - 5));
        selected = Math.clamp(selected, 0, Math.max(0, entries().size() - 1));
    }

    @Override
    protected void init() {
        // Scale never exceeds 1 and leaves 6 pixels on each side. A 427 by 240 screen gives
        // min(0.81, 0.648) = 0.648, so the panel is about 332 by 228 with left 47 and top 6.
        scale = Math.min(1.0F, Math.min((width - 12) / 512.0F, (height - 12) / 352.0F));
        left = (int) (width - 512.0F * scale) / 2;
        top = (int) (height - 352.0F * scale) / 2;
    }

    private void send(final UUID id, final int command) {
        // The last field is always -1 here, unlike the lock request in AbyssClient, which carries
        // a target entity id.
        PacketDistributor.sendToServer(new AbyssNetwork.Request(gaze, id, command, -1));
    }

    @Override
    public void tick() {
        ticks++;
        // Authorization is checked only after the first 20 ticks. The screen closes if the player
        // is gone or AbyssNetwork.authorized is empty for this gaze.
        if (minecraft.player == null || ticks > 20 && AbyssNetwork.authorized(minecraft.player, gaze).isEmpty()) {
            onClose();
            return;
        }

        if (ticks % 20 == 0) {
            send(AbyssLinks.NONE, 0);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Not pausing keeps the game, and so the periodic requests, running in single player.
        return false;
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        // Moves one row per wheel notch whatever the scroll size. Scrolling up moves toward the
        // first entry.
        scroll = Math.clamp(scroll - (int) Math.signum(scrollY), 0, Math.max(0, entries().size() - 5));
        return true;
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Undoes render's translate and scale, so hit tests use layout units.
        final var gx = (mouseX - left) / scale;
        final var gy = (mouseY - top) / scale;
        if (gx >= 453.0D && gx <= 480.0D && gy >= 27.0D && gy <= 57.0D) {
            onClose();
            return true;
        }

        if (gx >= 195.0D && gx < 476.0D && gy >= 110.0D && gy < 295.0D) {
            // Rows are 37 units apart starting at 112, so gy 150 gives row 1. Clicks between 110
            // and 112 truncate toward zero and still hit row 0.
            final var index = scroll + (int) ((gy - 112.0D) / 37.0D);
            if (index >= 0 && index < entries().size()) {
                selected = index;
                // From 442 to the row's right edge is the Remove button. Clicking it also selects
                // the row.
                if (gx >= 442.0D) {
                    send(entries().getCompound(index).getUUID("Id"), 1);
                }

                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void text(final GuiGraphics graphics, final String key, final int x, final int y, final int color, final Object... args) {
        graphics.drawString(font, Component.translatable(key, args), x, y, color, false);
    }

    private String coords(final CompoundTag tag) {
        return tag.getBoolean("Online")
            ? tag.getInt("X") + ", " + tag.getInt("Y") + ", " + tag.getInt("Z")
            : Component.translatable("gui.more_aero_links.gaze.offline").getString();
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        graphics.fill(0, 0, width, height, -1072690407);
        graphics.pose().pushPose();
        graphics.pose().translate(left, top, 0.0F);
        // Everything until the final popPose is drawn in layout units.
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.blit(BG, 0, 0, 0.0F, 0.0F, 512, 352, 512, 352);

        text(graphics, "gui.more_aero_links.gaze.title", 38, 37, -1385227);
        text(graphics, "gui.more_aero_links.gaze.subtitle", 38, 51, -5728839);
        text(graphics, "gui.more_aero_links.gaze.current", 43, 84, -3427359);
        text(graphics, "gui.more_aero_links.gaze.bindings", 199, 84, -2112017);
        graphics.drawString(font, entries().size() + " / 16", 419, 84, -4742961, false);

        graphics.drawString(font, "\u00d7", 462, 37, -3097123, false);

        if (entries().isEmpty()) {
            text(graphics, "gui.more_aero_links.gaze.empty", 226, 161, -4412980);
            text(graphics, "gui.more_aero_links.gaze.bind", 201, 181, -7045720);
        }

        for (var row = 0; row < 5; row++) {
            final var index = row + scroll;
            if (index >= entries().size()) {
                break;
            }

            final var entry = entries().getCompound(index);
            final var y = 112 + row * 37;
            graphics.fill(198, y + 1, 473, y + 33, index == selected ? -13032120 : -14608599);
            graphics.fill(198, y + 1, 200, y + 33, index == selected ? -4429070 : -11913635);
            graphics.fill(207, y + 12, 212, y + 17, entry.getBoolean("Online") ? -4886031 : -10266769);
            // Rows are numbered from 1.
            text(graphics, "gui.more_aero_links.gaze.sonar", 218, y + 5, -2702622, index + 1);
            graphics.drawString(font, coords(entry), 218, y + 20, -6189905, false);
            graphics.fill(443, y + 6, 469, y + 28, -11980721);
            graphics.drawCenteredString(font, Component.translatable("gui.more_aero_links.gaze.remove"), 456, y + 13, -1788472);
        }

        if (entries().size() > 5) {
            // The 32-unit thumb travels 149 units, from 112 at scroll 0 to 261 at the last scroll,
            // so its bottom at 293 stays inside the list area.
            final var y = 112 + (int) (scroll * 149.0D / (entries().size() - 5));
            graphics.fill(477, y, 479, y + 32, -6458948);
        }

        if (!entries().isEmpty()) {
            // selected is in range here because it starts at 0 and is clamped after every snapshot
            // update.
            final var selectedEntry = entries().getCompound(selected);
            graphics.fill(150, 85, 155, 90, selectedEntry.getBoolean("Online") ? -4886031 : -10266769);
            graphics.pose().pushPose();
            graphics.pose().translate(76.0F, 141.0F, 0.0F);
            graphics.pose().scale(3.2F, 3.2F, 3.2F);
            graphics.renderItem(new ItemStack(MoreAeroLinks.SONAR_ITEM.get()), 0, 0);
            graphics.pose().popPose();

            final var lock = Component
                .translatable(selectedEntry.getBoolean("Locked") ? "gui.more_aero_links.gaze.locked" : "gui.more_aero_links.gaze.no_target")
                .getString();
            // Strings are cut to 111 units to fit the detail panel.
            graphics.drawString(font, font.plainSubstrByWidth(coords(selectedEntry), 111), 47, 238, -6585424, false);
            graphics.drawString(font, font.plainSubstrByWidth(lock, 111), 47, 254, -2177552, false);
            // Locale.ROOT keeps the decimal separator a dot in every locale.
            text(graphics, "gui.more_aero_links.gaze.angle", 47, 270, -6124358, String.format(Locale.ROOT, "%.1f", selectedEntry.getDouble("Angle")));
            text(
                graphics,
                selectedEntry.getBoolean("Visible") ? "gui.more_aero_links.gaze.beam_on" : "gui.more_aero_links.gaze.beam_off",
                47,
                286,
                -5401665);
        }

        text(graphics, "gui.more_aero_links.gaze.hint", 36, 324, -6453075);

        graphics.pose().popPose();
    }
}
