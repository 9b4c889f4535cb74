// Stand-in for Minecraft's BuiltInRegistries: only what More Aero Links calls.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

// Plain registries keyed by id; vanilla content registers itself on class load, DeferredRegister fills the rest.
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final DefaultedRegistry<Fluid> FLUID = add(new DefaultedMappedRegistry<>("empty", Registries.FLUID));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(new DefaultedMappedRegistry<>("pig", Registries.ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final Registry<MobEffect> MOB_EFFECT = add(new MappedRegistry<>(Registries.MOB_EFFECT));
    // Data-driven in the game; kept beside the others so RegistryAccess finds it.
    public static final Registry<DamageType> DAMAGE_TYPE = add(new MappedRegistry<>(Registries.DAMAGE_TYPE));

    private BuiltInRegistries() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R extends Registry<?>> R add(R registry) {
        ((Registry) REGISTRY).register(ResourceKey.create((ResourceKey) REGISTRY.key(), registry.key().location()), registry);
        return registry;
    }
}
