// Stand-in for Minecraft's RenderSystem: only what More Aero Links calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4f projection = new Matrix4f();
    private static final Matrix4fStack modelView = new Matrix4fStack(16);
    private static VertexSorting sorting = VertexSorting.DISTANCE_TO_ORIGIN;

    private RenderSystem() {}
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static VertexSorting getVertexSorting() { return sorting; }
    public static Matrix4fStack getModelViewStack() { return modelView; }

    /**
     * Overwrites one shared matrix; Minecraft stores a fresh copy instead.
     */
    public static void setProjectionMatrix(Matrix4f m, VertexSorting s) {
        projection.set(m);
        sorting = s;
    }

}
