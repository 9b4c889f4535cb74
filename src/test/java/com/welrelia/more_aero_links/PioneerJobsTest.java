/*
 * In-game integration tests that share one booted host, its server level, its server player and
 * its client. Each test first calls reset on its own strip of Z rows at X=5000, which clears the
 * space, lays a floor and moves the player. It then drives the game as a player would: item uses
 * go through the client game mode, screens get mouse events, and host.tick advances the server.
 * The tests check block states, block entities, redstone output, inventories and dropped items.
 * Helpers write to the server and client inventories together so that both sides agree before a
 * click is sent.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllItems;
import com.welrelia.more_aero_links.client.PioneerBeamParticle;
import com.welrelia.more_aero_links.client.PioneerRadarScreen;
import com.welrelia.more_aero_links.client.PioneerScreen;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import host.Start;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;

class PioneerJobsTest {
    /**
     * The host is booted once in a static initializer, and every test shares its level and player.
     * The tests stay apart only by using different Z rows.
     */
    private static final Start host = Start.boot();
    private static final ServerLevel level = host.level;
    private static final ServerPlayer player = host.player;
    private static final int X = 5000, Y = 65;

    private static BlockPos at(int dx, int z) { return new BlockPos(X + dx, Y, z); }

    /**
     * This clears whatever earlier tests left behind. It closes any menu, sets survival mode,
     * empties both inventories and releases sneak. It then lays stone at Y-1 over x -4..14 and dz
     * -4..6 and clears four air layers above. Flag 3 updates the neighbours and sends the change
     * to clients. Last, it places the player 2.5 blocks on the low-Z side of the row, turned to
     * yRot.
     */
    private static void reset(int z, float yRot) {
        player.closeContainer();
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        player.getInventory().clearContent();
        host.client.player.getInventory().clearContent();
        sneak(false);
        for (int x = -4; x <= 14; x++) for (int dz = -4; dz <= 6; dz++) {
            level.setBlock(new BlockPos(X + x, Y - 1, z + dz), Blocks.STONE.defaultBlockState(), 3);
            for (int y = 0; y < 4; y++) level.setBlock(new BlockPos(X + x, Y + y, z + dz), Blocks.AIR.defaultBlockState(), 3);
        }
        player.connection.teleport(X + .5, Y, z - 2.5, yRot, 0);
    }

    /**
     * Sneak is set on both the server and the client player so that the two sides see the same
     * state.
     */
    private static void sneak(boolean down) { player.setShiftKeyDown(down); host.client.player.setShiftKeyDown(down); }

    /**
     * The client gets a copy of the stack, so the two sides never share one mutable ItemStack.
     */
    private static void give(int slot, ItemStack stack) {
        player.getInventory().setItem(slot, stack);
        host.client.player.getInventory().setItem(slot, stack.copy());
    }

    /**
     * The held stack goes into the selected slot, and ItemStack.EMPTY leaves the hand empty. The
     * hit point is the block centre moved half a block toward the clicked face, which is the
     * middle of that face.
     */
    private static void click(BlockPos pos, Direction face, ItemStack held) {
        give(player.getInventory().selected, held);
        host.client.gameMode.useItemOn(host.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).relative(face, .5), face, pos, false));
    }

    /**
     * Adds up the stack counts of every slot in the server player's inventory.
     */
    private static int count(Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        return n;
    }

    /**
     * This is the scale that mouse applies to radar coordinates. It is the smaller of height-fit
     * and width-fit for the 324x408 background inside the scaled window less 8 px, clamped to
     * 0.2..1. For example, a window 300 high gives (300-8)/408 ≈ 0.716.
     */
    private static float uiScale() {
        var window = host.client.getWindow();
        return Math.max(.2f, Math.min(1f, Math.min((window.getGuiScaledHeight() - 8f) / 408, (window.getGuiScaledWidth() - 8f) / 324)));
    }

    // Clicks the radar screen at (x, y) of its 324x408 background.
    private static void mouse(PioneerRadarScreen screen, double x, double y, int button) {
        float s = uiScale();
        // The centring offset uses integer division of the int screen size. The whole point,
        // offset plus x, is then multiplied by the scale s.
        screen.mouseClicked(((screen.width - 324) / 2 + x) * s, ((screen.height - 408) / 2 + y) * s, button);
    }

    private static void mouse(PioneerScreen screen, double x, double y) {
        // The 384x288 screen is not scaled. Adding .5 puts the click in the middle of the pixel
        // instead of on its edge.
        screen.mouseClicked((screen.width - 384) / 2 + x + .5, (screen.height - 288) / 2 + y + .5, 0);
    }

    private static void shiftClick(Runnable click) {
        // Holds key code 340 (GLFW left shift) down while the click runs, so the screen takes it
        // as a shift-click. The finally block releases the key even if the click throws, so later
        // tests do not start with it held.
        InputConstants.setKeyDown(340, true);
        try { click.run(); } finally { InputConstants.setKeyDown(340, false); }
    }

    private static void render(Screen screen) {
        // Runs one full render pass with a fresh GuiGraphics over the client's buffer source, with
        // the mouse at (0,0) and partial tick 0.
        screen.render(new GuiGraphics(host.client, host.client.renderBuffers().bufferSource()), 0, 0, 0);
    }

    private static LivingEntity sheep(double x, double z) {
        var sheep = EntityType.SHEEP.create(level);
        sheep.setPos(x, Y, z);
        level.addFreshEntity(sheep);
        return sheep;
    }

    /**
     * Returns the live item entities within four blocks of pos.
     */
    private static List<ItemEntity> drops(BlockPos pos) { return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(4), e -> e.isAlive()); }

    private static BlockPos laser(BlockPos base, Direction facing) {
        // Stone goes behind the base so the laser item can be placed against its facing side,
        // which puts the base at base.
        level.setBlock(base.relative(facing.getOpposite()), Blocks.STONE.defaultBlockState(), 3);
        click(base.relative(facing.getOpposite()), facing, new ItemStack(MoreAeroLinks.LASER_ITEM.get()));
        return base;
    }

    private static BlockState part(BlockPos base, Direction facing, int part) { return level.getBlockState(base.relative(facing, part)); }

    /**
     * Every part 0..2 along facing must be a laser block with the matching PART, FACING and GLOW
     * values. Only part 0 may carry the PioneerLaserEntity.
     */
    private static void assertColumn(BlockPos base, Direction facing, int glow) {
        for (int part = 0; part < 3; part++) {
            var state = part(base, facing, part);
            assertTrue(state.is(MoreAeroLinks.LASER.get()), "part " + part);
            assertEquals(part, state.getValue(PioneerLaserBlock.PART));
            assertEquals(facing, state.getValue(PioneerLaserBlock.FACING));
            assertEquals(glow, state.getValue(PioneerLaserBlock.GLOW));
            assertEquals(part == 0, level.getBlockEntity(base.relative(facing, part)) instanceof PioneerLaserEntity);
        }
    }

    @Test
    void radarFacesThePlacerAndTheWrenchTurnsOrRecoversIt() {
        // Yaw 90 turns the player toward -X, so a radar that faces its placer should come out
        // facing EAST.
        reset(5, 90);
        var pos = at(0, 5);
        click(pos.below(), Direction.UP, new ItemStack(MoreAeroLinks.RADAR_ITEM.get()));
        assertEquals(Direction.EAST, level.getBlockState(pos).getValue(PioneerRadarBlock.FACING));
        var radar = assertInstanceOf(PioneerRadarEntity.class, level.getBlockEntity(pos));

        // A plain wrench click turns the radar from EAST to SOUTH.
        click(pos, Direction.UP, AllItems.WRENCH.asStack());
        assertEquals(Direction.SOUTH, level.getBlockState(pos).getValue(PioneerRadarBlock.FACING));

        radar.gaze.setStackInSlot(0, new ItemStack(MoreAeroLinks.GAZE.get()));
        sneak(true);
        // With the gaze loaded, a sneak-wrench puts both the radar item and the gaze straight into
        // the inventory, and nothing drops.
        click(pos, Direction.UP, AllItems.WRENCH.asStack());
        sneak(false);
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(1, count(MoreAeroLinks.RADAR_ITEM.get()));
        assertEquals(1, count(MoreAeroLinks.GAZE.get()));
        assertTrue(drops(pos).isEmpty());

        click(pos.below(), Direction.UP, new ItemStack(MoreAeroLinks.RADAR_ITEM.get()));
        ((PioneerRadarEntity) level.getBlockEntity(pos)).gaze.setStackInSlot(0, new ItemStack(MoreAeroLinks.GAZE.get()));
        // Breaking the radar normally drops the gaze as an item. Those drops are then discarded.
        player.gameMode.destroyBlock(pos);
        assertTrue(drops(pos).stream().anyMatch(item -> item.getItem().is(MoreAeroLinks.GAZE.get())));
        drops(pos).forEach(ItemEntity::discard);
    }

    @Test
    void radarNavigationPointFromTheScreenDrivesRedstone() {
        reset(25, 0);
        var pos = at(0, 25);
        level.setBlock(pos, MoreAeroLinks.RADAR.get().defaultBlockState(), 3);
        level.setBlock(pos.east(), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        var radar = (PioneerRadarEntity) level.getBlockEntity(pos);

        // In adventure mode the click opens no menu.
        player.gameMode.changeGameModeForPlayer(GameType.ADVENTURE);
        click(pos, Direction.UP, ItemStack.EMPTY);
        assertNull(player.containerMenu);
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        click(pos, Direction.UP, ItemStack.EMPTY);
        var screen = assertInstanceOf(PioneerRadarScreen.class, host.client.screen);
        var menu = assertInstanceOf(PioneerRadarMenu.class, player.containerMenu);
        render(screen);

        // A right-click 60 px east of the map centre (162,158) sets a point, and the left-click at
        // (268,297) confirms it. At 1.3 blocks per pixel, 60 px gives 78 blocks, so navX is X+78.
        // The y offset of 0 keeps navZ at the radar's 25.
        mouse(screen, 56 + 106 + 60, 52 + 106, 1);
        mouse(screen, 268, 297, 0);
        assertEquals("gui.more_aero_links.radar.navigation_confirmed", menu.message);
        assertEquals(X + 78, radar.navX);
        assertEquals(25, radar.navZ);
        host.tick(2);
        // The Direction passed to getSignal is the side that faces back toward the radar, so WEST
        // reads the power sent east. The lit lamp there confirms it.
        assertEquals(15, level.getSignal(pos, Direction.WEST));
        assertEquals(0, level.getSignal(pos, Direction.EAST));
        assertEquals(0, level.getSignal(pos, Direction.NORTH));
        assertTrue(level.getBlockState(pos.east()).getValue(RedstoneLampBlock.LIT));

        // 40 px south × 1.3 = 52 blocks, so navZ becomes 25+52.
        mouse(screen, 56 + 106, 52 + 106 + 40, 1);
        mouse(screen, 268, 297, 0);
        assertEquals(25 + 52, radar.navZ);
        mouse(screen, 56 + 106, 52 + 106, 1);
        mouse(screen, 268, 297, 0);
        assertEquals(25 + 52, radar.navZ, "a second confirm within 2 ticks is ignored");
        host.tick(2);
        assertEquals(15, level.getSignal(pos, Direction.NORTH));
        assertFalse(level.getBlockState(pos.east()).getValue(RedstoneLampBlock.LIT));

        // After the two-tick window, confirming applies the centre point from the earlier ignored
        // pick. That point lies under the radar, so every side reads 0.
        mouse(screen, 268, 297, 0);
        host.tick(2);
        for (var side : Direction.values()) assertEquals(0, level.getSignal(pos, side), "target under the radar");

        float s = uiScale();
        mouse(screen, 162, 158, 0);
        double left = (screen.width - 324) / 2, top = (screen.height - 408) / 2;
        // Dragging the map 20 px pans it by 20 × 1.3 = 26 blocks west. The scroll then zooms to
        // 1.04 blocks a pixel, so a pick 50 px east is 52 blocks, and 52 − 26 gives X+26.
        screen.mouseDragged((left + 182) * s, (top + 158) * s, 0, 20 * s, 0);
        screen.mouseReleased((left + 182) * s, (top + 158) * s, 0);
        screen.mouseScrolled((left + 162) * s, (top + 158) * s, 0, 1);
        mouse(screen, 162 + 50, 158, 1);
        mouse(screen, 268, 297, 0);
        assertEquals(X + 26, radar.navX, "panned 26 west, then 50 px at 1.04 blocks a pixel");
        // Each raw action-3 request is sent after two ticks, so the throttle is not what rejects
        // it. Both 3e7 and NaN must leave navX unchanged.
        for (double x : new double[] {3e7, Double.NaN}) {
            host.tick(2);
            PacketDistributor.sendToServer(new PioneerRadarNetwork.Request(menu.containerId, 3, x, 0, AbyssLinks.NONE));
            assertEquals(X + 26, radar.navX);
        }
    }

    @Test
    void radarLocksASweptTargetIntoTheGaze() throws InterruptedException {
        reset(45, 0);
        var pos = at(0, 47);
        level.setBlock(pos, MoreAeroLinks.RADAR.get().defaultBlockState(), 3);
        var radar = (PioneerRadarEntity) level.getBlockEntity(pos);
        // Measured from the radar centre (X+.5, 47.5), the sheep is 13 blocks east and 2 blocks
        // north.
        var target = sheep(X + 13.5, 45.5);
        click(pos, Direction.UP, new ItemStack(MoreAeroLinks.GAZE.get()));
        var screen = assertInstanceOf(PioneerRadarScreen.class, host.client.screen);
        var menu = (PioneerRadarMenu) player.containerMenu;

        // In navigation mode a shift-click cannot move the gaze in. The tab at (200,40) switches
        // to mode 1, and there the same shift-click loads it.
        shiftClick(() -> mouse(screen, 89, 392, 0));
        assertTrue(radar.gaze.getStackInSlot(0).isEmpty(), "no gaze in navigation mode");
        mouse(screen, 200, 40, 0);
        assertEquals(1, radar.mode);
        shiftClick(() -> mouse(screen, 89, 334, 0));
        assertTrue(radar.gaze.getStackInSlot(0).is(MoreAeroLinks.GAZE.get()));

        // The sheep is not yet recorded after 17 ticks but is recorded by tick 20.
        host.tick(17);
        assertFalse(radar.contacts.containsKey(target.getUUID()), "not swept yet");
        host.tick(3);
        assertTrue(radar.contacts.containsKey(target.getUUID()));
        // The client dot map is checked only after more than a second of real time plus one tick.
        Thread.sleep(1100);
        host.tick(1);
        assertTrue(screen.dots.containsKey(target.getUUID()));
        render(screen);

        // The screen position of the dot: 13/1.3 = 10 px east and round(-2/1.3) = -2 px.
        int dotX = 162 + Math.round(13 / 1.3f), dotY = 158 + Math.round(-2 / 1.3f);
        // Pressing the right button on a dot sets holding, and releasing the button clears it.
        mouse(screen, dotX, dotY, 1);
        assertEquals(target.getUUID(), menu.holding);
        screen.mouseReleased(0, 0, 1);
        assertEquals(AbyssLinks.NONE, menu.holding);

        host.tick(2);
        // This time the button is held over 16 ticks and about 0.95 s of real time, which makes
        // the target selected.
        mouse(screen, dotX, dotY, 1);
        host.tick(16);
        Thread.sleep(950);
        host.tick(1);
        assertEquals(target.getUUID(), menu.selected);
        mouse(screen, 268, 297, 0);
        assertEquals("gui.more_aero_links.radar.recorded_offline", menu.message);
        // On confirm, the target's UUID and X are written to the gaze's custom data.
        var data = radar.gaze.getStackInSlot(0).getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        assertEquals(target.getUUID(), data.getUUID("AbyssGazeTarget"));
        assertEquals(X + 13.5, data.getDouble("AbyssGazeTargetX"), 1e-6);

        target.discard();
        host.tick(2);
        // Once the sheep is gone, an action-6 request for it reports target_lost and clears the
        // selection.
        PacketDistributor.sendToServer(new PioneerRadarNetwork.Request(menu.containerId, 6, 0, 0, target.getUUID()));
        assertEquals("gui.more_aero_links.radar.target_lost", menu.message);
        assertEquals(AbyssLinks.NONE, menu.selected);

        // Switching back to mode 0 takes the gaze out of the radar and puts it back in the
        // player's inventory.
        mouse(screen, 100, 40, 0);
        assertEquals(0, radar.mode);
        assertTrue(radar.gaze.getStackInSlot(0).isEmpty());
        assertEquals(1, count(MoreAeroLinks.GAZE.get()));
    }

    @Test
    void laserColumnIsPlacedWhereItFitsAndBreaksTogether() {
        reset(65, 0);
        var support = at(0, 65).below();
        // Stone three above the support leaves no room for the column, so the placement is
        // refused.
        level.setBlock(support.above(3), Blocks.STONE.defaultBlockState(), 3);
        click(support, Direction.UP, new ItemStack(MoreAeroLinks.LASER_ITEM.get()));
        assertTrue(level.getBlockState(support.above()).isAir(), "no room for the barrel");
        level.setBlock(support.above(3), Blocks.AIR.defaultBlockState(), 3);
        var base = laser(support.above(), Direction.UP);
        assertColumn(base, Direction.UP, 0);

        ((PioneerLaserEntity) level.getBlockEntity(base)).ammo.setStackInSlot(0, new ItemStack(Items.REDSTONE, 3));
        give(player.getInventory().selected, AllItems.WRENCH.asStack());
        // Breaking the top segment with the wrench in hand removes all three parts. They drop
        // exactly two stacks: one laser item and the 3 redstone.
        player.gameMode.destroyBlock(base.above(2));
        for (int part = 0; part < 3; part++) assertTrue(part(base, Direction.UP, part).isAir());
        var items = drops(base).stream().map(ItemEntity::getItem).toList();
        assertEquals(2, items.size(), items.toString());
        assertTrue(items.stream().anyMatch(stack -> stack.is(MoreAeroLinks.LASER_ITEM.get()) && stack.getCount() == 1));
        assertTrue(items.stream().anyMatch(stack -> stack.is(Items.REDSTONE) && stack.getCount() == 3));
        drops(base).forEach(ItemEntity::discard);
    }

    @Test
    void wrenchTurnsTheLaserColumnAndSneakWrenchRecoversIt() {
        reset(85, 0);
        var base = laser(at(0, 85), Direction.UP);
        // With stone two blocks north, the wrench leaves the column facing SOUTH and clears the
        // blocks that stood above the base.
        level.setBlock(base.north(2), Blocks.STONE.defaultBlockState(), 3);
        click(base.above(2), Direction.UP, AllItems.WRENCH.asStack());
        assertColumn(base, Direction.SOUTH, 0);
        assertTrue(level.getBlockState(base.above()).isAir());
        assertTrue(level.getBlockState(base.above(2)).isAir());

        ((PioneerLaserEntity) level.getBlockEntity(base)).ammo.setStackInSlot(2, new ItemStack(Items.REDSTONE_BLOCK, 4));
        sneak(true);
        // A sneak-wrench on the far segment returns the laser item and the 4 redstone blocks
        // straight to the inventory, with no drops.
        click(base.south(2), Direction.UP, AllItems.WRENCH.asStack());
        sneak(false);
        for (int part = 0; part < 3; part++) assertTrue(part(base, Direction.SOUTH, part).isAir());
        assertEquals(1, count(MoreAeroLinks.LASER_ITEM.get()));
        assertEquals(4, count(Items.REDSTONE_BLOCK));
        assertTrue(drops(base).isEmpty());
    }

    @Test
    void laserMenuOpensFromAnySegmentAndLoadsAmmo() {
        reset(105, 0);
        var base = laser(at(0, 105), Direction.UP);
        var cannon = (PioneerLaserEntity) level.getBlockEntity(base);
        level.setBlock(base.above(2), Blocks.AIR.defaultBlockState(), 3);

        player.gameMode.changeGameModeForPlayer(GameType.ADVENTURE);
        click(base.above(), Direction.NORTH, ItemStack.EMPTY);
        assertNull(player.containerMenu);
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        // At 9.5 blocks away no menu opens. At 2.5 blocks away it does.
        player.connection.teleport(X + .5, Y, 105 - 9.5, 0, 0);
        click(base.above(), Direction.NORTH, ItemStack.EMPTY);
        assertNull(player.containerMenu, "too far");
        player.connection.teleport(X + .5, Y, 105 - 2.5, 0, 0);
        click(base.above(), Direction.NORTH, ItemStack.EMPTY);
        var screen = assertInstanceOf(PioneerScreen.class, host.client.screen);
        var menu = assertInstanceOf(PioneerLaserMenu.class, player.containerMenu);
        assertSame(cannon, menu.cannon);
        assertColumn(base, Direction.UP, 0);
        // Clicking another segment while the menu is open keeps that same menu.
        click(base.above(2), Direction.NORTH, ItemStack.EMPTY);
        assertSame(menu, player.containerMenu, "already viewing");

        give(1, new ItemStack(Items.REDSTONE, 2));
        give(2, new ItemStack(Items.COAL, 5));
        // The shift-clicks on the redstone and the coal load only the redstone into slot 0: 5 coal
        // stay in the inventory, filled() is 1 and GLOW becomes 6.
        shiftClick(() -> mouse(screen, 138, 254));
        shiftClick(() -> mouse(screen, 156, 254));
        assertEquals(2, cannon.ammo.getStackInSlot(0).getCount());
        assertEquals(1, cannon.filled());
        assertEquals(5, count(Items.COAL));
        assertColumn(base, Direction.UP, 6);
        render(screen);

        // Through the item handler on the base, coal is refused by slot 1 and comes back whole. A
        // redstone block is accepted. With only that block left GLOW is 12, and with everything
        // removed it is 0.
        var pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, base, null);
        assertEquals(1, pipe.insertItem(1, new ItemStack(Items.COAL), false).getCount());
        assertTrue(pipe.insertItem(1, new ItemStack(Items.REDSTONE_BLOCK), false).isEmpty());
        assertEquals(2, pipe.extractItem(0, 64, false).getCount());
        assertColumn(base, Direction.UP, 12);
        pipe.extractItem(1, 64, false);
        assertColumn(base, Direction.UP, 0);

        // The click at (350,20) closes both the client screen and the server menu.
        mouse(screen, 350, 20);
        assertNull(host.client.screen);
        assertNull(player.containerMenu);
    }

    @Test
    void laserFiresAPulseAtTheNearestThenABeamThroughAllUpToABlock() {
        reset(125, 0);
        // The column fires east. The targets are near at +5.5, far at +8.5, stone at +10 and
        // hidden at +12.5.
        var base = laser(at(0, 125), Direction.EAST);
        var cannon = (PioneerLaserEntity) level.getBlockEntity(base);
        cannon.ammo.setStackInSlot(0, new ItemStack(Items.REDSTONE));
        cannon.ammo.setStackInSlot(1, new ItemStack(Items.REDSTONE_BLOCK));
        var near = sheep(X + 5.5, 125.5);
        var far = sheep(X + 8.5, 125.5);
        level.setBlock(at(10, 125), Blocks.STONE.defaultBlockState(), 3);
        var hidden = sheep(X + 12.5, 125.5);
        var laserDamage = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(MoreAeroLinks.ID, "pioneer_laser"));

        // A signal from the west, on the firing axis, is ignored. One from the north starts a
        // pulse from slot 0 that strikes only the nearest sheep, for 12 damage and wither.
        level.setBlock(base.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(3);
        assertEquals(PioneerCycle.IDLE, cannon.cycle.phase, "a signal on the firing axis is ignored");
        level.setBlock(base.north(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(1);
        assertEquals(PioneerCycle.PULSE, cannon.cycle.phase);
        assertEquals(0, cannon.activeSlot);
        assertEquals(12, 20 - near.getHealth(), 1e-4);
        assertTrue(near.getLastDamageSource().is(laserDamage));
        assertNotNull(near.getEffect(MobEffects.WITHER));
        assertEquals(20, far.getHealth());
        assertColumn(base, Direction.EAST, 6);

        // The wait is capped at 40 ticks so a stuck cycle fails the test instead of looping
        // forever. By CHARGE the active slot is 1 and count() is 0.
        for (int i = 0; i < 40 && cannon.cycle.phase != PioneerCycle.CHARGE; i++) host.tick(1);
        assertEquals(1, cannon.activeSlot);
        assertEquals(0, cannon.count());
        host.tick(2);
        // Two ticks later the client copy shows CHARGE and has spawned a beam particle.
        var client = (PioneerLaserEntity) host.client.level.getBlockEntity(base);
        assertEquals(PioneerCycle.CHARGE, client.cycle.phase);
        assertTrue(host.client.particleEngine.particles().stream().anyMatch(p -> p instanceof PioneerBeamParticle));
        for (int i = 0; i < 40 && cannon.cycle.phase != PioneerCycle.BEAM; i++) host.tick(1);
        // The beam kills both sheep in front but ends at the stone, 7.4 blocks long, so the sheep
        // behind it is unharmed.
        assertColumn(base, Direction.EAST, 15);
        assertTrue(far.getLastDamageSource().is(laserDamage));
        assertFalse(near.isAlive());
        assertFalse(far.isAlive());
        assertEquals(20, hidden.getHealth());
        assertEquals(7.4, cannon.beamLength, .05);
        // Once the north signal is gone, the cycle is back to IDLE within 40 ticks and GLOW goes
        // to 0.
        level.setBlock(base.north(), Blocks.AIR.defaultBlockState(), 3);
        host.tick(40);
        assertEquals(PioneerCycle.IDLE, cannon.cycle.phase);
        assertColumn(base, Direction.EAST, 0);
        hidden.discard();
    }

    @Test
    void radarOnAVesselTurned90DegreesSignalsInTheVesselsFrame() {
        reset(185, 0);
        level.setBlock(at(0, 185), MoreAeroLinks.RADAR.get().defaultBlockState(), 3);
        // The radar is assembled into a sub-level and turned 90° about Y. Its moved entity is
        // found by scanning the plot's bounding box.
        var ship = SubLevelContainer.getContainer(level).assemble(List.of(at(0, 185)));
        try {
            ship.logicalPose().orientation().set(new Quaterniond().rotateY(Math.PI / 2));
            var box = ship.getPlot().getBoundingBox();
            PioneerRadarEntity radar = null;
            for (int x = box.minX(); x <= box.maxX(); x++) for (int y = box.minY(); y <= box.maxY(); y++) for (int z = box.minZ(); z <= box.maxZ(); z++)
                if (level.getBlockEntity(new BlockPos(x, y, z)) instanceof PioneerRadarEntity found) radar = found;
            var origin = radar.origin();
            radar.navigate(origin.x + 10, origin.z - 20);
            // navigate is given a target 10 blocks east and 20 blocks north of the origin. The
            // expected strengths in outputs follow the vessel's turned frame, not the world's.
            assertArrayEquals(new int[] {0, 0, 0, 4, 0, 11}, radar.outputs, "body east, then south, face world north-north-east");
        } finally {
            // The sub-level is removed in the finally block, so a failed assertion does not leave
            // it in the shared level.
            SubLevelContainer.getContainer(level).removeSubLevel(ship);
        }
    }

    @Test
    void assemblyMovesRadarAndLaserWithoutDroppingTheirItems() {
        reset(165, 0);
        var pos = at(0, 165);
        level.setBlock(pos, MoreAeroLinks.RADAR.get().defaultBlockState(), 3);
        var radar = (PioneerRadarEntity) level.getBlockEntity(pos);
        radar.mode = 1;
        radar.gaze.setStackInSlot(0, new ItemStack(MoreAeroLinks.GAZE.get()));
        var base = laser(at(2, 165), Direction.UP);
        var cannon = (PioneerLaserEntity) level.getBlockEntity(base);
        cannon.ammo.setStackInSlot(0, new ItemStack(Items.REDSTONE, 7));

        // Assembly marks the old entities as transferring and leaves air where they stood, with no
        // drops.
        var ship = SubLevelContainer.getContainer(level).assemble(List.of(pos, base, base.above(), base.above(2)));
        assertTrue(radar.transferring);
        assertTrue(cannon.transferring);
        assertTrue(level.getBlockState(pos).isAir());
        assertTrue(level.getBlockState(base).isAir());
        assertTrue(drops(pos).isEmpty());
        var box = ship.getPlot().getBoundingBox();
        int found = 0;
        // The scan of the plot must find the radar with its gaze and the laser with its 7
        // redstone, which makes exactly 2 matches.
        for (int x = box.minX(); x <= box.maxX(); x++) for (int y = box.minY(); y <= box.maxY(); y++) for (int z = box.minZ(); z <= box.maxZ(); z++) {
            var entity = level.getBlockEntity(new BlockPos(x, y, z));
            if (entity instanceof PioneerRadarEntity moved && moved.gaze.getStackInSlot(0).is(MoreAeroLinks.GAZE.get())) found++;
            if (entity instanceof PioneerLaserEntity moved && moved.count() == 7) found++;
        }
        assertEquals(2, found);
        SubLevelContainer.getContainer(level).removeSubLevel(ship);
    }
}
