// Stand-in for Minecraft's Containers: only what More Aero Links calls.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    // Drops the stack as item entities of 10..30 items, as the game does.
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.isEmpty()) {
            ItemEntity entity = new ItemEntity(level, x, y, z, stack.split(level.random.nextInt(21) + 10));
            level.addFreshEntity(entity);
        }
    }
}
