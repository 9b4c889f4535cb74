// Stand-in for Registrate's ItemEntry as Create's AllItems hands it out: only what More Aero Links calls.
package com.simibubi.create.foundation.data;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemEntry<T extends Item> implements Supplier<T> {
    private final Supplier<T> holder;

    public ItemEntry(Supplier<T> holder) { this.holder = holder; }

    @Override
    public T get() { return holder.get(); }

    public ItemStack asStack() { return new ItemStack(get()); }
}
