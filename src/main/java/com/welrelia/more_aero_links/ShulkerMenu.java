/*
 * Container menu for a terminal bound to one ShulkerStore network: ten shared network slots, the
 * player's 36 inventory slots, and 72 synced ints describing up to eight linked interfaces.
 * refresh fills those ints from the store on every tenth broadcast and after each toggle, and
 * button ids 0–7 flip an interface's enabled flag. The terminal's own slot is locked, and the menu
 * becomes invalid once that stack changes or is no longer held.
 */
package com.welrelia.more_aero_links;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public final class ShulkerMenu extends AbstractContainerMenu {
    public final UUID network;
    public final int terminalSlot;
    public final ItemStackHandler items;
    private final Inventory inv;
    private final ItemStack terminal;
    // 9 values per interface: status, enabled, free slots (2), total slots (2), target block id (2), recent pulse
    public final int[] state = new int[72];
    private int age;

    public ShulkerMenu(int id, Inventory inv, RegistryFriendlyByteBuf data) {
        this(id, inv, data.readVarInt(), data.readUUID());
    }

    public ShulkerMenu(int id, Inventory inv, int terminalSlot, UUID network) {
        super(MoreAeroLinks.SHULKER_MENU.get(), id);
        this.inv = inv;
        this.terminalSlot = terminalSlot;
        this.network = network;
        terminal = inv.getItem(terminalSlot);
        // On the server the slots write straight into the network's inventory in ShulkerStore; the
        // client uses a blank 10-slot handler that slot sync fills.
        items = inv.player.level().isClientSide ? new ItemStackHandler(10) : ShulkerStore.get(inv.player.getServer()).network(network).inventory;

        for (int i = 0; i < 10; i++) {
            // Network slots are menu indices 0–9 in two rows of five; a change in any of them
            // marks the whole store dirty so it is saved.
            addSlot(new SlotItemHandler(items, i, 18 + i % 5 * 20, 55 + i / 5 * 20) {
                @Override
                public void setChanged() {
                    super.setChanged();
                    if (!inv.player.level().isClientSide) ShulkerStore.get(inv.player.getServer()).setDirty();
                }
            });
        }

        // Menu indices 10–36 hold inventory slots 9–35 and 37–45 the hotbar 0–8, which
        // quickMoveStack relies on.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) playerSlot(9 + row * 9 + col, 18 + col * 18, 125 + row * 18);
        for (int col = 0; col < 9; col++) playerSlot(col, 18 + col * 18, 183);
        for (int i = 0; i < state.length; i++) {
            int index = i;
            addDataSlot(new DataSlot() {
                @Override public int get() { return state[index]; }
                @Override public void set(int value) { state[index] = value; }
            });
        }
        refresh();
    }

    void playerSlot(int n, int x, int y) {
        addSlot(new Slot(inv, n, x, y) {
            @Override public boolean mayPickup(Player player) { return n != terminalSlot; }
            @Override public boolean mayPlace(ItemStack stack) { return n != terminalSlot; }
        });
    }

    // Data slots carry 16 bits each, so an int is spread over two of them
    void split(int index, int value) {
        // For example 70000 is stored as 4464 and 1, and value rebuilds 4464 | 1 << 16 = 70000.
        state[index] = value & 65535;
        state[index + 1] = value >>> 16 & 65535;
    }

    public int value(int index) {
        return state[index] & 65535 | (state[index + 1] & 65535) << 16;
    }

    public boolean anyEnabled() {
        for (int i = 0; i < 8; i++) if (state[i * 9] == 1 && state[i * 9 + 1] != 0) return true;
        return false;
    }

    /**
     * Status per interface: 0 no entry in that network slot, 1 loaded with a target, 2 loaded
     * without one, 3 entry whose interface does not resolve.
     */
    public void refresh() {
        if (inv.player.level().isClientSide) return;
        MinecraftServer server = inv.player.getServer();
        ShulkerStore store = ShulkerStore.get(server);
        for (int i = 0; i < 8; i++) {
            int base = i * 9;
            ShulkerStore.Entry entry = store.slot(network, i);
            state[base] = 0;
            if (entry == null) continue;
            state[base + 1] = entry.enabled ? 1 : 0;
            ShulkerInterfaceEntity machine = store.resolve(server, network, entry);
            if (machine == null) {
                state[base] = 3;
                continue;
            }
            IItemHandler target = machine.target();
            state[base] = target == null ? 2 : 1;
            BlockPos source = machine.getBlockPos().relative(machine.getBlockState().getValue(ShulkerInterfaceBlock.FACING).getOpposite());
            // The registry's numeric id of the block behind the interface, split because it may
            // exceed 16 bits.
            split(base + 6, BuiltInRegistries.BLOCK.getId(machine.getLevel().getBlockState(source).getBlock()));
            int free = 0;
            int slots = target == null ? 0 : target.getSlots();
            for (int slot = 0; slot < slots; slot++) if (target.getStackInSlot(slot).isEmpty()) free++;
            split(base + 2, free);
            split(base + 4, slots);
            state[base + 8] = machine.getLevel().getGameTime() - machine.lastPulse < 10L ? 1 : 0;
        }
    }

    @Override
    public void broadcastChanges() {
        if (++age % 10 == 0) refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // A toggle is refused unless the entry exists and its interface resolves with a target, so
        // an interface with nothing behind it cannot be switched.
        if (!stillValid(player) || player.level().isClientSide || id < 0 || id > 7) return false;
        ShulkerStore store = ShulkerStore.get(player.getServer());
        ShulkerStore.Entry entry = store.slot(network, id);
        if (entry == null) return false;
        ShulkerInterfaceEntity machine = store.resolve(player.getServer(), network, entry);
        if (machine == null || machine.target() == null) return false;
        entry.enabled = !entry.enabled;
        store.setDirty();
        refresh();
        // Refreshing and broadcasting here sends the new flag without waiting for the tenth
        // broadcast.
        broadcastChanges();
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        ItemStack stack = inv.getItem(terminalSlot);
        // On the server the very stack object seen at open must still sit in terminalSlot, held in
        // the selected hotbar slot or off hand, and its network id must match.
        return player.isAlive() && !player.isSpectator()
            && (player.level().isClientSide || stack == terminal)
            && stack.is(MoreAeroLinks.SHULKER_TERMINAL.get())
            && (terminalSlot == Inventory.SLOT_OFFHAND || inv.selected == terminalSlot)
            && ShulkerStore.identity(stack, false).equals(network);
    }

    @Override
    public void clicked(int slot, int button, ClickType type, Player player) {
        // Blocks number-key swaps whose button targets the terminal's slot and any click on the
        // player slot holding the terminal.
        if (!stillValid(player)
            || type == ClickType.SWAP && button == terminalSlot
            || slot >= 0 && slot < slots.size() && slots.get(slot).container == inv && slots.get(slot).getContainerSlot() == terminalSlot) return;
        super.clicked(slot, button, type, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (!stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;

        ItemStack stored = slot.getItem(), copy = stored.copy();
        // Shift-click sends network slots to the player slots, filling from the hotbar end, and
        // player slots into the network slots.
        if (!moveItemStackTo(stored, index < 10 ? 10 : 0, index < 10 ? slots.size() : 10, index < 10)) return ItemStack.EMPTY;

        if (stored.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stored);
        return copy;
    }
}
