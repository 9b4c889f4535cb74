// Stand-in for Minecraft's Items: only what More Aero Links calls.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item ENDER_EYE = register("ender_eye", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    /**
     * A plain Item here, unlike Minecraft's block item for the redstone block, so it has no tie to
     * Blocks.REDSTONE_BLOCK.
     */
    public static final Item REDSTONE_BLOCK = register("redstone_block", new Item.Properties());
    public static final Item LECTERN = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("lectern"), new BlockItem(Blocks.LECTERN, new Item.Properties()));
    // Furnace fuel ticks (the game's furnace_fuels data map)
    public static final Map<Item, Integer> FUEL = new ConcurrentHashMap<>(Map.of(COAL, 1600, LAVA_BUCKET, 20000));

    private Items() {}
    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }
}
