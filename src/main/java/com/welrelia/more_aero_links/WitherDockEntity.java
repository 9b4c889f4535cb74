/*
 * Block entity for the dock. It holds the controller item and an active flag that is recomputed
 * each server tick from WitherStore and sent to clients only when it flips.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class WitherDockEntity extends SmartBlockEntity
{
    /**
     * Set by WitherDockBlock.beforeMove. While it is true, WitherDockBlock.onRemove does not drop
     * the controller.
     */
    public boolean transferring;
    public boolean active;
    public ItemStack controller = ItemStack.EMPTY;

    public WitherDockEntity(BlockPos pos, BlockState state)
    {
        super(MoreAeroLinks.DOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours)
    {
    }

    @Override
    public void tick()
    {
        super.tick();

        if (level == null || level.isClientSide) return;

        WitherStore store = WitherStore.get(level.getServer());
        var network = WitherStore.identity(controller, false);

        // True when at least one entry on the controller's network reports active. A network with
        // no entries gives false.
        boolean active = store.entries(network).stream().anyMatch(entry -> store.active(level.getServer(), network, entry.id));

        // Syncing only on a change keeps sendData from running on every tick.
        if (this.active != active)
        {
            this.active = active;
            sendData();
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean client)
    {
        super.write(tag, registries, client);

        tag.putBoolean("Active", active);

        // An empty controller writes no tag. read then gets an empty compound from getCompound,
        // and parseOptional turns that into ItemStack.EMPTY.
        if (!controller.isEmpty())
        {
            tag.put("Controller", controller.save(registries));
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean client)
    {
        super.read(tag, registries, client);

        active = tag.getBoolean("Active");
        controller = ItemStack.parseOptional(registries, tag.getCompound("Controller"));
    }
}
