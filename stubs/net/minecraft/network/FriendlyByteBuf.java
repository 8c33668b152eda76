// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with the game's encodings
// (big-endian ints, var-ints, UUIDs, length-checked UTF-8 strings and byte arrays).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] data;
    private int writerIndex, readerIndex;

    public FriendlyByteBuf() { this(new byte[0]); }

    public FriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writerIndex = bytes.length;
    }

    /** The bytes written so far. */
    public byte[] array() { return Arrays.copyOf(data, writerIndex); }

    private void put(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, Math.max(64, data.length * 2));
        data[writerIndex++] = (byte) value;
    }

    private int get() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return data[readerIndex++] & 0xFF;
    }

    private byte[] get(int length) {
        if (length < 0 || length > writerIndex - readerIndex) throw new IndexOutOfBoundsException("Length " + length + " past the end of the buffer");
        readerIndex += length;
        return Arrays.copyOfRange(data, readerIndex - length, readerIndex);
    }

    public boolean readBoolean() { return get() != 0; }
    public void writeBoolean(boolean value) { put(value ? 1 : 0); }
    public int readInt() { return get() << 24 | get() << 16 | get() << 8 | get(); }
    public void writeInt(int value) { for (int shift = 24; shift >= 0; shift -= 8) put(value >>> shift); }

    public UUID m_130259_() { return new UUID((long) readInt() << 32 | readInt() & 0xFFFFFFFFL, (long) readInt() << 32 | readInt() & 0xFFFFFFFFL); }

    public void m_130077_(UUID id) {
        for (long half : new long[] {id.getMostSignificantBits(), id.getLeastSignificantBits()}) {
            writeInt((int) (half >>> 32));
            writeInt((int) half);
        }
    }

    public int m_130242_() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            int b = get();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            put(value & 0x7F | 0x80);
            value >>>= 7;
        }
        put(value);
    }

    public String m_130136_(int maxLength) {
        int length = m_130242_();
        // Allows four bytes per character where Minecraft allows three, so some encoded lengths
        // that Minecraft rejects pass here; failures throw IllegalStateException rather than the
        // DecoderException Minecraft throws.
        if (length > maxLength * 4) throw new IllegalStateException("String of " + length + " bytes is longer than allowed " + maxLength * 4);
        String text = new String(get(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("String of " + text.length() + " chars is longer than allowed " + maxLength);
        return text;
    }

    public void m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        // No encoded-length limit is checked here; Minecraft also rejects text whose UTF-8 form is
        // longer than three bytes per allowed character.
        m_130087_(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        return get(length);
    }

    public void m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        for (byte b : bytes) put(b);
    }
}
