// Stand-in for the Minecraft/Forge host (stubs/): plays nothing audible; each sound played is printed
// as a line `sound <id> volume <v> pitch <p>` on stdout and kept as active until stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    // With no audio there is no end of playback; past this many the oldest counts as finished.
    private static final int MAX_ACTIVE = 256;

    private final List<SoundInstance> active = new ArrayList<>();
    /** Plain: where the `sound ...` lines go (the client program points it at its output). */
    public volatile Consumer<String> printer = System.out::println;

    /** play */
    public void m_120367_(SoundInstance sound) {
        synchronized (active) {
            active.remove(sound);
            active.add(sound);
            if (active.size() > MAX_ACTIVE) {
                active.remove(0);
            }
        }
        // Nothing is heard; Minecraft's SoundManager hands the sound to its sound engine instead
        // of printing.
        printer.accept(String.format(Locale.ROOT, "sound %s volume %.2f pitch %.2f",
                sound.getLocation(), sound.getVolume(), sound.getPitch()));
    }

    /** stop(sound) */
    public void m_120399_(SoundInstance sound) {
        synchronized (active) {
            active.remove(sound);
        }
    }

    /** resume: nothing is ever paused here. */
    public void m_120407_() {
    }

    /** Plain (isActive): played and not stopped. */
    public boolean isActive(SoundInstance sound) {
        synchronized (active) {
            return active.contains(sound);
        }
    }

    /** Plain (stop all), e.g. on disconnect. */
    public void stopAll() {
        synchronized (active) {
            active.clear();
        }
    }

    /** Plain: the sounds playing now, oldest first. */
    public List<SoundInstance> activeSounds() {
        synchronized (active) {
            return List.copyOf(active);
        }
    }
}
