// Stand-in for Minecraft's ItemContainerContents: only what More Aero Links calls.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(NonNullList.create());
    private final NonNullList<ItemStack> items;

    private ItemContainerContents(NonNullList<ItemStack> items) { this.items = items; }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int size = stacks.size();
        while (size > 0 && stacks.get(size - 1).isEmpty()) size--;
        if (size == 0) return EMPTY;
        NonNullList<ItemStack> copy = NonNullList.withSize(size, ItemStack.EMPTY);
        for (int i = 0; i < size; i++) copy.set(i, stacks.get(i).copy());
        return new ItemContainerContents(copy);
    }
    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }
    public int getSlots() { return items.size(); }
    public ItemStack getStackInSlot(int slot) { return items.get(slot).copy(); }

    public ListTag save() {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("slot", i);
            // Always encodes with RegistryAccess.BUILTIN rather than registries from the caller;
            // Minecraft writes this component through its codec instead.
            entry.put("item", items.get(i).save(RegistryAccess.BUILTIN));
            list.add(entry);
        }
        return list;
    }
    public static ItemContainerContents load(ListTag list) {
        NonNullList<ItemStack> stacks = NonNullList.create();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getInt("slot");
            while (stacks.size() <= slot) stacks.add(ItemStack.EMPTY);
            stacks.set(slot, ItemStack.parseOptional(RegistryAccess.BUILTIN, entry.getCompound("item")));
        }
        return fromItems(stacks);
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents c) || c.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), c.items.get(i))) return false;
        return true;
    }
    /**
     * Hashes only the slot count, unlike Minecraft, which hashes the stacks as well; contents that
     * are equal still get equal hashes.
     */
    @Override public int hashCode() { return items.size(); }
}
