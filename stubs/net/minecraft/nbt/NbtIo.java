// Stand-in for Minecraft's NbtIo: writes a CompoundTag to a file and reads it back, so saved data survives a restart.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {
    }

    /** Writes the tag to the file (through a temporary file, so a crash leaves the old one). */
    public static void writeFile(CompoundTag tag, Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream os = Files.newOutputStream(tmp); DataOutputStream out = new DataOutputStream(os)) {
            write(tag, out);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Reads a tag written by writeFile; null if the file does not exist. */
    public static CompoundTag readFile(Path file) throws IOException {
        if (!Files.isRegularFile(file)) return null;
        try (InputStream is = Files.newInputStream(file); DataInputStream in = new DataInputStream(is)) {
            Tag tag = read(in.readByte(), in);
            if (!(tag instanceof CompoundTag c)) throw new IOException(file + " does not hold a compound tag");
            return c;
        }
    }

    /**
     * Writes its own layout (int-length UTF-8 strings, a count before compound entries, a type
     * byte per list element), unlike Minecraft's NBT with short-length strings, end tags and one
     * list element type.
     */
    private static void write(Tag tag, DataOutputStream out) throws IOException {
        out.writeByte(tag.getId());
        if (tag instanceof NumericTag t) {
            if (t.getId() == Tag.TAG_BYTE) out.writeByte((int) t.value);
            else if (t.getId() == Tag.TAG_INT) out.writeInt((int) t.value);
            else out.writeLong(t.value);
        } else if (tag instanceof StringTag t) writeString(t.value(), out);
        else if (tag instanceof ListTag t) {
            out.writeInt(t.size());
            for (Tag e : t) write(e, out);
        } else if (tag instanceof CompoundTag t) {
            out.writeInt(t.entries().size());
            for (Map.Entry<String, Tag> e : t.entries().entrySet()) {
                writeString(e.getKey(), out);
                write(e.getValue(), out);
            }
        } else {
            throw new IOException("Cannot write tag " + tag.getClass());
        }
    }

    /**
     * Only these six types are read here; short, double and array tags throw, while Minecraft's
     * NBT supports them.
     */
    private static Tag read(byte id, DataInputStream in) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE:
                return new NumericTag(id, in.readByte());
            case Tag.TAG_INT:
                return new NumericTag(id, in.readInt());
            case Tag.TAG_LONG:
                return new NumericTag(id, in.readLong());
            case Tag.TAG_STRING:
                return StringTag.m_129297_(readString(in));
            case Tag.TAG_LIST: {
                ListTag list = new ListTag();
                int n = in.readInt();
                for (int i = 0; i < n; i++) list.add(read(in.readByte(), in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    String key = readString(in);
                    c.m_128365_(key, read(in.readByte(), in));
                }
                return c;
            }
            default:
                throw new IOException("Unknown tag type " + id);
        }
    }

    private static void writeString(String s, DataOutputStream out) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
