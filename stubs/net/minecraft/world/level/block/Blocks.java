// Stand-in for Minecraft's Blocks: only what More Aero Links calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5f, 6f)));
    public static final Block LECTERN = register("lectern", new LecternBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD)));
    /**
     * Lacks Minecraft's metal sound, fire map colour and need for a correct tool to drop.
     */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().strength(5f, 6f)));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new RedstoneLampBlock(Properties.of().lightLevel(s -> s.getValue(RedstoneLampBlock.LIT) ? 15 : 0).strength(0.3f).sound(SoundType.GLASS)));

    private Blocks() {}
    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block); }
}
