// Stand-in for Minecraft's GameType: only what More Aero Links calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() { return this == CREATIVE; }
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
    public void updatePlayerAbilities(Abilities a) {
        a.instabuild = this == CREATIVE; a.mayfly = this == CREATIVE || this == SPECTATOR; a.invulnerable = a.mayfly;
        a.mayBuild = !isBlockPlacingRestricted();
        if (!a.mayfly) a.flying = false;
        if (this == SPECTATOR) a.flying = true;
    }
}
