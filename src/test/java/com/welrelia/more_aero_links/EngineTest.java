/*
 * Exercises the engine with real player actions and ticks on a shared booted game, checking fuel
 * intake, starting and pausing, shaft output, wrenching, drops, saving and the ponder scene. Each
 * test calls site() first to reset terrain, game mode, inventories, sneaking and view angles, then
 * places an engine and reads its state through the fuel, inventory and block-state fields. Fuel
 * amounts follow vanilla burn times, and the action-bar text is read back after each use to check
 * the reply.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import host.Start;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

class EngineTest {
    private static final Start S = Start.boot();

    /**
     * Lays a stone floor at y −1 and clears y 0..3 in a 13×13 area. Sites at z 10, 30, 50 and 70
     * are 20 apart, so they stay separate.
     */
    private static BlockPos site(int z) {
        for (int x = 1994; x <= 2006; x++) for (int dz = -6; dz <= 6; dz++)
            S.level.setBlock(new BlockPos(x, -1, z + dz), Blocks.STONE.defaultBlockState(), 3);
        for (int x = 1994; x <= 2006; x++) for (int dz = -6; dz <= 6; dz++) for (int y = 0; y < 4; y++)
            S.level.setBlock(new BlockPos(x, y, z + dz), Blocks.AIR.defaultBlockState(), 3);
        S.player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        S.player.getInventory().clearContent();
        S.client.player.getInventory().clearContent();
        shift(false);
        S.player.teleportTo(2000.5, 0, z - 2.5);
        // Both yaw and pitch are zeroed on server and client, so placements and clicks start from
        // the same view every test.
        S.player.setYRot(0); S.player.setXRot(0); S.client.player.setYRot(0); S.client.player.setXRot(0);
        return new BlockPos(2000, 0, z);
    }

    private static void shift(boolean down) {
        S.player.setShiftKeyDown(down);
        S.client.player.setShiftKeyDown(down);
    }

    /**
     * Returns the interaction result so tests can check that the engine accepted the click.
     */
    private static InteractionResult use(BlockPos pos, ItemStack held) {
        S.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return S.player.gameMode.useItemOn(S.player, S.level, held, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static BehemothEngineEntity place(BlockPos pos) {
        use(pos.below(), new ItemStack(MoreAeroLinks.ENGINE_ITEM.get()));
        return (BehemothEngineEntity) S.level.getBlockEntity(pos);
    }

    /**
     * Sums the counts of every stack of the item across all player slots, since returned items may
     * be split.
     */
    private static int count(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < S.player.getInventory().getContainerSize(); i++)
            if (S.player.getInventory().getItem(i).is(item)) n += S.player.getInventory().getItem(i).getCount();
        return n;
    }

    /**
     * Reads the action-bar message that the engine writes after each use.
     */
    private static String bar() {
        return S.client.gui.getOverlayMessage().getString();
    }

    @Test
    void fuelStartsAndPausesTheEngineDrivingItsRearShaft() {
        var pos = site(10);
        var engine = place(pos);
        assertEquals(Direction.NORTH, S.level.getBlockState(pos).getValue(BehemothEngineBlock.FACING));
        // The engine faces NORTH, so the shaft placed to the south along the Z axis sits at its
        // rear.
        S.level.setBlock(pos.south(), AllBlocks.SHAFT.get().defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z), 3);
        S.tick(2);
        assertFalse(engine.fuel.enabled());

        var coal = new ItemStack(Items.COAL, 3);
        // All 3 coal go into the slot, so the held stack is left at 0 and the bar shows the amount
        // added.
        assertEquals(InteractionResult.SUCCESS, use(pos, coal));
        assertEquals(0, coal.getCount());
        assertEquals("Added 3 fuel", bar());
        // An empty-hand use toggles the engine; this first toggle starts it.
        use(pos, ItemStack.EMPTY);
        assertEquals("Engine started", bar());
        S.tick(2);
        var shaft = (KineticBlockEntity) S.level.getBlockEntity(pos.south());
        assertTrue(S.level.getBlockState(pos).getValue(BehemothEngineBlock.LIT));
        // Starting moves one coal into the burner, leaving 2 in the slot; coal lasts 1600 ticks,
        // and 2 ticks later 1598 remain.
        assertEquals(2, engine.inventory.getStackInSlot(0).getCount());
        assertEquals(1598, engine.fuel.remaining());
        float speed = shaft.getSpeed();
        assertEquals(256f, Math.abs(speed));
        // The shaft turns at 256 RPM, and the added capacity times 256 gives 15360, which is 60
        // per RPM.
        assertEquals(15360f, engine.calculateAddedStressCapacity() * 256f);
        var client = (BehemothEngineEntity) S.client.level.getBlockEntity(pos);
        assertTrue(client.isRunning());
        // The client copy is running and its angle has changed since the last frame, so the rotor
        // animates.
        assertNotEquals(client.previousAngle, client.angle);

        // Setting the direction to 1 reverses the shaft from speed to −speed after one tick.
        engine.movementDirection.setValueSettings(S.player, 1);
        S.tick(1);
        assertEquals(-speed, shaft.getSpeed());

        // A second empty-hand use pauses the engine. Over the next 3 ticks the remaining count
        // falls only from 1598 to 1597, and the shaft stops.
        use(pos, ItemStack.EMPTY);
        assertEquals("Engine paused", bar());
        S.tick(3);
        assertFalse(S.level.getBlockState(pos).getValue(BehemothEngineBlock.LIT));
        assertEquals(0f, shaft.getSpeed());
        assertEquals(1597, engine.fuel.remaining());
        // Resuming burns on from 1597 to 1596 in one tick without pulling another coal, so the
        // slot stays at 2.
        use(pos, ItemStack.EMPTY);
        S.tick(1);
        assertEquals(2, engine.inventory.getStackInSlot(0).getCount());
        assertEquals(1596, engine.fuel.remaining());
    }

    @Test
    void fuelGoesInOnlyAsFarAsTheSlotHoldsAndComesBackOut() {
        var pos = site(30);
        var engine = place(pos);
        var iron = new ItemStack(Items.IRON_INGOT, 5);
        // Iron is refused: the held 5 stay and the slot stays empty.
        use(pos, iron);
        assertEquals(5, iron.getCount());
        assertTrue(engine.inventory.getStackInSlot(0).isEmpty());

        // The slot takes all 60 coal, so the next stack of 64 adds only 4 before the slot holds
        // 64, and a further use adds nothing.
        use(pos, new ItemStack(Items.COAL, 60));
        var coal = new ItemStack(Items.COAL, 64);
        use(pos, coal);
        assertEquals("Added 4 fuel", bar());
        assertEquals(60, coal.getCount());
        use(pos, coal);
        assertEquals("The engine cannot take more fuel", bar());
        assertEquals(60, coal.getCount());

        // setItemInHand(EMPTY) replaces the 60 leftover coal in the hand, so the 64 counted
        // afterwards are exactly the slot's contents returned by the sneak-use.
        shift(true);
        use(pos, ItemStack.EMPTY);
        assertTrue(engine.inventory.getStackInSlot(0).isEmpty());
        assertEquals(64, count(Items.COAL));
        shift(false);

        // Item input from the west side refuses iron, returning its count of 1, and accepts a lava
        // bucket into the empty slot.
        var hopper = S.level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.WEST);
        assertEquals(1, hopper.insertItem(0, new ItemStack(Items.IRON_INGOT), false).getCount());
        assertTrue(hopper.insertItem(0, new ItemStack(Items.LAVA_BUCKET), false).isEmpty());
        // In creative mode the held 4 coal are not used up; the slot already holds the lava
        // bucket, so the bar reports it as full.
        S.player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        var creative = new ItemStack(Items.COAL, 4);
        use(pos, creative);
        assertEquals(4, creative.getCount());
        assertEquals("The engine cannot take more fuel", bar());

        // Starting on the lava bucket leaves an empty bucket in the slot and a 20000-tick burn,
        // 19998 after 2 ticks. The bucket can be extracted and another lava bucket inserted.
        use(pos, ItemStack.EMPTY);
        S.tick(2);
        assertTrue(engine.inventory.getStackInSlot(0).is(Items.BUCKET));
        assertEquals(19998, engine.fuel.remaining());
        assertEquals(1, hopper.extractItem(0, 64, false).getCount());
        assertTrue(hopper.insertItem(0, new ItemStack(Items.LAVA_BUCKET), false).isEmpty());
        S.player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
    }

    @Test
    void wrenchTurnsTheEngineAndSneakWrenchPicksItUpWithItsFuel() {
        var pos = site(50);
        var engine = place(pos);
        var wrench = AllItems.WRENCH.asStack();
        // A wrench click turns the engine from NORTH to SOUTH and reports SUCCESS.
        assertEquals(InteractionResult.SUCCESS, use(pos, wrench));
        assertEquals(Direction.SOUTH, S.level.getBlockState(pos).getValue(BehemothEngineBlock.FACING));
        // In adventure mode the same wrench click leaves the facing unchanged.
        S.player.gameMode.changeGameModeForPlayer(GameType.ADVENTURE);
        use(pos, wrench);
        assertEquals(Direction.SOUTH, S.level.getBlockState(pos).getValue(BehemothEngineBlock.FACING));
        S.player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);

        // A sneak-wrench with 7 coal inside removes the block and gives back both the 7 coal and
        // one engine item.
        engine.inventory.insertItem(0, new ItemStack(Items.COAL, 7), false);
        shift(true);
        use(pos, wrench);
        shift(false);
        assertTrue(S.level.getBlockState(pos).isAir());
        assertEquals(7, count(Items.COAL));
        assertEquals(1, count(MoreAeroLinks.ENGINE_ITEM.get()));

        S.player.getInventory().clearContent();
        engine = place(pos);
        engine.inventory.insertItem(0, new ItemStack(Items.COAL, 5), false);
        // Destroying without block drops still drops the fuel, as one item entity of 5 at the
        // engine's position.
        S.level.destroyBlock(pos, false);
        var dropped = new ArrayList<ItemEntity>();
        for (var entity : S.level.getAllEntities())
            if (entity instanceof ItemEntity item && item.blockPosition().equals(pos)) dropped.add(item);
        assertEquals(1, dropped.size());
        assertEquals(5, dropped.get(0).getItem().getCount());
        dropped.get(0).discard();

        engine = place(pos);
        engine.inventory.insertItem(0, new ItemStack(Items.COAL, 6), false);
        var container = SubLevelContainer.getContainer(S.level);
        // Assembling the engine into a sub-level carries its 6 coal to the moved block entity, and
        // no item entity appears at the old position.
        var ship = container.assemble(List.of(pos));
        var box = ship.getPlot().getBoundingBox();
        var moved = (BehemothEngineEntity) S.level.getBlockEntity(new BlockPos(box.minX(), box.minY(), box.minZ()));
        container.removeSubLevel(ship);
        assertEquals(6, moved.inventory.getStackInSlot(0).getCount());
        for (var entity : S.level.getAllEntities())
            assertFalse(entity instanceof ItemEntity item && item.blockPosition().equals(pos), "fuel dropped as well as moved");
    }

    @Test
    void savedEngineReloadsItsFuelAndShowsItOnGoggles() {
        var pos = site(70);
        var engine = place(pos);
        use(pos, new ItemStack(Items.COAL, 2));
        use(pos, ItemStack.EMPTY);
        // After 40 ticks the first coal has 1600 − 40 = 1560 ticks left, shown as 78s, with 1 coal
        // still in the slot.
        S.tick(40);
        List<Component> lines = new ArrayList<>();
        engine.addToGoggleTooltip(lines, false);
        var text = lines.stream().map(Component::getString).toList();
        assertTrue(text.contains("Behemoth Engine"), text.toString());
        assertTrue(text.contains("Running | Burn time: 78s | Fuel: 1"), text.toString());

        // The tag is saved while the engine runs; the pause that follows affects only the
        // original, so the reloaded copy still runs with the same remaining count and 1 coal.
        var tag = engine.saveWithoutMetadata(S.level.registryAccess());
        use(pos, ItemStack.EMPTY);
        var loaded = new BehemothEngineEntity(pos, S.level.getBlockState(pos));
        loaded.loadWithComponents(tag, S.level.registryAccess());
        assertTrue(loaded.isRunning());
        assertEquals(engine.fuel.remaining(), loaded.fuel.remaining());
        assertEquals(1, loaded.inventory.getStackInSlot(0).getCount());
        lines.clear();
        engine.addToGoggleTooltip(lines, false);
        text = lines.stream().map(Component::getString).toList();
        assertTrue(text.contains("Paused | Burn time: 78s | Fuel: 1"), text.toString());
    }

    @Test
    void ponderTellsTheEngineStory() {
        // Compiling the engine's ponder entry yields one finished scene with 9 text lines.
        var scenes = PonderIndex.compile(MoreAeroLinks.ENGINE.getId(), S.level);
        assertEquals(1, scenes.size());
        assertEquals(9, scenes.get(0).texts.size());
        assertTrue(scenes.get(0).finished);
    }
}
