// Stand-in for the Minecraft/Forge host (stubs/): a hover text attached to a widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** create */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /** Plain: the tooltip's text. */
    public Component message() {
        return message;
    }
}
