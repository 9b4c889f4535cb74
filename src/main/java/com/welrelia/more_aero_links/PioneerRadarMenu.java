/*
 * A container menu for a radar block that has one gaze slot at index 0, the main inventory at
 * slots 1–27 and the hotbar at slots 28–36. The radar's mode travels to the client through a
 * single data slot. On the server that slot reads the live radar; on the client it is a plain
 * holder that the sync fills. The public mutable fields hold per-player interaction state: the
 * held and selected target, the gaze identity, timers and the status message. PioneerRadarNetwork
 * reads and writes these fields while the menu is open.
 */
package com.welrelia.more_aero_links;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

public final class PioneerRadarMenu extends AbstractContainerMenu {
    public final PioneerRadarEntity radar;
    public UUID holding = AbyssLinks.NONE;
    public UUID selected = AbyssLinks.NONE;
    public UUID gazeId = AbyssLinks.NONE;
    public long holdStart;
    /**
     * Starting at -100 means the first poll always passes the 20-tick throttle: for any game time
     * t ≥ 0, t − (−100) ≥ 20.
     */
    public long lastPoll = -100;
    public long lastAction = -100;
    /**
     * Indexed directly by action code 1–7, so slot 0 is never touched here; polls (action 0) use
     * lastPoll instead.
     */
    public final long[] lastActions = {-100L, -100L, -100L, -100L, -100L, -100L, -100L, -100L};
    public String message = "";
    private final ContainerData data;

    public PioneerRadarMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Client constructor: the server sends only the block position, and SimpleContainerData(1)
        // gets the mode through data-slot sync.
        this(id, inventory, read(inventory, buf.readBlockPos()), new SimpleContainerData(1));
    }

    private static PioneerRadarEntity read(Inventory inventory, BlockPos pos) {
        // If the client has no matching block entity at that position, a detached radar with the
        // block's default state is built so the menu still has an object to read.
        if (inventory.player.level().getBlockEntity(pos) instanceof PioneerRadarEntity radar) return radar;
        var fallback = new PioneerRadarEntity(pos, MoreAeroLinks.RADAR.get().defaultBlockState());
        fallback.setLevel(inventory.player.level());
        return fallback;
    }

    public PioneerRadarMenu(int id, Inventory inventory, PioneerRadarEntity radar) {
        // Server-side data reads radar.mode on every broadcast, and set ignores writes, so the
        // mode can only change through the radar itself.
        this(id, inventory, radar, new ContainerData() {
            public int getCount() {
                return 1;
            }

            public int get(int index) {
                return radar.mode;
            }

            public void set(int index, int value) {
            }
        });
    }

    private PioneerRadarMenu(int id, Inventory inventory, PioneerRadarEntity radar, ContainerData radarData) {
        super(MoreAeroLinks.RADAR_MENU.get(), id);
        this.radar = radar;
        this.data = radarData;
        // Gaze slot (index 0) accepts only gaze items, and only while mode() is 1.
        addSlot(new SlotItemHandler(radar.gaze, 0, 28, 288) {
            public boolean mayPlace(ItemStack stack) {
                return mode() == 1 && stack.is(MoreAeroLinks.GAZE.get());
            }
        });
        // Main inventory rows map inventory indices 9–35 to menu slots 1–27.
        for (var y = 0; y < 3; y++) for (var x = 0; x < 9; x++)
            addSlot(new Slot(inventory, x + y * 9 + 9, 81 + x * 18, 326 + y * 18));
        // Hotbar inventory indices 0–8 become menu slots 28–36.
        for (var x = 0; x < 9; x++) addSlot(new Slot(inventory, x, 81 + x * 18, 384));
        // Registers the mode holder so mode() gives the same value on both sides.
        addDataSlots(radarData);
    }

    public int mode() {
        return data.get(0);
    }

    public boolean stillValid(Player player) {
        // The client only checks that the radar is not removed; the server also requires the same
        // block entity at its position, the player nearby, and permission.
        return !radar.isRemoved() && (player.level().isClientSide
            || player.level().getBlockEntity(radar.getBlockPos()) == radar
            && MachineAccess.near(player, radar.getBlockPos())
            && MachineAccess.permitted(player.level(), player, radar.getBlockPos()));
    }

    /**
     * Shift-click routing with exclusive end indices. Slot 0 moves into 1–36, filling from the
     * end. A gaze item in mode 1 moves into slot 0. Main-inventory slots move to the hotbar, and
     * the hotbar moves to the main inventory. For example, a non-gaze stack on slot 30 goes into
     * 1–27.
     */
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        var slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        var stack = slot.getItem();
        var copy = stack.copy();
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, 37, true)) return ItemStack.EMPTY;
        } else if (mode() == 1 && stack.is(MoreAeroLinks.GAZE.get())) {
            // If slot 0 is already occupied, the move fails and returns EMPTY instead of falling
            // through to the inventory-to-hotbar shuffle.
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (index < 28) {
            if (!moveItemStackTo(stack, 28, 37, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 1, 28, false)) return ItemStack.EMPTY;
        // A fully moved stack clears its source slot; a partial move just marks the slot changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return copy;
    }
}
