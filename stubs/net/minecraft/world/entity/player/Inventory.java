// Stand-in for Minecraft's Inventory: only what More Aero Links calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps 36 main, 4 armor and 1 offhand stacks, addressed as one run of 41 slots. Adding items
 * fills matching stacks first, then free slots.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    public net.minecraft.network.chat.Component getDisplayName() { return net.minecraft.network.chat.Component.translatable("container.inventory"); }
    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public int getFreeSlot() { for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i; return -1; }
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }
    private boolean hasRemainingSpaceForItem(ItemStack into, ItemStack stack) {
        return !into.isEmpty() && ItemStack.isSameItemSameComponents(into, stack) && into.isStackable() && into.getCount() < getMaxStackSize(into);
    }
    public boolean add(ItemStack stack) { return add(-1, stack); }
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int t = slot;
            if (t < 0) { t = stack.isStackable() ? getSlotWithRemainingSpace(stack) : -1; if (t < 0) t = getFreeSlot(); }
            if (t < 0) break;
            ItemStack into = getItem(t);
            if (into.isEmpty()) setItem(t, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
            else if (ItemStack.isSameItemSameComponents(into, stack)) { int n = Math.max(0, Math.min(stack.getCount(), getMaxStackSize(into) - into.getCount())); into.grow(n); stack.shrink(n); }
            if (slot >= 0) break;
        }
        return stack.getCount() < before;
    }
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }
    public boolean contains(ItemStack stack) { for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true; return false; }
    public void tick() {
        for (NonNullList<ItemStack> c : compartments)
            for (int i = 0; i < c.size(); i++) if (!c.get(i).isEmpty()) c.get(i).inventoryTick(player.level(), player, i, selected == i && c == items);
    }

    private NonNullList<ItemStack> compartment(int[] slot) {
        for (NonNullList<ItemStack> c : compartments) { if (slot[0] < c.size()) return c; slot[0] -= c.size(); }
        return null;
    }
    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    @Override public boolean isEmpty() { for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int slot) { int[] s = {slot}; NonNullList<ItemStack> c = compartment(s); return c == null ? ItemStack.EMPTY : c.get(s[0]); }
    @Override public void setItem(int slot, ItemStack stack) { int[] s = {slot}; NonNullList<ItemStack> c = compartment(s); if (c != null) c.set(s[0], stack); }
    @Override public ItemStack removeItem(int slot, int count) {
        int[] s = {slot}; NonNullList<ItemStack> c = compartment(s);
        if (c == null || c.get(s[0]).isEmpty()) return ItemStack.EMPTY;
        ItemStack out = c.get(s[0]).split(count);
        if (c.get(s[0]).isEmpty()) c.set(s[0], ItemStack.EMPTY);
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack s = getItem(slot); setItem(slot, ItemStack.EMPTY); return s; }
    /**
     * Does nothing here, while Minecraft's inventory counts each change.
     */
    @Override public void setChanged() {}
    /**
     * Checks only that the viewer is the living owner. Minecraft instead requires the owner not to
     * be removed and the viewer to be within 8 blocks.
     */
    @Override public boolean stillValid(Player p) { return p.isAlive() && p == player; }
    @Override public void clearContent() { for (NonNullList<ItemStack> c : compartments) c.clear(); }
    public void replaceWith(Inventory other) { for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i)); selected = other.selected; }
}
