/*
 * A receiver block that can face any of six directions with a four-step roll around that axis, and
 * gives a full redstone signal on every side while POWERED is set. Its outline is the bounding box
 * of a rotated model box, computed once per state and cached. Each block entity is tied to a
 * WitherStore entry by network and receiver id. beforeMove repoints that entry to the new position
 * and dimension, and breaking the block deletes the entry only while it still points here. Removal
 * also updates the neighbours around the block and around the block behind it.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class WitherReceiverBlock extends Block implements AeroWrenchable, IBE<WitherReceiverEntity>, BlockSubLevelAssemblyListener
{
    /**
     * Roll 0..3 is read as a horizontal Direction's 2D index. This lets the vanilla Rotation and
     * Mirror transforms handle it in rotate and mirror.
     */
    public static final IntegerProperty ROLL = IntegerProperty.create("roll", 0, 3);
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public WitherReceiverBlock(Properties properties)
    {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(ROLL, 0).setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(FACING, ROLL, POWERED);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation)
    {
        // Roll is turned into a horizontal Direction, transformed, and turned back into an index.
        // For example, roll 0 is SOUTH, CLOCKWISE_90 makes it WEST, and that gives roll 1.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)))
            .setValue(ROLL, rotation.rotate(Direction.from2DDataValue(state.getValue(ROLL))).get2DDataValue());
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror)
    {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)))
            .setValue(ROLL, mirror.mirror(Direction.from2DDataValue(state.getValue(ROLL))).get2DDataValue());
    }

    @Override
    public Class<WitherReceiverEntity> getBlockEntityClass()
    {
        return WitherReceiverEntity.class;
    }

    @Override
    public BlockEntityType<? extends WitherReceiverEntity> getBlockEntityType()
    {
        return MoreAeroLinks.RECEIVER_ENTITY.get();
    }

    @Override
    protected boolean isSignalSource(BlockState state)
    {
        // The block is always a signal source; its strength depends on POWERED alone.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter getter, BlockPos pos, Direction side)
    {
        // Gives the same strength on every side, whatever the facing.
        return state.getValue(POWERED) ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter getter, BlockPos pos, Direction side)
    {
        // Strong power equals weak power, so adjacent solid blocks are strongly powered too. This
        // is why onRemove also updates the neighbours of the block behind it.
        return getSignal(state, getter, pos, side);
    }

    @Override
    public RenderShape getRenderShape(BlockState state)
    {
        // ENTITYBLOCK_ANIMATED leaves drawing to a block entity renderer instead of a baked model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * The cache is keyed by block state. With 6 facings, 4 rolls and 2 powered values there are at
     * most 48 entries.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context)
    {
        // Bounding box of the rotated model corners, cached per state
        return this.shapes.computeIfAbsent(state, key ->
        {
            Quaternionf rotation = MachineOrientation.rotation(key.getValue(FACING), key.getValue(ROLL));
            // Minima start above, and maxima below, any value a rotated corner can reach. Corners
            // stay within about 0.65 of the centre, so between about -0.15 and 1.15, and the first
            // corner therefore sets all six.
            double minX = 2;
            double minY = 2;
            double minZ = 2;
            double maxX = -1;
            double maxY = -1;
            double maxZ = -1;

            // The eight corners of the model box, in block-centred coordinates, are each rotated
            // and then shifted back by half a block. Unrotated, the corner (-0.25, -0.3125, 0.5)
            // lands at (0.25, 0.1875, 1.0).
            for (float x : new float[] {-0.25f, 0.25f})
            {
                for (float y : new float[] {-0.3125f, 0.33125f})
                {
                    for (float z : new float[] {0.246875f, 0.5f})
                    {
                        Vector3f corner = new Vector3f(x, y, z).rotate(rotation).add(0.5f, 0.5f, 0.5f);

                        minX = Math.min(minX, corner.x);
                        minY = Math.min(minY, corner.y);
                        minZ = Math.min(minZ, corner.z);
                        maxX = Math.max(maxX, corner.x);
                        maxY = Math.max(maxY, corner.y);
                        maxZ = Math.max(maxZ, corner.z);
                    }
                }
            }

            // Shapes.box takes block units, so the outline spans the extremes of the rotated
            // corners.
            return Shapes.box(minX, minY, minZ, maxX, maxY, maxZ);
        });
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved)
    {
        if (!state.is(newState.getBlock()))
        {
            // Only a removal on the server that is not a move touches the store.
            if (!moved && !level.isClientSide && level.getBlockEntity(pos) instanceof WitherReceiverEntity receiver)
            {
                WitherStore store = WitherStore.get(level.getServer());
                WitherStore.Entry entry = store.find(receiver.network, receiver.receiver);

                // The entry is deleted only if it still records this position and dimension. After
                // beforeMove has repointed it to the target, clearing the old spot leaves the
                // entry alone.
                if (entry != null && entry.pos.equals(pos) && entry.dimension.equals(level.dimension().location().toString()))
                {
                    store.remove(receiver.network, receiver.receiver);
                }
            }

            // Updates the neighbours and the block behind the receiver, which the direct signal
            // also powered, so both see that the signal is gone.
            level.updateNeighborsAt(pos, this);
            level.updateNeighborsAt(pos.relative(state.getValue(FACING).getOpposite()), this);
            IBE.onRemove(state, level, pos, newState);
        }

        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public void beforeMove(ServerLevel sourceLevel, ServerLevel targetLevel, BlockState state, BlockPos sourcePosition, BlockPos targetPosition)
    {
        // Repoints the store entry to the destination before the move, so later lookups and the
        // onRemove check follow the receiver.
        if (!(sourceLevel.getBlockEntity(sourcePosition) instanceof WitherReceiverEntity receiver)) return;

        WitherStore store = WitherStore.get(sourceLevel.getServer());
        WitherStore.Entry entry = store.find(receiver.network, receiver.receiver);

        if (entry != null)
        {
            // An immutable copy, so a mutable position passed in cannot later change the stored
            // entry.
            entry.pos = targetPosition.immutable();
            entry.dimension = targetLevel.dimension().location().toString();
            store.setDirty();
        }
    }

    @Override
    public void afterMove(ServerLevel sourceLevel, ServerLevel targetLevel, BlockState state, BlockPos sourcePosition, BlockPos targetPosition)
    {
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context)
    {
        return AeroWrenchSupport.remove(state, context);
    }
}
