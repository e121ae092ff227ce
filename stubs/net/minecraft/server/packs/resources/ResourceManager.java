// Stand-in for the Minecraft/Forge host (stubs/): the client's resources: ns:path is the classpath file
// assets/<ns>/<path> (the mod jar and the game's own resources are all on the classpath).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final ClassLoader classLoader;

    public ResourceManager() {
        this(ResourceManager.class.getClassLoader());
    }

    public ResourceManager(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /** getResource: empty when no such file is on the classpath. */
    public Optional<Resource> m_213713_(ResourceLocation id) {
        String full = id.toString();
        int colon = full.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : full.substring(0, colon);
        String path = colon < 0 ? full : full.substring(colon + 1);
        String file = "assets/" + namespace + "/" + path;
        // Only the classpath is searched, so no resource pack can override a file as in Minecraft.
        URL url = classLoader.getResource(file);
        return url == null ? Optional.empty() : Optional.of(new Resource(file, url));
    }
}
