// Stand-in for the Minecraft/Forge host (stubs/): one resource file (found on the classpath).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Resource {
    private final String sourceName;
    private final URL url;

    public Resource(String sourceName, URL url) {
        this.sourceName = sourceName;
        this.url = url;
    }

    /** open */
    public InputStream m_215507_() throws IOException {
        return url.openStream();
    }

    /** openAsReader: UTF-8. */
    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
    }

    /** Plain: where it came from (the classpath path). */
    public String sourceName() {
        return sourceName;
    }
}
