/*
 * Defines the menu for a sandstorm belt held in a hotbar slot or the offhand. It has three slots
 * over the belt's contents through SandstormUpgrades, then 27 inventory slots and 9 hotbar slots.
 * The belt's own inventory slot is locked against pickup, placement, clicks and number-key swaps.
 * The menu closes once the belt is neither selected nor in the offhand, or once the server finds a
 * different stack object in its slot. Shift-click moves items between the three belt slots and the
 * player slots.
 */
package com.welrelia.more_aero_links;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

public final class SandstormBeltMenu extends AbstractContainerMenu {
    public final int beltSlot;
    public final SandstormUpgrades bottles;
    private final Inventory inv;
    private final ItemStack belt;

    public SandstormBeltMenu(int id, Inventory inv, RegistryFriendlyByteBuf data) {
        // The client constructor reads the belt's inventory slot from the opening data as a
        // VarInt.
        this(id, inv, data.readVarInt());
    }

    public SandstormBeltMenu(int id, Inventory inv, int beltSlot) {
        super(MoreAeroLinks.BELT_MENU.get(), id);
        this.inv = inv;
        this.beltSlot = beltSlot;
        // This exact stack object is kept, so stillValid on the server can compare by identity.
        belt = inv.getItem(beltSlot);
        bottles = new SandstormUpgrades(belt);

        // The three slots sit at y 154 and x 131, 169 and 207.
        for (int i = 0; i < 3; i++) addSlot(new SlotItemHandler(bottles, i, 131 + i * 38, 154));
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) playerSlot(9 + row * 9 + col, 96 + col * 18, 216 + row * 18);
        for (int col = 0; col < 9; col++) playerSlot(col, 96 + col * 18, 274);
    }

    void playerSlot(int n, int x, int y) {
        addSlot(new Slot(inv, n, x, y) {
            @Override public boolean mayPickup(Player player) { return n != beltSlot; }
            @Override public boolean mayPlace(ItemStack stack) { return n != beltSlot; }
        });
    }

    @Override
    public boolean stillValid(Player player) {
        ItemStack stack = inv.getItem(beltSlot);
        return player.isAlive() && !player.isSpectator()
            && (player.level().isClientSide || stack == belt)
            && stack.is(MoreAeroLinks.BELT.get())
            && (beltSlot == Inventory.SLOT_OFFHAND || inv.selected == beltSlot);
    }

    @Override
    public void clicked(int slot, int button, ClickType type, Player player) {
        if (!stillValid(player)
            || type == ClickType.SWAP && button == beltSlot
            || slot >= 0 && slot < slots.size() && slots.get(slot).container == inv && slots.get(slot).getContainerSlot() == beltSlot) return;
        super.clicked(slot, button, type, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (!stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;

        ItemStack stored = slot.getItem(), copy = stored.copy();
        // Slots 0–2 send items into slots 3 to the end, filling from the end first; any other slot
        // sends items into slots 0–2. With 39 slots, index 1 targets the range 3 to 39.
        if (!moveItemStackTo(stored, index < 3 ? 3 : 0, index < 3 ? slots.size() : 3, index < 3)) return ItemStack.EMPTY;

        if (stored.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stored);
        return copy;
    }
}
