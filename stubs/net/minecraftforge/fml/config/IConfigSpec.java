// Stand-in for the Minecraft/Forge host (stubs/): a config spec that ConfigTracker can load from a file.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

/**
 * Forge's spec receives a loaded config through acceptConfig instead; load and unload exist only
 * in this stub.
 */
public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Reads the file (writing defaults and corrections back) and makes its values live. */
    void load(Path file);

    /** Drops loaded values, so values read their defaults again. */
    void unload();

    boolean isLoaded();
}
