/*
 * Draws a player's face from a skin chosen at render time. The constructor starts an asynchronous
 * skin lookup for the player's profile and completes a future when the skin texture is ready.
 * Rendering prefers the skin from the current connection's player list, then the looked-up skin,
 * and falls back to the default skin for the UUID.
 */
package com.jalvoto.smartphones.client.screen;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

final class PlayerAvatar {
    private final UUID playerId;
    private final CompletableFuture<ResourceLocation> loadedSkin;

    PlayerAvatar(UUID playerId, String playerName) {
        this.playerId = playerId;
        this.loadedSkin = new CompletableFuture<>();
        Minecraft.m_91087_().m_91109_().m_118817_(new GameProfile(playerId, playerName),
                (type, location, texture) -> {
                    if (type == MinecraftProfileTexture.Type.SKIN) {
                        loadedSkin.complete(location);
                    }
                }, true);
    }

    /**
     * The looked-up skin is used only when connected, the player is missing from the player list,
     * and the lookup finished normally. Otherwise the UUID's default skin is drawn.
     */
    void render(GuiGraphics graphics, int x, int y, int size) {
        Minecraft minecraft = Minecraft.m_91087_();
        ResourceLocation skin = DefaultPlayerSkin.m_118627_(playerId);
        if (minecraft.m_91403_() != null) {
            PlayerInfo info = minecraft.m_91403_().m_104949_(playerId);
            if (info != null) {
                skin = info.m_105337_();
            } else if (loadedSkin.isDone() && !loadedSkin.isCompletedExceptionally()) {
                skin = loadedSkin.getNow(skin);
            }
        }
        PlayerFaceRenderer.m_280354_(graphics, skin, x, y, size);
    }
}
