// Stand-in for the Minecraft/Forge host (stubs/): shared game constants (chat character filter).
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {
    }

    /** isAllowedChatCharacter: no section sign, no control characters, no DEL. */
    public static boolean m_136188_(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
