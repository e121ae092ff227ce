// Stand-in for the Minecraft/Forge host (stubs/): a profile texture (skin, cape...) reference.
package com.mojang.authlib.minecraft;

import java.util.Map;
import javax.annotation.Nullable;

public class MinecraftProfileTexture {
    public enum Type {
        SKIN,
        CAPE,
        ELYTRA
    }

    private final String url;
    private final Map<String, String> metadata;

    public MinecraftProfileTexture(String url, @Nullable Map<String, String> metadata) {
        this.url = url;
        // Map.copyOf throws NullPointerException on any null key or value, and the copy's get
        // throws on a null key, whereas authlib stores the map it is passed without copying it.
        this.metadata = metadata == null ? Map.of() : Map.copyOf(metadata);
    }

    public String getUrl() {
        return url;
    }

    @Nullable
    public String getMetadata(String key) {
        return metadata.get(key);
    }

    /** The last path segment of the URL. */
    public String getHash() {
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        return url.substring(slash + 1, dot > slash ? dot : url.length());
    }

    @Override
    public String toString() {
        return "MinecraftProfileTexture[url=" + url + "]";
    }
}
