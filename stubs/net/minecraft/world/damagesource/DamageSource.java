// Stand-in for Minecraft's DamageSource: only what More Aero Links calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Vec3 position;

    public DamageSource(Holder<DamageType> type, Entity causing, Vec3 position) { this.type = type; this.causingEntity = causing; this.position = position; }
    public DamageSource(Holder<DamageType> type, Entity causing) { this(type, causing, null); }
    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, position); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public DamageType type() { return type.value(); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public String getMsgId() { return type().msgId(); }
    public Entity getEntity() { return causingEntity; }
    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
