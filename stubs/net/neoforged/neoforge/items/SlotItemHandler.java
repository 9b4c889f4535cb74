// Stand-in for NeoForge's SlotItemHandler: only what More Aero Links calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int handlerSlot;

    public SlotItemHandler(IItemHandler itemHandler, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.itemHandler = itemHandler;
        this.handlerSlot = index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return !stack.isEmpty() && itemHandler.isItemValid(handlerSlot, stack); }

    @Override
    public ItemStack getItem() { return itemHandler.getStackInSlot(handlerSlot); }

    @Override
    public void set(ItemStack stack) {
        if (itemHandler instanceof IItemHandlerModifiable modifiable) modifiable.setStackInSlot(handlerSlot, stack);
        else throw new UnsupportedOperationException("Cannot set a slot of a non-modifiable IItemHandler");
        setChanged();
    }

    @Override
    public int getMaxStackSize() { return itemHandler.getSlotLimit(handlerSlot); }

    /**
     * Takes the lesser of slot limit and item limit, unlike NeoForge, which probes the handler
     * with a simulated insert of a full stack.
     */
    @Override
    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    @Override
    public boolean mayPickup(Player player) { return !itemHandler.extractItem(handlerSlot, 1, true).isEmpty(); }

    @Override
    public ItemStack remove(int amount) { return itemHandler.extractItem(handlerSlot, amount, false); }
}
