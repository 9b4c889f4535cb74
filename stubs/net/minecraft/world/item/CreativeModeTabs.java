// Stand-in for Minecraft's CreativeModeTabs: only what More Aero Links calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = register("functional_blocks");
    public static final ResourceKey<CreativeModeTab> COMBAT = register("combat");

    private CreativeModeTabs() {}
    /**
     * Tabs get only a translated title here, unlike Minecraft's, which also set icons and
     * contents.
     */
    private static ResourceKey<CreativeModeTab> register(String name) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, CreativeModeTab.builder().title(Component.translatable("itemGroup." + name)).build());
        return key;
    }
}
