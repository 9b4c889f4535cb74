// Stand-in for Sable's EntitySubLevelUtil: only what More Aero Links calls.
package dev.ryanhcode.sable.api.entity;

import net.minecraft.world.entity.Entity;

public final class EntitySubLevelUtil {
    // The previous position becomes the current one, so nothing is interpolated as movement.
    public static void setOldPosNoMovement(Entity entity) { entity.setOldPosAndRot(); }

    private EntitySubLevelUtil() {}
}
