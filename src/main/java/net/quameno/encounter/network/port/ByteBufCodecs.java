package net.quameno.encounter.network.port;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Codec building blocks shared by the payloads.
 */
public final class ByteBufCodecs {
    /**
     * Holds only static factories, so it is never instantiated.
     */
    private ByteBufCodecs() {}

    /**
     * A list of at most maxSize elements: the count as a VarInt, then each element. A count below
     * 0 or above maxSize rejects the packet before anything is allocated; a longer list cannot be
     * sent at all.
     */
    public static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of(
                (buf, list) -> {
                    // The encoder enforces the same bound as the decoder, so a list the receiver
                    // would refuse fails on the sending side instead.
                    if (list.size() > maxSize) {
                        throw new EncoderException("list has " + list.size() + " elements, at most " + maxSize + " fit");
                    }
                    buf.m_130130_(list.size());
                    for (V value : list) element.encode(buf, value);
                },
                buf -> {
                    // The count is a signed int, so a negative value is refused along with one
                    // above maxSize.
                    int count = buf.m_130242_();
                    if (count < 0 || count > maxSize) {
                        throw new DecoderException("list of " + count + " elements, at most " + maxSize + " allowed");
                    }
                    // The capacity is capped, so a large claimed count costs memory only as its
                    // elements actually arrive.
                    List<V> out = new ArrayList<>(Math.min(count, 256));
                    // Each element is decoded in order, so the element codec must consume exactly
                    // what its encoder wrote.
                    for (int i = 0; i < count; i++) out.add(element.decode(buf));
                    return out;
                });
    }
}
