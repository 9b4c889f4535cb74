// Stand-in for Minecraft's DamageSources: only what More Aero Links calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess access) { types = access.registryOrThrow(Registries.DAMAGE_TYPE); }

    /**
     * A new source is made on each call; the game makes one per type once and reuses it.
     */
    private DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(types.getHolderOrThrow(key)); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource playerAttack(net.minecraft.world.entity.player.Player p) { return new DamageSource(types.getHolderOrThrow(DamageTypes.PLAYER_ATTACK), p); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
}
