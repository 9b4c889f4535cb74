/*
 * Keeps a world-wide saved map from sonar identity to dimension name and block position, stored
 * through the overworld's data storage so one instance serves every dimension. Sonars report
 * themselves through update on every server tick, and duplicate identities are settled there by
 * re-rolling the newcomer's UUID. find turns an identity back into a live block entity, but only
 * when its chunk is loaded. snapshot builds a status tag for each sonar listed on a gaze item.
 */
package com.welrelia.more_aero_links;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class AbyssStore extends SavedData {
    public record Location(String dimension, BlockPos pos) {
    }

    private final Map<UUID, Location> locations = new HashMap<>();

    public static AbyssStore get(final MinecraftServer server) {
        // Always resolved through the overworld so that sonars in all dimensions share a single
        // map.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(AbyssStore::new, AbyssStore::load), "more_aero_links_abyss_sonars");
    }

    public void update(final AbyssSonarEntity sonar) {
        // Another loaded sonar answering to the same identity means two blocks share it, so this
        // one takes a fresh UUID and resyncs before it is recorded.
        final var conflict = this.find(sonar.getLevel().getServer(), sonar.identity);
        if (conflict != null && conflict != sonar) {
            sonar.identity = UUID.randomUUID();
            sonar.setChanged();
            sonar.sendData();
        }
        final var location = new Location(sonar.getLevel().dimension().location().toString(), sonar.getBlockPos().immutable());
        // `put` returns the previous location, and record equality compares dimension and
        // position. The data is marked dirty only when the entry is new or the block moved.
        if (!location.equals(this.locations.put(sonar.identity, location))) {
            this.setDirty();
        }
    }

    /**
     * Returns null when the identity is unknown, the dimension is not loaded, the chunk is not
     * loaded, or the block there is not a live sonar with that same identity.
     */
    public AbyssSonarEntity find(final MinecraftServer server, final UUID identity) {
        final var location = this.locations.get(identity);
        if (location == null) {
            return null;
        }
        final var level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(location.dimension)));
        if (level == null || !level.hasChunkAt(location.pos)) {
            return null;
        }
        return level.getBlockEntity(location.pos) instanceof final AbyssSonarEntity sonar && !sonar.isRemoved() && sonar.identity.equals(identity) ? sonar : null;
    }

    public CompoundTag snapshot(final MinecraftServer server, final ItemStack gaze) {
        final var tag = new CompoundTag();
        tag.putUUID("Gaze", AbyssLinks.identity(gaze, true));
        final var entries = new ListTag();
        for (final var identity : AbyssLinks.entries(gaze)) {
            final var entry = new CompoundTag();
            entry.putUUID("Id", identity);
            final var location = this.locations.get(identity);
            final var sonar = this.find(server, identity);
            // A sonar counts as online only when find resolves it, meaning its chunk is loaded
            // right now.
            entry.putBoolean("Online", sonar != null);
            // The last recorded location is still reported for offline sonars.
            if (location != null) {
                entry.putString("Dimension", location.dimension);
                entry.putLong("Pos", location.pos.asLong());
            }
            if (sonar != null) {
                // Coordinates are taken at the world-space block centre, so sonars on sub-levels
                // report where they appear in the world. Flooring maps 10.5 to 10 and -3.5 to -4.
                final var point = sonar.worldPoint(sonar.getBlockPos().getCenter());
                entry.putInt("X", (int)Math.floor(point.x));
                entry.putInt("Y", (int)Math.floor(point.y));
                entry.putInt("Z", (int)Math.floor(point.z));
                entry.putBoolean("Visible", sonar.visible);
                entry.putBoolean("Locked", sonar.active());
                entry.putString("Target", sonar.targetName);
                entry.putDouble("Angle", sonar.angle);
                entry.putIntArray("Signals", sonar.outputs.clone());
            }
            // The target's network entity id is added only when the target is alive in the sonar's
            // own level.
            if (sonar != null && sonar.active() && sonar.getLevel() instanceof ServerLevel sonarLevel && sonarLevel.getEntity(sonar.target) instanceof LivingEntity living && living.isAlive()) {
                entry.putUUID("TargetId", sonar.target);
                entry.putInt("TargetEntity", living.getId());
            }
            entries.add(entry);
        }
        tag.put("Entries", entries);
        return tag;
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider provider) {
        final var stored = new ListTag();
        this.locations.forEach((identity, location) -> {
            final var entry = new CompoundTag();
            entry.putUUID("SonarIdentity", identity);
            entry.putString("Dimension", location.dimension);
            entry.putLong("Pos", location.pos.asLong());
            stored.add(entry);
        });
        tag.put("Locations", stored);
        return tag;
    }

    static AbyssStore load(final CompoundTag tag, final HolderLookup.Provider provider) {
        final var store = new AbyssStore();
        for (final var entry : tag.getList("Locations", Tag.TAG_COMPOUND)) {
            final var value = (CompoundTag)entry;
            // Entries without an identity UUID are skipped.
            if (value.hasUUID("SonarIdentity")) {
                store.locations.put(value.getUUID("SonarIdentity"), new Location(value.getString("Dimension"), BlockPos.of(value.getLong("Pos"))));
            }
        }
        return store;
    }
}
