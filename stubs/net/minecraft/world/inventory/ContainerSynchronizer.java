// Stand-in for Minecraft's ContainerSynchronizer: only what More Aero Links calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

// Set by the host's openMenu on the server menu; hands slot, carried and data changes to the client menu.
public interface ContainerSynchronizer {
    void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data);
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);
    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
