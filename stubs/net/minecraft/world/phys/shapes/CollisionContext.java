// Stand-in for Minecraft's CollisionContext: only what More Aero Links calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return of(null); }
    static CollisionContext of(Entity entity) { return () -> entity; }
    Entity getEntity();
    default boolean isDescending() { return getEntity() != null && getEntity().isDescending(); }
}
