// Stand-in for Minecraft's VertexSorting: only what More Aero Links calls.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /**
     * No sort method here, unlike Minecraft's VertexSorting.
     */
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {
    };
}
