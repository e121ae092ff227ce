/*
 * Maps a durable phone ID to the online player currently holding that bound phone, or null when no
 * online player does.
 */
package com.jalvoto.smartphones.call;

import com.jalvoto.smartphones.network.SmartphoneNetwork;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Finds the current online endpoint bound to a durable phone ID. */
final class PhoneEndpointResolver {
    private PhoneEndpointResolver() {
    }

    static ServerPlayer find(MinecraftServer server, UUID phoneOwnerId) {
        // Fast path: the player whose UUID equals the phone ID is checked first, and is accepted
        // only if they still hold the bound phone.
        ServerPlayer owner = server.m_6846_().m_11259_(phoneOwnerId);
        if (owner != null && SmartphoneNetwork.hasBoundPhone(owner, phoneOwnerId)) {
            return owner;
        }

        // Otherwise every online player is scanned, and the first one holding the phone wins.
        return server.m_6846_().m_11314_().stream()
                .filter(player -> SmartphoneNetwork.hasBoundPhone(player, phoneOwnerId))
                .findFirst()
                .orElse(null);
    }
}
