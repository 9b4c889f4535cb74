// Stand-in for Ponder's PonderLevel: only what More Aero Links calls.
package net.createmod.ponder.api.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PonderLevel {
    public final Level level;
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    public final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    public final Set<BlockPos> visible = new HashSet<>();
    public final List<Entity> entities = new ArrayList<>();
    public final List<Object> particles = new ArrayList<>();

    public PonderLevel(Level level) { this.level = level; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = blocks.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && old != null && old.getBlock() == state.getBlock()) {
            be.setBlockState(state);
            return;
        }
        blockEntities.remove(pos);
        if (state.getBlock() instanceof EntityBlock block && (be = block.newBlockEntity(pos, state)) != null)
            blockEntities.put(pos, be);
    }

    public HolderLookup.Provider registryAccess() { return level.registryAccess(); }

    public void addParticle(Particle particle) { particles.add(particle); }

    /**
     * Stores only the options and drops position and motion; Ponder's level makes a particle from
     * them.
     */
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(options);
    }
}
