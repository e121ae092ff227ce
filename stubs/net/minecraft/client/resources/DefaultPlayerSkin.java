// Stand-in for the Minecraft/Forge host (stubs/): the default skin texture a player id gets when it has no skin of its own.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png");

    private DefaultPlayerSkin() {
    }

    /** getDefaultSkin(uuid): chosen by the id's hash, so a player always gets the same one. */
    public static ResourceLocation m_118627_(UUID playerId) {
        return (playerId.hashCode() & 1) == 0 ? STEVE : ALEX;
    }
}
