/*
 * Marks network messages; each reports a Type whose ResourceLocation id is the key the registrar
 * stores it under.
 */
package com.jalvoto.smartphones.network.compat;

import net.minecraft.resources.ResourceLocation;

public interface PhonePayload {
    Type<? extends PhonePayload> type();

    record Type<T extends PhonePayload>(ResourceLocation id) {
    }
}
