// Stand-in for NeoForge's ItemStackHandler: only what More Aero Links calls.
package net.neoforged.neoforge.items;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandlerModifiable {
    protected NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) { stacks = NonNullList.withSize(size, ItemStack.EMPTY); }

    public void setSize(int size) { stacks = NonNullList.withSize(size, ItemStack.EMPTY); }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public int getSlots() { return stacks.size(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return ItemHandlerHelper.insert(this, slot, stack, simulate); }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemHandlerHelper.extract(this, slot, amount, simulate); }

    @Override
    public int getSlotLimit(int slot) { return 99; }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return true; }

    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).isEmpty()) continue;
            CompoundTag item = new CompoundTag();
            item.putInt("Slot", i);
            items.add(stacks.get(i).save(provider, item));
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Items", items);
        tag.putInt("Size", stacks.size());
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        setSize(tag.contains("Size", Tag.TAG_INT) ? tag.getInt("Size") : stacks.size());
        ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            int slot = item.getInt("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, ItemStack.parseOptional(provider, item));
        }
        onLoad();
    }

    protected void onLoad() {}

    protected void onContentsChanged(int slot) {}
}
