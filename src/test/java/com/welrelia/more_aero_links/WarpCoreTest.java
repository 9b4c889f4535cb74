/*
 * Tests the warp core block and its menu in a booted game world. Every helper acts through the
 * shared `S` server level, its player and the client, so block changes, teleports and inventory
 * edits carry over between tests until something resets them. Each test uses its own coordinate
 * strip so that placements from one test do not overlap another's. `WarpJourneyTest` imports these
 * helpers statically and builds its ships from the same floor, placement and structure steps.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import com.welrelia.more_aero_links.client.WarpScreen;

import host.Start;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

class WarpCoreTest {
    /**
     * Booted once for the class and shared by `WarpJourneyTest` through its static import, so
     * every test in both classes runs in the same world.
     */
    static final Start S = Start.boot();

    static Block block(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)); }

    /**
     * Flag 3 combines the standard block-update and send-to-clients flags, so the client level
     * receives the change as well.
     */
    static void set(BlockPos pos, Block block) { S.level.setBlock(pos, block.defaultBlockState(), 3); }

    static BlockState at(BlockPos pos) { return S.level.getBlockState(pos); }

    /**
     * Lays stone at y 99 over the inclusive rectangle, which gives the player at y 100 ground to
     * stand on and gives the core a surface to be placed on.
     */
    static void floor(int x0, int x1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) set(new BlockPos(x, 99, z), Blocks.STONE);
    }

    /**
     * Also clears the inventory, so `count` afterwards sees only the items that the test itself
     * adds.
     */
    static void stand(double x, double y, double z) {
        S.player.setGameMode(GameType.SURVIVAL);
        S.player.connection.teleport(x, y, z, 0, 0);
        sneak(false);
        S.player.getInventory().clearContent();
    }

    /**
     * Sets the flag on both the server player and the client player so that server-side checks and
     * client-side input agree.
     */
    static void sneak(boolean on) { S.player.setShiftKeyDown(on); S.client.player.setShiftKeyDown(on); }

    /**
     * Simulates a right-click through the server game mode, aiming at the centre of `pos` on the
     * given face; the stack is put in the main hand first because the game reads it from the hand.
     */
    static InteractionResult use(ItemStack stack, BlockPos pos, Direction face) {
        S.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return S.player.gameMode.useItemOn(S.player, S.level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(pos.getCenter(), face, pos, false));
    }

    /**
     * Adds up stack sizes across every inventory slot, so items split over several slots are
     * counted together.
     */
    static int count(Item item) {
        int n = 0;
        for (int i = 0; i < S.player.getInventory().getContainerSize(); i++)
            if (S.player.getInventory().getItem(i).is(item)) n += S.player.getInventory().getItem(i).getCount();
        return n;
    }

    // Places the core on top of `below`; the player looks south, so the core faces north.
    static WarpCoreEntity place(BlockPos below) {
        use(new ItemStack(MoreAeroLinks.WARP_ITEM.get()), below, Direction.UP);
        return (WarpCoreEntity) S.level.getBlockEntity(below.above());
    }

    /**
     * For a core facing north, rear is south and its clockwise neighbour is west, so the two rear
     * metal blocks sit at the upper half's south neighbour, one block west and one block east.
     */
    static void structure(BlockPos core, Direction facing) {
        // A 3x3 metal layer directly under the core.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) set(core.offset(x, -1, z), block(WarpStructure.METAL));
        // Lamps on the four diagonal corners at the core's own height.
        for (int x : new int[] {-1, 1}) for (int z : new int[] {-1, 1}) set(core.offset(x, 0, z), block(WarpStructure.LAMP));
        Direction rear = facing.getOpposite();
        for (int side : new int[] {-1, 1}) set(core.above().relative(rear).relative(rear.getClockWise(), side), block(WarpStructure.METAL));
    }

    @Test
    void coreIsPlacedTurnedAndTakenAsAPair() {
        floor(7995, 8005, 5, 15);
        stand(8002.5, 100, 10.5);
        var base = new BlockPos(8000, 99, 10);
        var core = base.above();
        set(core.above(), Blocks.STONE);
        use(new ItemStack(MoreAeroLinks.WARP_ITEM.get()), base, Direction.UP);
        assertTrue(at(core).isAir());
        set(core.above(), Blocks.AIR);

        var entity = place(base);
        assertEquals(DoubleBlockHalf.LOWER, at(core).getValue(WarpCoreBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, at(core.above()).getValue(WarpCoreBlock.HALF));
        assertEquals(Direction.NORTH, at(core.above()).getValue(WarpCoreBlock.FACING));
        // Only the lower half carries the block entity.
        assertNull(S.level.getBlockEntity(core.above()));
        assertEquals("待机", entity.status);
        assertEquals(0, entity.phase);
        assertTrue(entity.eyes.getStackInSlot(0).isEmpty());
        assertNull(entity.journey);

        // Using the wrench on the upper half turns both halves.
        use(AllItems.WRENCH.asStack(), core.above(), Direction.EAST);
        assertEquals(Direction.EAST, at(core).getValue(WarpCoreBlock.FACING));
        assertEquals(Direction.EAST, at(core.above()).getValue(WarpCoreBlock.FACING));

        entity.eyes.insertItem(0, new ItemStack(Items.ENDER_EYE, 5), false);
        sneak(true);
        // Sneak-wrenching picks the core up: the item and the 5 eyes stored in it both go to the
        // player.
        assertEquals(InteractionResult.SUCCESS, use(AllItems.WRENCH.asStack(), core.above(), Direction.EAST));
        sneak(false);
        assertTrue(at(core).isAir() && at(core.above()).isAir());
        assertEquals(1, count(MoreAeroLinks.WARP_ITEM.get()));
        assertEquals(5, count(Items.ENDER_EYE));

        place(base);
        // Breaking the upper half also removes the lower half.
        S.player.gameMode.destroyBlock(core.above());
        assertTrue(at(core).isAir() && at(core.above()).isAir());
    }

    @Test
    void eitherHalfOpensTheWarpMenuThatTakesEyes() {
        floor(7995, 8005, 35, 45);
        stand(8002.5, 100, 40.5);
        var core = new BlockPos(8000, 100, 40);
        var entity = place(core.below());
        // An empty-hand use on the upper half opens the menu bound to the lower half's entity; the
        // client screen is bound to the client's copy of it.
        use(ItemStack.EMPTY, core.above(), Direction.NORTH);
        var menu = assertInstanceOf(WarpMenu.class, S.player.containerMenu);
        assertSame(entity, menu.core);
        var screen = assertInstanceOf(WarpScreen.class, S.client.screen);
        assertSame(S.client.level.getBlockEntity(core), screen.getMenu().core);

        // Without the structure the menu is invalid; it becomes valid once the structure is built,
        // and it fails again when a lamp is missing or the player is 8 blocks away.
        assertFalse(menu.stillValid(S.player));
        structure(core, Direction.NORTH);
        assertTrue(menu.stillValid(S.player));
        set(core.offset(1, 0, -1), Blocks.AIR);
        assertFalse(entity.structureValid());
        set(core.offset(1, 0, -1), block(WarpStructure.LAMP));
        S.player.connection.teleport(8010.5, 100, 40.5, 0, 0);
        assertFalse(menu.stillValid(S.player));
        S.player.connection.teleport(8002.5, 100, 40.5, 0, 0);

        S.player.getInventory().setItem(9, new ItemStack(Items.ENDER_EYE, 20));
        S.player.getInventory().setItem(10, new ItemStack(block(WarpStructure.METAL), 3));
        // Lets the client receive the new inventory before it clicks.
        S.tick(1);
        int id = menu.containerId;
        // Judging by the asserts, menu slot 1 holds the eyes from inventory slot 9 and slot 2
        // holds the metal; the eyes move into the core, while the metal stays with the player.
        S.client.gameMode.handleInventoryMouseClick(id, 1, 0, ClickType.QUICK_MOVE, S.client.player);
        S.client.gameMode.handleInventoryMouseClick(id, 2, 0, ClickType.QUICK_MOVE, S.client.player);
        assertEquals(20, entity.eyes.getStackInSlot(0).getCount());
        assertEquals(3, count(block(WarpStructure.METAL).asItem()));
        // Shift-clicking slot 0, the core's eye slot, returns all 20 eyes to the player.
        S.client.gameMode.handleInventoryMouseClick(id, 0, 0, ClickType.QUICK_MOVE, S.client.player);
        assertTrue(entity.eyes.getStackInSlot(0).isEmpty());
        assertEquals(20, count(Items.ENDER_EYE));
        // Moves the eyes back into the core so the sync and save checks below see 20.
        S.client.gameMode.handleInventoryMouseClick(id, 1, 0, ClickType.QUICK_MOVE, S.client.player);

        entity.status = "法阵蓄能";
        entity.phase = 1;
        // Pushes status, phase and eyes to the client copy.
        entity.sendData();
        var twin = (WarpCoreEntity) S.client.level.getBlockEntity(core);
        assertEquals(1, twin.phase);
        assertEquals("法阵蓄能", twin.status);
        assertEquals(20, twin.eyes.getStackInSlot(0).getCount());
        var saved = new WarpCoreEntity(core, at(core));
        // A save and reload round trip keeps the eyes and the status, but the phase comes back as
        // 0.
        saved.loadWithComponents(entity.saveWithoutMetadata(S.level.registryAccess()), S.level.registryAccess());
        assertEquals(20, saved.eyes.getStackInSlot(0).getCount());
        assertEquals("法阵蓄能", saved.status);
        assertEquals(0, saved.phase);
        entity.phase = 0;
        S.player.closeContainer();
    }
}
