/*
 * Immutable chamber volume centred on a point and rotated by heading in the XZ plane. halfWidth
 * and halfLength are horizontal half-extents in the rotated frame, and low and high are vertical
 * offsets from the centre y. around builds one from two corner points and a portal position with
 * minimum sizes and margins, contains tests a point against it, and crossSection returns its
 * beveled outline.
 */
package com.welrelia.more_aero_links;

public record WarpChamber(double x, double y, double z, double heading, double halfWidth, double low, double high, double halfLength) {

    /**
     * Example at heading 0 with corners (0,0,0) and (10,4,20) and the portal at the centre
     * (5,2,10). Width is max(8, 5+5) = 10 and depth is max(24, 10+18) = 28. Low is min(-3.5, -2) =
     * -3.5 and high is max(6, 3) = 6.
     */
    public static WarpChamber around(double x0, double y0, double z0, double x1, double y1, double z1, double heading, double portalX, double portalY, double portalZ) {
        double centerX = (x0 + x1) * 0.5;
        double centerY = (y0 + y1) * 0.5;
        double centerZ = (z0 + z1) * 0.5;
        double cos = Math.cos(heading);
        double sin = Math.sin(heading);
        double width = 8;
        double depth = 24;
        for (double x : new double[] {x0, x1}) for (double z : new double[] {z0, z1}) {
            double localX = x - centerX;
            double localZ = z - centerZ;
            // Each corner is rotated into the local frame, where right = cos*x - sin*z and length
            // = sin*x + cos*z. Margins of 5 sideways and 18 lengthwise are added, on top of the
            // floors of 8 and 24.
            width = Math.max(width, Math.abs(cos * localX - sin * localZ) + 5);
            depth = Math.max(depth, Math.abs(sin * localX + cos * localZ) + 18);
        }
        double portalDx = portalX - centerX;
        double portalDz = portalZ - centerZ;
        // The portal widens the box with margins of 3 sideways, 6 lengthwise, 2 below and 3 above.
        return new WarpChamber(centerX, centerY, centerZ, heading, Math.max(width, Math.abs(cos * portalDx - sin * portalDz) + 3), Math.min(y0 - centerY - 1.5, portalY - centerY - 2), Math.max(y1 - centerY + 4, portalY - centerY + 3), Math.max(depth, Math.abs(sin * portalDx + cos * portalDz) + 6));
    }

    public boolean contains(double px, double py, double pz) {
        double dx = px - x;
        double dz = pz - z;
        double cos = Math.cos(heading);
        double sin = Math.sin(heading);
        double right = cos * dx - sin * dz;
        double length = sin * dx + cos * dz;
        // Uses the same rotation as around. All bounds are strict, so points exactly on a face
        // count as outside.
        return Math.abs(right) < halfWidth && Math.abs(length) < halfLength && py - y > low && py - y < high;
    }

    public double[][] crossSection() {
        // The bevel is capped at 3, at 20% of halfWidth and at 10% of the height. For halfWidth 10
        // with low -3.5 and high 6, it is min(3, 2, 0.95) = 0.95.
        double bevel = Math.min(3, Math.min(halfWidth * 0.2, (high - low) * 0.1));
        // Returns eight (right, vertical) points that trace the rectangle with each corner cut off
        // by the bevel.
        return new double[][] {
                {-halfWidth + bevel, low}, {halfWidth - bevel, low}, {halfWidth, low + bevel}, {halfWidth, high - bevel},
                {halfWidth - bevel, high}, {-halfWidth + bevel, high}, {-halfWidth, high - bevel}, {-halfWidth, low + bevel}
        };
    }
}
