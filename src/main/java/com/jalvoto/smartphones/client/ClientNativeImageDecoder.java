/*
 * Turns PNG bytes into a NativeImage by streaming them to NativeImage.m_85058_. Null or empty
 * input is rejected with an IOException whose message is empty_png.
 */
package com.jalvoto.smartphones.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class ClientNativeImageDecoder {

    private ClientNativeImageDecoder() {}

    public static NativeImage decode(byte[] pngData) throws IOException {
        if (pngData == null || pngData.length == 0) {
            throw new IOException("empty_png");
        }
        try (ByteArrayInputStream input = new ByteArrayInputStream(pngData)) {
            return NativeImage.m_85058_(input);
        }
    }
}
