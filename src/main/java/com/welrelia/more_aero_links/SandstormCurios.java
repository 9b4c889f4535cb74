package com.welrelia.more_aero_links;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** The only common-side user of the Curios API; called only when Curios is loaded. The belt slot comes from the curios:belt item tag. */
public final class SandstormCurios {
    public static void register() {
        CuriosApi.registerCurio(MoreAeroLinks.BELT.get(), new ICurioItem() {});
    }

    public static boolean equipped(LivingEntity entity) {
        return !equippedStack(entity).isEmpty();
    }

    public static ItemStack equippedStack(LivingEntity entity) {
        return CuriosApi.getCuriosInventory(entity)
            .flatMap(curios -> curios.findFirstCurio(MoreAeroLinks.BELT.get()))
            .map(SlotResult::stack).orElse(ItemStack.EMPTY);
    }
}
