/*
 * Block side of a fuel-burning rotation source: its state holds FACING plus LIT, and player
 * actions are routed to BehemothEngineEntity. Burnable held items go into the entity's single
 * slot. An empty main hand starts or pauses the engine, and with sneaking it pulls fuel out
 * instead. A wrench cycles FACING, and a sneaking wrench hands off to AeroWrenchSupport. When the
 * block is replaced by another block, the slot's contents are dropped.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Fuel-burning rotational power source. */
public final class BehemothEngineBlock extends DirectionalKineticBlock implements IBE<BehemothEngineEntity> {
    /**
     * The entity's refreshOutput sets LIT so it matches whether the engine is running.
     */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public BehemothEngineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // LIT is added on top of the parent's properties, so FACING stays registered.
        builder.add(LIT);
    }

    @Override public boolean hasShaftTowards(LevelReader reader, BlockPos position, BlockState state, Direction direction) {
        // Only the face opposite FACING accepts a shaft.
        return direction == state.getValue(FACING).getOpposite();
    }

    @Override public Direction.Axis getRotationAxis(BlockState state) {return state.getValue(FACING).getAxis();}

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        // A missing player is let through; a player who may not build gets PASS.
        if (context.getPlayer() != null && !context.getPlayer().mayBuild()) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // Cycles through all six directions in enum order and wraps around, so EAST (ordinal
            // 5) gives (5 + 1) % 6 = 0, which is DOWN.
            Direction next = Direction.values()[(state.getValue(FACING).ordinal() + 1) % Direction.values().length];
            KineticBlockEntity.switchToBlockState(level, context.getClickedPos(), state.setValue(FACING, next));
            // Speed is recomputed after the state swap because getGeneratedSpeed converts the
            // direction using the new FACING.
            withBlockEntityDo(level, context.getClickedPos(), GeneratingKineticBlockEntity::updateGeneratedRotation);
            IWrenchable.playRotateSound(level, context.getClickedPos());
        }
        // SUCCESS is returned on both sides; the state change itself is done only on the server.
        return InteractionResult.SUCCESS;
    }

    // Burnable items are inserted as fuel; other held items skip the default interaction.
    @Override protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand falls through to useWithoutItem.
        if (BehemothEngineEntity.burnTime(held) <= 0)
            return held.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) withBlockEntityDo(level, pos, engine -> {
            // Insertion runs on a copy, so the held stack only loses what the slot accepted.
            // Holding 64 coal with 40 already in the slot inserts 24.
            ItemStack original = held.copy();
            ItemStack left = engine.inventory.insertItem(0, original, false);
            int inserted = original.getCount() - left.getCount();
            // Creative players keep their stack even when fuel is added.
            if (!player.isCreative()) held.shrink(inserted);
            // When nothing fits, the "full" message is shown with a count of 0.
            player.displayClientMessage(Component.translatable(inserted > 0 ? "message.more_aero_links.fuel_added" : "message.more_aero_links.full", inserted), true);
        });
        return ItemInteractionResult.SUCCESS;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // This is checked again here so that holding a non-fuel item does nothing.
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide) withBlockEntityDo(level, pos, engine -> {
            if (player.isShiftKeyDown()) {
                // Takes up to 64 items; anything the player's inventory cannot hold is dropped at
                // the player.
                ItemStack removed = engine.inventory.extractItem(0, 64, false);
                if (!player.addItem(removed)) player.drop(removed, false);
            } else {
                engine.toggle();
                // The message reads the state after the toggle.
                player.displayClientMessage(Component.translatable(engine.fuel.enabled() ? "message.more_aero_links.started" : "message.more_aero_links.paused"), true);
            }
        });
        return InteractionResult.SUCCESS;
    }

    @Override public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A mere state change such as LIT flipping keeps the same block, so the fuel is not
        // dropped. It is dropped only on the server and not while the block is moving.
        if (!state.is(newState.getBlock())) {
            if (!level.isClientSide && !moving && level.getBlockEntity(pos) instanceof BehemothEngineEntity engine)
                Containers.dropItemStack(level, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, engine.inventory.getStackInSlot(0).copy());
            // Called only on an actual block change, so the block entity survives LIT and FACING
            // updates.
            IBE.onRemove(state, level, pos, newState);
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override public Class<BehemothEngineEntity> getBlockEntityClass() {return BehemothEngineEntity.class;}
    @Override public BlockEntityType<? extends BehemothEngineEntity> getBlockEntityType() {return MoreAeroLinks.ENGINE_ENTITY.get();}

    @Override public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        return AeroWrenchSupport.remove(state, context);
    }
}
