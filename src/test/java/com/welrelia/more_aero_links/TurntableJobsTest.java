/*
 * Exercises the ancient turntable in one shared server level with its client mirror. The tests
 * cover placing it, cycling its mount with a wrench, and driving yaw and pitch from engines
 * through Create shafts and cogs. They also cover capping a turn with a sequenced angle,
 * assembling and restoring the block above, goggle failure text, tick recovery, restoring on
 * break, riding a sub-level move, and keeping the frame under rotate and mirror. Each test works
 * at its own z on row x 7000, y 70.
 */
package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequenceContext;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencerInstructions;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import host.Start;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class TurntableJobsTest {
    private static final Start host = Start.boot();
    private static final ServerLevel level = host.level;
    private static final ServerPlayer player = host.player;

    /**
     * Offsets positions to x 7000 and y 70. The tests pass z values 20 apart so their setups don't
     * overlap.
     */
    private static BlockPos at(int x, int y, int z) { return new BlockPos(7000 + x, 70 + y, z); }

    /**
     * Puts the player in survival with an empty inventory, 2.5 blocks toward lower z from the
     * block centre, facing yaw 0 with level pitch.
     */
    private static void reset(BlockPos near) {
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.setShiftKeyDown(false);
        player.setPos(near.getX() + .5, near.getY(), near.getZ() - 2.5);
        player.setYRot(0);
        player.setXRot(0);
    }

    /**
     * The hit lands on the centre of the clicked face: the block centre moved half a block toward
     * that face.
     */
    private static InteractionResult use(ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).relative(face, .5), face, pos, false));
    }

    /**
     * Puts stone under the spot if it is air, so the item has something to click. The new block
     * entity is one step from the support toward the face, so clicking the top of pos.below() puts
     * the table at pos.
     */
    private static AncientTurntableEntity place(BlockPos support, Direction face) {
        if (level.getBlockState(support).isAir()) level.setBlock(support, Blocks.STONE.defaultBlockState(), 3);
        use(new ItemStack(MoreAeroLinks.TURNTABLE_ITEM.get()), support, face);
        return (AncientTurntableEntity) level.getBlockEntity(support.relative(face));
    }

    /**
     * Sets a Create kinetic block on the given axis and returns its block entity, whose speed the
     * tests read after ticking.
     */
    private static KineticBlockEntity relay(BlockPos pos, Block block, Direction.Axis axis) {
        level.setBlock(pos, block.defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, axis), 3);
        return (KineticBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Hands the engine four coal, then clicks it with an empty hand. The second engine in the
     * drive test is placed without these clicks and gives speed 0 until engine() is called on it.
     */
    private static void engine(BlockPos pos, Direction facing) {
        level.setBlock(pos, MoreAeroLinks.ENGINE.get().defaultBlockState().setValue(BehemothEngineBlock.FACING, facing), 3);
        use(new ItemStack(Items.COAL, 4), pos, Direction.NORTH);
        use(ItemStack.EMPTY, pos, Direction.NORTH);
    }

    /**
     * Sets the table's scroll value as the player would. A value of 1 assembles the block above
     * and 0 restores it.
     */
    private static void mode(AncientTurntableEntity table, int value) { table.mode.setValueSettings(player, value); }

    private static AncientTurntableContraption contraption(AncientTurntableEntity table) {
        return (AncientTurntableContraption) level.getEntity(table.entityId);
    }

    /**
     * The client level's copy of the same block entity, used to check what was synced.
     */
    private static AncientTurntableEntity client(AncientTurntableEntity table) {
        return (AncientTurntableEntity) host.client.level.getBlockEntity(table.getBlockPos());
    }

    @Test
    void placeTurnsToTheClickedFaceAndWrenchCyclesTheMount() {
        BlockPos floor = at(0, 0, 0);
        reset(floor);
        // Yaw 90 faces west, so the placed table's FACING comes out WEST.
        player.setYRot(90);
        var table = place(floor, Direction.UP);
        BlockState state = table.getBlockState();
        assertEquals(DoubleBlockHalf.LOWER, state.getValue(AncientTurntableBlock.HALF));
        assertEquals(Direction.UP, state.getValue(AncientTurntableBlock.MOUNT));
        assertEquals(Direction.WEST, state.getValue(AncientTurntableBlock.FACING));
        assertEquals(Direction.Axis.Y, state.getValue(AncientTurntableBlock.AXIS));
        // Only the lower half is placed; the space above stays air.
        assertTrue(level.getBlockState(table.getBlockPos().above()).isAir());
        var wall = place(at(3, 0, 0), Direction.EAST);
        assertEquals(Direction.EAST, wall.getBlockState().getValue(AncientTurntableBlock.MOUNT));
        assertEquals(Direction.Axis.X, wall.getBlockState().getValue(AncientTurntableBlock.AXIS));

        // Each wrench use moves the mount to the next direction, and the axis follows. UP goes to
        // NORTH with axis Z, four more uses reach DOWN, and the sixth use returns to UP.
        assertEquals(InteractionResult.SUCCESS, use(AllItems.WRENCH.asStack(), table.getBlockPos(), Direction.NORTH));
        assertEquals(Direction.NORTH, level.getBlockState(table.getBlockPos()).getValue(AncientTurntableBlock.MOUNT));
        assertEquals(Direction.Axis.Z, level.getBlockState(table.getBlockPos()).getValue(AncientTurntableBlock.AXIS));
        for (int i = 0; i < 4; i++) use(AllItems.WRENCH.asStack(), table.getBlockPos(), Direction.NORTH);
        assertEquals(Direction.DOWN, level.getBlockState(table.getBlockPos()).getValue(AncientTurntableBlock.MOUNT));
        use(AllItems.WRENCH.asStack(), table.getBlockPos(), Direction.NORTH);
        assertEquals(Direction.UP, level.getBlockState(table.getBlockPos()).getValue(AncientTurntableBlock.MOUNT));
    }

    @Test
    void enginesDriveYawThroughTheBackShaftAndPitchThroughASideCog() {
        BlockPos pos = at(0, 0, 20), cog = pos.east();
        reset(pos);
        // A fuelled engine two blocks below drives the vertical shaft under the table. The cog
        // beside the table gets its own shaft and an unfuelled engine.
        engine(pos.below(2), Direction.DOWN);
        var yawShaft = relay(pos.below(), AllBlocks.SHAFT.get(), Direction.Axis.Y);
        var pitchCog = relay(cog, AllBlocks.COGWHEEL.get(), Direction.Axis.Y);
        relay(cog.below(), AllBlocks.SHAFT.get(), Direction.Axis.Y);
        level.setBlock(cog.below(2), MoreAeroLinks.ENGINE.get().defaultBlockState().setValue(BehemothEngineBlock.FACING, Direction.DOWN), 3);
        host.tick(2);
        assertEquals(-256, yawShaft.getSpeed());
        var table = place(pos.below(), Direction.UP);
        level.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
        host.tick(2);
        // Assembly needs the stone just placed on top. Afterwards the yaw drive carries -256 while
        // the table's own kinetic speed stays 0.
        mode(table, 1);
        host.tick(3);
        assertEquals(-256, table.yawDrive.getSpeed());
        assertEquals(0, table.getSpeed());
        assertEquals(0, pitchCog.getSpeed());
        assertEquals(0, table.pitchDrive.getSpeed());
        assertEquals(0, table.pitch);
        // At speed -256 the table turns 76.8 degrees per tick, so three ticks give -230.4, which
        // wraps to 129.6. The client copy reads one more step in the negative direction, which is
        // 52.8.
        assertEquals(Mth.wrapDegrees(-3 * 76.8f), table.yaw, 1e-3);
        var moving = contraption(table);
        assertEquals(table.yaw, moving.yaw);
        assertEquals(Mth.wrapDegrees(table.yaw - 76.8f), client(table).yaw, 1e-3);
        // While the table is running the yaw drive applies stress 8; after restoring it applies 0.
        assertEquals(8, table.yawDrive.calculateStressApplied());
        var up = moving.sable$getOrientation(1).transform(new Vector3d(0, 1, 0));
        assertTrue(up.equals(new Vector3d(0, 1, 0), 1e-6), up.toString());

        // Fuelling the cog's engine spins the cog at -256, which reaches the pitch drive reversed
        // as +256. Three ticks would be 230.4 degrees, but pitch stops at 90, which turns the up
        // vector level.
        engine(cog.below(2), Direction.DOWN);
        host.tick(3);
        assertEquals(-256, pitchCog.getSpeed());
        assertEquals(256, table.pitchDrive.getSpeed());
        assertEquals(90, table.pitch);
        assertEquals(90, moving.pitch);
        up = moving.sable$getOrientation(1).transform(new Vector3d(0, 1, 0));
        assertEquals(0, up.y, 1e-6);
        // Pitching leaves the contraption at the centre of the block above the table.
        assertEquals(new Vec3(pos.getX() + .5, pos.getY() + 1, pos.getZ() + .5), moving.position());

        mode(table, 0);
        assertEquals(Blocks.STONE, level.getBlockState(pos.above()).getBlock());
        assertEquals(0, table.yawDrive.calculateStressApplied());
    }

    @Test
    void sequencedTurnAngleCapsTheTotalTurnAndIsSaved() {
        BlockPos pos = at(0, 0, 40);
        reset(pos);
        engine(pos.below(2), Direction.DOWN);
        var shaft = relay(pos.below(), AllBlocks.SHAFT.get(), Direction.Axis.Y);
        host.tick(2);
        // A TURN_ANGLE context of 100/256 on the shaft caps the total turn. Yaw stops at -100,
        // although five free ticks at 76.8 would reach -384.
        shaft.sequenceContext = new SequenceContext(SequencerInstructions.TURN_ANGLE, 100 / 256d);
        var table = place(pos.below(), Direction.UP);
        level.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
        host.tick(2);
        mode(table, 1);
        host.tick(5);
        assertEquals(-100, table.yaw, 1e-3);
        // A fresh block entity loaded from the saved tag must keep the drive speed, a step() of 0,
        // the identity, the contraption id and the running flag.
        var copy = new AncientTurntableEntity(pos, table.getBlockState());
        copy.loadWithComponents(table.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        assertEquals(-256, copy.yawDrive.getSpeed());
        assertEquals(0, copy.yawDrive.step(), 1e-9);
        assertEquals(table.identity, copy.identity);
        assertEquals(table.entityId, copy.entityId);
        assertTrue(copy.running);
        // Restores the structure before the test ends.
        mode(table, 0);
    }

    @Test
    void modeAssemblesAndRestoresTheStructure() {
        BlockPos pos = at(0, 0, 60), top = pos.above();
        reset(pos);
        var table = place(pos.below(), Direction.UP);
        host.tick(1);
        assertEquals(InteractionResult.PASS, use(ItemStack.EMPTY, pos, Direction.NORTH));
        // A mode change made as a spectator is ignored, so the value stays 0.
        player.gameMode.changeGameModeForPlayer(GameType.SPECTATOR);
        mode(table, 1);
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        assertEquals(0, table.mode.getValue());
        mode(table, 1);
        // With nothing above the table, assembly fails with this text, the value falls back to 0
        // and the table doesn't run.
        assertEquals("转台上没有可装配的方块", table.failure);
        assertEquals(0, table.mode.getValue());
        assertFalse(table.running);
        // A block with strength -1 can't be broken, so assembly fails with a message starting with
        // the given prefix and the value returns to 0.
        level.setBlock(top, new Block(BlockBehaviour.Properties.of().strength(-1)).defaultBlockState(), 3);
        mode(table, 1);
        assertTrue(table.failure.startsWith("无法装配："), table.failure);
        assertEquals(0, table.mode.getValue());

        // A redstone lamp assembles. The spot above turns to air, the contraption's owner equals
        // the table identity, and it sits at the bottom centre of the vacated block.
        level.setBlock(top, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        mode(table, 1);
        assertTrue(table.running);
        assertEquals("", table.failure);
        assertTrue(level.getBlockState(top).isAir());
        var moving = contraption(table);
        assertEquals(table.identity, moving.owner);
        assertEquals(Vec3.atLowerCornerOf(top).add(.5, 0, .5), moving.position());
        host.tick(2);
        // Two ticks let the client table report the client copy of the entity as mounted().
        assertSame(host.client.level.getEntity(moving.getId()), client(table).mounted());

        // Restoring into an occupied spot fails and keeps mode 1 and running. Once the spot is
        // cleared, the lamp returns and the entity is removed.
        level.setBlock(top, Blocks.STONE.defaultBlockState(), 3);
        mode(table, 0);
        assertEquals("还原位置被占用，无法方块化", table.failure);
        assertEquals(1, table.mode.getValue());
        assertTrue(table.running);
        level.setBlock(top, Blocks.AIR.defaultBlockState(), 3);
        mode(table, 0);
        assertEquals(Blocks.REDSTONE_LAMP, level.getBlockState(top).getBlock());
        assertTrue(moving.isRemoved());
        assertFalse(table.running);
        assertEquals("", table.failure);
    }

    /**
     * Collects the client table's goggle tooltip into one newline-joined string.
     */
    private static String goggles(AncientTurntableEntity table) {
        List<Component> lines = new ArrayList<>();
        client(table).addToGoggleTooltip(lines, false);
        return String.join("\n", lines.stream().map(Component::getString).toList());
    }

    @Test
    void gogglesTellWhyTheModeFellBackUntilItSucceeds() {
        BlockPos pos = at(0, 0, 140), top = pos.above();
        reset(pos);
        var table = place(pos.below(), Direction.UP);
        mode(table, 1);
        assertTrue(goggles(table).contains("转台上没有可装配的方块"), goggles(table));
        level.setBlock(top, Blocks.STONE.defaultBlockState(), 3);
        mode(table, 1);
        // After a successful assembly no failure line remains. The next line re-blocks the vacated
        // spot so the following restore fails.
        assertFalse(goggles(table).contains("转台"), goggles(table));
        level.setBlock(top, Blocks.STONE.defaultBlockState(), 3);
        mode(table, 0);
        assertTrue(goggles(table).contains("还原位置被占用，无法方块化"), goggles(table));
        level.setBlock(top, Blocks.AIR.defaultBlockState(), 3);
        mode(table, 0);
        assertFalse(goggles(table).contains("还原位置"), goggles(table));
    }

    @Test
    void tickRetriesAndDropsALostOrStolenContraption() {
        BlockPos pos = at(0, 0, 80), top = pos.above();
        reset(pos);
        var table = place(pos.below(), Direction.UP);
        level.setBlock(top, Blocks.STONE.defaultBlockState(), 3);
        // Writing ScrollValue 1 into the saved tag and loading it sets mode 1 without
        // setValueSettings. The table's own tick then assembles within the 20 ticks.
        var tag = table.saveWithoutMetadata(level.registryAccess());
        tag.putInt("ScrollValue", 1);
        table.loadWithComponents(tag, level.registryAccess());
        host.tick(20);
        assertTrue(table.running);
        assertTrue(level.getBlockState(top).isAir());

        // Once the contraption is discarded, the next tick stops the table and drops its mode to
        // 0.
        contraption(table).discard();
        host.tick(1);
        assertFalse(table.running);
        assertEquals(0, table.mode.getValue());

        level.setBlock(top, Blocks.STONE.defaultBlockState(), 3);
        mode(table, 1);
        var identity = table.identity;
        // A contraption pointing at another controller counts as stolen. The next tick gives the
        // table a new identity, stops it and drops the mode to 0.
        contraption(table).setController(pos.east());
        host.tick(1);
        assertNotEquals(identity, table.identity);
        assertFalse(table.running);
        assertEquals(0, table.mode.getValue());
    }

    @Test
    void sneakWrenchAndBreakingRestoreTheStructureFirst() {
        BlockPos pos = at(0, 0, 100), top = pos.above();
        reset(pos);
        var table = place(pos.below(), Direction.UP);
        level.setBlock(top, Blocks.STONE.defaultBlockState(), 3);
        mode(table, 1);
        var moving = contraption(table);
        level.setBlock(top, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        // While the table is assembled and the spot above is blocked, the wrench fails and the
        // mount stays UP. A sneaking wrench fails too.
        assertEquals(InteractionResult.FAIL, use(AllItems.WRENCH.asStack(), pos, Direction.NORTH));
        assertEquals(Direction.UP, level.getBlockState(pos).getValue(AncientTurntableBlock.MOUNT));
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.FAIL, use(AllItems.WRENCH.asStack(), pos, Direction.NORTH));
        level.setBlock(top, Blocks.AIR.defaultBlockState(), 3);
        // With the spot clear, a sneaking wrench restores the stone and removes the contraption
        // and the table. The turntable item ends up in the survival player's inventory.
        assertEquals(InteractionResult.SUCCESS, use(AllItems.WRENCH.asStack(), pos, Direction.NORTH));
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(Blocks.STONE, level.getBlockState(top).getBlock());
        assertTrue(moving.isRemoved());
        assertTrue(player.getInventory().contains(new ItemStack(MoreAeroLinks.TURNTABLE_ITEM.get())));

        reset(pos);
        level.setBlock(top, Blocks.AIR.defaultBlockState(), 3);
        table = place(pos.below(), Direction.UP);
        level.setBlock(top, Blocks.STONE.defaultBlockState(), 3);
        mode(table, 1);
        moving = contraption(table);
        // Breaking the table in survival also restores the stone and removes the contraption.
        player.gameMode.destroyBlock(pos);
        assertEquals(Blocks.STONE, level.getBlockState(top).getBlock());
        assertTrue(moving.isRemoved());

        BlockState lower = MoreAeroLinks.TURNTABLE.get().defaultBlockState();
        level.setBlock(pos, lower, 3);
        // Halves placed with setBlock: the upper one has no block entity, and destroying it also
        // removes the lower one.
        level.setBlock(top, lower.setValue(AncientTurntableBlock.HALF, DoubleBlockHalf.UPPER), 3);
        assertNull(level.getBlockEntity(top));
        player.gameMode.destroyBlock(top);
        assertTrue(level.getBlockState(pos).isAir());
        level.setBlock(pos, lower, 3);
        level.setBlock(top, lower.setValue(AncientTurntableBlock.HALF, DoubleBlockHalf.UPPER), 3);
        // An upper half placed this way is gone after one tick even though a lower half lies
        // beneath it.
        host.tick(1);
        assertTrue(level.getBlockState(top).isAir());
        // An upper half with no lower half under it is removed by a neighbour change, stone set
        // and then cleared in the block below.
        level.setBlock(pos.above(3), lower.setValue(AncientTurntableBlock.HALF, DoubleBlockHalf.UPPER), 3);
        level.setBlock(pos.above(2), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos.above(2), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(level.getBlockState(pos.above(3)).isAir());
    }

    @Test
    void subLevelAssemblyCarriesTheContraptionAlong() {
        BlockPos pos = at(0, 0, 120);
        reset(pos);
        var table = place(pos.below(), Direction.UP);
        level.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
        mode(table, 1);
        var moving = contraption(table);
        var container = SubLevelContainer.getContainer(level);
        // Assembling a sub-level from the table's position moves the table. The contraption's
        // controller follows it, and its position moves to the centre of the block above the new
        // spot.
        var sub = container.assemble(List.of(pos));
        try {
            BlockPos moved = moving.controller;
            assertNotEquals(pos, moved);
            var carried = (AncientTurntableEntity) level.getBlockEntity(moved);
            assertEquals(Vec3.atLowerCornerOf(moved.above()).add(.5, 0, .5), moving.position());
            // The move sets refreshAfterMove and the next tick clears it. Afterwards the carried
            // table still mounts the same living, running contraption.
            assertTrue(carried.refreshAfterMove);
            host.tick(1);
            assertFalse(carried.refreshAfterMove);
            assertSame(moving, carried.mounted());
            assertTrue(carried.running);
            assertTrue(moving.isAlive());
        } finally {
            // The sub-level is removed in finally so it doesn't stay in the shared level.
            container.removeSubLevel(sub);
        }
    }

    @Test
    void rotateAndMirrorKeepTheModelFrame() {
        BlockState base = MoreAeroLinks.TURNTABLE.get().defaultBlockState();
        // Covers all 24 mount and facing pairs. For each pair, every Rotation must turn MOUNT and
        // the derived right direction alike, and FRONT_BACK mirroring must mirror both.
        for (Direction mount : Direction.values())
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                BlockState state = AncientTurntableOrientation.mounted(base.setValue(AncientTurntableBlock.FACING, facing), mount);
                Direction right = AncientTurntableOrientation.right(state);
                for (Rotation rotation : Rotation.values()) {
                    BlockState turned = state.rotate(rotation);
                    assertEquals(rotation.rotate(mount), turned.getValue(AncientTurntableBlock.MOUNT));
                    assertEquals(rotation.rotate(right), AncientTurntableOrientation.right(turned));
                }
                BlockState mirrored = state.mirror(Mirror.FRONT_BACK);
                assertEquals(Mirror.FRONT_BACK.mirror(mount), mirrored.getValue(AncientTurntableBlock.MOUNT));
                assertEquals(Mirror.FRONT_BACK.mirror(right), AncientTurntableOrientation.right(mirrored));
            }
    }
}
