package com.welrelia.more_aero_links;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ComponentItemHandler;

/** The belt's three upgrade slots, kept in the belt stack's container component. */
public final class SandstormUpgrades extends ComponentItemHandler {
    public SandstormUpgrades(ItemStack belt) { super(belt, DataComponents.CONTAINER, 3); }

    public static int level(ItemStack belt) {
        return new SandstormUpgrades(belt).level();
    }

    /** "Sandstorm in a Bottle" comes from another mod: matched by its id path, whatever the namespace. */
    public static boolean isBottle(ItemStack stack) {
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("sandstorm_in_a_bottle");
    }

    public int level() {
        int level = 0;
        for (int i = 0; i < getSlots(); i++) if (isBottle(getStackInSlot(i))) level++;
        return level;
    }

    @Override public boolean isItemValid(int slot, ItemStack stack) { return isBottle(stack); }

    @Override public int getSlotLimit(int slot) { return 1; }
}
