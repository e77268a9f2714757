// Stand-in for Forge's NetworkRegistry: creates named mod channels, each once.
package net.minecraftforge.network;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final Set<String> NAMES = new HashSet<>();

    private NetworkRegistry() {
    }

    /**
     * The client and the server of the stand-in game are the same mod build, so both sides must
     * accept the channel's own protocol version or they could never talk.
     */
    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> protocolVersion,
                                                              Predicate<String> clientAcceptedVersions,
                                                              Predicate<String> serverAcceptedVersions) {
        if (!NAMES.add(name.toString())) {
            throw new IllegalArgumentException("Network channel " + name + " already exists");
        }
        String version = protocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Network channel " + name + " refuses its own protocol version " + version);
        }
        return new SimpleChannel(name);
    }
}
