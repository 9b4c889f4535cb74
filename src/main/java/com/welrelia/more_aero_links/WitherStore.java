/*
 * Keeps, in overworld saved data, a map from network id to at most ten receiver entries, plus
 * per-player input sessions that save never writes. Controller items carry their network id in
 * custom data, which identity reads or creates. input stores a session holding a slot bit mask for
 * 20 ticks once the player passes authorized. active then reports whether any still-valid session
 * for a receiver's network has that receiver's slot bit set, and drops stale sessions as it scans.
 * save and load round-trip entries through the tag layout built by snapshot.
 */
package com.welrelia.more_aero_links;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class WitherStore extends SavedData {
  /**
   * Sentinel for an absent network or receiver id, always compared with equals.
   */
  public static final UUID NONE = new UUID(0, 0);

  public static final class Entry {
    public UUID id;
    /**
     * A negative key marks an entry that active never reports as on.
     */
    public int key = -1;
    /**
     * Bit index used in session masks; add assigns it from 0 to 9.
     */
    public int slot;
    public String dimension;
    public BlockPos pos;

    Entry(UUID id, String dimension, BlockPos pos) {
      this.id = id;
      this.dimension = dimension;
      this.pos = pos;
    }
  }

  public final Map<UUID, List<Entry>> networks = new HashMap<>();
  /**
   * One session per player, keyed by player UUID, so a new input replaces the previous one.
   */
  private final Map<UUID, Session> sessions = new HashMap<>();

  private record Session(UUID net, int mask, long until, ResourceKey<Level> dimension, BlockPos dock) {}

  public static WitherStore get(MinecraftServer server) {
    // On first use this builds an empty store or loads it from disk, and the store is shared by
    // every dimension because it sits on the overworld.
    return server.overworld().getDataStorage().computeIfAbsent(
        new SavedData.Factory<>(WitherStore::new, WitherStore::load), "more_aero_links_wither");
  }

  public static UUID identity(ItemStack stack, boolean create) {
    if (!stack.is(MoreAeroLinks.CONTROLLER.get())) return NONE;
    // copyTag returns a copy, so a newly created id only reaches the item through the stack.set
    // call below.
    var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    if (tag.hasUUID("WitherNetwork")) return tag.getUUID("WitherNetwork");
    if (!create) return NONE;
    var id = UUID.randomUUID();
    tag.putUUID("WitherNetwork", id);
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    return id;
  }

  public List<Entry> entries(UUID net) {
    // An unknown network gets an empty list that stays in the map, so even find or remove adds a
    // key that save then writes.
    return networks.computeIfAbsent(net, key -> new ArrayList<>());
  }

  public Entry add(UUID net, String dimension, BlockPos pos) {
    var list = entries(net);
    // Null signals a full network, and callers must handle it.
    if (list.size() >= 10) return null;
    var entry = new Entry(UUID.randomUUID(), dimension, pos.immutable());
    // Take the lowest slot not used by another entry
    for (var slot = 0; slot < 10; slot++) {
      var index = slot;
      // With entries already in slots 0, 1 and 3, slot 2 is the first with no match.
      if (list.stream().noneMatch(it -> it.slot == index)) {
        entry.slot = slot;
        break;
      }
    }
    list.add(entry);
    setDirty();
    return entry;
  }

  public UUID networkFor(UUID id) {
    for (var entry : networks.entrySet())
      if (entry.getValue().stream().anyMatch(it -> it.id.equals(id))) return entry.getKey();
    return NONE;
  }

  public Entry find(UUID net, UUID id) {
    return entries(net).stream().filter(it -> it.id.equals(id)).findFirst().orElse(null);
  }

  public void remove(UUID net, UUID id) {
    if (entries(net).removeIf(it -> it.id.equals(id))) setDirty();
  }

  public static boolean near(ServerPlayer player, BlockPos pos) {
    var point = pos.getCenter();
    var container = SubLevelContainer.getContainer(player.level());
    if (container != null && container.inBounds(pos)) {
      // Blocks on a sub-level are measured at their transformed world position
      var plot = container.getPlot(new ChunkPos(pos));
      if (plot != null && plot.getSubLevel() != null) point = plot.getSubLevel().logicalPose().transformPosition(point);
    }
    // 64 is a squared distance, so the player must be within 8 blocks of the block centre.
    return player.distanceToSqr(point) < 64;
  }

  public static boolean authorized(ServerPlayer player, UUID net, BlockPos dock) {
    if (player.isSpectator() || !player.mayBuild()) return false;
    // Without a dock the player must hold this network's controller in either hand; with a dock,
    // it must be loaded, within reach and hold that controller.
    if (dock == null)
      return identity(player.getMainHandItem(), false).equals(net)
          || identity(player.getOffhandItem(), false).equals(net);
    return player.level().hasChunkAt(dock) && near(player, dock)
        && player.level().getBlockEntity(dock) instanceof WitherDockEntity block
        && identity(block.controller, false).equals(net);
  }

  public void input(ServerPlayer player, UUID net, int mask, BlockPos dock) {
    // A zero mask or a failed check ends the player's session instead of storing one.
    if (mask == 0 || !authorized(player, net, dock)) {
      sessions.remove(player.getUUID());
      return;
    }
    // One bit per slot; the session expires after 20 ticks unless renewed
    sessions.put(player.getUUID(), new Session(net, mask & 1023, player.server.overworld().getGameTime() + 20, player.level().dimension(), dock));
  }

  public boolean active(MinecraftServer server, UUID net, UUID id) {
    var entry = find(net, id);
    if (entry == null || entry.key < 0) return false;
    var bit = entry.slot;
    var out = false;
    // Every session is checked rather than stopping at the first match, so each call also prunes
    // sessions that went offline, expired, changed dimension or lost authorization.
    for (var it = sessions.entrySet().iterator(); it.hasNext();) {
      var session = it.next();
      var data = session.getValue();
      var player = server.getPlayerList().getPlayer(session.getKey());
      if (player == null || data.until < server.overworld().getGameTime()
          || !player.level().dimension().equals(data.dimension) || !authorized(player, data.net, data.dock)) {
        it.remove();
        continue;
      }
      // For slot 3 the bit is 8, so a mask of 10 (slots 1 and 3) turns the receiver on.
      if (data.net.equals(net) && (data.mask & (1 << bit)) != 0) out = true;
    }
    return out;
  }

  public void clear(MinecraftServer server, UUID net) {
    // entries returns the live list, so a copy is taken before clearing it to know which blocks to
    // remove.
    var old = new ArrayList<>(entries(net));
    entries(net).clear();
    sessions.entrySet().removeIf(it -> it.getValue().net.equals(net));
    setDirty();
    for (var entry : old) {
      var level = server.getLevel(
          ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(entry.dimension)));
      if (level == null) continue;
      // Load the chunk so the receiver block can be checked and removed
      level.getChunkAt(entry.pos);
      // The block is removed only if it still carries this entry's id and network, so an unrelated
      // block at that position is left alone.
      if (level.getBlockEntity(entry.pos) instanceof WitherReceiverEntity receiver
          && receiver.receiver.equals(entry.id) && receiver.network.equals(net))
        level.removeBlock(entry.pos, false);
    }
  }

  public CompoundTag snapshot(UUID net) {
    var tag = new CompoundTag();
    tag.putUUID("Network", net);
    var list = new ListTag();
    for (var entry : entries(net)) {
      var it = new CompoundTag();
      it.putUUID("Id", entry.id);
      it.putInt("Key", entry.key);
      it.putInt("Slot", entry.slot);
      it.putString("Dimension", entry.dimension);
      // The position is packed into a long, and load unpacks it with BlockPos.of.
      it.putLong("Pos", entry.pos.asLong());
      list.add(it);
    }
    tag.put("Entries", list);
    return tag;
  }

  @Override
  public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
    var list = new ListTag();
    for (var network : networks.keySet()) list.add(snapshot(network));
    tag.put("Networks", list);
    return tag;
  }

  static WitherStore load(CompoundTag tag, HolderLookup.Provider registries) {
    var store = new WitherStore();
    for (var raw : tag.getList("Networks", Tag.TAG_COMPOUND)) {
      var item = (CompoundTag) raw;
      var net = item.getUUID("Network");
      for (var received : item.getList("Entries", Tag.TAG_COMPOUND)) {
        var it = (CompoundTag) received;
        var entry = new Entry(it.getUUID("Id"), it.getString("Dimension"),
            BlockPos.of(it.getLong("Pos")));
        entry.key = it.getInt("Key");
        entry.slot = it.getInt("Slot");
        // Slots and keys are restored as saved, not assigned again, so existing session masks keep
        // pointing at the same receivers.
        store.entries(net).add(entry);
      }
    }
    return store;
  }
}
