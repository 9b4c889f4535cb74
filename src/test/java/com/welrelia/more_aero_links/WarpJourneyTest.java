/*
 * Tests the whole warp journey of a physics ship that carries a warp core: choosing a target on
 * the navigation screen, charging, moving the ship together with the ships roped or jointed to it
 * and the player, and then either finishing or rolling back. Gravity is switched off for each
 * test, and every sub-level, rope and joint a test creates is recorded in a list so that `clean`
 * can remove it and restore gravity afterwards. `ground` places a core on its structure, `ship`
 * assembles that area into a sub-level, `plot` maps world positions into the ship's plot, and
 * `open` then opens the menu on the ship's core. Warp requests are sent as `WarpNetwork.Request`
 * packets, either from the screen or directly through `start`, and the tests follow the core's
 * `status`, `phase` and `journey` over server ticks.
 */
package com.welrelia.more_aero_links;

import static com.welrelia.more_aero_links.WarpCoreTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.welrelia.more_aero_links.client.WarpScreen;
import com.welrelia.more_aero_links.client.WarpTunnelParticle;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WarpJourneyTest {
    /**
     * Sub-level container of the shared server level; it assembles ships, holds force-load tickets
     * and provides the physics pipeline.
     */
    final ServerSubLevelContainer container = SubLevelContainer.getContainer(S.level);
    final List<ServerSubLevel> made = new ArrayList<>();
    final List<ServerRopeStrand> ropes = new ArrayList<>();
    final List<PhysicsConstraintHandle> joints = new ArrayList<>();
    Vector3dc gravity;
    ServerSubLevel ship, tender;
    BlockPos tenderHolder;
    ServerRopeStrand strand;
    WarpJourney journey;

    @BeforeEach
    void weightless() {
        // Copies the current gravity before zeroing it, so that `clean` can restore it and the
        // assembled ships do not fall during the test.
        gravity = new Vector3d(DimensionPhysicsData.getGravity(S.level));
        DimensionPhysicsData.setGravity(Level.OVERWORLD, new Vector3d());
    }

    @AfterEach
    void clean() {
        // Cancels any warp effect still running, then undoes the player state and removes every
        // rope, joint and sub-level that was recorded.
        if (journey != null) WarpNetwork.cancelEffect(journey);
        S.player.closeContainer();
        S.player.setGameMode(GameType.SURVIVAL);
        ropes.forEach(ServerLevelRopeManager.getOrCreate(S.level)::removeStrand);
        joints.forEach(PhysicsConstraintHandle::remove);
        made.forEach(container::removeSubLevel);
        DimensionPhysicsData.setGravity(Level.OVERWORLD, gravity);
    }

    /**
     * Records every assembled ship in `made` so that `clean` removes it even if the test fails.
     */
    ServerSubLevel assemble(List<BlockPos> blocks) {
        var ship = container.assemble(blocks);
        made.add(ship);
        return ship;
    }

    /**
     * Maps a world position inside the assembled box whose minimum corner is `min` to the same
     * position in the ship's plot; only X and Z are shifted. For example, with a plot box starting
     * at x 1000 and `min` at x 7999, world x 8000 maps to plot x 1001.
     */
    static BlockPos plot(ServerSubLevel ship, BlockPos world, BlockPos min) {
        var box = ship.getPlot().getBoundingBox();
        return world.offset(box.minX() - min.getX(), 0, box.minZ() - min.getZ());
    }

    /**
     * Replaces the block entity at `pos` with a smart block entity of the same type that carries a
     * rope strand holder behaviour, so a rope can attach there; returns `pos` so that calls can be
     * chained.
     */
    static BlockPos holder(BlockPos pos) {
        var type = (BlockEntityType<?>) S.level.getBlockEntity(pos).getType();
        var be = new SmartBlockEntity(type, pos, at(pos)) {
            @Override public void addBehaviours(List<BlockEntityBehaviour> list) { list.add(new RopeStrandHolderBehavior(this)); }
        };
        be.setLevel(S.level);
        S.level.setBlockEntity(be);
        return pos;
    }

    ServerRopeStrand rope(ServerSubLevel a, BlockPos from, ServerSubLevel b, BlockPos to) {
        var strand = ServerLevelRopeManager.getOrCreate(S.level).addStrand(new RopeAttachment(a.getUniqueId(), from, RopeAttachmentPoint.START),
                new RopeAttachment(b == null ? null : b.getUniqueId(), to, RopeAttachmentPoint.END));
        ropes.add(strand);
        return strand;
    }

    // The core at (8000, 101, z) facing north on its structure, a shaft in front of it; the player stands beside it, within reach.
    WarpCoreEntity ground(int z) {
        floor(7994, 8006, z - 8, z + 8);
        stand(8002.4, 100, z + 0.5);
        var core = new BlockPos(8000, 101, z);
        set(core.below(), block(WarpStructure.METAL));
        var entity = place(core.below());
        structure(core, Direction.NORTH);
        // The shaft north of the core lies inside the box `ship` assembles, so it becomes part of
        // the ship and can act as a rope holder.
        S.level.setBlock(core.north(), AllBlocks.SHAFT.getDefaultState(), 3);
        return entity;
    }

    /**
     * Assembles the 3x3x3 box at x 7999–8001, y 100–102 and z−1 to z+1, which holds the metal
     * layer, both core halves, the lamps, the rear metal blocks and the shaft.
     */
    ServerSubLevel ship(int z) {
        List<BlockPos> blocks = new ArrayList<>();
        for (var pos : BlockPos.betweenClosed(new BlockPos(7999, 100, z - 1), new BlockPos(8001, 102, z + 1))) blocks.add(pos.immutable());
        return assemble(blocks);
    }

    BlockPos min(int z) { return new BlockPos(7999, 100, z - 1); }

    /**
     * Uses the core at its plot position with an empty hand, which opens the menu, and returns the
     * ship's core entity.
     */
    WarpCoreEntity open(ServerSubLevel ship, int z) {
        var core = plot(ship, new BlockPos(8000, 101, z), min(z));
        use(ItemStack.EMPTY, core, Direction.UP);
        return (WarpCoreEntity) S.level.getBlockEntity(core);
    }

    /**
     * Ticks before sending the packet so that the client and server are in step, for example with
     * a menu that was just opened.
     */
    static void start(int x, int z) {
        S.tick(10);
        PacketDistributor.sendToServer(new WarpNetwork.Request(WarpNetwork.Request.START, x, z));
    }

    static Vector3d pose(ServerSubLevel ship) { return new Vector3d(ship.logicalPose().position()); }

    /**
     * Positions must match to within 1e-6 of a block.
     */
    static void close(Vector3dc expected, Vector3dc actual) { assertTrue(expected.distance(actual) < 1e-6, expected + " vs " + actual); }

    /**
     * Ticks at most 400 times, stopping once the condition holds, and returns the final check so
     * the caller can assert on it.
     */
    static boolean ticked(BooleanSupplier until) {
        for (int i = 0; i < 400 && !until.getAsBoolean(); i++) S.tick(1);
        return until.getAsBoolean();
    }

    /**
     * Collects drawn strings instead of drawing them, so tests can search the rendered screen
     * text.
     */
    static final class Texts extends GuiGraphics {
        final List<String> lines = new ArrayList<>();
        Texts() { super(S.client, S.client.renderBuffers().bufferSource()); }
        @Override public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { lines.add(text); return 0; }
        boolean has(String part) { return lines.stream().anyMatch(line -> line.contains(part)); }
    }

    // One frame of the level renderer: the layers and render types it asks buffers for, and the warp cores it draws
    static List<Object> frame() {
        List<Object> drawn = new ArrayList<>();
        // Wraps the buffer source so that every render type requested during the frame is
        // recorded.
        var buffers = new RenderBuffers() {
            final MultiBufferSource.BufferSource source = new MultiBufferSource.BufferSource() {
                @Override public VertexConsumer getBuffer(RenderType type) { drawn.add(type); return super.getBuffer(type); }
            };
            @Override public MultiBufferSource.BufferSource bufferSource() { return source; }
        };
        var type = MoreAeroLinks.WARP_ENTITY.get();
        var real = BlockEntityRenderers.PROVIDERS.get(type);
        // Temporarily replaces the warp core renderer with one that only records the core's
        // position; the `finally` block puts the previous provider back.
        BlockEntityRenderers.register(type, context -> (core, partial, pose, source, light, overlay) -> drawn.add(core.getBlockPos()));
        try {
            new LevelRenderer(S.client, S.client.getEntityRenderDispatcher(), new BlockEntityRenderDispatcher(), buffers).renderLevel(S.client.getTimer(),
                    false, S.client.gameRenderer.getMainCamera(), S.client.gameRenderer, new LightTexture(), new Matrix4f(), new Matrix4f());
        } finally {
            BlockEntityRenderers.PROVIDERS.put(type, real);
        }
        return drawn;
    }

    // The warp ship at z and a one-shaft tender north of it, tied by a rope; the menu is open.
    WarpCoreEntity convoy(int z) {
        ground(z);
        // The tender is a single shaft four blocks north, assembled as its own sub-level, with a
        // holder on it and a holder on the ship's shaft joined by a rope.
        S.level.setBlock(new BlockPos(8000, 101, z - 4), AllBlocks.SHAFT.getDefaultState(), 3);
        ship = ship(z);
        tender = assemble(List.of(new BlockPos(8000, 101, z - 4)));
        tenderHolder = holder(plot(tender, new BlockPos(8000, 101, z - 4), new BlockPos(8000, 101, z - 4)));
        strand = rope(ship, holder(plot(ship, new BlockPos(8000, 101, z - 1), min(z))), tender, tenderHolder);
        var core = open(ship, z);
        core.eyes.insertItem(0, new ItemStack(Items.ENDER_EYE, 20), false);
        return core;
    }

    @Test
    void shipWarpsFromTheNavigationMapWithItsRopedTenderAndPlayer() throws InterruptedException {
        int z = 20, tx = 20000;
        stand(tx + .5, 100, z + .5); // the player has been there, so FTB's map knows the spot
        S.tick(1);
        var core = convoy(z);
        // A ticket with a different key, which the jump is expected to drop while it keeps the
        // journey's own ticket.
        container.addForceLoadTicket(ship, WarpTickets.TYPE, "stale");

        var screen = assertInstanceOf(WarpScreen.class, S.client.screen);
        // The screen is 340 by 292 pixels and centred; `mx` and `my` point at the map position
        // that is dragged and right-clicked.
        int left = (screen.width - 340) / 2, top = (screen.height - 292) / 2, mx = left + 170, my = top + 109;
        var confirm = (Button) screen.children().stream().filter(Button.class::isInstance).findFirst().orElseThrow();
        var g = new Texts();
        screen.render(g, 0, 0, 0);
        assertTrue(g.has("待机"), g.lines.toString());
        // The confirm button stays inactive until a target has been picked.
        assertFalse(confirm.active);
        screen.mouseScrolled(mx, my, 0, -1);
        screen.mouseClicked(mx, my, 0);
        // Drags by −(20000 − 8000)/2.5 = −4800 pixels; at the 2.5 blocks per pixel scale checked
        // below, this pans 12000 blocks, which brings x 20000 under the cursor.
        screen.mouseDragged(mx, my, 0, -(tx - 8000) / 2.5, 0);
        screen.mouseReleased(mx, my, 0);
        // A right-click picks the spot under the cursor as the target.
        screen.mouseClicked(mx, my, 1);
        Thread.sleep(800);
        S.tick(10);
        screen.render(g = new Texts(), 0, 0, 0);
        assertTrue(g.has("X " + tx + "   Z " + z + "   地表 -65"), g.lines.toString());
        assertTrue(g.has("1px : 2.5格"));
        assertTrue(confirm.active);
        // Presses the confirm button; the journey starts and its id becomes the key of the ship's
        // force-load ticket.
        screen.mouseClicked(left + 260, top + 220, 0);
        assertNotNull(core.journey);
        assertEquals("分批准备目标区块", core.status);
        var key = core.journey.id.toString();
        assertTrue(container.collectForceLoadTickets().get(ship).stream().anyMatch(t -> t.type() == WarpTickets.TYPE && t.key().equals(key)));

        // While a journey is active, sneak-wrenching does not remove the core and shift-clicking
        // does not take the eyes out.
        sneak(true);
        use(AllItems.WRENCH.asStack(), core.getBlockPos(), Direction.UP);
        sneak(false);
        assertSame(core, S.level.getBlockEntity(core.getBlockPos()));
        S.client.gameMode.handleInventoryMouseClick(S.player.containerMenu.containerId, 0, 0, ClickType.QUICK_MOVE, S.client.player);
        assertEquals(20, core.eyes.getStackInSlot(0).getCount());

        assertTrue(ticked(() -> core.phase == 1));
        assertEquals("法阵蓄能", core.status);
        journey = core.journey;
        // Once the charge reaches 120 the screen has closed and tunnel particles are active.
        assertTrue(ticked(() -> journey.charge >= 120));
        assertNull(S.client.screen);
        assertTrue(S.client.particleEngine.particles().stream().anyMatch(WarpTunnelParticle.class::isInstance));
        Thread.sleep(1100);
        int[] drawn = {0};
        // Replaces the armor stand renderer with a counter, so the test can check which stands the
        // dispatcher lets through during the tunnel.
        EntityRenderers.<ArmorStand>register(EntityType.ARMOR_STAND, context -> new EntityRenderer<ArmorStand>(context) {
            @Override public void render(ArmorStand e, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) { drawn[0]++; }
            @Override public ResourceLocation getTextureLocation(ArmorStand e) { return null; }
        });
        try {
            // Of the two stands, one at x 8030 and one at x 8001, only one is expected to be
            // drawn.
            for (double x : new double[] {8030, 8001}) {
                var stand = new ArmorStand(EntityType.ARMOR_STAND, S.client.level);
                stand.setPos(x, 101, z + 0.5);
                S.client.getEntityRenderDispatcher().render(stand, 0, 0, 0, 0, 0, new PoseStack(), S.client.renderBuffers().bufferSource(), 0);
            }
        } finally {
            EntityRenderers.PROVIDERS.remove(EntityType.ARMOR_STAND);
        }
        assertEquals(1, drawn[0]);
        var outside = new BlockPos(8030, 101, z);
        S.level.setBlock(outside, MoreAeroLinks.WARP.get().defaultBlockState(), 3);
        var seen = frame();
        // During the tunnel the frame draws the ship's core but not the core placed outside, and
        // requests no terrain layers.
        assertTrue(seen.contains(core.getBlockPos()) && !seen.contains(outside), seen.toString());
        assertTrue(RenderType.chunkBufferLayers().stream().noneMatch(seen::contains), "no terrain inside the tunnel");

        Vec3 coreWorld = ship.logicalPose().transformPosition(core.getBlockPos().getCenter());
        // The horizontal shift that puts the core's world centre on the target block centre; the
        // expected new positions of the ships, the player and the rope points all add this shift.
        var delta = new Vector3d(tx + 0.5 - coreWorld.x, 0, z + 0.5 - coreWorld.z);
        var shipAt = pose(ship).add(delta);
        var tenderAt = pose(tender).add(delta);
        var player = S.player.position();
        List<Vector3d> points = strand.getPoints().stream().map(p -> new Vector3d(p).add(delta)).toList();
        assertTrue(ticked(() -> core.phase == 2));
        close(shipAt, ship.logicalPose().position());
        close(tenderAt, tender.logicalPose().position());
        assertEquals(player.x + delta.x, S.player.getX(), 1e-6);
        assertEquals(player.z + delta.z, S.player.getZ(), 1e-6);
        // Rope points only need to be within half a block, while poses must match to 1e-6.
        for (int i = 0; i < points.size(); i++) assertTrue(points.get(i).distance(strand.getPoints().get(i)) < 0.5);
        // 20 eyes minus the 16 that a warp needs leaves 4.
        assertEquals(4, core.eyes.getStackInSlot(0).getCount());
        assertEquals("校验载具与绳索", core.status);
        var mirror = (ClientSubLevel) SubLevelContainer.getContainer(S.client.level).getSubLevel(ship.getUniqueId());
        // The client's mirror of the ship must already render at the new position.
        assertTrue(shipAt.distance(mirror.renderPose(0.5f).position()) < 1e-6);
        var tickets = container.collectForceLoadTickets().get(ship);
        assertTrue(tickets.stream().noneMatch(t -> t.key().equals("stale")));
        assertTrue(tickets.stream().anyMatch(t -> t.key().equals(key)));

        // After these 21 ticks the status shows the finished step; the journey clears a few ticks
        // later, and with it the ship's tickets, while the frame draws terrain and the outside
        // core again.
        S.tick(21);
        assertEquals("跃迁完成", core.status);
        assertTrue(ticked(() -> core.journey == null));
        assertEquals(0, core.phase);
        assertNull(container.collectForceLoadTickets().get(ship));
        seen = frame();
        assertTrue(seen.contains(outside) && seen.containsAll(RenderType.chunkBufferLayers()), seen.toString());
        S.level.setBlock(outside, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void ropeFaultAfterTheJumpRollsTheConvoyBackAndRefundsTheEyes() {
        var core = convoy(80);
        var origin = pose(ship);
        var tenderOrigin = pose(tender);
        start(24000, 80);
        assertTrue(ticked(() -> core.phase == 2));
        assertEquals(4, core.eyes.getStackInSlot(0).getCount());
        // Removing the tender's holder breaks the rope after the jump; one tick later the ships
        // and the player are back where they started and all 20 eyes are returned.
        S.level.removeBlock(tenderHolder, false);
        S.tick(1);
        assertEquals("跃迁后绳索异常，已尝试回滚；末影之眼已退还", core.status);
        close(origin, ship.logicalPose().position());
        close(tenderOrigin, tender.logicalPose().position());
        assertEquals(8002.4, S.player.getX(), 1e-6);
        assertEquals(20, core.eyes.getStackInSlot(0).getCount());
        assertNull(core.journey);
        assertEquals(0, core.phase);
    }

    @Test
    void warpRequestsAreRefusedUntilTheConvoyMayGo() {
        int z = 140;
        var core = ground(z);
        core.eyes.insertItem(0, new ItemStack(Items.ENDER_EYE, 15), false);
        use(ItemStack.EMPTY, core.getBlockPos(), Direction.UP);
        start(28000, z);
        // 15 eyes are refused because a warp needs 16.
        assertEquals("需要16颗末影之眼", core.status);
        core.eyes.insertItem(0, new ItemStack(Items.ENDER_EYE, 1), false);
        // A packet sent without ticks first leaves the status unchanged when it is checked; the
        // next `start` then reports that the core is not on a ship.
        PacketDistributor.sendToServer(new WarpNetwork.Request(WarpNetwork.Request.START, 28000, z));
        assertEquals("需要16颗末影之眼", core.status);
        start(28000, z);
        assertEquals("核心必须安装在动态载具上", core.status);
        S.player.closeContainer();

        // A shaft on the ground outside the ship's box, later used as a static anchor for a rope.
        S.level.setBlock(new BlockPos(8000, 100, z - 4), AllBlocks.SHAFT.getDefaultState(), 3);
        var ship = ship(z);
        var shipHolder = holder(plot(ship, new BlockPos(8000, 101, z - 1), min(z)));
        core = open(ship, z);
        // A target at x 30,000,000 is refused as outside the world border.
        start(30_000_000, z);
        assertEquals("目标超出世界边界", core.status);
        // With the player in spectator mode the status stays the same.
        S.player.setGameMode(GameType.SPECTATOR);
        start(28000, z);
        assertEquals("目标超出世界边界", core.status);
        S.player.setGameMode(GameType.SURVIVAL);

        // A rope with no sub-level on its far end ties the ship to terrain and is refused.
        var tie = rope(ship, shipHolder, null, holder(new BlockPos(8000, 100, z - 4)));
        start(28000, z);
        assertEquals("请先解除连接静态地形的绳索", core.status);
        ServerLevelRopeManager.getOrCreate(S.level).removeStrand(tie);

        var pipeline = container.physicsSystem().getPipeline();
        var anchor = core.getBlockPos().getCenter();
        var world = ship.logicalPose().transformPosition(anchor);
        var plotAnchor = new Vector3d(anchor.x, anchor.y, anchor.z);
        // A joint to a bare pipeline body that is not a ship is also refused.
        var terrain = pipeline.addConstraint(ship, new PhysicsPipelineBody() {}, plotAnchor, new Vector3d(world.x, world.y, world.z));
        joints.add(terrain);
        start(28000, z);
        assertEquals("载具连接静态地形或非物理结构，禁止跃迁", core.status);
        terrain.remove();

        set(new BlockPos(8000, 101, z + 4), Blocks.STONE);
        var partner = assemble(List.of(new BlockPos(8000, 101, z + 4)));
        // A joint to another ship is accepted, and that ship joins the journey.
        joints.add(pipeline.addConstraint(ship, partner, plotAnchor, partner.logicalPose().transformPositionInverse(new Vector3d(world.x, world.y, world.z))));
        set(new BlockPos(28000, 97, z), Blocks.STONE);
        start(28000, z);
        assertTrue(core.journey.ships.contains(partner));
        var onShip = core;
        assertTrue(ticked(() -> onShip.journey == null));
        assertEquals("载具组底部须高于落点全范围至少5格", core.status);
        assertNull(container.collectForceLoadTickets().get(partner));

        // The lamp at the ship's +x, +z corner; removing it during a journey cancels the journey
        // and releases its tickets.
        var lamp = plot(ship, new BlockPos(8001, 101, z + 1), min(z));
        start(32000, z);
        S.tick(1);
        set(lamp, Blocks.AIR);
        S.tick(1);
        assertEquals("多方块结构不完整", core.status);
        assertNull(core.journey);
        assertNull(container.collectForceLoadTickets().get(ship));
        set(lamp, block(WarpStructure.LAMP));

        open(ship, z);
        start(32000, z);
        assertNotNull(core.journey);
        // Breaking the core mid-journey releases the tickets of both the ship and its partner.
        S.player.gameMode.destroyBlock(core.getBlockPos());
        assertNull(container.collectForceLoadTickets().get(ship));
        assertNull(container.collectForceLoadTickets().get(partner));
    }
}
