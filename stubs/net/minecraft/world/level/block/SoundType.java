// Stand-in for the Minecraft/Forge host (stubs/): a block's sound set (the stand-in plays no block sounds; it keeps name, volume, pitch).
package net.minecraft.world.level.block;

/**
 * Holds only a name, volume and pitch, unlike Minecraft's SoundType, which also carries the break,
 * step, place, hit and fall sound events.
 */
public class SoundType {
    public static final SoundType f_56742_ = new SoundType("stone", 1.0F, 1.0F); // STONE
    public static final SoundType f_56743_ = new SoundType("metal", 1.0F, 1.5F); // METAL

    private final String name;
    private final float volume;
    private final float pitch;

    public SoundType(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    public float m_56773_() { // getVolume
        return volume;
    }

    public float m_56774_() { // getPitch
        return pitch;
    }

    @Override
    public String toString() {
        return name;
    }
}
