// Stand-in for the Minecraft/Forge host (stubs/): skin lookup; offline there are no profile textures, so every
// request is answered at once with the default skin for the profile's id.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    /** registerSkins(profile, callback, requireSecure) */
    public void m_118817_(GameProfile profile, SkinTextureCallback callback, boolean requireSecure) {
        // The default skin comes at once here; Minecraft calls back later, only for textures
        // found.
        callback.m_118856_(MinecraftProfileTexture.Type.SKIN, DefaultPlayerSkin.m_118627_(profile.getId()), null);
    }

    @FunctionalInterface
    public interface SkinTextureCallback {
        /** onSkinTextureAvailable(type, texture id, profile texture or null when none) */
        void m_118856_(MinecraftProfileTexture.Type type, ResourceLocation location, @Nullable MinecraftProfileTexture texture);
    }
}
