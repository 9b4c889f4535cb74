// Stand-in for Create's RotationPropagator: only what More Aero Links calls.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequenceContext;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.base.multiple_kinetic_interface.HasMultipleKineticInterfaces;

public class RotationPropagator {
    /**
     * Only two links exist here: direct shaft contact gives 1, and same-axis small cogs one block
     * apart give -1. Create also handles large cogs, gear ratios and custom propagation, so those
     * connections give 0 in this stub and carry no rotation.
     */
    private static float getRotationSpeedModifier(KineticBlockEntity from, KineticBlockEntity to) {
        BlockState stateFrom = from.getBlockState(), stateTo = to.getBlockState();
        if (!(stateFrom.getBlock() instanceof IRotate rotFrom) || !(stateTo.getBlock() instanceof IRotate rotTo))
            return 0;
        BlockPos diff = to.getBlockPos().subtract(from.getBlockPos());
        for (Direction d : Direction.values())
            if (diff.equals(BlockPos.ZERO.relative(d)) && rotFrom.hasShaftTowards(from.getLevel(), from.getBlockPos(), stateFrom, d)
                    && rotTo.hasShaftTowards(to.getLevel(), to.getBlockPos(), stateTo, d.getOpposite()))
                return 1;
        Direction.Axis axis = rotFrom.getRotationAxis(stateFrom);
        if (ICogWheel.isSmallCog(stateFrom) && ICogWheel.isSmallCog(stateTo) && axis == rotTo.getRotationAxis(stateTo)
                && diff.get(axis) == 0 && diff.distManhattan(BlockPos.ZERO) == 1)
            return -1;
        return 0;
    }

    public static void handleAdded(Level level, BlockPos pos, KineticBlockEntity be) {
        if (level == null || level.isClientSide)
            return;
        if (be.isSource()) {
            apply(be, be.getGeneratedSpeed(), null, pos.asLong(), null);
            propagateNewSource(be);
            return;
        }
        for (KineticBlockEntity neighbour : neighbours(be)) {
            if (neighbour.getTheoreticalSpeed() == 0 || pos.equals(neighbour.source))
                continue;
            float modifier = getRotationSpeedModifier(neighbour, be);
            if (modifier == 0)
                continue;
            apply(be, neighbour.getTheoreticalSpeed() * modifier, neighbour.getBlockPos(), neighbour.network, neighbour.sequenceContext);
            propagateNewSource(be);
            return;
        }
        if (be.getTheoreticalSpeed() != 0 || be.hasNetwork())
            handleRemoved(level, pos, be);
    }

    public static void handleRemoved(Level level, BlockPos pos, KineticBlockEntity be) {
        if (level == null || level.isClientSide)
            return;
        List<KineticBlockEntity> dependents = neighbours(be).stream().filter(n -> pos.equals(n.source)).toList();
        clear(be);
        for (KineticBlockEntity dependent : dependents)
            propagateMissingSource(dependent);
    }

    private static void propagateNewSource(KineticBlockEntity start) {
        Deque<KineticBlockEntity> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
            KineticBlockEntity current = queue.poll();
            for (KineticBlockEntity neighbour : neighbours(current)) {
                float modifier = getRotationSpeedModifier(current, neighbour);
                if (modifier == 0 || neighbour.isSource())
                    continue;
                float speed = current.getTheoreticalSpeed() * modifier;
                float present = neighbour.getTheoreticalSpeed();
                boolean driven = current.getBlockPos().equals(neighbour.source);
                // A neighbour already spinning at least as fast is simply left alone here. Create
                // instead detects conflicting speeds from different sources and breaks the block.
                if (driven ? present == speed && Objects.equals(neighbour.network, current.network)
                        : present != 0 && Math.abs(present) >= Math.abs(speed))
                    continue;
                apply(neighbour, speed, current.getBlockPos(), current.network, current.sequenceContext);
                queue.add(neighbour);
            }
        }
    }

    private static void propagateMissingSource(KineticBlockEntity start) {
        List<KineticBlockEntity> cleared = new ArrayList<>();
        Deque<KineticBlockEntity> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
            KineticBlockEntity current = queue.poll();
            if (cleared.contains(current))
                continue;
            for (KineticBlockEntity n : neighbours(current))
                if (current.getBlockPos().equals(n.source))
                    queue.add(n);
            clear(current);
            cleared.add(current);
        }
        for (KineticBlockEntity be : cleared)
            if (be.getTheoreticalSpeed() == 0 && !be.isRemoved())
                handleAdded(be.getLevel(), be.getBlockPos(), be);
    }

    private static void apply(KineticBlockEntity be, float speed, BlockPos source, Long network, SequenceContext context) {
        float previous = be.getTheoreticalSpeed();
        be.source = source;
        be.sequenceContext = context;
        be.setSpeed(speed);
        be.setNetwork(network);
        if (previous != speed)
            be.onSpeedChanged(previous);
        be.setChanged();
        be.sendData();
    }

    private static void clear(KineticBlockEntity be) {
        float previous = be.getTheoreticalSpeed();
        be.setNetwork(null);
        be.source = null;
        be.sequenceContext = null;
        be.setSpeed(0);
        if (previous != 0)
            be.onSpeedChanged(previous);
        be.setChanged();
        be.sendData();
    }

    private static List<KineticBlockEntity> neighbours(KineticBlockEntity be) {
        Level level = be.getLevel();
        BlockState state = be.getBlockState();
        List<KineticBlockEntity> found = new ArrayList<>();
        if (level == null || !(state.getBlock() instanceof IRotate block))
            return found;
        List<BlockPos> around = new ArrayList<>();
        for (Direction d : Direction.values())
            around.add(be.getBlockPos().relative(d));
        for (BlockPos pos : be.addPropagationLocations(block, state, around)) {
            if (!level.hasChunkAt(pos))
                continue;
            BlockEntity other = level.getBlockEntity(pos);
            if (other instanceof HasMultipleKineticInterfaces multiple)
                other = multiple.getInterfacingBlockEntity(be.getBlockPos().subtract(pos));
            if (other instanceof KineticBlockEntity kinetic && kinetic != be && !kinetic.isRemoved())
                found.add(kinetic);
        }
        return found;
    }
}
