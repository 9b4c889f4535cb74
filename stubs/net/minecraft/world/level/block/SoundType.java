// Stand-in for Minecraft's SoundType: only what More Aero Links calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(1f, 1f), WOOD = new SoundType(1f, 1f), METAL = new SoundType(1f, 1.5f),
        DEEPSLATE = new SoundType(1f, 1f), NETHERITE_BLOCK = new SoundType(1f, 1f), GLASS = new SoundType(1f, 1f), WOOL = new SoundType(1f, 1f);
    public final float volume, pitch;

    /**
     * Holds no sound events, unlike Minecraft, whose SoundType carries them.
     */
    public SoundType(float volume, float pitch) { this.volume = volume; this.pitch = pitch; }
    public float getPitch() { return pitch; }
}
