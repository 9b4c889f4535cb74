/*
 * Drives the two-block burner through a booted game with both a server and a client side, using
 * real player actions. A test builds a cleared site, places the burner as the player, then uses
 * items, redstone, the capacity screen or a vessel, and checks block states, tooltips and stored
 * capacity. The same booted instance and player are shared by every test, so each test starts from
 * site() to reset terrain, game mode, inventories and sneaking.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.welrelia.more_aero_links.client.BurnerScreen;

import dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner.HotAirBurnerBlock;
import dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner.HotAirBurnerBlockEntity;
import dev.eriksonn.aeronautics.content.blocks.hot_air.hot_air_burner.HotAirBurnerValueBehaviour;
import dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas.LiftingGasType;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import host.Start;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EngineBurnerTest {
    /**
     * One booted instance serves all tests in this class, which is why every test resets it
     * through site() instead of starting fresh.
     */
    private static final Start S = Start.boot();

    /**
     * Lays a stone floor at y −1 under a 13×13 area and clears y 0..7 above it. The sites used
     * here (z 90, 110, 130, 150, 170, 190) sit 20 apart, so areas spanning z ±6 never overlap.
     */
    private static BlockPos site(int z) {
        for (int x = 1994; x <= 2006; x++) for (int dz = -6; dz <= 6; dz++) {
            S.level.setBlock(new BlockPos(x, -1, z + dz), Blocks.STONE.defaultBlockState(), 3);
            for (int y = 0; y < 8; y++) S.level.setBlock(new BlockPos(x, y, z + dz), Blocks.AIR.defaultBlockState(), 3);
        }
        S.player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        S.player.getInventory().clearContent();
        S.client.player.getInventory().clearContent();
        shift(false);
        // Stands the player 2.5 blocks north of the returned position with yaw 0, so every
        // placement starts from the same facing; the first test expects NORTH.
        S.player.teleportTo(2000.5, 0, z - 2.5);
        S.player.setYRot(0); S.client.player.setYRot(0);
        return new BlockPos(2000, 0, z);
    }

    private static void shift(boolean down) {
        S.player.setShiftKeyDown(down);
        S.client.player.setShiftKeyDown(down);
    }

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    private static void use(BlockPos pos, ItemStack held) {
        S.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        S.player.gameMode.useItemOn(S.player, S.level, held, InteractionHand.MAIN_HAND, hit(pos));
    }

    /**
     * Placing against the block below puts the lower half at pos, and only that half has a block
     * entity to return.
     */
    private static TengyanBurnerEntity place(BlockPos pos) {
        use(pos.below(), new ItemStack(MoreAeroLinks.BURNER_ITEM.get()));
        return (TengyanBurnerEntity) S.level.getBlockEntity(pos);
    }

    /**
     * Distance squared under 9 keeps item entities within 3 blocks of the block center.
     */
    private static List<ItemEntity> drops(BlockPos near) {
        var found = new ArrayList<ItemEntity>();
        for (var entity : S.level.getAllEntities())
            if (entity instanceof ItemEntity item && item.distanceToSqr(Vec3.atCenterOf(near)) < 9) found.add(item);
        return found;
    }

    /**
     * Sends a press (action 1) then a release (action 0), so the screen sees one full keystroke.
     */
    private static void key(int code) {
        S.client.keyboardHandler.keyPress(0, code, 0, 1, 0);
        S.client.keyboardHandler.keyPress(0, code, 0, 0, 0);
    }

    /**
     * Five presses of key 259 precede the characters; every value typed in this class is at most
     * five characters long.
     */
    private static void type(String text) {
        for (int i = 0; i < 5; i++) key(259);
        text.chars().forEach(c -> S.client.keyboardHandler.charTyped(0, c, 0));
    }

    /**
     * Builds walls where |x| or |z| is 2 and a roof at y 3 over an open floor, leaving a 3×3×3
     * interior of 27 blocks, the balloon capacity both heaters report.
     */
    private static void hull(BlockPos floor) {
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = 0; y <= 3; y++)
            if (y == 3 || Math.abs(x) == 2 || Math.abs(z) == 2) S.level.setBlock(floor.offset(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /**
     * A stock hot-air burner entity with fixed settings, used as the baseline the Tengyan burner
     * is compared against.
     */
    private static final class PlainHeater extends HotAirBurnerBlockEntity {
        PlainHeater(BlockPos pos) {
            super(MoreAeroLinks.BURNER_ENTITY.get(), pos, MoreAeroLinks.BURNER.get().defaultBlockState());
            // Starts at full signal and powered, and the empty updateSignal keeps these values
            // from being recomputed.
            signalStrength = 15;
            powered = true;
        }

        @Override public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
            // Sets output to 5000 within 0..50000, the same 5000 the placed burner reports as its
            // starting capacity.
            hotAirAmountBehaviour = new HotAirBurnerValueBehaviour(Component.empty(), this, null).between(() -> 0, () -> 50000);
            hotAirAmountBehaviour.value = 5000;
            behaviours.add(hotAirAmountBehaviour);
        }

        @Override public void updateSignal() {}
    }

    @Test
    void burnerIsPlacedBrokenTurnedAndPickedUpAsAPair() {
        var pos = site(110);
        var up = pos.above();
        var burner = place(pos);
        // Placement also fills the block above with the UPPER half facing NORTH, and that half
        // holds no block entity.
        assertEquals(DoubleBlockHalf.UPPER, S.level.getBlockState(up).getValue(TengyanBurnerBlock.HALF));
        assertEquals(Direction.NORTH, S.level.getBlockState(up).getValue(TengyanBurnerBlock.FACING));
        assertNull(S.level.getBlockEntity(up));
        assertEquals(5000, burner.capacity());

        // A wrench on the upper half turns both halves from NORTH to EAST.
        use(up, AllItems.WRENCH.asStack());
        assertEquals(Direction.EAST, S.level.getBlockState(pos).getValue(TengyanBurnerBlock.FACING));
        assertEquals(Direction.EAST, S.level.getBlockState(up).getValue(TengyanBurnerBlock.FACING));

        // Breaking either half removes the other, and only one item drops for the pair; the drops
        // are discarded so later drop checks start empty.
        S.player.gameMode.destroyBlock(up);
        assertTrue(S.level.getBlockState(pos).isAir());
        assertEquals(1, drops(pos).size());
        drops(pos).forEach(ItemEntity::discard);

        place(pos);
        S.player.gameMode.destroyBlock(pos);
        assertTrue(S.level.getBlockState(up).isAir());

        // A sneak-wrench on the upper half removes both halves and puts the burner item into the
        // inventory.
        place(pos);
        shift(true);
        use(up, AllItems.WRENCH.asStack());
        shift(false);
        assertTrue(S.level.getBlockState(pos).isAir());
        assertTrue(S.level.getBlockState(up).isAir());
        assertTrue(S.player.getInventory().contains(new ItemStack(MoreAeroLinks.BURNER_ITEM.get())));
        drops(pos).forEach(ItemEntity::discard);

        // With stone where the upper half would go, placement fails and the lower half is not
        // placed either.
        S.level.setBlock(up, Blocks.STONE.defaultBlockState(), 3);
        place(pos);
        assertTrue(S.level.getBlockState(pos).isAir());
    }

    @Test
    void redstoneAtEitherHalfLightsBothAndOutputPicksTheFlame() {
        var pos = site(130);
        var burner = place(pos);
        var red = pos.above().east();
        // Redstone touches only the upper half, yet after one tick both halves are POWERED with
        // the FIRE variant.
        S.level.setBlock(red, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        S.tick(1);
        for (var half : List.of(pos, pos.above())) {
            assertTrue(S.level.getBlockState(half).getValue(HotAirBurnerBlock.POWERED));
            assertEquals(HotAirBurnerBlock.Variant.FIRE, S.level.getBlockState(half).getValue(HotAirBurnerBlock.VARIANT));
        }
        List<Component> lines = new ArrayList<>();
        burner.addToGoggleTooltip(lines, false);
        assertTrue(lines.stream().anyMatch(line -> line.getString().equals("Hot air output: 5000 / 5000 m³ (signal 15)")), lines.toString());

        // Raising output to 12000 switches to SOUL_FIRE, and one tick carries it to the client
        // copy of the lower half.
        burner.getBehaviour(ScrollValueBehaviour.TYPE).setValueSettings(S.player, 12000);
        S.tick(1);
        assertEquals(HotAirBurnerBlock.Variant.SOUL_FIRE, S.level.getBlockState(pos.above()).getValue(HotAirBurnerBlock.VARIANT));
        assertEquals(HotAirBurnerBlock.Variant.SOUL_FIRE, S.client.level.getBlockState(pos).getValue(HotAirBurnerBlock.VARIANT));
        // An output of 0 unpowers the burner even while redstone is present; the value goes back
        // to 5000 before the redstone is removed, so the final check shows the signal falling to
        // 0.
        burner.getBehaviour(ScrollValueBehaviour.TYPE).setValueSettings(S.player, 0);
        S.tick(1);
        assertFalse(S.level.getBlockState(pos).getValue(HotAirBurnerBlock.POWERED));
        burner.getBehaviour(ScrollValueBehaviour.TYPE).setValueSettings(S.player, 5000);
        S.tick(1);
        S.level.setBlock(red, Blocks.AIR.defaultBlockState(), 3);
        S.tick(1);
        assertFalse(S.level.getBlockState(pos.above()).getValue(HotAirBurnerBlock.POWERED));
        assertEquals(0, burner.getSignalStrength());
    }

    @Test
    void tengyanBurnerFillsItsBalloonFasterThanAPlainHeater() {
        var pos = site(150);
        // The hull starts two blocks above the lower half, one block above the top of the burner,
        // matching the plain heater at y 1 with its hull at y 2.
        hull(pos.above(2));
        S.level.setBlock(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        var burner = place(pos);
        // site(170) clears a second area and moves the player there; the plain heater sits one
        // block up with no block placed under it.
        var plainAt = site(170).above();
        hull(plainAt.above());
        var plain = new PlainHeater(plainAt);
        plain.setLevel(S.level);
        // The plain heater is only attached to the level with setLevel, so it is ticked by hand
        // once per game tick, 5 times in all.
        for (int i = 0; i < 5; i++) {
            S.tick(1);
            plain.tick();
        }
        // Both interiors hold 27. After 5 ticks the burner fills all 27, while the plain heater
        // stays between 0 and 5.
        assertEquals(27, burner.getBalloon().getCapacity());
        assertEquals(27, plain.getBalloon().getCapacity());
        assertEquals(27, burner.getBalloon().getGasAmount(LiftingGasType.HOT_AIR), 0.01);
        double slow = plain.getBalloon().getGasAmount(LiftingGasType.HOT_AIR);
        assertTrue(slow > 0 && slow < 5, "" + slow);
        // Marks the hand-made entity as removed and invalidated once its checks are done.
        plain.setRemoved();
        plain.invalidate();
    }

    @Test
    void sneakClickOpensTheScreenThatSetsTheCapacity() {
        var pos = site(190);
        var burner = place(pos);
        shift(true);
        // The sneak-click goes through the client's own interaction path, which is where the
        // screen is opened.
        S.client.gameMode.useItemOn(S.client.player, InteractionHand.MAIN_HAND, hit(pos.above()));
        assertInstanceOf(BurnerScreen.class, S.client.screen);
        // 60000 confirmed with key 257 leaves the screen open and applies nothing.
        type("60000");
        key(257);
        assertInstanceOf(BurnerScreen.class, S.client.screen);
        type("12345");
        // The cursor is moved to (610, 330) before the click; the click closes the screen and
        // applies 12345, and one tick later the client copy matches.
        S.client.mouseHandler.onMove(0, 2 * 305, 2 * 165);
        S.client.mouseHandler.onPress(0, 0, 1, 0);
        S.client.mouseHandler.onPress(0, 0, 0, 0);
        assertNull(S.client.screen);
        assertEquals(12345, burner.capacity());
        S.tick(1);
        assertEquals(12345, ((TengyanBurnerEntity) S.client.level.getBlockEntity(pos)).capacity());

        // The lower half opens the same screen while the player is still sneaking.
        S.client.gameMode.useItemOn(S.client.player, InteractionHand.MAIN_HAND, hit(pos));
        type("777");
        // Moving the player to z 180.5, 9.5 blocks from the burner, before confirming closes the
        // screen without changing the stored 12345.
        S.player.teleportTo(2000.5, 0, 180.5);
        key(335);
        assertNull(S.client.screen);
        assertEquals(12345, burner.capacity());
        shift(false);
    }

    @Test
    void capacityScreenReachesABurnerOnAVessel() {
        var pos = site(90);
        var burner = place(pos);
        var container = SubLevelContainer.getContainer(S.level);
        // Assembling both halves into a sub-level moves them, and the bounding box minimum is the
        // new position of the lower half.
        var ship = container.assemble(List.of(pos, pos.above()));
        var box = ship.getPlot().getBoundingBox();
        var moved = new BlockPos(box.minX(), box.minY(), box.minZ());
        shift(true);
        S.client.gameMode.useItemOn(S.client.player, InteractionHand.MAIN_HAND, hit(moved.above()));
        type("20000");
        key(257);
        shift(false);
        // The sub-level is removed before the check, and the block entity is then read back at the
        // moved position to confirm the screen set 20000 there.
        container.removeSubLevel(ship);
        assertEquals(20000, ((TengyanBurnerEntity) S.level.getBlockEntity(moved)).capacity());
    }
}
