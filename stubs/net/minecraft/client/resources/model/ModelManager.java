// Stand-in for Minecraft's ModelManager: only what More Aero Links calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.ModelEvent;

public class ModelManager {
    private static final ModelResourceLocation MISSING = ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("minecraft", "builtin/missing"));
    private Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private BakedModel missing = model(MISSING.id());

    private static BakedModel model(ResourceLocation id) { return new SimpleBakedModel(List.of(), new TextureAtlasSprite(id)); }

    // Bakes an empty model per block state and per additional model, posting the NeoForge model events around it
    public void reload(Consumer<Event> modBus) {
        Set<ModelResourceLocation> additional = new LinkedHashSet<>();
        modBus.accept(new ModelEvent.RegisterAdditional(additional));
        Map<ModelResourceLocation, BakedModel> baked = new HashMap<>();
        baked.put(MISSING, missing);
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            // Every state of a block shares one model, where the game bakes each state's variant
            // from its blockstate file.
            BakedModel model = model(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
            for (BlockState state : block.getStateDefinition().getPossibleStates()) baked.put(BlockModelShaper.stateToModelLocation(state), model);
        }
        for (ModelResourceLocation location : additional) baked.put(location, model(location.id()));
        modBus.accept(new ModelEvent.ModifyBakingResult(baked));
        models = baked;
        missing = baked.get(MISSING);
    }

    public BakedModel getModel(ModelResourceLocation location) { return models.getOrDefault(location, missing); }
}
