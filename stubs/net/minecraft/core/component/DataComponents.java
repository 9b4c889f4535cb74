// Stand-in for Minecraft's DataComponents: only what More Aero Links calls.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
        CustomData::copyTag, tag -> tag instanceof CompoundTag c ? CustomData.of(c) : CustomData.EMPTY);
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container",
        ItemContainerContents::save, tag -> tag instanceof ListTag l ? ItemContainerContents.load(l) : ItemContainerContents.EMPTY);

    private DataComponents() {}
    private static <T> DataComponentType<T> register(String name, java.util.function.Function<T, net.minecraft.nbt.Tag> save,
            java.util.function.Function<net.minecraft.nbt.Tag, T> load) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), new DataComponentType<>(save, load));
    }
}
