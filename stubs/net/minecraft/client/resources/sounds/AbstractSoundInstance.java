// Stand-in for the Minecraft/Forge host (stubs/): a sound instance holding its id, volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected float volume;
    protected float pitch;

    /**
     * Volume and pitch are set here, while Minecraft's constructor leaves both at 1.
     */
    protected AbstractSoundInstance(ResourceLocation location, float volume, float pitch) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + location + ", volume " + volume + ", pitch " + pitch + "]";
    }
}
