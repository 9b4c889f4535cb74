// Stand-in for NeoForge's DeferredItem: only what More Aero Links calls.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> implements ItemLike {
    protected DeferredItem(ResourceKey<Item> key) { super(key); }

    @Override
    public Item asItem() { return get(); }

    public ItemStack toStack() { return toStack(1); }

    public ItemStack toStack(int count) { return new ItemStack(get(), count); }
}
