/*
 * Collects payload registrations, each binding a Type id to a codec, a handler and the direction
 * it travels. playToClient and playToServer differ only in the Direction they record. Both go
 * through add, which rejects a second registration for the same id. The collected map is read back
 * through entries.
 */
package com.jalvoto.smartphones.network.compat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class PhonePayloadRegistrar {
    public enum Direction {
        TO_CLIENT,
        TO_SERVER
    }

    /**
     * The shared type parameter keeps the codec and the handler on the same payload type, even
     * though the map stores entries as Entry<?>.
     */
    public record Entry<T extends PhonePayload>(PhoneStreamCodec<FriendlyByteBuf, T> codec,
                                                BiConsumer<T, PhonePayloadContext> handler,
                                                Direction direction) {
    }

    private final Map<ResourceLocation, Entry<?>> entries = new LinkedHashMap<>();

    public <T extends PhonePayload> void playToClient(PhonePayload.Type<T> type,
                                                      PhoneStreamCodec<FriendlyByteBuf, T> codec,
                                                      BiConsumer<T, PhonePayloadContext> handler) {
        add(type, codec, handler, Direction.TO_CLIENT);
    }

    public <T extends PhonePayload> void playToServer(PhonePayload.Type<T> type,
                                                      PhoneStreamCodec<FriendlyByteBuf, T> codec,
                                                      BiConsumer<T, PhonePayloadContext> handler) {
        add(type, codec, handler, Direction.TO_SERVER);
    }

    private <T extends PhonePayload> void add(PhonePayload.Type<T> type,
                                              PhoneStreamCodec<FriendlyByteBuf, T> codec,
                                              BiConsumer<T, PhonePayloadContext> handler,
                                              Direction direction) {
        // put returns the previous entry for the id, so a non-null result means that id was
        // already registered.
        if (entries.put(type.id(), new Entry<>(codec, handler, direction)) != null) {
            throw new IllegalStateException("Duplicate phone payload: " + type.id());
        }
    }

    /**
     * Map.copyOf returns an unmodifiable copy with unspecified iteration order, so callers do not
     * get the registration order kept by the LinkedHashMap.
     */
    public Map<ResourceLocation, Entry<?>> entries() {
        return Map.copyOf(entries);
    }
}
