/*
 * Block entity behind the warp core: it holds a one-slot ender-eye inventory, the running
 * WarpJourney, and the status text and phase that are shown to players. On each server tick it
 * rechecks the multiblock and advances the journey, and it cancels the journey when the structure
 * breaks, the chunk unloads or the block entity is invalidated. The eyes, status and phase are
 * written to NBT, but the journey is not, so a reload always starts idle. It also opens WarpMenu
 * on itself as the menu provider.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class WarpCoreEntity extends SmartBlockEntity implements MenuProvider {

    /**
     * The slot accepts only ender eyes, and any change to it marks the block entity dirty so the
     * count is saved.
     */
    public final ItemStackHandler eyes = new ItemStackHandler(1) {

        @Override

        public boolean isItemValid(int slot, ItemStack stack) {

            return stack.is(Items.ENDER_EYE);

        }

        @Override

        protected void onContentsChanged(int slot) {

            setChanged();

        }

    };

    /**
     * Non-null only while a warp runs. WarpJourney.begin refuses to start while it is set, and
     * cancel and WarpJourney.finish clear it.
     */
    public WarpJourney journey;

    /**
     * Replaced by the journey with progress text or with the message of whatever check failed.
     */
    public String status = "待机";

    /**
     * The journey sets 1 while charging and 2 after the move, and cancel and finish reset it to 0.
     */
    public int phase;

    public WarpCoreEntity(BlockPos pos, BlockState state) {

        super(MoreAeroLinks.WARP_ENTITY.get(), pos, state);

    }

    @Override

    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {

    }

    public boolean structureValid() {

        // The block directly above must be the upper half of the warp block. WarpStructure then
        // checks the rest relative to FACING by comparing each block's registry key string with
        // the expected id.
        return level != null && level.getBlockState(worldPosition.above()).is(MoreAeroLinks.WARP.get()) && level.getBlockState(worldPosition.above()).getValue(WarpCoreBlock.HALF) == DoubleBlockHalf.UPPER && WarpStructure.valid(worldPosition, getBlockState().getValue(WarpCoreBlock.FACING), (pos, id) -> BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString().equals(id));

    }

    @Override

    public void tick() {

        super.tick();

        if (level == null || level.isClientSide || journey == null) return;

        // A broken structure cancels the journey and publishes the reason. Because cancel nulls
        // the journey, later ticks return early.
        if (!structureValid()) {

            cancel();

            status = "多方块结构不完整";

            sendData();

            return;

        }

        journey.tick();

    }

    /**
     * Closing releases chunk tickets, force-load tickets and busy marks. Unlike
     * WarpJourney.finish, this does not send data.
     */
    public void cancel() {

        if (journey != null) {

            journey.close();

            journey = null;

        }

        phase = 0;

    }

    @Override

    public void onChunkUnloaded() {

        // Cancelling first releases the journey's tickets before the chunk goes away.
        cancel();

        super.onChunkUnloaded();

    }

    @Override

    public void invalidate() {

        cancel();

        super.invalidate();

    }

    @Override

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {

        super.write(tag, registries, clientPacket);

        tag.put("Eyes", eyes.serializeNBT(registries));

        tag.putString("Status", status);

        tag.putInt("Phase", phase);

    }

    @Override

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {

        super.read(tag, registries, clientPacket);

        eyes.deserializeNBT(registries, tag.getCompound("Eyes"));

        status = tag.getString("Status");

        // The phase is restored only from client packets, so loading from disk gives phase 0,
        // which matches the journey not being persisted.
        phase = clientPacket ? tag.getInt("Phase") : 0;

    }

    @Override

    public Component getDisplayName() {

        return Component.literal("湮灭跃迁装置");

    }

    @Override

    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {

        return new WarpMenu(id, inventory, this);

    }

}
