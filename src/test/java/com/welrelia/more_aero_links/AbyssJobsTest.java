/*
 * Integration tests run against one booted game host that holds a server level and player plus a
 * client with its own player, level, screens and particles. Each test first calls reset with its
 * own z value, so every test works on its own stone strip with players starting at the same spot
 * facing it. Actions go through the client's game mode, mouse handler, packets and posted events,
 * and assertions check the server and often the client copy. They cover placing and identifying
 * the sonar, linking it to the gaze, scoping and locking a target that drives redstone, server
 * checks on lock requests, the link screen, the wrench, and saving.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import com.welrelia.more_aero_links.client.AbyssBeamParticle;
import com.welrelia.more_aero_links.client.AbyssClient;
import com.welrelia.more_aero_links.client.AbyssGazeScreen;

import host.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class AbyssJobsTest {
    /**
     * Booted once when the class loads and shared by all tests, which is why each test resets its
     * own separate area instead of relying on a fresh world.
     */
    private static final Start S = Start.boot();
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    private static BlockPos pos(int x, int y, int z) { return new BlockPos(x, y, z); }

    private static String text(String key, Object... args) { return Component.translatable(key, args).getString(); }

    /**
     * Lays a 9 × 11 stone floor at y 63 over x 996 to 1004 and z - 4 to z + 6, then puts both
     * players at x 1000.5, z + 3.5 with yaw 180, facing lower z, so blocks near z lie in front;
     * the closing tick lets the client catch up.
     */
    private static void reset(int z) {
        S.client.setScreen(null);
        for (int x = 996; x <= 1004; x++) for (int dz = -4; dz <= 6; dz++) S.level.setBlock(pos(x, 63, z + dz), Blocks.STONE.defaultBlockState(), 3);
        S.player.setGameMode(GameType.SURVIVAL);
        // Both players get the same reset, as items, sneaking and position are read on both sides.
        for (Player p : List.of(S.player, S.client.player)) {
            p.getInventory().clearContent();
            p.stopUsingItem();
            p.setShiftKeyDown(false);
            p.setPos(1000.5, 64, z + 3.5);
            p.setYRot(180);
            p.setXRot(0);
        }
        S.tick(1);
    }

    /**
     * The tick lets the client receive the stack; the server's stack is returned so a test can
     * later read data written into it.
     */
    private static ItemStack hold(ItemStack stack) {
        S.player.setItemInHand(MAIN, stack);
        S.tick(1);
        return S.player.getMainHandItem();
    }

    /**
     * Set on both sides because the client decides what it sends and the server checks its own
     * player.
     */
    private static void sneak(boolean on) {
        S.player.setShiftKeyDown(on);
        S.client.player.setShiftKeyDown(on);
    }

    private static void click(BlockPos pos, Direction face) {
        // The hit point is the centre of the clicked face: for (1000, 63, 10) and UP it is
        // (1000.5, 64.0, 10.5); the client then sends the use to the server.
        S.client.gameMode.useItemOn(S.client.player, MAIN, new BlockHitResult(Vec3.atCenterOf(pos).relative(face, 0.5), face, pos, false));
    }

    private static void look(Vec3 at) {
        for (Player p : List.of(S.player, S.client.player)) {
            Vec3 d = at.subtract(p.getEyePosition());
            // Yaw comes from atan2(-dx, dz) and pitch from -asin(dy / length): a target straight
            // toward lower z gives yaw 180, one straight above gives pitch -90.
            p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
            p.setXRot((float) -Math.toDegrees(Math.asin(d.y / d.length())));
        }
    }

    private static AbyssSonarEntity sonar(BlockPos pos) {
        S.level.setBlock(pos, MoreAeroLinks.SONAR.get().defaultBlockState(), 3);
        return (AbyssSonarEntity) S.level.getBlockEntity(pos);
    }

    private static Sheep sheep(Vec3 center) {
        Sheep sheep = EntityType.SHEEP.create(S.level);
        sheep.setNoGravity(true);
        sheep.setNoAi(true);
        // A sheep is 1.3 tall, so lowering it by 0.65 puts its bounding box centre on the given
        // point; no gravity and no AI keep it there.
        sheep.setPos(center.x, center.y - 0.65, center.z);
        S.level.addFreshEntity(sheep);
        return sheep;
    }

    private static boolean lit(BlockPos pos) { return S.level.getBlockState(pos).getValue(RedstoneLampBlock.LIT); }

    private static List<String> scopeTexts() {
        List<String> texts = new ArrayList<>();
        // A GuiGraphics that records centred strings instead of drawing them, so posting the
        // after-GUI render event collects the scope overlay's text.
        var graphics = new GuiGraphics(S.client, S.client.renderBuffers().bufferSource()) {
            @Override public void drawCenteredString(Font font, Component text, int x, int y, int color) { texts.add(text.getString()); }
        };
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, S.client.getTimer()));
        return texts;
    }

    private static void clickScreen(double gx, double gy) {
        var screen = S.client.screen;
        // Maps a point on a 512 × 352 panel, scaled down to fit with 6 pixels of margin per side
        // and centred, to window pixels via the window-to-GUI ratio; with a 427 × 240 screen the
        // scale is 228 / 352 ≈ 0.648 and the left edge (int) 95.4 / 2 = 47, so gx 456 lands near
        // 342.
        float scale = Math.min(1.0F, Math.min((screen.width - 12) / 512.0F, (screen.height - 12) / 352.0F));
        double window = S.client.getWindow().getWidth() / (double) S.client.getWindow().getGuiScaledWidth();
        S.client.mouseHandler.onMove(0, ((int) (screen.width - 512.0F * scale) / 2 + gx * scale) * window,
                ((int) (screen.height - 352.0F * scale) / 2 + gy * scale) * window);
        // Press then release of the left button, making one click.
        S.client.mouseHandler.onPress(0, 0, 1, 0);
        S.client.mouseHandler.onPress(0, 0, 0, 0);
    }

    @Test
    void placingTheSonarFacesTheClickedFaceAndRegistersIt() {
        reset(10);
        S.level.setBlock(pos(1002, 64, 10), Blocks.STONE.defaultBlockState(), 3);
        // The floor-top click places a sonar at (1000, 64, 10) facing up; the click on the west
        // face of the stone at x 1002 places one at x 1001 facing west.
        hold(new ItemStack(MoreAeroLinks.SONAR_ITEM.get(), 2));
        click(pos(1000, 63, 10), Direction.UP);
        click(pos(1002, 64, 10), Direction.WEST);
        S.tick(1);
        var store = AbyssStore.get(S.server);
        // Each sonar must face its clicked face on both sides, be found in the store by its
        // identity, and carry the same identity on the client.
        for (var placed : List.of(new Object[] {pos(1000, 64, 10), Direction.UP}, new Object[] {pos(1001, 64, 10), Direction.WEST})) {
            var at = (BlockPos) placed[0];
            assertEquals(placed[1], S.level.getBlockState(at).getValue(AbyssSonarBlock.FACING));
            assertEquals(placed[1], S.client.level.getBlockState(at).getValue(AbyssSonarBlock.FACING));
            var sonar = (AbyssSonarEntity) S.level.getBlockEntity(at);
            assertSame(sonar, store.find(S.server, sonar.identity));
            assertEquals(sonar.identity, ((AbyssSonarEntity) S.client.level.getBlockEntity(at)).identity);
        }
        assertNotEquals(((AbyssSonarEntity) S.level.getBlockEntity(pos(1000, 64, 10))).identity,
                ((AbyssSonarEntity) S.level.getBlockEntity(pos(1001, 64, 10))).identity);
    }

    @Test
    void sneakClickingASonarWithTheGazeLinksItOnlyWithinReachAndRoom() {
        reset(40);
        var near = sonar(pos(1000, 64, 40));
        var other = sonar(pos(1002, 64, 40));
        S.tick(1);
        var gaze = hold(new ItemStack(MoreAeroLinks.GAZE.get()));
        sneak(true);
        click(near.getBlockPos(), Direction.UP);
        // The second click on the same sonar must not add a duplicate, as the next checks expect
        // one link.
        click(near.getBlockPos(), Direction.UP);
        assertNotEquals(AbyssLinks.NONE, AbyssLinks.identity(gaze, false));
        assertEquals(List.of(near.identity), AbyssLinks.entries(gaze));
        assertEquals(text("message.more_aero_links.gaze.bound", 1), S.client.gui.getOverlayMessage().getString());
        // Sneak-clicking links without starting to use the gaze.
        assertFalse(S.player.isUsingItem());
        List<Component> tooltip = new ArrayList<>();
        gaze.getItem().appendHoverText(gaze, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of(text("tooltip.more_aero_links.gaze.bound", 1), text("tooltip.more_aero_links.gaze.use"),
                text("tooltip.more_aero_links.gaze.menu")), tooltip.stream().map(Component::getString).toList());

        // About nine blocks from the other sonar, the click adds nothing.
        S.player.setPos(1000.5, 64, 49.5);
        S.client.player.setPos(1000.5, 64, 49.5);
        click(other.getBlockPos(), Direction.UP);
        assertEquals(1, AbyssLinks.entries(gaze).size());

        S.player.setPos(1000.5, 64, 43.5);
        S.client.player.setPos(1000.5, 64, 43.5);
        // Fifteen random identities fill the gaze to 16 links, so linking the now reachable sonar
        // is refused with the full message.
        for (int i = 0; i < 15; i++) AbyssLinks.add(gaze, UUID.randomUUID());
        click(other.getBlockPos(), Direction.UP);
        assertEquals(16, AbyssLinks.entries(gaze).size());
        assertFalse(AbyssLinks.entries(gaze).contains(other.identity));
        assertEquals(text("message.more_aero_links.gaze.full", 16), S.client.gui.getOverlayMessage().getString());
        sneak(false);
    }

    @Test
    void scopingLocksTheTargetAndTheSonarSteersItsRedstone() {
        reset(70);
        BlockPos at = pos(1000, 65, 70), east = at.east(), west = at.west(), below = at.below();
        for (BlockPos lamp : List.of(east, west, below)) S.level.setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        var unlinked = sonar(pos(1003, 64, 70));
        var gaze = hold(new ItemStack(MoreAeroLinks.GAZE.get()));
        // Using the gaze with no link still starts scoping and shows the no-link text.
        S.client.gameMode.useItem(S.client.player, MAIN);
        S.tick(1);
        assertTrue(AbyssClient.scoping());
        assertTrue(scopeTexts().contains(text("gui.more_aero_links.gaze.no_link")));
        S.client.player.stopUsingItem();
        S.player.stopUsingItem();

        hold(new ItemStack(MoreAeroLinks.SONAR_ITEM.get()));
        // Clicking the top of the lower lamp places the sonar at `at` facing up, with lamps east,
        // west and below it.
        click(below, Direction.UP);
        var sonar = (AbyssSonarEntity) S.level.getBlockEntity(at);
        hold(gaze);
        sneak(true);
        click(at, Direction.UP);
        sneak(false);
        // A plain click on the linked sonar starts using the gaze on both sides.
        click(at, Direction.UP);
        assertTrue(S.player.isUsingItem() && S.client.player.isUsingItem());
        S.tick(1);
        assertTrue(AbyssClient.scoping());

        var camera = S.client.gameRenderer.getMainCamera();
        // While scoping, a field of view of 70 becomes 14, one fifth; the call passing false stays
        // at 70, and GUI layers are cancelled.
        assertEquals(14, NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, 0, 70, true)).getFOV(), 1e-9);
        assertEquals(70, NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, 0, 70, false)).getFOV(), 1e-9);
        assertTrue(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(null, S.client.getTimer(), null)).isCanceled());
        assertTrue(scopeTexts().containsAll(List.of(text("gui.more_aero_links.gaze.searching"), text("gui.more_aero_links.gaze.scope_network", 1, 1))));

        Vec3 origin = sonar.origin();
        // The sheep sits 6 blocks from the sonar's origin, tilted 40° from straight up toward
        // east: x + 6 sin 40° ≈ 3.86, y + 6 cos 40° ≈ 4.60.
        var sheep = sheep(origin.add(6 * Math.sin(Math.toRadians(40)), 6 * Math.cos(Math.toRadians(40)), 0));
        look(sheep.getBoundingBox().getCenter());
        S.tick(1);
        assertTrue(scopeTexts().contains(text("gui.more_aero_links.gaze.acquiring")));
        // After one tick the target shows as acquiring; four ticks more, a left click locks it.
        S.tick(4);
        S.client.mouseHandler.onPress(0, 0, 1, 0);
        S.client.mouseHandler.onPress(0, 0, 0, 0);
        assertEquals(sheep.getUUID(), sonar.target);
        // Only the linked sonar becomes active; the unlinked one nearby stays idle.
        assertFalse(unlinked.active());
        assertTrue(scopeTexts().contains(text("gui.more_aero_links.gaze.locked")));

        S.tick(10);
        // Ten ticks on, the sonar drives 7 to the east, lighting only that lamp, and the client's
        // goggle tooltip reports the 40.0° angle.
        assertEquals(7, sonar.outputs[Direction.EAST.ordinal()]);
        assertTrue(lit(east));
        assertFalse(lit(west) || lit(below));
        var client = (AbyssSonarEntity) S.client.level.getBlockEntity(at);
        List<Component> goggles = new ArrayList<>();
        client.addToGoggleTooltip(goggles, false);
        assertEquals(List.of(text("block.more_aero_links.abyss_sonar"), text("tooltip.more_aero_links.sonar.target", text("gui.more_aero_links.gaze.locked")),
                text("tooltip.more_aero_links.sonar.angle", "40.0°"), text("tooltip.more_aero_links.sonar.aligned", 0)),
                goggles.stream().map(Component::getString).toList());

        // With the sheep straight above, output moves to the lamp below; stone three blocks above
        // then turns it off while the lock on the sheep stays.
        sheep.setPos(origin.x, origin.y + 6, origin.z);
        S.tick(2);
        assertTrue(lit(below));
        assertFalse(lit(east));
        S.level.setBlock(at.above(3), Blocks.STONE.defaultBlockState(), 3);
        S.tick(2);
        assertFalse(lit(below));
        assertEquals(sheep.getUUID(), sonar.target);

        // With the sheep gone the sonar goes inactive and all six outputs drop to 0.
        sheep.discard();
        S.tick(2);
        assertFalse(sonar.active());
        assertArrayEquals(new int[6], sonar.outputs);
        S.client.player.stopUsingItem();
        S.player.stopUsingItem();
    }

    @Test
    void lockRequestsNeedTheHeldScopedGazeAndTheServersOwnAim() {
        reset(100);
        var sonar = sonar(pos(1000, 64, 100));
        var gaze = hold(new ItemStack(MoreAeroLinks.GAZE.get()));
        sneak(true);
        click(sonar.getBlockPos(), Direction.UP);
        sneak(false);
        var sheep = sheep(new Vec3(1000.5, 66, 96.5));
        look(sheep.getBoundingBox().getCenter());
        S.client.gameMode.useItem(S.client.player, MAIN);
        S.tick(5);
        UUID id = AbyssLinks.identity(gaze, false);
        // The correct request for this gaze and sheep; the other two fields are the same in every
        // request here.
        Runnable lock = () -> PacketDistributor.sendToServer(new AbyssNetwork.Request(id, AbyssLinks.NONE, 2, sheep.getId()));

        // A request naming a wrong entity id, followed at once by the correct one, leaves the
        // sonar inactive.
        PacketDistributor.sendToServer(new AbyssNetwork.Request(id, AbyssLinks.NONE, 2, sheep.getId() + 1));
        lock.run();
        assertFalse(sonar.active());
        S.tick(4);
        // Each later step changes one condition before the correct request: an unknown gaze
        // identity sent first and stone set between the sonar and the sheep, then the server
        // player no longer using the gaze, then spectator mode; only back in survival does the
        // lock take.
        PacketDistributor.sendToServer(new AbyssNetwork.Request(UUID.randomUUID(), AbyssLinks.NONE, 2, sheep.getId()));
        S.level.setBlock(pos(1000, 65, 98), Blocks.STONE.defaultBlockState(), 3);
        lock.run();
        assertFalse(sonar.active());
        S.level.setBlock(pos(1000, 65, 98), Blocks.AIR.defaultBlockState(), 3);
        S.tick(4);
        S.player.stopUsingItem();
        lock.run();
        assertFalse(sonar.active());
        S.client.gameMode.useItem(S.client.player, MAIN);
        S.player.setGameMode(GameType.SPECTATOR);
        S.tick(4);
        lock.run();
        assertFalse(sonar.active());
        S.player.setGameMode(GameType.SURVIVAL);
        lock.run();
        assertEquals(sheep.getUUID(), sonar.target);
        S.client.player.stopUsingItem();
        S.player.stopUsingItem();
        sheep.discard();
    }

    @Test
    void managementScreenListsLinksAndRemovesThem() {
        reset(130);
        var sonar = sonar(pos(1000, 64, 130));
        var gaze = hold(new ItemStack(MoreAeroLinks.GAZE.get()));
        sneak(true);
        click(sonar.getBlockPos(), Direction.UP);
        // Sneak-using the gaze in the air opens the link screen, which does not pause the game, so
        // ticks keep running.
        S.client.gameMode.useItem(S.client.player, MAIN);
        sneak(false);
        var screen = assertInstanceOf(AbyssGazeScreen.class, S.client.screen);
        assertFalse(screen.isPauseScreen());
        assertEquals(1, screen.entries().size());
        assertTrue(screen.entries().getCompound(0).getBoolean("Online"));
        assertEquals(sonar.identity, screen.entries().getCompound(0).getUUID("Id"));

        // Clicking the first row's remove spot drops the link from the item and the list but
        // leaves the sonar block; the next click closes the screen.
        clickScreen(456, 125);
        assertEquals(List.of(), AbyssLinks.entries(gaze));
        assertEquals(0, screen.entries().size());
        assertSame(sonar, S.level.getBlockEntity(sonar.getBlockPos()));
        clickScreen(466, 40);
        assertNull(S.client.screen);

        sneak(true);
        S.client.gameMode.useItem(S.client.player, MAIN);
        sneak(false);
        assertInstanceOf(AbyssGazeScreen.class, S.client.screen);
        // With the gaze taken from the hand, the screen is closed within 21 ticks.
        S.player.setItemInHand(MAIN, ItemStack.EMPTY);
        S.tick(21);
        assertNull(S.client.screen);
    }

    @Test
    void wrenchTogglesTheBeamAndSneakWrenchPicksTheSonarUp() {
        reset(160);
        BlockPos at = pos(1000, 64, 160);
        var sonar = sonar(at);
        hold(AllItems.WRENCH.asStack());
        S.tick(2);
        var client = (AbyssSonarEntity) S.client.level.getBlockEntity(at);
        // One live beam sits at the sonar at first; a wrench click hides it on both sides and the
        // particle is gone a tick later, and a second click shows it again.
        assertEquals(1, beams(sonar));
        click(at, Direction.UP);
        assertFalse(sonar.visible);
        assertFalse(client.visible);
        S.tick(1);
        assertEquals(0, beams(sonar));
        click(at, Direction.UP);
        assertTrue(sonar.visible && client.visible);

        sneak(true);
        // Sneak-wrenching removes the block and entity and puts the sonar item in the inventory.
        click(at, Direction.UP);
        sneak(false);
        assertTrue(S.level.getBlockState(at).isAir());
        assertTrue(sonar.isRemoved());
        assertTrue(S.player.getInventory().contains(new ItemStack(MoreAeroLinks.SONAR_ITEM.get())));
    }

    /**
     * Counts live beam particles whose box contains this sonar's origin, so other sonars' beams
     * are left out.
     */
    private static long beams(AbyssSonarEntity sonar) {
        return S.client.particleEngine.particles().stream()
                .filter(p -> p instanceof AbyssBeamParticle && p.isAlive() && p.getBoundingBox().contains(sonar.origin())).count();
    }

    @Test
    void sonarDataSurvivesSavingAndACopyGetsItsOwnIdentity() {
        reset(190);
        var original = sonar(pos(1000, 64, 190));
        var sheep = sheep(new Vec3(1000.5, 70, 190.5));
        S.tick(1);
        original.lock(sheep);
        original.visible = false;
        var registries = S.level.registryAccess();
        // Saves the locked, hidden sonar and loads that data into a second sonar two blocks east.
        CompoundTag saved = original.saveWithoutMetadata(registries);

        var copy = sonar(pos(1002, 64, 190));
        copy.loadWithComponents(saved, registries);
        S.tick(1);
        // The copy keeps target and visibility but gets its own identity, so the store maps both
        // sonars separately, and a store saved and loaded again still finds the copy.
        assertNotEquals(original.identity, copy.identity);
        assertFalse(copy.visible);
        assertEquals(sheep.getUUID(), copy.target);
        var store = AbyssStore.get(S.server);
        assertSame(original, store.find(S.server, original.identity));
        assertSame(copy, store.find(S.server, copy.identity));
        var reloaded = AbyssStore.load(store.save(new CompoundTag(), registries), registries);
        assertSame(copy, reloaded.find(S.server, copy.identity));
        sheep.discard();
    }
}
