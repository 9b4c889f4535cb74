/*
 * Keeps a placed receiver block in step with its entry in WitherStore on each server tick. It
 * recovers a missing network id from the receiver id and removes the block once its entry is gone.
 * It writes the block's current position and dimension back into the entry and copies the entry's
 * key. It sets POWERED from the store's active check and notifies neighbours when that changes,
 * while network, receiver and key are saved to NBT and sent to clients.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class WitherReceiverEntity extends SmartBlockEntity {
  public UUID network = WitherStore.NONE;
  public UUID receiver = WitherStore.NONE;
  public int key = -1;

  public WitherReceiverEntity(BlockPos pos, BlockState state) {
    super(MoreAeroLinks.RECEIVER_ENTITY.get(), pos, state);
  }

  @Override
  public void addBehaviours(List<BlockEntityBehaviour> list) {}

  @Override
  public void tick() {
    super.tick();
    if (level == null || level.isClientSide) return;
    var store = WitherStore.get(level.getServer());
    // A block that knows its receiver id but not its network looks the network up; if networkFor
    // gives NONE, the block stays unlinked and the tick ends at the next check.
    if (network.equals(WitherStore.NONE) && !receiver.equals(WitherStore.NONE)) {
      var found = store.networkFor(receiver);
      if (!found.equals(WitherStore.NONE)) {
        network = found;
        setChanged();
        sendData();
      }
    }
    if (network.equals(WitherStore.NONE)) return;
    var entry = store.find(network, receiver);
    // A null entry means the store no longer lists this receiver, for example after
    // WitherStore.clear or remove, so the block removes itself.
    if (entry == null) {
      level.removeBlock(getBlockPos(), false);
      return;
    }

    var dimension = level.dimension().location().toString();
    // The entry records where its receiver stands, and WitherStore.clear uses that dimension and
    // position to find the block again.
    if (!getBlockPos().equals(entry.pos) || !dimension.equals(entry.dimension)) {
      entry.pos = getBlockPos();
      entry.dimension = dimension;
      store.setDirty();
    }
    if (key != entry.key) {
      key = entry.key;
      setChanged();
      sendData();
    }
    var enabled = store.active(level.getServer(), network, receiver);
    // Neighbours at the block and at the block behind its facing are both updated, so redstone at
    // either position sees the new state.
    if (getBlockState().getValue(WitherReceiverBlock.POWERED) != enabled) {
      level.setBlock(getBlockPos(), getBlockState().setValue(WitherReceiverBlock.POWERED, enabled), Block.UPDATE_ALL);
      level.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
      level.updateNeighborsAt(
          getBlockPos().relative(getBlockState().getValue(WitherReceiverBlock.FACING).getOpposite()),
          getBlockState().getBlock());
    }
  }

  @Override
  protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    super.write(tag, registries, clientPacket);
    tag.putUUID("WitherLinkNetwork", network);
    tag.putUUID("Receiver", receiver);
    tag.putInt("Key", key);
  }

  @Override
  protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    super.read(tag, registries, clientPacket);
    // Falls back to the "Network" key when "WitherLinkNetwork" is absent
    network = tag.hasUUID("WitherLinkNetwork") ? tag.getUUID("WitherLinkNetwork") : tag.hasUUID("Network") ? tag.getUUID("Network") : WitherStore.NONE;
    if (tag.hasUUID("Receiver")) receiver = tag.getUUID("Receiver");
    // A missing Key reads as -1, which active treats as an entry that is never powered.
    key = tag.contains("Key") ? tag.getInt("Key") : -1;
  }
}
