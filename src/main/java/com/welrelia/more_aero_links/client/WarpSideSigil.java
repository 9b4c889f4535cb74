/*
 * Draws an animated circular sigil as quads of four vertices into a VertexConsumer. Coordinates
 * are in a unit-radius space that Glyph multiplies by scale under the current pose. time drives
 * the rotation. Even side values spin one way and draw a square, odd values spin the other way and
 * draw an eight-point star. Around these sit rings, twelve hooked tick marks and a pulsing inner
 * square.
 */
package com.welrelia.more_aero_links.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

final class WarpSideSigil {
    static void draw(VertexConsumer out, PoseStack pose, double scale, double time, float alpha, int side) {
        Glyph g = new Glyph(out, pose, scale);
        // Even sides turn at 0.2 rad per time unit and odd sides at -0.16, so paired sigils
        // counter-rotate.
        double rot = time * (side % 2 == 0 ? 0.2 : -0.16);
        // Oscillates between 0.6 and 1.0. Adding side offsets the phase so the sigils don't pulse
        // in step.
        double breath = 0.8 + 0.2 * Math.sin(time * 2 + side);
        g.ring(0.9, 80, rot, 0.018, 0x4B9B80, alpha * 0.65F);
        g.ring(0.98, 80, -rot, 0.006, 0xD8D294, alpha * 0.85F);
        g.ring(0.67, 64, -rot * 0.6, 0.01, 0x78C5A4, alpha * 0.65F);
        int segments = side % 2 == 0 ? 4 : 8;
        for (int i = 0; i < segments; i++) {
            double a = i * Math.PI * 2 / segments + rot;
            double b = (i + 1) * Math.PI * 2 / segments + rot;
            // Odd sides alternate radii 0.58 and 0.32 between vertices, which produces the star
            // points. Even sides keep 0.59, giving a square.
            double ra = side % 2 == 0 ? 0.59 : i % 2 == 0 ? 0.58 : 0.32;
            double rb = side % 2 == 0 ? 0.59 : (i + 1) % 2 == 0 ? 0.58 : 0.32;
            g.line(Math.cos(a) * ra, Math.sin(a) * ra, Math.cos(b) * rb, Math.sin(b) * rb, 0.012, 0xC7DBA4, alpha * 0.8F);
        }
        // Twelve marks, 30 degrees apart, turning against rot. The four with i%3 == 0 also get an
        // outward spoke past the outer ring.
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6 - rot;
            double ca = Math.cos(a), sa = Math.sin(a);
            double px = ca * 0.79, py = sa * 0.79;
            // n is the tangent direction scaled to the mark's half-length, and h is a short radial
            // step for the hooks at each end.
            double nx = -sa * 0.065, ny = ca * 0.065;
            double hx = ca * 0.055, hy = sa * 0.055;
            g.line(px - nx, py - ny, px + nx, py + ny, 0.014, 0xB3C694, alpha * 0.8F);
            g.line(px - nx, py - ny, px - nx + hx, py - ny + hy, 0.01, 0x74C6B1, alpha);
            g.line(px + nx, py + ny, px + nx - hx, py + ny - hy, 0.01, 0x74C6B1, alpha);
            if (i % 3 == 0) {
                g.line(ca * 0.98, sa * 0.98, ca * 1.12, sa * 1.12, 0.012, 0xE0D4A1, alpha * 0.75F);
            }
        }
        g.ring(0.2, 32, rot, 0.012, 0x7EBEAB, alpha * 0.8F);
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2 - rot;
            double b = (i + 1) * Math.PI / 2 - rot;
            // The inner square's alpha is multiplied by breath, so it pulses while the rest stays
            // steady.
            g.line(Math.cos(a) * 0.13, Math.sin(a) * 0.13, Math.cos(b) * 0.13, Math.sin(b) * 0.13, 0.022, 0xE4E1B6, alpha * (float) breath);
        }
    }

    private record Glyph(VertexConsumer out, PoseStack pose, double scale) {
        void vertex(double x, double y, int color, float alpha) {
            // alpha is clamped to 0..1 before scaling to 0..255, and the packed RGB is split into
            // channels. x and y are multiplied by scale, and z is always 0.
            out.addVertex(pose.last(), (float) (x * scale), (float) (y * scale), 0).setColor(color >> 16 & 255, color >> 8 & 255, color & 255, (int) (Math.clamp(alpha, 0, 1) * 255));
        }

        // Emits a quad of the given half-thickness along the segment.
        void line(double x0, double y0, double x1, double y1, double thickness, int color, float alpha) {
            double dx = x1 - x0;
            double dy = y1 - y0;
            // The floor on length avoids dividing by zero when both endpoints coincide; such a
            // segment yields a degenerate quad.
            double length = Math.max(0.00001, Math.hypot(dx, dy));
            double px = -dy / length * thickness;
            double py = dx / length * thickness;
            vertex(x0 - px, y0 - py, color, alpha);
            vertex(x0 + px, y0 + py, color, alpha);
            vertex(x1 + px, y1 + py, color, alpha);
            vertex(x1 - px, y1 - py, color, alpha);
        }

        /**
         * Approximates a circle with segments straight chords of the given thickness, offset by
         * rotation.
         */
        void ring(double radius, int segments, double rotation, double thickness, int color, float alpha) {
            for (int i = 0; i < segments; i++) {
                double a = i * Math.PI * 2 / segments + rotation;
                double b = (i + 1) * Math.PI * 2 / segments + rotation;
                line(Math.cos(a) * radius, Math.sin(a) * radius, Math.cos(b) * radius, Math.sin(b) * radius, thickness, color, alpha);
            }
        }
    }
}
