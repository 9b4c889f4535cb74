// Stand-in for Curios' ICurioItem: only what More Aero Links calls.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    default void curioTick(SlotContext slotContext, ItemStack stack) {}

    default boolean canEquip(SlotContext slotContext, ItemStack stack) { return true; }

    default boolean canUnequip(SlotContext slotContext, ItemStack stack) { return true; }
}
