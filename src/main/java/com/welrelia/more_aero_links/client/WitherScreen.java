/*
 * Builds a client screen from an NBT snapshot of one controller network and runs it in three
 * modes: a list of receiver entries with key-bind buttons, live control, and a wait for the next
 * key to bind. In live control, held keys become a bitmask of entry slots that is sent to the
 * server. Binding a key, clearing all bindings and taking the controller back go through the same
 * action packet. The tag is only read here, so the entries stay as they were when the screen
 * opened.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.WitherPackets;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class WitherScreen extends Screen {
    private final CompoundTag data;
    private final UUID network;
    private final BlockPos dock;
    // 0 = entry list, 1 = live control, 2 = waiting for a key to bind
    private int mode;
    /**
     * Entry id that every action is sent for; it starts from the tag's Selected value and is
     * replaced when an entry's bind button is clicked.
     */
    private UUID selected;
    /**
     * GLFW key codes held right now; key presses add to it, and releases, focus loss and closing
     * the screen remove from it.
     */
    private final Set<Integer> down = new HashSet<>();
    private int ticks;
    /**
     * Starts at -1 so that a first computed mask of 0 still differs from it and is sent.
     */
    private int lastMask = -1;

    public WitherScreen(CompoundTag data) {
        super(Component.literal("凋零网络控制器"));
        this.data = data;
        network = data.getUUID("Network");
        // Stays null when the tag has no Dock, which hides the take-back button.
        dock = data.contains("Dock") ? BlockPos.of(data.getLong("Dock")) : null;
        mode = data.getInt("Mode");
        selected = data.getUUID("Selected");
    }

    public static void open(CompoundTag tag) { Minecraft.getInstance().setScreen(new WitherScreen(tag)); }

    public static String keyName(int key) {
        // Negative codes show the unbound label; any other code gets its display name through
        // InputConstants.
        return key < 0 ? "未绑定" : InputConstants.Type.KEYSYM.getOrCreate(key).getDisplayName().getString();
    }

    // action: 0 = bind key, 1 = clear all, 2 = pressed-slot mask, 3 = take back controller
    private void send(int action, int value) {
        // Every action carries the network, the current selection and the dock, which may be null.
        PacketDistributor.sendToServer(new WitherPackets.Action(network, selected, action, value, dock));
    }

    @Override
    protected void init() {
        // Buttons exist only in list mode; modes 1 and 2 draw text and read input through the key
        // and mouse handlers.
        if (mode != 0) return;
        // Centres a 360 by 262 panel; render uses the same origin, so the buttons line up with its
        // rows at top + 42 + i * 18.
        int left = width / 2 - 180, top = height / 2 - 131;
        ListTag entries = data.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            // Clicking an entry's key button stores that entry's Id and switches to mode 2,
            // removing all buttons while the screen waits for a key.
            addRenderableWidget(Button.builder(Component.literal(keyName(entry.getInt("Key"))), b -> {
                selected = entry.getUUID("Id");
                mode = 2;
                clearWidgets();
            }).bounds(left + 257, top + 42 + i * 18, 84, 17).build());
        }
        addRenderableWidget(Button.builder(Component.literal("进入操控"), b -> { mode = 1; clearWidgets(); })
                .bounds(left + 15, top + 234, 88, 20).build());
        // Shown only when a dock is known; it sends action 3 and then closes the screen.
        if (dock != null) addRenderableWidget(Button.builder(Component.literal("取回控制器"), b -> {
            send(3, 0);
            onClose();
        }).bounds(left + 110, top + 234, 112, 20).build());
        addRenderableWidget(Button.builder(Component.literal("一键清除"), b -> send(1, 0))
                .bounds(left + 246, top + 234, 98, 20).build());
    }

    @Override
    public boolean keyPressed(int key, int scan, int mod) {
        // Escape closes the screen from any mode, so it can never be bound and it cancels a
        // pending bind.
        if (key == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        if (mode == 2) {
            // Only codes 32 to 348 (GLFW space through its last key) are bound; any other key is
            // swallowed and the screen keeps waiting.
            if (key >= 32 && key <= 348) { send(0, key); mode = 0; }
            return true;
        }
        if (mode == 1) {
            // Every key press in live mode goes into the held set, even keys no entry uses, and
            // then the mask is recomputed.
            down.add(key);
            input();
            return true;
        }
        return super.keyPressed(key, scan, mod);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // A right click leaves live control, just as Escape does.
        if (mode == 1 && button == 1) { onClose(); return true; }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean keyReleased(int key, int scan, int mod) {
        // Keys are removed in every mode, so the held set never keeps a key whose release came
        // outside live control.
        down.remove(key);
        if (mode == 1) {
            input();
            return true;
        }
        return super.keyReleased(key, scan, mod);
    }

    private void input() {
        int mask = 0;
        ListTag entries = data.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            if (down.contains(entries.getCompound(i).getInt("Key"))) {
                // Example: if the keys of entries with Slot 0 and Slot 3 are held, the mask is 1 |
                // 8 = 9.
                mask |= 1 << entries.getCompound(i).getInt("Slot");
            }
        }
        // Sends when the mask changes, and also whenever the tick count is a multiple of 5, so in
        // live mode the current mask is re-sent every five ticks.
        if (mask != lastMask || ticks % 5 == 0) {
            send(2, mask);
            lastMask = mask;
        }
    }

    @Override
    public void tick() {
        ticks++;
        if (mode == 1) {
            // Clears held keys when the window loses focus, so keys held at that moment do not
            // keep their slots active.
            if (!Minecraft.getInstance().isWindowActive()) {
                down.clear();
            }
            input();
        }
    }

    @Override
    public void removed() {
        // Sends an empty mask on close in every mode, so no slot is left active once the screen is
        // gone.
        send(2, 0);
        down.clear();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        int left = width / 2 - 180, top = height / 2 - 131;
        // Live mode draws no background, only a bar at the bottom, and returns before any widget
        // is drawn.
        if (mode == 1) {
            g.fill(width / 2 - 220, height - 62, width / 2 + 220, height - 12, 0xdd103720);
            g.drawCenteredString(font, "凋零网络已连接 · 按住绑定键输出 · ESC / 右键退出",
                    width / 2, height - 53, 0xff6262);
            StringBuilder active = new StringBuilder();
            for (Tag tag : data.getList("Entries", Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) tag;
                active.append("[ ").append(keyName(entry.getInt("Key"))).append(" ] ");
            }
            g.drawCenteredString(font, active.toString(), width / 2, height - 32, 0xd3dbe7);
            return;
        }
        renderBackground(g, mx, my, partial);
        g.fill(left - 3, top - 3, left + 363, top + 265, 0xff77818f);
        g.fill(left, top, left + 360, top + 262, 0xff121822);
        g.fill(left + 5, top + 5, left + 355, top + 30, 0xff303b47);
        g.fill(left + 8, top + 31, left + 352, top + 33, 0xffb72e3c);
        g.drawString(font, title, left + 15, top + 12, 0xffd4dae2, false);
        // Shows the first eight characters of the network UUID's string form, in upper case.
        g.drawString(font, "NETWORK " + network.toString().substring(0, 8).toUpperCase(),
                left + 207, top + 13, 0xffdf6670, false);
        if (mode == 2) {
            g.drawCenteredString(font, "请按要绑定的键", width / 2, top + 103, 0xffff7474);
            g.drawCenteredString(font, "ESC 取消 · 松开按键时停止输出", width / 2, top + 132, 0xffbec9d8);
        } else {
            ListTag entries = data.getList("Entries", Tag.TAG_COMPOUND);
            // Always draws ten rows; rows past the end of the entry list show the idle-channel
            // label.
            for (int i = 0; i < 10; i++) {
                int y = top + 42 + i * 18;
                g.fill(left + 12, y, left + 348, y + 16, i % 2 == 0 ? 0xff25303b : 0xff1b242e);
                if (i < entries.size()) {
                    BlockPos p = BlockPos.of(entries.getCompound(i).getLong("Pos"));
                    g.drawString(font, String.format("%02d", i + 1) + "  接收器  " + p.getX() + ", "
                            + p.getY() + ", " + p.getZ(), left + 18, y + 4, 0xffc6ced9, false);
                } else {
                    g.drawString(font, String.format("%02d", i + 1) + "  空闲通道", left + 18, y + 4,
                            0xff596574, false);
                }
            }
        }
        // Widgets are drawn by hand here because super.render is not called.
        for (Renderable widget : renderables) {
            widget.render(g, mx, my, partial);
        }
    }
}
