// Stand-in for Minecraft's BlockGetter: only what More Aero Links calls.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);

    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        @SuppressWarnings("unchecked") T t = be != null && be.getType() == type ? (T) be : null;
        return Optional.ofNullable(t);
    }
    /**
     * Fixed at the overworld's range, -64 up to 320, for every level; in Minecraft each dimension
     * supplies its own height.
     */
    default int getMinBuildHeight() { return -64; }
    default int getHeight() { return 384; }
    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }
    default int getSectionsCount() { return getHeight() >> 4; }
    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        BlockHitResult miss = BlockHitResult.miss(to, Direction.getNearest(from.subtract(to)), BlockPos.containing(to));
        if (from.equals(to)) return miss;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int sx = Mth.sign(dx), sy = Mth.sign(dy), sz = Mth.sign(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = tdx * (sx > 0 ? 1 - Mth.frac(from.x) : Mth.frac(from.x)), ty = tdy * (sy > 0 ? 1 - Mth.frac(from.y) : Mth.frac(from.y)), tz = tdz * (sz > 0 ? 1 - Mth.frac(from.z) : Mth.frac(from.z));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        while (true) {
            BlockState state = getBlockState(pos);
            if (!state.isAir()) {
                // Only the context's block shape is tested; Minecraft's clip also tests the
                // context's fluid shape and keeps the nearer hit.
                BlockHitResult hit = ctx.getBlockShape(state, this, pos).clip(from, to, pos.immutable());
                if (hit != null) return hit;
            }
            if (tx > 1 && ty > 1 && tz > 1) return miss;
            if (tx < ty && tx < tz) { x += sx; tx += tdx; } else if (ty < tz) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
            pos.set(x, y, z);
        }
    }
}
