// Stand-in for Minecraft's SoundManager: only what More Aero Links calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    /**
     * Does nothing in this stub; Minecraft's SoundManager starts the sound.
     */
    public void play(SimpleSoundInstance sound) {}
}
