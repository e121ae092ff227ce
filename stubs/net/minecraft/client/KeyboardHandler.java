// Stand-in for the Minecraft/Forge host (stubs/): keeps the clipboard text (no system clipboard here).
package net.minecraft.client;

public class KeyboardHandler {
    private volatile String clipboard = "";

    /** setClipboard */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
    }

    /** Plain (getClipboard) */
    public String getClipboard() {
        return clipboard;
    }
}
