// Stand-in for Minecraft's NbtUtils: only what More Aero Links calls.
package net.minecraft.nbt;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }
    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.getAsIntArray().length != 4) throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with 4 ints, but found " + tag);
        int[] v = a.getAsIntArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
    public static Tag writeBlockPos(BlockPos pos) { return new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()}); }
    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] v = tag.getIntArray(key);
        return v.length == 3 ? Optional.of(new BlockPos(v[0], v[1], v[2])) : Optional.empty();
    }
}
