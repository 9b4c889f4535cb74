// Stand-in for Minecraft's ParticleTypes: only what More Aero Links calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
        ResourceLocation.withDefaultNamespace("dust"), new ParticleType<DustParticleOptions>(false) {});

    private ParticleTypes() {}
    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
