// Stand-in for Minecraft's SimpleSoundInstance: only what More Aero Links calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    private final SoundEvent sound;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound, volume, pitch); }
}
