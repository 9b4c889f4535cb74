// Stand-in for Ponder's EntityElement: only what More Aero Links calls.
package net.createmod.ponder.api.element;

import net.minecraft.world.entity.Entity;

public class EntityElement {
    public final Entity entity;

    public EntityElement(Entity entity) { this.entity = entity; }
}
