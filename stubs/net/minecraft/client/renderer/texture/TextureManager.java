// Stand-in for the Minecraft/Forge host (stubs/): the id -> texture map; dynamic textures get generated ids.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();
    private final Map<String, Integer> prefixCounters = new HashMap<>();

    /** register(id, texture): replaces (and closes) a texture under the same id. */
    public synchronized void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture previous = textures.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    /** register(prefix, dynamic texture): stores it under minecraft:dynamic/<prefix>_<n> and returns that id. */
    public synchronized ResourceLocation m_118490_(String prefix, DynamicTexture texture) {
        int n = prefixCounters.merge(prefix, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation("minecraft", "dynamic/" + prefix + "_" + n);
        m_118495_(id, texture);
        return id;
    }

    /** getTexture: null when nothing is registered under the id. */
    @Nullable
    public synchronized AbstractTexture m_118506_(ResourceLocation id) {
        return textures.get(id);
    }

    /** release: removes and closes the texture. */
    public synchronized void m_118513_(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /** Plain: ids currently registered. */
    public synchronized Set<ResourceLocation> ids() {
        return Set.copyOf(textures.keySet());
    }
}
