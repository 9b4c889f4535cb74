/*
 * Registers the mod's client-only pieces as the game loads, one static handler per mod-bus event:
 * menu screens, block entity and entity renderers, item renderers, particle providers, extra and
 * wrapped models, a key mapping, and the Ponder plugin plus, when the curios mod is present, a
 * curio renderer. Item renderers go through item(), which builds each one on first request.
 * Particle types either get a real provider or, through keep(), only hand their sprite set to a
 * static field that an effect class reads. part() names the standalone Behemoth Engine models that
 * additional() registers, so both must use the same names.
 */
package com.welrelia.more_aero_links.client;

import com.welrelia.more_aero_links.MoreAeroLinks;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/** Client setup of the whole mod on the mod bus: screens, renderers, particles, models, keys, Ponder, Curios. */
@EventBusSubscriber(modid = MoreAeroLinks.ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EngineClient {
    /** Standalone model of a moving Behemoth Engine part, drawn by EngineRenderer. */
    public static ModelResourceLocation part(String name) {
        // Builds the location under the mod's namespace, so part("rear_rotor") names
        // block/behemoth_engine_rear_rotor; being standalone it is looked up directly, not through
        // a block state, and it only exists if additional() registered the same name.
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(MoreAeroLinks.ID, "block/behemoth_engine_" + name));
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Client setup may run off the main thread, so the Ponder plugin and curio renderer are
        // registered through enqueueWork, which runs the task on the main thread after the
        // parallel setup work.
        event.enqueueWork(() -> {
            PonderIndex.addPlugin(new EnginePonder());
            // Without the curios mod loaded this registration is skipped entirely.
            if (ModList.get().isLoaded("curios")) SandstormCurioRenderer.register();
        });
    }

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        // The dash key must be registered during this event to appear in the controls and receive
        // presses.
        event.register(SandstormClient.DASH);
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event) {
        // Binds each menu type to its screen constructor, so a menu of that type opening on the
        // client builds the matching screen.
        event.register(MoreAeroLinks.RADAR_MENU.get(), PioneerRadarScreen::new);
        event.register(MoreAeroLinks.LASER_MENU.get(), PioneerScreen::new);
        event.register(MoreAeroLinks.WARP_MENU.get(), WarpScreen::new);
        event.register(MoreAeroLinks.SHULKER_MENU.get(), ShulkerScreen::new);
        event.register(MoreAeroLinks.BELT_MENU.get(), SandstormBeltScreen::new);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(MoreAeroLinks.ENGINE_ENTITY.get(), EngineRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.BURNER_ENTITY.get(), BurnerRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.SONAR_ENTITY.get(), AbyssSonarRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.TURNTABLE_ENTITY.get(), AncientTurntableRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.CRYSTAL_ENTITY.get(), EnderCrystalRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.LASER_ENTITY.get(), PioneerRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.SHULKER_INTERFACE_ENTITY.get(), ShulkerInterfaceRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.GYRO_ENTITY.get(), SoulGyroRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.TURBINE_ENTITY.get(), TurbineRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.WARP_ENTITY.get(), WarpRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.DOCK_ENTITY.get(), WitherDockRenderer::new);
        event.registerBlockEntityRenderer(MoreAeroLinks.RECEIVER_ENTITY.get(), WitherReceiverRenderer::new);
        // The turntable contraption is an entity rather than a block entity, so it goes through
        // registerEntityRenderer.
        event.registerEntityRenderer(MoreAeroLinks.TURNTABLE_CONTRAPTION.get(), AncientTurntableContraptionRenderer::new);
    }

    @SubscribeEvent
    public static void items(RegisterClientExtensionsEvent event) {
        event.registerItem(item(SandstormItemRenderer::new), MoreAeroLinks.BELT.get());
        event.registerItem(item(WitherItemRenderer::new), MoreAeroLinks.CONTROLLER.get());
        event.registerItem(item(PioneerItemRenderer::new), MoreAeroLinks.LASER_ITEM.get());
        // One extensions object, and so one lazily built renderer, is shared by both items in this
        // call; the same holds for the shulker pair below.
        event.registerItem(item(AbyssItemRenderer::new), MoreAeroLinks.GAZE.get(), MoreAeroLinks.SONAR_ITEM.get());
        event.registerItem(item(ShulkerItemRenderer::new), MoreAeroLinks.SHULKER_TERMINAL.get(), MoreAeroLinks.SHULKER_INTERFACE_ITEM.get());
        event.registerItem(item(AncientTurntableItemRenderer::new), MoreAeroLinks.TURNTABLE_ITEM.get());
    }

    // Built on first use: the renderers need the game's block entity dispatcher and entity models
    private static IClientItemExtensions item(Supplier<BlockEntityWithoutLevelRenderer> factory) {
        return new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer stays null until the game first asks for it; every later call
                // returns that same instance.
                if (renderer == null) renderer = factory.get();
                return renderer;
            }
        };
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent event) {
        // Sand motes use an ordinary provider: each spawn builds a new particle from the requested
        // position, motion and sprite set.
        event.registerSpriteSet(MoreAeroLinks.SAND_MOTE.get(), sprites -> (type, level, x, y, z, dx, dy, dz) ->
            new SandstormSandParticle(level, x, y, z, dx, dy, dz, sprites));
        event.registerSpriteSet(MoreAeroLinks.WARP_TUNNEL.get(), sprites -> {
            // The tunnel particle takes its sprites from this static field and ignores the spawn
            // position and motion, building itself from the level alone.
            WarpTunnelParticle.sprites = sprites;
            return (type, level, x, y, z, dx, dy, dz) -> new WarpTunnelParticle(level);
        });
        event.registerSpriteSet(MoreAeroLinks.WARP_MOTE.get(), keep(sprites -> WarpMoteParticle.sprites = sprites));
        event.registerSpriteSet(MoreAeroLinks.ABYSS_BEAM.get(), keep(sprites -> AbyssEffects.sprites = sprites));
        event.registerSpriteSet(MoreAeroLinks.LASER_PARTICLE.get(), keep(sprites -> PioneerEffects.sprites = sprites));
        event.registerSpriteSet(MoreAeroLinks.EXHAUST.get(), keep(sprites -> TurbineEffects.sprites = sprites));
    }

    // These particles are built by their effect classes, never spawned by type: only the sprite set is kept
    private static ParticleEngine.SpriteParticleRegistration<SimpleParticleType> keep(Consumer<SpriteSet> field) {
        // The consumer stores the sprite set in a static field; the returned provider yields null,
        // so spawning one of these types by itself adds no particle.
        return sprites -> {
            field.accept(sprites);
            return (type, level, x, y, z, dx, dy, dz) -> null;
        };
    }

    @SubscribeEvent
    public static void additional(ModelEvent.RegisterAdditional event) {
        // Registers the three part models so they are loaded and baked although no block state
        // points at them.
        for (String name : new String[] {"piston_left", "piston_right", "rear_rotor"}) event.register(part(name));
    }

    @SubscribeEvent
    public static void baked(ModelEvent.ModifyBakingResult event) {
        // Runs after baking, replacing the model of every state of the sonar, crystal and turbine
        // blocks with a wrapper around it.
        wrap(event.getModels(), MoreAeroLinks.SONAR.get(), AbyssBakedModel::new);
        wrap(event.getModels(), MoreAeroLinks.CRYSTAL.get(), EnderCrystalBakedModel::new);
        wrap(event.getModels(), MoreAeroLinks.TURBINE.get(), TurbineBakedModel::new);
    }

    // The wrappers are made per block state
    private static void wrap(Map<ModelResourceLocation, BakedModel> models, Block block,
            BiFunction<BakedModel, BlockState, BakedModel> wrapper) {
        // Each possible state maps to its own model location; computeIfPresent swaps in a wrapper
        // only where a model was baked and hands it both the base model and that state, so a block
        // with six facing values gets six separate wrappers.
        for (BlockState state : block.getStateDefinition().getPossibleStates())
            models.computeIfPresent(BlockModelShaper.stateToModelLocation(state), (key, base) -> wrapper.apply(base, state));
    }
}
