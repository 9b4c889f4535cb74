// Stand-in for NeoForge's ComponentItemHandler: only what More Aero Links calls.
package net.neoforged.neoforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.common.MutableDataComponentHolder;

public class ComponentItemHandler implements IItemHandlerModifiable {
    protected final MutableDataComponentHolder parent;
    protected final DataComponentType<ItemContainerContents> component;
    protected final int size;

    public ComponentItemHandler(MutableDataComponentHolder parent, DataComponentType<ItemContainerContents> component, int size) {
        this.parent = parent;
        this.component = component;
        this.size = size;
    }

    private NonNullList<ItemStack> contents() {
        NonNullList<ItemStack> list = NonNullList.withSize(size, ItemStack.EMPTY);
        parent.getOrDefault(component, ItemContainerContents.EMPTY).copyInto(list);
        return list;
    }

    @Override
    public int getSlots() { return size; }

    @Override
    public ItemStack getStackInSlot(int slot) { return contents().get(slot).copy(); }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = contents();
        ItemStack old = list.get(slot);
        list.set(slot, stack.copy());
        parent.set(component, ItemContainerContents.fromItems(list));
        onContentsChanged(slot, old, stack);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return ItemHandlerHelper.insert(this, slot, stack, simulate); }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemHandlerHelper.extract(this, slot, amount, simulate); }

    @Override
    public int getSlotLimit(int slot) { return 99; }

    /**
     * Accepts any stack here, unlike NeoForge, which rejects items that can't fit inside container
     * items, such as shulker boxes.
     */
    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return true; }

    protected void onContentsChanged(int slot, ItemStack oldStack, ItemStack newStack) {}
}
