// Stand-in for Minecraft's FriendlyByteBuf: varints, UTF strings, enums and the raw primitives the mod calls, over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;

/**
 * Wraps a ByteBuf where the game's class extends it; only these methods exist.
 */
public class FriendlyByteBuf {
    /** The longest string readUtf()/writeUtf(String) accept without an explicit limit. */
    private static final int DEFAULT_MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Writes an int in 1-5 bytes, 7 bits a byte. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** Reads an int written by m_130130_. */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new DecoderException("A varint longer than 5 bytes");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** Writes a string of at most 32767 chars. */
    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, DEFAULT_MAX_STRING_LENGTH);
    }

    /** Writes a string of at most maxLength chars: its UTF-8 byte count as a varint, then the bytes. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new EncoderException(overLimit(s.length(), maxLength));
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** Reads a string of at most 32767 chars. */
    public String m_130277_() {
        return m_130136_(DEFAULT_MAX_STRING_LENGTH);
    }

    /** Reads a string of at most maxLength chars. */
    public String m_130136_(int maxLength) {
        int byteCount = m_130242_();
        // The game instead refuses a byte count above a fixed multiple of maxLength.
        if (byteCount < 0 || byteCount > source.readableBytes())
            throw new DecoderException("A string of " + byteCount + " bytes does not fit in the " + source.readableBytes() + " bytes left");
        String s = source.readCharSequence(byteCount, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new DecoderException(overLimit(s.length(), maxLength));
        return s;
    }

    private static String overLimit(int length, int maxLength) {
        return "A string of " + length + " chars is over its limit of " + maxLength;
    }

    /** Writes an enum constant by its ordinal. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** Reads an enum constant written by m_130068_. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int ordinal = m_130242_();
        T[] values = type.getEnumConstants();
        // The game indexes the constants directly and throws ArrayIndexOutOfBoundsException
        // instead.
        if (ordinal < 0 || ordinal >= values.length) throw new DecoderException("Bad " + type.getSimpleName() + " ordinal " + ordinal);
        return values[ordinal];
    }

    // ---- the raw primitives the mod and the channel call, on the wrapped buffer ----

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf readBytes(byte[] into) {
        source.readBytes(into);
        return this;
    }
}
