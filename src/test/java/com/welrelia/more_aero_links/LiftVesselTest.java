/*
 * Checks that soul gyros and ender crystals run off an engine, light up, report goggle tooltips
 * and act on a vessel once their blocks are assembled into a Sable sub-level. Each test builds
 * blocks in the world, sets gravity, calls assemble, and from then on reaches those blocks through
 * onShip, because assembly moves them into a plot elsewhere in the level. assemble records every
 * vessel in ships and overwrites shift for the newest one. restore removes the vessels and puts
 * default overworld gravity back after each test, so tests can change gravity without affecting
 * one another.
 */
package com.welrelia.more_aero_links;

import static com.welrelia.more_aero_links.LiftTurbineTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import host.Start;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LiftVesselTest {
    /**
     * Vessels made by the running test, kept so restore can take them out of the level afterwards.
     */
    static final List<ServerSubLevel> ships = new ArrayList<>();

    /**
     * Boots once for the whole class; the result is stored in the statically imported field that
     * the helpers read.
     */
    @BeforeAll static void boot() { s = Start.boot(); }

    @AfterEach void restore() {
        // Removal goes through the level's container so leftover sub-levels, and their physics, do
        // not carry into the next test.
        ships.forEach(SubLevelContainer.getContainer(s.level)::removeSubLevel);
        ships.clear();
        // Gravity is reset here because tests switch it off before assembling and some set it back
        // to a real value.
        DimensionPhysicsData.setGravity(Level.OVERWORLD, DimensionPhysicsData.DEFAULT_GRAVITY);
    }

    /**
     * The vector points down the Y axis, so a positive g pulls vessels downwards; gravity(0) keeps
     * a freshly assembled vessel from falling while it is checked.
     */
    static void gravity(double g) { DimensionPhysicsData.setGravity(Level.OVERWORLD, new Vector3d(0, -g, 0)); }

    static void engine(BlockPos pos) {
        // Flags 3 notify neighbours and send the change to clients, which the client-side
        // animation and tooltip checks rely on.
        s.level.setBlock(pos, MoreAeroLinks.ENGINE.get().defaultBlockState().setValue(BehemothEngineBlock.FACING, Direction.DOWN), 3);
        var engine = (BehemothEngineEntity) s.level.getBlockEntity(pos);
        // Four coal go into slot 0 before toggle; the gyro test expects the shaft at
        // BehemothEngineEntity.RPM three ticks after this call.
        engine.inventory.setStackInSlot(0, new ItemStack(Items.COAL, 4));
        engine.toggle();
    }

    /**
     * Offset from the world layout to the plot of the most recently assembled vessel; each
     * assemble call replaces it.
     */
    static BlockPos shift;

    /**
     * Moves the blocks into a new sub-level and derives shift from the smallest X and Z among the
     * inputs and the minimum corner of the plot's bounding box, leaving Y unchanged. For example,
     * inputs with X 2 and 3 and a box whose minX is 100 give a shift X of 98, so onShip maps X 2
     * to 100. At least one block is needed, otherwise getAsInt throws.
     */
    static ServerSubLevel assemble(BlockPos... blocks) {
        var ship = SubLevelContainer.getContainer(s.level).assemble(List.of(blocks));
        ships.add(ship);
        var box = ship.getPlot().getBoundingBox();
        int minX = List.of(blocks).stream().mapToInt(BlockPos::getX).min().getAsInt(), minZ = List.of(blocks).stream().mapToInt(BlockPos::getZ).min().getAsInt();
        shift = new BlockPos(box.minX() - minX, 0, box.minZ() - minZ);
        return ship;
    }

    static BlockPos onShip(BlockPos pos) { return pos.offset(shift); }

    /**
     * Builds the tooltip from the client level's copy of the block entity at the same position, so
     * it shows what was synced. It joins the lines with newlines and asserts that the translated
     * tooltip.more_aero_links key appears, printing the whole text on failure; the text is
     * returned for further checks.
     */
    static String goggles(BlockEntity be, String key) {
        List<Component> lines = new ArrayList<>();
        ((IHaveGoggleInformation) s.client.level.getBlockEntity(be.getBlockPos())).addToGoggleTooltip(lines, false);
        String all = String.join("\n", lines.stream().map(Component::getString).toList());
        assertTrue(all.contains(Component.translatable("tooltip.more_aero_links." + key).getString()), all);
        return all;
    }

    static boolean lit(BlockPos pos) {
        var state = s.level.getBlockState(pos);
        // The LIT property is picked by block class: EnderCrystalBlock's for crystals and
        // SoulGyroBlock's for every other block, which covers both halves of a gyro.
        return state.getValue(state.getBlock() instanceof EnderCrystalBlock ? EnderCrystalBlock.LIT : SoulGyroBlock.LIT);
    }

    /**
     * Angle in radians between world up and the vessel's up vector after its logical orientation
     * is applied; 0 means level.
     */
    static double tilt(ServerSubLevel ship) { return ship.logicalPose().orientation().transform(new Vector3d(0, 1, 0)).angle(new Vector3d(0, 1, 0)); }

    @Test
    void gyrosShareTheVesselLoadLightAndLevelIt() {
        stand(100);
        // Engines e1 and e2 stand next to each other along Z, each with a gyro on top; top is the
        // upper half of the first gyro.
        BlockPos e1 = new BlockPos(X + 2, 3, 100), g1 = e1.above(), top = g1.above(), e2 = e1.south(), g2 = e2.above();
        engine(e1);
        engine(e2);
        // One stack of two gyros serves both placements; the second use takes whatever is left in
        // the main hand.
        use(new ItemStack(MoreAeroLinks.GYRO_ITEM.get(), 2), e1, Direction.UP);
        use(s.player.getMainHandItem(), e2, Direction.UP);
        assertEquals(DoubleBlockHalf.UPPER, s.level.getBlockState(top).getValue(SoulGyroBlock.HALF));
        // Only the lower half carries the block entity.
        assertNull(s.level.getBlockEntity(top));
        s.tick(3);
        var gyro = (SoulGyroEntity) s.level.getBlockEntity(g1);
        // Compared by magnitude, so the direction of rotation does not matter here.
        assertEquals(BehemothEngineEntity.RPM, Math.abs(gyro.getSpeed()));
        assertFalse(lit(g1));
        // On the ground the gyro turns but stays dark and reports that it has no vehicle.
        goggles(gyro, "gyro.no_vehicle");

        gravity(0);
        // The six blocks are both engines and both two-block gyros; the tooltip later reports that
        // count.
        var ship = assemble(e1, g1, top, e2, g2, g2.above());
        s.tick(3);
        gyro = (SoulGyroEntity) s.level.getBlockEntity(onShip(g1));
        var other = (SoulGyroEntity) s.level.getBlockEntity(onShip(g2));
        assertTrue(gyro.isWorking() && other.isWorking());
        // Each gyro carries 256 while both run, half of the 512 that the remaining gyro reports
        // once the other stops, so the vessel's load is divided among the working gyros.
        assertEquals(256, gyro.requiredStress(), 1e-3);
        assertEquals(256, other.requiredStress(), 1e-3);
        assertTrue(lit(onShip(g1)) && lit(onShip(top)) && lit(onShip(g2)));
        assertTrue(((SoulGyroEntity) s.client.level.getBlockEntity(gyro.getBlockPos())).animation > 0);
        String shown = goggles(gyro, "gyro.running");
        assertTrue(shown.contains(Component.translatable("tooltip.more_aero_links.gyro.blocks", 6).getString()), shown);

        // Rotates 0.4 rad about X and then 0.2 rad about Z. The physics handle and the logical
        // pose are both set so they agree before ticking, and tilt reads the logical pose.
        var tilted = new Quaterniond().rotateX(0.4).rotateZ(0.2);
        SubLevelContainer.getContainer(s.level).physicsSystem().getPhysicsHandle(ship).orientation.set(tilted);
        ship.logicalPose().orientation().set(tilted);
        double before = tilt(ship);
        s.tick(60);
        // After 60 ticks the tilt must be under a quarter of the starting angle.
        assertTrue(tilt(ship) < before / 4, tilt(ship) + " of " + before);

        // Taking away the second engine stops its gyro, and the first one then carries the whole
        // load.
        s.level.setBlock(onShip(e2), Blocks.AIR.defaultBlockState(), 3);
        s.tick(2);
        assertFalse(other.isWorking());
        assertEquals(512, gyro.requiredStress(), 1e-3);
        assertTrue(gyro.isWorking());
    }

    @Test
    void crystalIsPlacedAndRemovedAsAPair() {
        stand(130);
        BlockPos lower = new BlockPos(X + 2, 1, 130), upper = lower.above(), blocked = lower.east();
        // The stack holds enough crystals for every placement attempt below.
        use(new ItemStack(MoreAeroLinks.CRYSTAL_ITEM.get(), 3), lower.below(), Direction.UP);
        var bottom = s.level.getBlockState(lower);
        var head = s.level.getBlockState(upper);
        assertEquals(DoubleBlockHalf.LOWER, bottom.getValue(EnderCrystalBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, head.getValue(EnderCrystalBlock.HALF));
        // Both halves share one FACING value.
        assertEquals(Direction.NORTH, bottom.getValue(EnderCrystalBlock.FACING));
        assertEquals(Direction.NORTH, head.getValue(EnderCrystalBlock.FACING));
        assertInstanceOf(EnderCrystalEntity.class, s.level.getBlockEntity(lower));
        assertNull(s.level.getBlockEntity(upper));

        // Stone one block above the target leaves no room for the upper half, so the placement
        // must leave the spot empty.
        s.level.setBlock(blocked.above(), Blocks.STONE.defaultBlockState(), 3);
        use(s.player.getMainHandItem(), blocked.below(), Direction.UP);
        assertTrue(s.level.getBlockState(blocked).isAir());

        // Breaking either half removes the other: the upper half is broken first, then the pair is
        // placed again and the lower half broken.
        s.player.gameMode.destroyBlock(upper);
        assertTrue(s.level.getBlockState(lower).isAir() && s.level.getBlockState(upper).isAir());
        use(s.player.getMainHandItem(), lower.below(), Direction.UP);
        s.player.gameMode.destroyBlock(lower);
        assertTrue(s.level.getBlockState(upper).isAir());
    }

    @Test
    void poweredCrystalCancelsTheVesselsGravityAndTurnsWithTheWrench() {
        stand(160);
        // power is a redstone block beside the upper half and is assembled along with the crystal,
        // so the vessel carries its own signal.
        BlockPos e = new BlockPos(X + 2, 3, 160), lower = e.above(), upper = lower.above(), power = upper.east();
        engine(e);
        use(new ItemStack(MoreAeroLinks.CRYSTAL_ITEM.get()), e, Direction.UP);
        s.level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        gravity(0);
        var ship = assemble(e, lower, upper, power);
        // Positions are swapped for their plot equivalents, since the world positions no longer
        // hold the blocks.
        lower = onShip(lower);
        upper = onShip(upper);
        power = onShip(power);
        s.tick(3);
        var crystal = (EnderCrystalEntity) s.level.getBlockEntity(lower);
        assertTrue(crystal.isWorking());
        // A redstone block gives signal 15, so the required stress must match
        // AntigravityRules.stress(15).
        assertEquals(AntigravityRules.stress(15), crystal.requiredStress(), 1e-2);
        assertTrue(lit(lower) && lit(upper));
        assertTrue(((EnderCrystalEntity) s.client.level.getBlockEntity(lower)).glow > 0);
        String shown = goggles(crystal, "crystal.running");
        // At full signal the lift line is formatted with the string 100.0.
        assertTrue(shown.contains(Component.translatable("tooltip.more_aero_links.crystal.lift", "100.0").getString()), shown);

        gravity(9.81);
        s.tick(10);
        // With gravity back at 9.81, the vertical velocity must stay zero within 1e-9 after ten
        // ticks, so the crystal cancels gravity fully.
        assertEquals(0, SubLevelContainer.getContainer(s.level).physicsSystem().getPhysicsHandle(ship).getLinearVelocity().y(), 1e-9);
        s.level.setBlock(power, Blocks.AIR.defaultBlockState(), 3);
        s.tick(4);
        assertFalse(crystal.isWorking() || lit(lower) || lit(upper));
        // Without signal the crystal stops, and after four ticks the vessel must be falling faster
        // than 1.5 downwards.
        assertTrue(ship.latestLinearVelocity.y < -1.5, ship.latestLinearVelocity.toString());
        goggles(crystal, "crystal.no_signal");

        gravity(0);
        // Gravity is switched off and velocity reset so the vessel stays in place for the wrench
        // checks.
        SubLevelContainer.getContainer(s.level).physicsSystem().getPipeline().resetVelocity(ship);
        // A wrench on the upper half turns both halves from NORTH to EAST.
        clientUse(AllItems.WRENCH.asStack(), upper, Direction.NORTH);
        assertEquals(Direction.EAST, s.level.getBlockState(lower).getValue(EnderCrystalBlock.FACING));
        assertEquals(Direction.EAST, s.level.getBlockState(upper).getValue(EnderCrystalBlock.FACING));
        // Teleported away from the strip, where the same wrench use must leave the facing as it
        // was.
        s.player.connection.teleport(X + .5, 1, 140.5, 0, 0);
        clientUse(AllItems.WRENCH.asStack(), upper, Direction.NORTH);
        assertEquals(Direction.EAST, s.level.getBlockState(lower).getValue(EnderCrystalBlock.FACING));
        stand(160);
        // A sneaking wrench use removes both halves and returns one crystal item.
        sneak(true);
        clientUse(AllItems.WRENCH.asStack(), upper, Direction.NORTH);
        sneak(false);
        assertTrue(s.level.getBlockState(lower).isAir() && s.level.getBlockState(upper).isAir());
        assertEquals(1, count(MoreAeroLinks.CRYSTAL_ITEM.get()));
    }

    @Test
    void twoCrystalsOnOneEngineOverstressIt() {
        stand(190);
        // The cogwheel on the engine meshes with the one east of it, so one engine drives both
        // crystals; power sits beside the upper half of the first crystal only.
        BlockPos e = new BlockPos(X + 2, 3, 190), cog = e.above(), power = e.above(3).north();
        engine(e);
        s.level.setBlock(cog, AllBlocks.COGWHEEL.getDefaultState(), 3);
        s.level.setBlock(cog.east(), AllBlocks.COGWHEEL.getDefaultState(), 3);
        use(new ItemStack(MoreAeroLinks.CRYSTAL_ITEM.get(), 2), cog, Direction.UP);
        use(s.player.getMainHandItem(), cog.east(), Direction.UP);
        s.level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        gravity(0);
        assemble(e, cog, cog.east(), cog.above(), cog.above(2), cog.east().above(), cog.east().above(2), power);
        s.tick(3);
        var crystal = (EnderCrystalEntity) s.level.getBlockEntity(onShip(cog.above()));
        assertTrue(crystal.isWorking());
        // A second redstone block beside the other crystal's upper half starts it too, and the
        // combined load overstresses the engine, so both crystals stop and go dark.
        s.level.setBlock(onShip(power.east()), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        s.tick(3);
        var second = (EnderCrystalEntity) s.level.getBlockEntity(onShip(cog.east().above()));
        assertTrue(crystal.isOverStressed() && second.isOverStressed());
        assertFalse(crystal.isWorking() || second.isWorking() || lit(onShip(cog.above())));
        goggles(second, "crystal.overstressed");
    }

    @Test
    void oneGyroShowsTheLoadItCarriesOnABigVessel() {
        stand(70);
        List<BlockPos> hull = new ArrayList<>();
        // A 32 by 6 by 32 stone slab of 6144 blocks; flags 2 send the blocks to clients without
        // neighbour updates.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(X - 16, 10, 60), new BlockPos(X + 15, 15, 91))) {
            s.level.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
            hull.add(p.immutable());
        }
        // Engine and gyro sit directly on the hull's top layer.
        BlockPos e = new BlockPos(X, 16, 70), g = e.above();
        engine(e);
        use(new ItemStack(MoreAeroLinks.GYRO_ITEM.get()), e, Direction.UP);
        hull.addAll(List.of(e, g));
        gravity(0);
        assemble(hull.toArray(BlockPos[]::new));
        s.tick(3);
        var gyro = (SoulGyroEntity) s.level.getBlockEntity(onShip(g));
        assertTrue(gyro.isWorking());
        // One gyro reports 12800 for this hull, and the tooltip shows a group of one gyro against
        // SoulGyroEntity.MAX_STRESS.
        assertEquals(12800, gyro.requiredStress(), 1e-2);
        String shown = goggles(gyro, "gyro.running");
        assertTrue(shown.contains(Component.translatable("tooltip.more_aero_links.gyro.group", 1, (long) SoulGyroEntity.MAX_STRESS).getString()), shown);
    }
}
