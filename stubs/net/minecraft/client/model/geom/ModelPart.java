// Stand-in for Minecraft's ModelPart: only what More Aero Links calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = children; }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) poseStack.scale(xScale, yScale, zScale);
    }
}
