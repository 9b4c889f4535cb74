// Stand-in for NeoForge's IClientItemExtensions: only what More Aero Links calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    /**
     * Unregistered items give null here; NeoForge returns DEFAULT.
     */
    static IClientItemExtensions of(Item item) { return RegisterClientExtensionsEvent.ITEMS.get(item); }
    static IClientItemExtensions of(ItemStack stack) { return of(stack.getItem()); }

    BlockEntityWithoutLevelRenderer getCustomRenderer();
}
