// Stand-in for Minecraft's EntityDimensions: only what More Aero Links calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float w, float h) { return new EntityDimensions(w, h, h * 0.85f, false); }
    public EntityDimensions withEyeHeight(float eye) { return new EntityDimensions(width, height, eye, fixed); }
    public EntityDimensions scale(float f) { return fixed || f == 1f ? this : new EntityDimensions(width * f, height * f, eyeHeight * f, false); }
    public AABB makeBoundingBox(Vec3 p) { return makeBoundingBox(p.x, p.y, p.z); }
    public AABB makeBoundingBox(double x, double y, double z) { float w = width / 2f; return new AABB(x - w, y, z - w, x + w, y + height, z + w); }
}
