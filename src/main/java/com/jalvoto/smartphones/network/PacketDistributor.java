/*
 * Gives the rest of the mod one static entry point for sending phone payloads. Each call is
 * forwarded unchanged to SmartphoneNetwork: sendToServer goes from client to server, and
 * sendToPlayer goes to a single ServerPlayer.
 */
package com.jalvoto.smartphones.network;

import com.jalvoto.smartphones.network.compat.PhonePayload;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(final PhonePayload payload) {
        com.jalvoto.smartphones.network.SmartphoneNetwork.sendToServer(payload);
    }

    public static void sendToPlayer(final ServerPlayer player, final PhonePayload payload) {
        com.jalvoto.smartphones.network.SmartphoneNetwork.sendToPlayer(player, payload);
    }
}
