// Stand-in for Minecraft's LevelAccessor: only what More Aero Links calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    MinecraftServer getServer();
    RandomSource getRandom();
    long getGameTime();
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);
    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    boolean removeBlock(BlockPos pos, boolean moving);
    boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft);
    default boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null, 512); }
    boolean addFreshEntity(Entity entity);
    void scheduleTick(BlockPos pos, Block block, int delay);
    void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
    void blockUpdated(BlockPos pos, Block block);
}
