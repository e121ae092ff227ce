// Stand-in for the Minecraft/Forge host (stubs/): a tab-list entry the client knows about an online player.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile */
    public GameProfile m_105312_() {
        return profile;
    }

    /** getSkinLocation: offline profiles carry no skin, so the default one for the id. */
    public ResourceLocation m_105337_() {
        // Always the default here; Minecraft returns the player's own skin once loaded.
        return DefaultPlayerSkin.m_118627_(profile.getId());
    }
}
