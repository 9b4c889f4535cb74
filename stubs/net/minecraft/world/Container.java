// Stand-in for Minecraft's Container: only what More Aero Links calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int LARGE_MAX_STACK_SIZE = 99;

    int getContainerSize();
    boolean isEmpty();
    ItemStack getItem(int slot);
    ItemStack removeItem(int slot, int count);
    ItemStack removeItemNoUpdate(int slot);
    void setItem(int slot, ItemStack stack);
    void setChanged();
    boolean stillValid(Player player);
    void clearContent();

    default int getMaxStackSize() { return LARGE_MAX_STACK_SIZE; }
    default int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
}
