/*
 * Checks what booting the host leaves in place. It covers registry entries for the mod's blocks,
 * items, block entity types and menus, menu screens, network payloads in each direction, block
 * entity and entity renderers, client item extensions and the dash key mapping. It then draws
 * every block entity and custom item into a vertex-counting buffer. Finally it checks which
 * terrain mixin the plugin accepts with and without a mod container named "sodium".
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.welrelia.more_aero_links.client.SandstormClient;
import com.welrelia.more_aero_links.mixin.WarpMixinPlugin;

import host.Start;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class StartTest {
    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(MoreAeroLinks.ID, path); }

    @Test
    void bootRegistersTheModAndItsClientFactories() {
        var start = Start.boot();
        for (var block : MoreAeroLinks.BLOCKS.getEntries()) assertTrue(BuiltInRegistries.BLOCK.containsKey(block.getId()), block.getId().toString());
        // Exactly 15 items are expected, so adding or removing an item changes this count.
        assertEquals(15, MoreAeroLinks.ITEMS.getEntries().size());
        // assertSame requires the registry to return the very object the deferred holder produced,
        // not merely an item with that id.
        for (var item : MoreAeroLinks.ITEMS.getEntries()) assertSame(item.get(), BuiltInRegistries.ITEM.get(item.getId()));
        for (var type : MoreAeroLinks.BLOCK_ENTITIES.getEntries()) assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(type.getId()));
        for (var menu : MoreAeroLinks.MENUS.getEntries()) assertTrue(BuiltInRegistries.MENU.containsKey(menu.getId()));
        for (var menu : MoreAeroLinks.MENUS.getEntries()) assertTrue(MenuScreens.SCREENS.containsKey(menu.get()), menu.getId().toString());
        // Client-bound payload ids, each resolved under the mod's namespace through id().
        for (String payload : List.of("sandstorm_state", "abyss_snapshot", "radar_data", "warp_data", "pioneer_beam", "wither_open"))
            assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(id(payload)), payload);
        // Server-bound payload ids.
        for (String payload : List.of("warp_request", "sandstorm_open", "sandstorm_request", "pioneer_menu", "wither_action", "aero_wrench",
                "abyss_request", "radar_request", "burner_capacity", "turbine_thrust"))
            assertTrue(PayloadRegistrar.TO_SERVER.containsKey(id(payload)), payload);
        for (var type : MoreAeroLinks.BLOCK_ENTITIES.getEntries())
            if (type != MoreAeroLinks.RADAR_ENTITY) assertTrue(BlockEntityRenderers.PROVIDERS.containsKey(type.get()), type.getId().toString());
        assertTrue(EntityRenderers.PROVIDERS.containsKey(MoreAeroLinks.TURNTABLE_CONTRAPTION.get()));
        for (var item : List.of(MoreAeroLinks.GAZE, MoreAeroLinks.BELT, MoreAeroLinks.SHULKER_TERMINAL, MoreAeroLinks.CONTROLLER))
            assertNotNull(IClientItemExtensions.of(item.get()), item.getId().toString());
        assertTrue(start.client.options.keyMappings.contains(SandstormClient.DASH));
        assertEquals(start.player.getUUID(), start.client.player.getUUID());
    }

    @Test
    void everyRendererLoadsItsMeshesAndDraws() {
        var start = Start.boot();
        int[] vertices = {0};
        // Counts vertices and ignores colour, UV, light and normal data, so any draw call shows up
        // as a non-zero count.
        var counter = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { vertices[0]++; return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv1(int u, int v) { return this; }
            public VertexConsumer setUv2(int u, int v) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        MultiBufferSource buffers = type -> counter;
        // The first block goes to x 9004 and each later one 4 blocks further east, so every block
        // gets its own position.
        int x = 9000;
        // The engine draws only baked parts, and an empty lectern draws nothing
        for (var block : MoreAeroLinks.BLOCKS.getEntries().stream().filter(b -> b != MoreAeroLinks.ENGINE && b != MoreAeroLinks.DOCK).toList()) {
            var pos = new BlockPos(x += 4, 64, 0);
            start.level.setBlock(pos, block.get().defaultBlockState(), 3);
            var be = start.client.level.getBlockEntity(pos);
            // Blocks with no block entity, or whose block entity has no renderer, are skipped
            // rather than failed.
            if (be == null || start.client.getBlockEntityRenderDispatcher().getRenderer(be) == null) continue;
            // The count is reset per block so each assertion sees only that block's vertices.
            vertices[0] = 0;
            start.client.getBlockEntityRenderDispatcher().render(be, 0, new PoseStack(), buffers);
            assertTrue(vertices[0] > 0, block.getId().toString());
        }
        for (var item : MoreAeroLinks.ITEMS.getEntries()) {
            var extensions = IClientItemExtensions.of(item.get());
            if (extensions == null) continue;
            vertices[0] = 0;
            extensions.getCustomRenderer().renderByItem(new ItemStack(item.get()), ItemDisplayContext.GUI, new PoseStack(), buffers, 0xF000F0, 0);
            assertTrue(vertices[0] > 0, item.getId().toString());
        }
    }

    @Test
    void mixinPluginPicksTheTerrainHookBySodium() {
        // onLoad runs once without and once after creating the "sodium" container, and the two
        // terrain mixins swap. At first the plain terrain hook applies and the sodium one doesn't;
        // afterwards it is the reverse. SandstormKeyMixin is accepted in the first case.
        var plugin = new WarpMixinPlugin();
        plugin.onLoad("com.welrelia.more_aero_links.mixin");
        assertTrue(plugin.shouldApplyMixin("Target", "mixin.WarpTerrainMixin"));
        assertFalse(plugin.shouldApplyMixin("Target", "mixin.WarpSodiumTerrainMixin"));
        assertTrue(plugin.shouldApplyMixin("Target", "mixin.SandstormKeyMixin"));
        new ModContainer("sodium", Start.boot().modBus);
        plugin.onLoad("com.welrelia.more_aero_links.mixin");
        assertFalse(plugin.shouldApplyMixin("Target", "mixin.WarpTerrainMixin"));
        assertTrue(plugin.shouldApplyMixin("Target", "mixin.WarpSodiumTerrainMixin"));
    }
}
