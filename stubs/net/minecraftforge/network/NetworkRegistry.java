// Stand-in for Forge's NetworkRegistry: creates named mod channels, each once.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final Map<String, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    /**
     * The client and the server of the stand-in game are the same mod build, so both sides must
     * accept the channel's own protocol version or they could never talk.
     */
    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> protocolVersion,
                                                              Predicate<String> clientAcceptedVersions,
                                                              Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name.toString())) {
            throw new IllegalArgumentException("Network channel " + name + " already exists");
        }
        String version = protocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Network channel " + name + " refuses its own protocol version " + version);
        }
        SimpleChannel channel = new SimpleChannel(name);
        CHANNELS.put(name.toString(), channel);
        return channel;
    }

    /** Launcher: every channel forgets its messages, for a new game start whose mod registers them again. */
    public static synchronized void clearMessages() {
        CHANNELS.values().forEach(SimpleChannel::clear);
    }
}
