// Stand-in for Minecraft's Camera: only what More Aero Links calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    // First person: at the entity's eyes, looking where it looks
    public void setup(Entity entity) {
        // Takes no partial tick and no third-person view, unlike Minecraft's setup.
        float yRot = entity.getYRot();
        float xRot = entity.getXRot();
        rotation.rotationYXZ((float) Math.PI - yRot * (float) (Math.PI / 180.0), -xRot * (float) (Math.PI / 180.0), 0.0F);
        position = entity.getEyePosition();
    }

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
}
