// Stand-in for the Minecraft/Forge host (stubs/): thrown for malformed resource ids.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ResourceLocationException(String message) {
        super(message);
    }
}
