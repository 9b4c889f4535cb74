/*
 * Defines a block that faces any of six directions with a four-step roll and holds a
 * ShulkerInterfaceEntity linked to a ShulkerStore entry. Its shape is the axis-aligned box around
 * a rotated body, and right-clicking it with the shulker terminal opens the terminal on the
 * server. Breaking the block drops its store entry only while that entry still records this
 * position and dimension. A move through beforeMove rewrites the entry to the destination first,
 * so the link follows the block.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ShulkerInterfaceBlock extends Block implements AeroWrenchable, IBE<ShulkerInterfaceEntity>, BlockSubLevelAssemblyListener {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Roll is a horizontal direction stored as its 2D data value (south 0, west 1, north 2, east
     * 3); MachineOrientation combines it with FACING into the body's rotation.
     */
    public static final IntegerProperty ROLL = IntegerProperty.create("roll", 0, 3);

    public ShulkerInterfaceBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(ROLL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ROLL);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACING is the clicked face and ROLL the direction the placer faces, so placing while
        // looking east gives ROLL 3.
        return defaultBlockState()
            .setValue(FACING, context.getClickedFace())
            .setValue(ROLL, context.getHorizontalDirection().get2DDataValue());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // ROLL is turned as a direction so it stays with the block; ROLL 0 (south) under a
        // clockwise quarter turn becomes west, value 1.
        return state
            .setValue(FACING, rotation.rotate(state.getValue(FACING)))
            .setValue(ROLL, rotation.rotate(Direction.from2DDataValue(state.getValue(ROLL))).get2DDataValue());
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state
            .setValue(FACING, mirror.mirror(state.getValue(FACING)))
            .setValue(ROLL, mirror.mirror(Direction.from2DDataValue(state.getValue(ROLL))).get2DDataValue());
    }

    @Override
    public Class<ShulkerInterfaceEntity> getBlockEntityClass() {
        return ShulkerInterfaceEntity.class;
    }

    @Override
    public BlockEntityType<? extends ShulkerInterfaceEntity> getBlockEntityType() {
        return MoreAeroLinks.SHULKER_INTERFACE_ENTITY.get();
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter reader, BlockPos pos, CollisionContext context) {
        // The body spans ±0.34 on local x and y and 0.06 to 0.5 on local z, and each of its eight
        // corners is turned by FACING and ROLL about the block centre.
        Quaternionf rotation = MachineOrientation.rotation(state.getValue(FACING), state.getValue(ROLL));
        // Start bounds lie outside the 0..1 block so the first corner replaces them; for a body
        // left unrotated the box would be 0.16–0.84 on x and y and 0.56–1.0 on z.
        double[] lower = {2D, 2D, 2D};
        double[] upper = {-1D, -1D, -1D};

        // Axis-aligned bounds of the rotated body's corners
        for (float x : new float[] {-0.34F, 0.34F}) for (float y : new float[] {-0.34F, 0.34F}) for (float z : new float[] {0.06F, 0.5F}) {
            Vector3f point = new Vector3f(x, y, z).rotate(rotation).add(0.5F, 0.5F, 0.5F);
            for (int axis = 0; axis < 3; axis++) {
                lower[axis] = Math.min(lower[axis], point.get(axis));
                upper[axis] = Math.max(upper[axis], point.get(axis));
            }
        }

        return Shapes.box(lower[0], lower[1], lower[2], upper[0], upper[1], upper[2]);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The main hand wins when it holds the terminal, then the off hand is tried; any other
        // item passes the click on.
        ItemStack stack = player.getMainHandItem().is(MoreAeroLinks.SHULKER_TERMINAL.get()) ? player.getMainHandItem() : player.getOffhandItem();
        if (!stack.is(MoreAeroLinks.SHULKER_TERMINAL.get())) return InteractionResult.PASS;
        // Only the server opens the terminal, and the hand is found by comparing the stack object
        // with the main-hand stack; both sides report success.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) ShulkerTerminalItem.open(serverPlayer, stack == player.getMainHandItem() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Acts only when the block itself is replaced, not on a state change such as a new FACING
        // or ROLL.
        if (!state.is(replacement.getBlock())) {
            // A moved block keeps its entry, and an entry already claimed at another position or
            // dimension survives the break.
            if (!moved && !level.isClientSide && level.getBlockEntity(pos) instanceof ShulkerInterfaceEntity machine && !machine.network.equals(ShulkerStore.NONE)) {
                ShulkerStore store = ShulkerStore.get(level.getServer());
                ShulkerStore.Entry entry = store.find(machine.network, machine.identity);
                if (entry != null && entry.pos.equals(pos) && entry.dimension.equals(level.dimension().location().toString())) store.remove(machine.network, machine.identity);
            }
            IBE.onRemove(state, level, pos, replacement);
        }
        super.onRemove(state, level, pos, replacement, moved);
    }

    @Override
    public void beforeMove(ServerLevel source, ServerLevel target, BlockState state, BlockPos originalPos, BlockPos newPos) {
        // Updating the entry before the move means the entity arriving at newPos finds its entry
        // matching in tick and keeps its identity instead of registering a new one.
        if (!(source.getBlockEntity(originalPos) instanceof ShulkerInterfaceEntity machine) || machine.network.equals(ShulkerStore.NONE)) return;
        ShulkerStore store = ShulkerStore.get(source.getServer());
        ShulkerStore.Entry entry = store.find(machine.network, machine.identity);
        if (entry != null) {
            entry.pos = newPos.immutable();
            entry.dimension = target.dimension().location().toString();
            store.setDirty();
        }
    }

    @Override
    public void afterMove(ServerLevel source, ServerLevel target, BlockState state, BlockPos originalPos, BlockPos newPos) {
    }
}
