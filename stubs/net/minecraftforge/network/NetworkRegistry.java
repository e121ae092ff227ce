// Stand-in for the Minecraft/Forge host (stubs/): creates the named SimpleChannels and finds them by name.
package net.minecraftforge.network;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Creates each channel and keeps it in a concurrent map under its name, where a second channel
 * with the same name throws; channels() returns an immutable copy of the map's values.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion.get(), clientAcceptedVersions,
                serverAcceptedVersions);
        if (CHANNELS.putIfAbsent(name, channel) != null) {
            throw new IllegalArgumentException("Network channel " + name + " registered twice");
        }
        return channel;
    }

    @Nullable
    public static SimpleChannel findChannel(ResourceLocation name) {
        return CHANNELS.get(name);
    }

    /** Every channel, e.g. for a version check when a client connects. */
    public static Collection<SimpleChannel> channels() {
        return List.copyOf(CHANNELS.values());
    }
}
