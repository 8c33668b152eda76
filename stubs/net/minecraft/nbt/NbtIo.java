// Stand-in for Minecraft's NbtIo: reads and writes a CompoundTag as uncompressed NBT.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class NbtIo {
    public static CompoundTag m_128937_(File file) throws IOException {
        if (!file.exists()) return null;
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            if (input.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
            input.readUTF();
            return (CompoundTag) read(input, Tag.TAG_COMPOUND);
        }
    }

    public static void write(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new FileOutputStream(file))) {
            output.writeByte(Tag.TAG_COMPOUND);
            output.writeUTF("");
            write(output, tag);
        }
    }

    private static Object read(DataInput input, int type) throws IOException {
        switch (type) {
            case 1: return input.readByte();
            case 3: return input.readInt();
            case 8: return input.readUTF();
            case 10:
                CompoundTag tag = new CompoundTag();
                for (int entry = input.readByte(); entry != 0; entry = input.readByte()) tag.tags.put(input.readUTF(), read(input, entry));
                return tag;
            // Tag types other than byte, int, string and compound are rejected with an IOException
            // here, though Minecraft reads every NBT type.
            default: throw new IOException("Unsupported tag type " + type);
        }
    }

    private static void write(DataOutput output, Object value) throws IOException {
        if (value instanceof Byte b) output.writeByte(b);
        else if (value instanceof Integer i) output.writeInt(i);
        else if (value instanceof String s) output.writeUTF(s);
        else {
            for (var entry : ((CompoundTag) value).tags.entrySet()) {
                output.writeByte(CompoundTag.typeOf(entry.getValue()));
                output.writeUTF(entry.getKey());
                write(output, entry.getValue());
            }
            output.writeByte(0);
        }
    }

    private NbtIo() {}
}
