package com.welrelia.more_aero_links;

import org.joml.Matrix4fc;
import org.joml.Vector4f;

/** Projects marker anchors into framebuffer coordinates. */
public final class AbyssScopeProjection {
    /** Bounds in framebuffer pixels. */
    public record Rect(float left, float top, float right, float bottom) {
        public float cx() { return (left + right) / 2.0f; }

        public float cy() { return (top + bottom) / 2.0f; }
    }

    /**
     * Projects each anchor through the given matrix. A marker is absent when fewer than four anchors
     * are usably in front of the camera or the bounds lie outside the viewport.
     */
    public static Rect project(float[][] anchors, Matrix4fc matrix,
            int width, int height) {
        float left = Float.POSITIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY;
        float right = Float.NEGATIVE_INFINITY;
        float bottom = Float.NEGATIVE_INFINITY;
        int visible = 0;
        for (float[] anchor : anchors) {
            Vector4f clip = matrix.transform(new Vector4f(anchor[0], anchor[1], anchor[2], 1.0f));
            // Skips anchors behind or too close to the camera, and those outside the clip depth
            // range -w to w.
            if (!Float.isFinite(clip.w) || clip.w <= 0.01f || clip.z < -clip.w
                    || clip.z > clip.w) continue;
            float x = ((clip.x / clip.w) + 1.0f) * width / 2.0f;
            // Y is flipped because framebuffer rows grow downward; a clip x of 0 maps to width /
            // 2.
            float y = (1.0f - (clip.y / clip.w)) * height / 2.0f;
            if (!Float.isFinite(x) || !Float.isFinite(y)) continue;
            left = Math.min(left, x);
            right = Math.max(right, x);
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
            visible++;
        }
        // Returns null with fewer than four usable anchors, or when the bounds miss the viewport
        // entirely.
        if (visible < 4 || right < 0 || left > width || bottom < 0 || top > height) return null;
        // Partly visible bounds are clamped to one viewport beyond each edge.
        return new Rect(Math.clamp(left, -width, width * 2), Math.clamp(top, -height, height * 2),
                Math.clamp(right, -width, width * 2), Math.clamp(bottom, -height, height * 2));
    }
}
