// Stand-in for Create's SmartBlockEntity: only what More Aero Links calls.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class SmartBlockEntity extends BlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private boolean initialized;
    private boolean unloaded;
    private boolean virtualMode;
    private int lazyTickRate = 10;
    private int lazyTickCounter;
    private AABB renderBoundingBox;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        ArrayList<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        list.forEach(b -> behaviours.put(b.getType(), b));
    }

    public abstract void addBehaviours(java.util.List<BlockEntityBehaviour> behaviours);

    public void initialize() {
        behaviours.values().forEach(BlockEntityBehaviour::initialize);
        lazyTick();
    }

    public void tick() {
        if (!initialized && hasLevel()) {
            initialized = true;
            initialize();
        }
        if (lazyTickCounter-- <= 0) {
            lazyTickCounter = lazyTickRate;
            lazyTick();
        }
        new ArrayList<>(behaviours.values()).forEach(BlockEntityBehaviour::tick);
    }

    public void lazyTick() {
        behaviours.values().forEach(BlockEntityBehaviour::lazyTick);
    }

    public void setLazyTickRate(int slowTickRate) {
        this.lazyTickRate = slowTickRate;
        this.lazyTickCounter = slowTickRate;
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        behaviours.values().forEach(b -> b.write(tag, registries, clientPacket));
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        behaviours.values().forEach(b -> b.read(tag, registries, clientPacket));
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }

    public CompoundTag writeClient(CompoundTag tag, HolderLookup.Provider registries) {
        write(tag, registries, true);
        return tag;
    }

    public void readClient(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, true);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return writeClient(new CompoundTag(), registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        readClient(tag, registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        readClient(packet.getTag(), registries);
    }

    public void sendData() {
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 2 | 4 | 16);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        unloaded = true;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (!unloaded)
            remove();
        invalidate();
    }

    public void invalidate() {
        behaviours.values().forEach(BlockEntityBehaviour::unload);
    }

    public void remove() {}

    public void destroy() {
        behaviours.values().forEach(BlockEntityBehaviour::destroy);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }


    /**
     * Always false in this stub, which never sets it; Create sets it through markVirtual.
     */
    public boolean isVirtual() { return virtualMode; }

    public AABB getRenderBoundingBox() {
        if (renderBoundingBox == null)
            renderBoundingBox = createRenderBoundingBox();
        return renderBoundingBox;
    }

    protected AABB createRenderBoundingBox() { return new AABB(worldPosition); }
}
