/*
 * Stores a gaze item's identity and its list of linked sonar identities inside the stack's custom
 * data component. Every read copies the stored tag, and every write edits that copy and sets a new
 * component, so the stack changes only through identity with create set and through write. add and
 * remove rebuild the list from entries and rewrite it whole, which also drops duplicates,
 * malformed entries and anything past the cap.
 */
package com.welrelia.more_aero_links;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Gaze identity and sonar links stored in the stock custom data component. */
public final class AbyssLinks {
    /**
     * Returned when a stack is not a gaze or has no identity yet; AbyssNetwork.authorized rejects
     * it.
     */
    public static final UUID NONE = new UUID(0, 0);
    public static final int CAPACITY = 16;

    /** Reads, and optionally mints, a gaze's stable identity in its stock {@code minecraft:custom_data}. */
    public static UUID identity(ItemStack stack, boolean create) {
        // Stacks of any other item never get an identity, even with create set.
        if (!stack.is(MoreAeroLinks.GAZE.get())) return NONE;
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA,
                        CustomData.EMPTY).copyTag();
        if (data.hasUUID("AbyssGazeIdentity")) return data.getUUID("AbyssGazeIdentity");
        if (!create) return NONE;
        UUID fresh = UUID.randomUUID();
        data.putUUID("AbyssGazeIdentity", fresh);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return fresh;
    }

    /** Returns distinct valid links, at most {@link #CAPACITY}. Malformed or absent lists become empty. */
    public static List<UUID> entries(ItemStack stack) {
        List<UUID> result = new ArrayList<>();
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA,
                CustomData.EMPTY).copyTag();
        // Asking for compound elements yields an empty list when the key is missing or holds
        // another element type, which is what makes the cast below hold.
        for (Tag tag : data.getList("AbyssSonarLinks", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) tag;
            // The first occurrence wins, and later duplicates and anything past 16 are skipped.
            // For example, a stored list of A, B, A reads as A, B.
            if (entry.hasUUID("SonarIdentity") && !result.contains(entry.getUUID("SonarIdentity"))
                    && result.size() < CAPACITY) result.add(entry.getUUID("SonarIdentity"));
        }
        return result;
    }

    public static boolean add(ItemStack stack, UUID sonar) {
        var entries = entries(stack);
        // A sonar that is already linked counts as success and nothing is rewritten.
        if (entries.contains(sonar)) return true;
        if (entries.size() >= CAPACITY) return false;
        entries.add(sonar);
        write(stack, entries);
        return true;
    }

    public static void remove(ItemStack stack, UUID sonar) {
        var entries = entries(stack);
        // Removing an identity that is not there still rewrites the list in its normalized form.
        entries.remove(sonar);
        write(stack, entries);
    }

    private static void write(ItemStack stack, List<UUID> entries) {
        // Starting from the current tag keeps other keys, such as the gaze identity; only the link
        // list is replaced.
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA,
                CustomData.EMPTY).copyTag();
        ListTag list = new ListTag();
        for (UUID entry : entries) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("SonarIdentity", entry);
            list.add(tag);
        }
        data.put("AbyssSonarLinks", list);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    }
}
