// Stand-in for Minecraft's SimpleSoundInstance: a sound to play once.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    private final SoundEvent sound;

    private SimpleSoundInstance(SoundEvent sound) { this.sound = sound; }

    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound); }

    @Override public String toString() { return sound.toString(); }
}
