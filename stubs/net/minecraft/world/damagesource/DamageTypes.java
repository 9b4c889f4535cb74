// Stand-in for Minecraft's DamageTypes: only what More Aero Links calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> FALL = register("fall", 0f), WITHER = register("wither", 0f), GENERIC_KILL = register("generic_kill", 0f),
        PLAYER_ATTACK = register("player", 0.1f);

    private DamageTypes() {}
    /**
     * Registers each type in a built-in registry at class load, while the game keeps only keys
     * here and loads damage types from data.
     */
    private static ResourceKey<DamageType> register(String id, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id));
        Registry.register(BuiltInRegistries.DAMAGE_TYPE, key, new DamageType(id, exhaustion));
        return key;
    }
}
