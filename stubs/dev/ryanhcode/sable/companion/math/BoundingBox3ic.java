// Stand-in for Sable's BoundingBox3ic: only what More Aero Links calls.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {
    int minX();

    int minY();

    int minZ();

    int maxX();

    int maxY();

    int maxZ();
}
