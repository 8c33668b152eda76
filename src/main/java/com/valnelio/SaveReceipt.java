/*
 * verify reads the NBT file with NbtIo and throws IOException when the read yields null or when
 * the value m_128461_ gives for KEY within ForgeData does not equal expected.
 */
package com.valnelio;

import java.io.File;
import java.io.IOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public final class SaveReceipt {
    public static final String KEY = "valnelio_save_receipt";

    public static void verify(File file, String expected) throws IOException {
        CompoundTag disk = NbtIo.m_128937_(file);
        if (disk == null || !expected.equals(disk.m_128469_("ForgeData").m_128461_(KEY))) throw new IOException("Player data write receipt missing");
    }

    private SaveReceipt() {}
}
