// Stand-in for Minecraft's Abilities: only what More Aero Links calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
    private float flyingSpeed = 0.05f, walkingSpeed = 0.1f;

    public float getFlyingSpeed() { return flyingSpeed; }
    public float getWalkingSpeed() { return walkingSpeed; }
}
