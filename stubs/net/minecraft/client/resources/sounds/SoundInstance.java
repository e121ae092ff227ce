// Stand-in for the Minecraft/Forge host (stubs/): a sound to play (which sound, how loud, what pitch).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    /** Plain: the sound event's id. */
    ResourceLocation getLocation();

    /** Plain: volume, 1 = full. */
    float getVolume();

    /** Plain: pitch, 1 = normal. */
    float getPitch();
}
