/*
 * Keeps, for each terminal identity, a ten-slot item buffer and up to eight bound interface
 * entries, saved as one overworld data record. A terminal stack carries its identity UUID in
 * custom data: identity() reads it or creates it, network() creates the matching Network on first
 * use, and add, remove, find and slot manage its entries. resolve() turns an entry back into a
 * loaded ShulkerInterfaceEntity only when that block still reports the same entry id and network.
 * transfer() uses resolve() to hand single items from the buffer to interfaces in turn. save()
 * writes every network, and load() rebuilds them, clamping cursors and dropping out-of-range or
 * repeated slots.
 */
package com.welrelia.more_aero_links;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class ShulkerStore extends SavedData {

    /**
     * Sentinel returned for stacks that are not terminals or have no identity yet; add and remove
     * do nothing for it.
     */
    public static final UUID NONE = new UUID(0, 0);

    /**
     * One bound interface: a random id that the block entity also receives through bind, the
     * dimension as a resource location string, the position, and a panel slot from 0 to 7. enabled
     * starts false, so transfer skips a new entry until something sets it.
     */
    public static final class Entry {
        public UUID id;
        public String dimension;
        public BlockPos pos;
        public int slot;
        public boolean enabled;

        Entry(UUID id, String dimension, BlockPos pos, int slot) {
            this.id = id;
            this.dimension = dimension;
            // Copied to an immutable position so a mutable BlockPos passed in cannot move the
            // stored position later.
            this.pos = pos.immutable();
            this.slot = slot;
        }
    }

    /**
     * Inner (non-static) class so the buffer's callback can reach the enclosing store's setDirty.
     */
    public final class Network {
        public final ItemStackHandler inventory = new ItemStackHandler(10) {
            @Override
            protected void onContentsChanged(int slot) {
                // Any change to a buffer slot marks the whole store for saving.
                setDirty();
            }
        };

        public final List<Entry> entries = new ArrayList<>();
        /**
         * cursor is the panel slot (0–7) tried first, and itemCursor is the storage slot (0–9)
         * tried first; both persist.
         */
        public int cursor;
        public int itemCursor;

        /**
         * Not saved. It lets transfer run at most once per game tick for an identity when it is
         * called several times in that tick; the MIN_VALUE start never equals a real tick.
         */
        long lastTick = Long.MIN_VALUE;
    }

    private final Map<UUID, Network> networks = new HashMap<>();

    /**
     * The record always lives in the overworld's data storage, whatever dimension the terminal is
     * in; it is built empty by the constructor or read through load.
     */
    public static ShulkerStore get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ShulkerStore::new, ShulkerStore::load),
                "more_aero_links_shulker");
    }

    public Network network(UUID identity) {
        // Creating a network marks the store dirty, so a find or slot lookup on an unknown
        // identity also stores an empty network.
        return networks.computeIfAbsent(identity, ignored -> {
            setDirty();
            return new Network();
        });
    }

    // 终端编号存于物品自定义数据；assign 为 true 时缺失则生成随机 UUID。
    public static UUID identity(ItemStack stack, boolean assign) {
        if (!stack.is(MoreAeroLinks.SHULKER_TERMINAL.get())) return NONE;
        // copyTag gives a separate tag, so the stack only changes when the new data is set back on
        // it below.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.hasUUID("ShulkerTerminalIdentity")) return tag.getUUID("ShulkerTerminalIdentity");
        if (!assign) return NONE;
        UUID identity = UUID.randomUUID();
        tag.putUUID("ShulkerTerminalIdentity", identity);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return identity;
    }

    public Entry find(UUID identity, UUID entry) {
        return network(identity).entries.stream().filter(item -> item.id.equals(entry)).findFirst().orElse(null);
    }

    public Entry slot(UUID identity, int slot) {
        return network(identity).entries.stream().filter(item -> item.slot == slot).findFirst().orElse(null);
    }

    public Entry add(UUID identity, String dimension, BlockPos pos) {
        if (identity.equals(NONE)) return null;
        Network state = network(identity);
        // Holds at most eight entries. The loop takes the lowest free slot; with slots 0, 1 and 3
        // taken, the new entry gets slot 2.
        if (state.entries.size() >= 8) return null;
        for (int slot = 0; slot < 8; slot++) {
            if (slot(identity, slot) == null) {
                Entry entry = new Entry(UUID.randomUUID(), dimension, pos, slot);
                state.entries.add(entry);
                setDirty();
                return entry;
            }
        }
        return null;
    }

    public void remove(UUID identity, UUID entry) {
        // Marks dirty only when an entry with that id was actually removed.
        if (!identity.equals(NONE) && network(identity).entries.removeIf(item -> item.id.equals(entry))) setDirty();
    }

    public ShulkerInterfaceEntity resolve(MinecraftServer server, UUID identity, Entry entry) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(entry.dimension)));
        // Returns null when the dimension is not loaded or the chunk is not loaded, so resolve
        // never loads chunks itself.
        if (level == null || !level.hasChunkAt(entry.pos)) return null;
        // Both ids must match, so a block at the position that was rebound elsewhere, or replaced
        // by a fresh interface, does not count.
        return level.getBlockEntity(entry.pos) instanceof ShulkerInterfaceEntity shulker
                && shulker.identity.equals(entry.id) && shulker.network.equals(identity) ? shulker : null;
    }

    // 每 4 tick 最多投递一个物品，存储槽与接口槽均轮转选取。
    public boolean transfer(MinecraftServer server, UUID identity) {
        Network state = network(identity);
        long tick = server.overworld().getGameTime();
        // Works only on game times divisible by 4; ticks 100 and 104 can each move one item, ticks
        // 101–103 move none.
        if (tick % 4 != 0 || state.lastTick == tick) return false;
        state.lastTick = tick;
        // Tries storage slots starting at itemCursor and wrapping at 10. For each non-empty one,
        // it tries panel slots starting at cursor and wrapping at 8.
        for (int attempt = 0; attempt < 10; attempt++) {
            int storageSlot = (state.itemCursor + attempt) % 10;
            ItemStack source = state.inventory.getStackInSlot(storageSlot);
            if (source.isEmpty()) continue;

            for (int range = 0; range < 8; range++) {
                int panelSlot = (state.cursor + range) % 8;
                Entry entry = slot(identity, panelSlot);
                if (entry == null || !entry.enabled) continue;
                ShulkerInterfaceEntity shulker = resolve(server, identity, entry);
                if (shulker == null) continue;

                IItemHandler target = shulker.target();
                if (target == null) continue;
                for (int targetSlot = 0; targetSlot < target.getSlots(); targetSlot++) {
                    // A single-item copy is offered to each target slot. The simulated insert gets
                    // its own copy, and both inserts must return empty, meaning the whole item
                    // fits.
                    ItemStack offered = source.copyWithCount(1);
                    if (!target.isItemValid(targetSlot, offered)) continue;
                    if (target.insertItem(targetSlot, offered.copy(), true).isEmpty()
                            && target.insertItem(targetSlot, offered, false).isEmpty()) {
                        // The item leaves the buffer only after a real insert has taken it, so
                        // nothing is lost or duplicated.
                        state.inventory.extractItem(storageSlot, 1, false);
                        // Both cursors move past the slots just used; panel 7 and storage 9 give
                        // cursor 0 and itemCursor 0, so the next call starts with other slots.
                        state.cursor = (panelSlot + 1) % 8;
                        state.itemCursor = (storageSlot + 1) % 10;
                        shulker.pulse();
                        setDirty();
                        return true;
                    }
                }
            }
        }
        // Reached when the buffer is empty or no enabled, loaded, matching interface has a target
        // that accepts an item.
        return false;
    }

    @Override
    public CompoundTag save(CompoundTag data, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (var tracked : networks.entrySet()) {
            Network state = tracked.getValue();
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Identity", tracked.getKey());
            tag.put("Items", state.inventory.serializeNBT(registries));
            tag.putInt("Cursor", state.cursor);
            tag.putInt("ItemCursor", state.itemCursor);
            ListTag panels = new ListTag();
            for (Entry entry : state.entries) {
                CompoundTag panel = new CompoundTag();
                panel.putUUID("Id", entry.id);
                panel.putString("Dimension", entry.dimension);
                // The position is written as BlockPos's packed long and read back with
                // BlockPos.of.
                panel.putLong("Pos", entry.pos.asLong());
                panel.putInt("Slot", entry.slot);
                panel.putBoolean("Enabled", entry.enabled);
                panels.add(panel);
            }
            tag.put("Entries", panels);
            list.add(tag);
        }
        data.put("Networks", list);
        return data;
    }

    static ShulkerStore load(CompoundTag data, HolderLookup.Provider registries) {
        ShulkerStore store = new ShulkerStore();
        for (Tag raw : data.getList("Networks", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) raw;
            // network() registers the identity in the new store and marks it dirty.
            Network state = store.network(tag.getUUID("Identity"));
            state.inventory.deserializeNBT(registries, tag.getCompound("Items"));
            // floorMod keeps stored cursors in range whatever was saved; -1 becomes 7 and 12
            // becomes 4.
            state.cursor = Math.floorMod(tag.getInt("Cursor"), 8);
            state.itemCursor = Math.floorMod(tag.getInt("ItemCursor"), 10);
            for (Tag panelTag : tag.getList("Entries", Tag.TAG_COMPOUND)) {
                CompoundTag panel = (CompoundTag) panelTag;
                int slot = panel.getInt("Slot");
                // Skips slots outside 0–7 and any later panel reusing a slot, so the first panel
                // read wins and slot() lookups stay unique.
                if (slot < 0 || slot > 7 || state.entries.stream().anyMatch(entry -> entry.slot == slot)) continue;
                Entry entry = new Entry(panel.getUUID("Id"), panel.getString("Dimension"), BlockPos.of(panel.getLong("Pos")), slot);
                entry.enabled = panel.getBoolean("Enabled");
                state.entries.add(entry);
            }
        }
        return store;
    }
}
