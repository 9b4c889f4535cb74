/*
 * Block entity that ties a placed interface to one entry of a ShulkerStore network and finds the
 * inventory behind it. On the server each tick it squares itself with that entry: it unbinds when
 * the entry is gone, takes a new entry when another loaded interface owns its entry, or else moves
 * the entry to its own position. Every 10 game ticks it sets working from the entry's enabled flag
 * and whether a target exists, syncing any change to clients.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

public final class ShulkerInterfaceEntity extends SmartBlockEntity {
    /**
     * NONE in network means unbound; network and identity together key the entry in ShulkerStore.
     */
    public UUID network = ShulkerStore.NONE;
    public UUID identity = ShulkerStore.NONE;
    public boolean working;
    public long lastPulse;
    public float previousOpen;
    public float open;

    public ShulkerInterfaceEntity(BlockPos pos, BlockState state) {
        super(MoreAeroLinks.SHULKER_INTERFACE_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /**
     * Saves and syncs to clients at once, so an unbind shows without waiting for the next check.
     */
    public void bind(UUID network, UUID identity) {
        this.network = network;
        this.identity = identity;
        setChanged();
        sendData();
    }

    /**
     * Looks behind the interface (opposite FACING); returns null when the level is absent or a
     * needed chunk is unloaded.
     */
    public IItemHandler target() {
        if (level == null) return null;
        Direction facing = getBlockState().getValue(ShulkerInterfaceBlock.FACING);
        BlockPos source = worldPosition.relative(facing.getOpposite());
        if (!level.hasChunkAt(source)) return null;

        BlockState sourceState = level.getBlockState(source);
        // A pioneer laser block is swapped for the position PioneerLaserBlock.base reports, whose
        // chunk must also be loaded.
        if (sourceState.getBlock() instanceof PioneerLaserBlock) {
            source = PioneerLaserBlock.base(sourceState, source);
            if (!level.hasChunkAt(source)) return null;
        }

        // Lookups run from most to least specific: the faced side, the side-less capability, the
        // Create Big Cannons handler when that mod is loaded, then vanilla containers wrapped as
        // handlers.
        IItemHandler directional = level.getCapability(Capabilities.ItemHandler.BLOCK, source, facing);
        if (directional != null) return directional;

        IItemHandler omnidirectional = level.getCapability(Capabilities.ItemHandler.BLOCK, source, null);
        if (omnidirectional != null) return omnidirectional;

        if (ModList.get().isLoaded("createbigcannons")) {
            IItemHandler cannon = ShulkerCannonCompat.handler(level, source);
            if (cannon != null) return cannon;
        }

        if (level.getBlockEntity(source) instanceof WorldlyContainer container) return new SidedInvWrapper(container, facing);
        if (level.getBlockEntity(source) instanceof Container container) return new InvWrapper(container);
        return null;
    }

    /**
     * ShulkerMenu shows the interface as recently pulsed for 10 game ticks after this stamp.
     */
    public void pulse() {
        lastPulse = level.getGameTime();
        setChanged();
        sendData();
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        if (level.isClientSide) {
            previousOpen = open;
            // Client animation only: open moves 0.05 per tick toward 1 while working and toward 0
            // otherwise, so a full swing takes 20 ticks; previousOpen keeps the prior tick's
            // value.
            open = Math.clamp(open + (working ? 0.05F : -0.05F), 0F, 1F);
            return;
        }
        if (network.equals(ShulkerStore.NONE)) return;

        ShulkerStore store = ShulkerStore.get(level.getServer());
        ShulkerStore.Entry entry = store.find(network, identity);
        if (entry == null) {
            bind(ShulkerStore.NONE, ShulkerStore.NONE);
            return;
        }

        // When the entry names another place and a different interface resolves there, that one
        // keeps it and this one registers a fresh entry at its own position, unbinding if the
        // store returns none; otherwise the entry is moved here.
        if (!entry.pos.equals(worldPosition) || !entry.dimension.equals(level.dimension().location().toString())) {
            ShulkerInterfaceEntity bound = store.resolve(level.getServer(), network, entry);
            if (bound != null && bound != this) {
                ShulkerStore.Entry replacement = store.add(network, level.dimension().location().toString(), worldPosition);
                if (replacement == null) {
                    bind(ShulkerStore.NONE, ShulkerStore.NONE);
                    return;
                }
                identity = replacement.id;
                entry = replacement;
                setChanged();
                sendData();
            } else {
                entry.pos = worldPosition.immutable();
                entry.dimension = level.dimension().location().toString();
                store.setDirty();
            }
        }

        // The working check runs only on game times divisible by 10.
        if (level.getGameTime() % 10L != 0L) return;
        boolean shouldWork = entry.enabled && target() != null;
        if (working != shouldWork) {
            working = shouldWork;
            setChanged();
            sendData();
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putUUID("ShulkerLinkNetwork", network);
        tag.putUUID("ShulkerInterfaceIdentity", identity);
        tag.putBoolean("ShulkerWorking", working);
        tag.putLong("ShulkerPulse", lastPulse);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A tag without these keys reads as unbound rather than failing.
        network = tag.hasUUID("ShulkerLinkNetwork") ? tag.getUUID("ShulkerLinkNetwork") : ShulkerStore.NONE;
        identity = tag.hasUUID("ShulkerInterfaceIdentity") ? tag.getUUID("ShulkerInterfaceIdentity") : ShulkerStore.NONE;
        working = tag.getBoolean("ShulkerWorking");
        lastPulse = tag.getLong("ShulkerPulse");
    }
}
