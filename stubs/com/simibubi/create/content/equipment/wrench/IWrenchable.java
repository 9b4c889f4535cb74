// Stand-in for Create's IWrenchable: only what More Aero Links calls.
package com.simibubi.create.content.equipment.wrench;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface IWrenchable {
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (!rotated.canSurvive(world, pos))
            return InteractionResult.PASS;
        KineticBlockEntity.switchToBlockState(world, pos, rotated);
        if (world.getBlockState(pos) != state)
            playRotateSound(world, pos);
        return InteractionResult.SUCCESS;
    }

    /**
     * The block is removed here without posting a block-break event; Create posts one first and
     * leaves the block in place when it is cancelled.
     */
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (!(world instanceof ServerLevel server))
            return InteractionResult.SUCCESS;
        if (player != null && !player.isCreative())
            Block.getDrops(state, server, pos, world.getBlockEntity(pos), player, context.getItemInHand())
                    .forEach(stack -> player.getInventory().placeItemBackInInventory(stack));
        state.spawnAfterBreak(server, pos, ItemStack.EMPTY, true);
        world.destroyBlock(pos, false);
        playRemoveSound(world, pos);
        return InteractionResult.SUCCESS;
    }

    default BlockState getRotatedBlockState(BlockState state, Direction face) {
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            return facing.getAxis() == face.getAxis() ? state
                    : state.setValue(BlockStateProperties.FACING, facing.getClockWise(face.getAxis()));
        }
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            for (Direction.Axis other : Direction.Axis.values())
                if (axis != face.getAxis() && other != axis && other != face.getAxis())
                    return state.setValue(BlockStateProperties.AXIS, other);
            return state;
        }
        return state.rotate(Rotation.CLOCKWISE_90);
    }

    static void playRotateSound(Level world, BlockPos pos) { play(world, pos, "wrench_rotate"); }

    static void playRemoveSound(Level world, BlockPos pos) { play(world, pos, "wrench_remove"); }

    private static void play(Level world, BlockPos pos, String id) {
        world.playSound(null, pos, SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", id)),
                SoundSource.BLOCKS, 1, world.random.nextFloat() * .5f + .5f);
    }
}
