// Stand-in for Minecraft's ServerLevel: only what More Aero Links calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.DimensionDataStorage;

// A client level may follow this level (setFollower): block changes with UPDATE_CLIENTS, block-entity update
// packets and non-player entities (same id and UUID, position synced every tick) are mirrored into it.
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    private final WorldBorder worldBorder = new WorldBorder();
    private Level follower;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedData) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedData, registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    @Override public net.minecraft.core.RegistryAccess registryAccess() { return server == null ? super.registryAccess() : server.registryAccess(); }
    /**
     * Only the world border is checked here, while the game also refuses positions under spawn
     * protection.
     */
    @Override public boolean mayInteract(Player player, BlockPos pos) { return worldBorder.isWithinBounds(pos); }
    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> players() { return (List<ServerPlayer>) (List<?>) super.players(); }
    public void save() { dataStorage.save(); }

    // following
    public Level getFollower() { return follower; }
    public void setFollower(Level client) {
        follower = client;
        if (client == null) return;
        for (LevelChunk chunk : loadedChunks()) {
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].hasOnlyAir()) continue;
                for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                    BlockState s = sections[i].getBlockState(x, y, z);
                    if (!s.isAir()) client.setBlock(chunk.getPos().getBlockAt(x, getMinBuildHeight() + i * 16 + y, z), s, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
            for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) {
                BlockEntity twin = client.getBlockEntity(be.getBlockPos());
                if (twin != null) twin.handleUpdateTag(be.getUpdateTag(registryAccess()), registryAccess());
            }
        }
        for (Entity e : getAllEntities()) mirror(e);
    }
    /**
     * Copies the block now at pos into the follower and hands the block entity's update packet to
     * its twin, ignoring old, now and flags, where the game instead queues the change for players
     * tracking the chunk.
     */
    @Override public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        if (follower == null) return;
        follower.setBlock(pos, getBlockState(pos), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        BlockEntity be = getBlockEntity(pos), twin = follower.getBlockEntity(pos);
        if (be == null || twin == null) return;
        ClientboundBlockEntityDataPacket packet = be.getUpdatePacket();
        if (packet != null) twin.onDataPacket(null, packet, registryAccess());
    }
    @Override public boolean addFreshEntity(Entity e) {
        if (!super.addFreshEntity(e)) return false;
        mirror(e);
        return true;
    }
    private void mirror(Entity e) {
        // Players are not copied, and neither is an entity whose id already exists in the
        // follower, so calling this twice for one entity adds only one twin.
        if (follower == null || e instanceof Player || follower.getEntity(e.getId()) != null) return;
        Entity twin = e.getType().create(follower);
        if (twin == null) return;
        twin.load(e.saveWithoutId(new CompoundTag()));
        twin.setId(e.getId());
        follower.addFreshEntity(twin);
    }
    private void syncFollowerEntities() {
        if (follower == null) return;
        for (Entity twin : follower.getAllEntities()) {
            if (twin instanceof Player) continue;
            Entity e = getEntity(twin.getId());
            // A twin whose source is missing or removed is discarded.
            if (e == null || e.isRemoved()) { twin.discard(); continue; }
            twin.setPos(e.position()); twin.setYRot(e.getYRot()); twin.setXRot(e.getXRot()); twin.setDeltaMovement(e.getDeltaMovement());
        }
    }

    @Override public void tick(BooleanSupplier hasTime) {
        super.tick(hasTime);
        SubLevelContainer.getContainer(this).tick();
        syncFollowerEntities();
    }
}
