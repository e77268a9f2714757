package net.quameno.encounter.network.port;

/**
 * Writes a value into a buffer and reads it back. Encoder and decoder must agree field for field,
 * since the stream carries no field tags.
 */
public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    /** A codec from an encoder lambda and a decoder lambda. */
    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }

            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }
        };
    }

    /**
     * Writes nothing and always decodes to the given instance, for payloads without fields.
     */
    static <B, V> StreamCodec<B, V> unit(V value) {
        // Every decode returns this one instance, so all received packets of the payload share it.
        return of((buf, ignored) -> {}, buf -> value);
    }

    /** Builds a codec on top of this one, e.g. a list codec with {@link ByteBufCodecs#list}. */
    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) {
        // For example, codec.apply(ByteBufCodecs.list(64)) yields a codec of lists of at most 64
        // values.
        return operation.apply(this);
    }

    @FunctionalInterface
    interface Encoder<B, V> {
        void encode(B buf, V value);
    }

    @FunctionalInterface
    interface Decoder<B, V> {
        V decode(B buf);
    }

    /** Turns a codec of one value into a codec of another, such as a list of it. */
    @FunctionalInterface
    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }
}
