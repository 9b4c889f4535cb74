// Stand-in for Minecraft's BlockModelShaper: only what More Aero Links calls.
package net.minecraft.client.renderer.block;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockModelShaper {
    public static ModelResourceLocation stateToModelLocation(BlockState state) { return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), statePropertiesToString(state.getValues())); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String statePropertiesToString(Map<Property<?>, Comparable<?>> values) {
        return values.entrySet().stream().sorted(Comparator.comparing(e -> e.getKey().getName()))
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(","));
    }
}
