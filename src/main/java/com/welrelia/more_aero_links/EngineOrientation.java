/*
 * Adapts MachineOrientation for the engine, using attachment turn 2 when facing down and 0
 * otherwise. It rotates block-local points about the center by shifting them by −0.5, rotating,
 * and shifting back.
 */
package com.welrelia.more_aero_links;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** One-block face transform for the Behemoth Engine. */
public final class EngineOrientation {
    private EngineOrientation() {}

    public static Quaternionf rotation(Direction face) {
        return MachineOrientation.rotation(face, face == Direction.DOWN ? 2 : 0);
    }

    public static Vec3 rotateCentered(Vec3 offset, Direction face) {
        var vector = new Vector3f((float) offset.x - .5f, (float) offset.y - .5f, (float) offset.z - .5f);
        vector.rotate(rotation(face)).add(.5f, .5f, .5f);
        return new Vec3(vector.x, vector.y, vector.z);
    }
}
