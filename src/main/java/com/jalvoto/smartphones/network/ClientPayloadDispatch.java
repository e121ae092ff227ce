/*
 * Forwards a phone payload to ClientPayloadHandler only when running on the client distribution;
 * elsewhere the call does nothing.
 */
package com.jalvoto.smartphones.network;

import com.jalvoto.smartphones.network.compat.PhonePayload;
import com.jalvoto.smartphones.network.compat.PhonePayloadContext;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ClientPayloadDispatch {
    private ClientPayloadDispatch() {}

    public static <T extends PhonePayload> void handle(T payload, PhonePayloadContext context) {
        if (FMLEnvironment.dist == Dist.CLIENT) ClientPayloadHandler.handle(payload, context);
    }
}
