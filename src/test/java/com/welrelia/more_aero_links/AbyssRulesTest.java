package com.welrelia.more_aero_links;

import static org.junit.jupiter.api.Assertions.*;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class AbyssRulesTest {
    @Test
    void scopeProjectsMarkersInsideTheViewport() {
        float[][] square = {{-.5f, -.5f, 0}, {.5f, -.5f, 0}, {.5f, .5f, 0}, {-.5f, .5f, 0}};
        var rect = AbyssScopeProjection.project(square, new Matrix4f(), 100, 100);
        assertEquals(new AbyssScopeProjection.Rect(25, 25, 75, 75), rect);
        assertEquals(50, rect.cx());

        assertNull(AbyssScopeProjection.project(new float[][] {square[0], square[1], square[2]}, new Matrix4f(), 100, 100));
        float[][] behind = {{-.5f, -.5f, 2}, {.5f, -.5f, 2}, {.5f, .5f, 2}, {-.5f, .5f, 2}};
        assertNull(AbyssScopeProjection.project(behind, new Matrix4f(), 100, 100));
        float[][] aside = {{3, -.5f, 0}, {4, -.5f, 0}, {4, .5f, 0}, {3, .5f, 0}};
        assertNull(AbyssScopeProjection.project(aside, new Matrix4f(), 100, 100));
    }
}
