// Stand-in for Minecraft's Level: only what More Aero Links calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    public static final int VIEW_DISTANCE = 10;
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    protected long gameTime;

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    private static ResourceKey<Level> key(String id) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(id)); }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.isClientSide = isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    /**
     * Always null here, on both sides; in Minecraft a server-side level returns its running
     * server.
     */
    @Override public MinecraftServer getServer() { return null; }
    @Override public RandomSource getRandom() { return random; }
    @Override public long getGameTime() { return gameTime; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public boolean mayInteract(Player player, BlockPos pos) { return true; }
    private BlockPos spawnPos = BlockPos.ZERO;
    /**
     * Always BlockPos.ZERO, since nothing here sets spawnPos; Minecraft reads the spawn point from
     * the level's saved data.
     */
    public BlockPos getSharedSpawnPos() { return spawnPos; }
    private net.minecraft.world.damagesource.DamageSources damageSources;
    public net.minecraft.world.damagesource.DamageSources damageSources() { if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(registryAccess()); return damageSources; }

    // chunks: a chunk is loaded once it holds anything, was asked for, or lies near a player of this level
    public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z))); }
    public List<LevelChunk> loadedChunks() { return List.copyOf(chunks.values()); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public LevelChunk getChunkNow(int x, int z) { return hasChunk(x, z) ? getChunk(x, z) : null; }
    @Override public boolean hasChunk(int x, int z) {
        if (chunks.containsKey(ChunkPos.asLong(x, z))) return true;
        for (Player p : players()) if (Math.abs((p.blockPosition().getX() >> 4) - x) <= VIEW_DISTANCE && Math.abs((p.blockPosition().getZ() >> 4) - z) <= VIEW_DISTANCE) return true;
        return false;
    }
    public int getHeight(Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x, z); }

    /**
     * A chunk that was never created reads as plain air, and the read does not create it;
     * Minecraft loads the chunk instead and answers void air outside the build height.
     */
    @Override public BlockState getBlockState(BlockPos pos) {
        LevelChunk c = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(pos);
    }
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        chunk.setBlockState(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        else if (old.getBlock() != state.getBlock() && old.hasBlockEntity()) removeBlockEntity(pos);
        if (getBlockState(pos) != state) return true;
        // Skipped for piston moves; Minecraft's chunk still calls onPlace on the server then,
        // passing isMoving as true.
        if (!isClientSide && (flags & Block.UPDATE_MOVE_BY_PISTON) == 0) state.onPlace(this, pos, old, moving);
        if (state.hasBlockEntity()) {
            BlockEntity be = chunk.getBlockEntity(pos);
            if (be == null || !be.getType().isValid(state)) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else { be.setBlockState(state); updateTicker(be); }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && !isClientSide) blockUpdated(pos, old.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            // Neighbours are reshaped in Direction.values() order (down, up, north, south, west,
            // east), where Minecraft uses west, east, north, south, down, up.
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState ns = getBlockState(n);
                BlockState updated = ns.updateShape(d.getOpposite(), state, this, n, pos);
                if (updated == ns) continue;
                if (updated.isAir() && !ns.isAir()) destroyBlock(n, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                else setBlock(n, updated, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
            }
        }
        return true;
    }
    @Override public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0)); }
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) { return destroyBlock(pos, drop, breaker, 512); }
    @Override public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, state.hasBlockEntity() ? getBlockEntity(pos) : null, breaker, net.minecraft.world.item.ItemStack.EMPTY);
        // Always leaves air; Minecraft leaves the block made from the broken block's fluid state,
        // so a waterlogged block breaks into water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }
    /**
     * Does nothing here; on a Minecraft server this sends the change to players watching the
     * chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}
    @Override public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }
    /**
     * Does nothing here, where Minecraft marks the chunk as needing a save.
     */
    public void blockEntityChanged(BlockPos pos) {}
    /**
     * Each call adds a tick, so duplicates run twice; Minecraft keeps at most one pending tick per
     * position and block.
     */
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) { scheduled.add(new ScheduledTick(pos.immutable(), block, gameTime + delay)); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk c = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return c == null ? null : c.getBlockEntity(pos);
    }
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        BlockEntity old = getChunkAt(pos).getBlockEntities().put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        updateTicker(be);
        be.onLoad();
    }
    public void removeBlockEntity(BlockPos pos) {
        LevelChunk c = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        BlockEntity be = c == null ? null : c.getBlockEntities().remove(pos);
        tickers.remove(pos);
        if (be != null) be.setRemoved();
    }
    @SuppressWarnings("unchecked")
    private void updateTicker(BlockEntity be) {
        BlockEntityTicker<BlockEntity> t = (BlockEntityTicker<BlockEntity>) be.getBlockState().getTicker(this, be.getType());
        if (t == null) tickers.remove(be.getBlockPos()); else tickers.put(be.getBlockPos(), t);
    }
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) { return cap.getCapability(this, pos, null, null, context); }
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, BlockState state, BlockEntity be, C context) { return cap.getCapability(this, pos, state, be, context); }
    /**
     * Does nothing here; NeoForge clears its cached capability lookups for the position.
     */
    public void invalidateCapabilities(BlockPos pos) {}

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Each neighbour reacts at once, nested inside this call; Minecraft queues these updates
        // and caps how long a chain may grow.
        for (Direction d : new Direction[]{Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH}) neighborChanged(pos.relative(d), block, pos);
    }
    public void neighborChanged(BlockPos pos, Block block, BlockPos from) { if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, block, from, false); }
    public int getDirectSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getDirectSignal(this, pos, dir); }
    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) { best = Math.max(best, getDirectSignal(pos.relative(d), d)); if (best >= 15) break; }
        return best;
    }
    public int getSignal(BlockPos pos, Direction dir) {
        BlockState s = getBlockState(pos);
        int signal = s.getSignal(this, pos, dir);
        return s.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }
    public boolean hasSignal(BlockPos pos, Direction dir) { return getSignal(pos, dir) > 0; }
    public boolean hasNeighborSignal(BlockPos pos) { for (Direction d : Direction.values()) if (hasSignal(pos.relative(d), d)) return true; return false; }
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) { best = Math.max(best, getSignal(pos.relative(d), d)); if (best >= 15) return 15; }
        return best;
    }

    @Override public boolean addFreshEntity(Entity e) {
        if (e.isRemoved() || entities.containsKey(e.getId())) return false;
        e.setLevel(this);
        entities.put(e.getId(), e);
        entitiesByUuid.put(e.getUUID(), e);
        e.onAddedToLevel();
        return true;
    }
    public void removeEntity(Entity e) { if (entities.get(e.getId()) == e) { entities.remove(e.getId()); entitiesByUuid.remove(e.getUUID()); } }
    public Entity getEntity(int id) { return entities.get(id); }
    public Entity getEntity(UUID id) { return entitiesByUuid.get(id); }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); }
    public List<? extends Player> players() { List<Player> out = new ArrayList<>(); for (Entity e : entities.values()) if (e instanceof Player p) out.add(p); return out; }
    public Player getNearestPlayer(double x, double y, double z, double dist, Predicate<Entity> filter) {
        Player best = null; double bd = dist < 0 ? Double.MAX_VALUE : dist * dist;
        for (Player p : players()) { double d = p.distanceToSqr(x, y, z); if (d < bd && (filter == null || filter.test(p))) { bd = d; best = p; } }
        return best;
    }
    public Player getNearestPlayer(Entity e, double dist) { return getNearestPlayer(e.getX(), e.getY(), e.getZ(), dist, p -> p != e && !p.isSpectator()); }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && (filter == null || filter.test(e))) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> !e.isSpectator()); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && (filter == null || filter.test(type.cast(e)))) out.add(type.cast(e));
        return out;
    }

    // effects: sounds and particles are accepted, nothing is played or drawn
    @Override public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {}
    public void addParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {}
    public void addAlwaysVisibleParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {}

    public void tick(BooleanSupplier hasTime) {
        gameTime++;
        if (!isClientSide && !scheduled.isEmpty()) {
            List<ScheduledTick> due = scheduled.stream().filter(t -> t.due() <= gameTime).toList();
            scheduled.removeAll(due);
            for (ScheduledTick t : due) { BlockState s = getBlockState(t.pos()); if (s.is(t.block()) && this instanceof net.minecraft.server.level.ServerLevel sl) s.tick(sl, t.pos(), random); }
        }
        tickEntities();
        tickBlockEntities();
    }
    protected void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) {
            if (e.isRemoved()) { removeEntity(e); continue; }
            e.setOldPosAndRot();
            e.tickCount++;
            e.tick();
        }
    }
    protected void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> t : List.copyOf(tickers.entrySet())) {
            BlockEntity be = getBlockEntity(t.getKey());
            if (be == null || be.isRemoved() || tickers.get(t.getKey()) != t.getValue()) continue;
            t.getValue().tick(this, t.getKey(), be.getBlockState(), be);
        }
    }

}
