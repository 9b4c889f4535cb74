// Stand-in for NeoForge's BlockCapability: only what More Aero Links calls.
package net.neoforged.neoforge.capabilities;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> blockEntityProviders = new IdentityHashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /**
     * Repeat names give new instances here, while NeoForge returns the existing one.
     */
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name, typeClass, contextClass);
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public ResourceLocation name() { return name; }

    public Class<T> typeClass() { return typeClass; }

    public Class<C> contextClass() { return contextClass; }

    /**
     * Ignores state and keys only on block entity type, while NeoForge keys providers by block.
     */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) return null;
        var provider = blockEntityProviders.get(blockEntity.getType());
        return provider == null ? null : provider.getCapability(blockEntity, context);
    }
}
