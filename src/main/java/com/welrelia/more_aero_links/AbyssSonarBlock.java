/*
 * Defines a facing redstone source whose AbyssSonarEntity holds one output strength per side and a
 * beam visibility flag. The block state carries only FACING, which is taken from the clicked face
 * and turned by rotate and mirror. Redstone queries read the entity's outputs array, and strong
 * power equals weak power. Wrenching flips the entity's flag on the server after a MachineAccess
 * check and syncs it with sendData. Replacing the block with another one removes the entity and
 * tells neighbours to re-read their power.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** Abyss sonar block. Its beam follows the mounted face; it emits the
 * entity's per-side redstone outputs and the wrench toggles the beam. */
public final class AbyssSonarBlock extends Block implements IBE<AbyssSonarEntity>, AeroWrenchable {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public AbyssSonarBlock(Properties properties) {
        super(properties);
        // UP is the default facing, used wherever no placement context applies.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The beam faces away from the face clicked: a sonar placed against a ceiling gets FACING
        // = DOWN.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    public Class<AbyssSonarEntity> getBlockEntityClass() {
        return AbyssSonarEntity.class;
    }

    @Override
    public BlockEntityType<? extends AbyssSonarEntity> getBlockEntityType() {
        return MoreAeroLinks.SONAR_ENTITY.get();
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter world, BlockPos pos, Direction side) {
        // side points from the reading block toward this one, so its opposite is this block's own
        // face. A query with side NORTH reads outputs[SOUTH.ordinal()], which is outputs[3]. With
        // no sonar entity at pos, the signal is 0.
        return world.getBlockEntity(pos) instanceof AbyssSonarEntity sonar ? sonar.outputs[side.getOpposite().ordinal()] : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter world, BlockPos pos, Direction side) {
        // Strong power equals weak power, so a solid block touching the sonar is powered as
        // strongly as the sonar's output on that face.
        return getSignal(state, world, pos, side);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Only a change to a different block removes the entity and updates neighbours; a state
        // change on the same block keeps both.
        if (!state.is(replacement.getBlock())) {
            IBE.onRemove(state, level, pos, replacement);
            level.updateNeighborsAt(pos, this);
        }
        super.onRemove(state, level, pos, replacement, moving);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        // A denied player gets FAIL on both sides.
        if (!MachineAccess.permitted(level, context.getPlayer(), context.getClickedPos())) return InteractionResult.FAIL;
        // Only the server toggles the flag and syncs it, while the client still returns SUCCESS.
        if (!level.isClientSide && level.getBlockEntity(context.getClickedPos()) instanceof AbyssSonarEntity sonar) {
            sonar.visible = !sonar.visible;
            sonar.setChanged();
            sonar.sendData();
        }
        return InteractionResult.SUCCESS;
    }
}
