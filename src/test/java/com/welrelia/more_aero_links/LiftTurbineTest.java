/*
 * Drives the storm turbine through a booted game on a site at x 3000: placement by clicked face, a
 * lava-only top port, wrench rotation and pickup, the thrust screen, redstone-driven burning and
 * thrust on a vessel. stand() resets the floor, player, inventories, sneaking and any open screen
 * before each test. Server-side actions go through the server game mode, while the screen is
 * opened through the client's path with a copy of the held stack. Tooltip text is compared against
 * the translated keys so the checks follow the language file.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllItems;
import com.welrelia.more_aero_links.client.TurbineScreen;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;

import host.Start;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LiftTurbineTest {
    /**
     * The turbine tests use x 3000, which keeps them well apart from the areas at x 1994..2006
     * used by the other engine tests.
     */
    static final int X = 3000;
    static Start s;

    /**
     * Boots once for the class; stand() then resets shared state per test.
     */
    @BeforeAll static void boot() { s = Start.boot(); }

    /**
     * Places a 9×9 stone floor at y 0 and stands the player on its center at y 1; blocks above the
     * floor are not cleared.
     */
    static void stand(int z) {
        for (int x = X - 4; x <= X + 4; x++) for (int dz = -4; dz <= 4; dz++) s.level.setBlock(new BlockPos(x, 0, z + dz), Blocks.STONE.defaultBlockState(), 3);
        s.player.connection.teleport(X + .5, 1, z + .5, 0, 0);
        s.player.setGameMode(GameType.SURVIVAL);
        s.player.getInventory().clearContent();
        s.client.player.getInventory().clearContent();
        sneak(false);
        s.client.setScreen(null);
    }

    static void sneak(boolean on) { s.player.setShiftKeyDown(on); s.client.player.setShiftKeyDown(on); }

    /**
     * Aims at the center of the given face by stepping half a block from the block center along
     * the face normal.
     */
    static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(pos.getCenter().add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5), face, pos, false);
    }

    static void use(ItemStack stack, BlockPos pos, Direction face) {
        s.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        s.player.gameMode.useItemOn(s.player, s.level, stack, InteractionHand.MAIN_HAND, hit(pos, face));
    }

    /**
     * The server and client hands get separate stacks, and the click goes through the client path
     * that opens screens.
     */
    static void clientUse(ItemStack stack, BlockPos pos, Direction face) {
        s.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        s.client.player.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        s.client.gameMode.useItemOn(s.client.player, InteractionHand.MAIN_HAND, hit(pos, face));
    }

    static int count(Item item) {
        int n = 0;
        for (int i = 0; i < s.player.getInventory().getContainerSize(); i++)
            if (s.player.getInventory().getItem(i).is(item)) n += s.player.getInventory().getItem(i).getCount();
        return n;
    }

    static StormTurbineEntity turbine(Level level, BlockPos pos) { return (StormTurbineEntity) level.getBlockEntity(pos); }

    static void key(int key) { s.client.keyboardHandler.keyPress(0, key, 0, 1, 0); s.client.keyboardHandler.keyPress(0, key, 0, 0, 0); }

    static void type(String text) {
        for (int i = 0; i < 5; i++) key(259);
        text.chars().forEach(c -> s.client.keyboardHandler.charTyped(0, c, 0));
    }

    static String tooltip(StormTurbineEntity turbine) {
        List<Component> lines = new ArrayList<>();
        turbine.addToGoggleTooltip(lines, false);
        return String.join("\n", lines.stream().map(Component::getString).toList());
    }

    /**
     * Builds the translated tooltip text for a turbine key, so checks follow the language file
     * instead of fixed English.
     */
    static String text(String key) { return Component.translatable("tooltip.more_aero_links.turbine." + key).getString(); }

    @Test
    void placedTurbineFacesTheClickedFaceTakesFuelOnTopAndIsWrenched() {
        stand(10);
        BlockPos floor = new BlockPos(X + 2, 0, 10), pos = floor.above(), side = new BlockPos(X + 3, 1, 10);
        // Clicking the floor's top face places the turbine above it facing UP, unlit and at thrust
        // MIN; the second item, placed on the turbine's east face, faces EAST.
        use(new ItemStack(MoreAeroLinks.TURBINE_ITEM.get(), 2), floor, Direction.UP);
        assertEquals(Direction.UP, s.level.getBlockState(pos).getValue(StormTurbineBlock.FACING));
        assertFalse(s.level.getBlockState(pos).getValue(StormTurbineBlock.LIT));
        assertEquals(StormTurbineEntity.MIN, turbine(s.level, pos).thrust());
        use(s.player.getMainHandItem(), pos, Direction.EAST);
        assertEquals(Direction.EAST, s.level.getBlockState(side).getValue(StormTurbineBlock.FACING));

        // Fluid is accepted only on the UP face. Water is refused, and 20000 lava fills just
        // 16000, the tank's limit.
        assertNull(s.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.NORTH));
        assertNull(s.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.DOWN));
        var port = s.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
        assertEquals(0, port.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        assertEquals(16000, port.fill(new FluidStack(Fluids.LAVA, 20000), FluidAction.EXECUTE));
        assertEquals(16000, turbine(s.level, pos).tank.getFluidAmount());

        // A wrench click turns UP to NORTH, and five more bring it back to UP, so six clicks cycle
        // through the six facings.
        use(AllItems.WRENCH.asStack(), pos, Direction.NORTH);
        assertEquals(Direction.NORTH, s.level.getBlockState(pos).getValue(StormTurbineBlock.FACING));
        for (int i = 0; i < 5; i++) use(s.player.getMainHandItem(), pos, Direction.NORTH);
        assertEquals(Direction.UP, s.level.getBlockState(pos).getValue(StormTurbineBlock.FACING));

        // A sneak-wrench removes the block and its block entity and returns the turbine item; the
        // two placed items had emptied the stack, so the count is 1.
        sneak(true);
        use(s.player.getMainHandItem(), pos, Direction.NORTH);
        assertTrue(s.level.getBlockState(pos).isAir());
        assertNull(s.level.getBlockEntity(pos));
        assertEquals(1, count(MoreAeroLinks.TURBINE_ITEM.get()));
        // In adventure mode neither the sneak-wrench nor a plain wrench click changes the side
        // turbine, which still faces EAST.
        s.player.setGameMode(GameType.ADVENTURE);
        use(AllItems.WRENCH.asStack(), side, Direction.NORTH);
        sneak(false);
        use(s.player.getMainHandItem(), side, Direction.NORTH);
        assertEquals(Direction.EAST, s.level.getBlockState(side).getValue(StormTurbineBlock.FACING));
        s.player.setGameMode(GameType.SURVIVAL);
    }

    @Test
    void screenSetsThrustAndRedstoneBurnsFuel() {
        stand(30);
        BlockPos pos = new BlockPos(X + 2, 1, 30), power = pos.east();
        use(new ItemStack(MoreAeroLinks.TURBINE_ITEM.get()), pos.below(), Direction.UP);
        s.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP).fill(new FluidStack(Fluids.LAVA, 1000), FluidAction.EXECUTE);
        s.tick(1);

        sneak(true);
        // The sneak-click opens the screen; 60000 confirmed with key 257 keeps it open and applies
        // nothing.
        clientUse(ItemStack.EMPTY, pos, Direction.UP);
        assertInstanceOf(TurbineScreen.class, s.client.screen);
        type("60000");
        key(257);
        assertInstanceOf(TurbineScreen.class, s.client.screen);
        type("50000");
        // The click at (612, 332) closes the screen and sets thrust to 50000.
        s.client.mouseHandler.onMove(0, 612, 332);
        s.client.mouseHandler.onPress(0, 0, 1, 0);
        assertNull(s.client.screen);
        assertEquals(50000, turbine(s.level, pos).thrust());
        clientUse(ItemStack.EMPTY, pos, Direction.UP);
        type("2000");
        // Moving the player to z 20.5, 9.5 blocks away, before confirming closes the screen
        // without applying 2000; stand(30) then brings the player back.
        s.player.connection.teleport(X + .5, 1, 20.5, 0, 0);
        key(257);
        assertNull(s.client.screen);
        assertEquals(50000, turbine(s.level, pos).thrust());
        stand(30);

        // With no redstone the turbine stays unlit and the client tooltip shows waiting.
        s.tick(2);
        assertFalse(s.level.getBlockState(pos).getValue(StormTurbineBlock.LIT));
        assertTrue(tooltip(turbine(s.client.level, pos)).contains(text("waiting")));
        s.level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Ten powered ticks burn the 1000 lava down to 900, light the block and give full thrust;
        // the client copy spools up, spins and emits particles.
        s.tick(10);
        var turbine = turbine(s.level, pos);
        assertTrue(s.level.getBlockState(pos).getValue(StormTurbineBlock.LIT));
        assertEquals(900, turbine.tank.getFluidAmount());
        assertEquals(50000, turbine.getThrust());
        var client = turbine(s.client.level, pos);
        assertTrue(client.isActive());
        assertTrue(client.spool > 0 && client.spin > 0);
        assertFalse(s.client.particleEngine.particles().isEmpty());
        String goggles = tooltip(client);
        assertTrue(goggles.contains(text("running")) && goggles.contains("50000.00"), goggles);

        // Removing the redstone unlights the turbine and drops thrust to 0 within one tick.
        s.level.setBlock(power, Blocks.AIR.defaultBlockState(), 3);
        s.tick(1);
        assertFalse(s.level.getBlockState(pos).getValue(StormTurbineBlock.LIT));
        assertEquals(0, turbine.getThrust());
        // Draining 885 leaves 15. Under power it burns down to 5 and then goes dark with 5 still
        // in the tank.
        turbine.tank.drain(885, FluidAction.EXECUTE);
        s.level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        s.tick(3);
        assertEquals(5, turbine.tank.getFluidAmount());
        assertFalse(s.level.getBlockState(pos).getValue(StormTurbineBlock.LIT));
        // Emptying the tank and waiting 20 ticks makes the client tooltip show no_fluid.
        turbine.tank.drain(5, FluidAction.EXECUTE);
        s.tick(20);
        assertTrue(tooltip(turbine(s.client.level, pos)).contains(text("no_fluid")));
    }

    @Test
    void turbineOnAVesselPushesItAgainstItsNozzle() {
        stand(50);
        // The turbine sits on a redstone block at y 3, so it is powered while the pair is
        // assembled.
        BlockPos base = new BlockPos(X + 2, 3, 50), pos = base.above();
        s.level.setBlock(base, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        use(new ItemStack(MoreAeroLinks.TURBINE_ITEM.get()), base, Direction.UP);
        s.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP).fill(new FluidStack(Fluids.LAVA, 4000), FluidAction.EXECUTE);
        turbine(s.level, pos).setThrust(5000);
        var container = SubLevelContainer.getContainer(s.level);
        // Gravity is set to zero before assembly, so the only force on the vessel is the turbine's
        // thrust.
        DimensionPhysicsData.setGravity(Level.OVERWORLD, new Vector3d());
        var ship = container.assemble(List.of(base, pos));
        try {
            var box = ship.getPlot().getBoundingBox();
            // The turbine is the upper block, at max Y of the box, and keeps its thrust of 5000
            // and its 4000 lava after the move.
            var moved = turbine(s.level, new BlockPos(box.minX(), box.maxY(), box.minZ()));
            assertEquals(5000, moved.thrust());
            assertEquals(4000, moved.tank.getFluidAmount());
            s.tick(1);
            assertTrue(moved.isActive());
            assertEquals(Direction.UP, moved.getBlockDirection());
            // Thrust points against the UP nozzle: velocity y is −5000·0.05/2 = −125 after one
            // tick and −250 after two, with no sideways drift.
            assertEquals(0, ship.latestLinearVelocity.x, 1e-9);
            assertEquals(-5000 * 0.05 / 2, ship.latestLinearVelocity.y, 1e-6);
            s.tick(1);
            assertEquals(-5000 * 0.1 / 2, ship.latestLinearVelocity.y, 1e-6);
        } finally {
            // The finally block removes the vessel and restores default gravity even if an assert
            // fails, so later tests see normal physics.
            container.removeSubLevel(ship);
            DimensionPhysicsData.setGravity(Level.OVERWORLD, DimensionPhysicsData.DEFAULT_GRAVITY);
        }
    }
}
