package net.quameno.encounter.network.port;

import net.minecraft.resources.ResourceLocation;

/**
 * A typed message between client and server. Each payload record names its kind through
 * {@link #type()}; the channel itself tells payloads apart by their class.
 */
public interface CustomPacketPayload {
    /**
     * ForgeNetwork never calls this; it registers and tells payloads apart by class.
     */
    Type<? extends CustomPacketPayload> type();

    /** The id of one payload kind, such as {@code encounterdirector:request_rules}. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
