// Stand-in for the Minecraft/Forge host (stubs/): a named render state (with its texture, if any); nothing is drawn.
package net.minecraft.client.renderer;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType GUI_TEXT_HIGHLIGHT = new RenderType("gui_text_highlight", null);

    private final String name;
    @Nullable
    private final ResourceLocation texture;

    protected RenderType(String name, @Nullable ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** entityTranslucentEmissive(texture) */
    public static RenderType m_234338_(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    /** guiTextHighlight */
    public static RenderType m_285783_() {
        return GUI_TEXT_HIGHLIGHT;
    }

    /** Plain: the state's name. */
    public String name() {
        return name;
    }

    /** Plain: the bound texture, or null. */
    @Nullable
    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
