/*
 * Checks RuntimeCatalog: validate for PNG bytes, scan for the folder tree, combine for merging
 * entry lists, and accept for chunked transfers that build a snapshot visible through bytes and
 * Catalog.option. State is static, so every case starts and ends with stopped, disconnect and
 * Catalog.load. The cases probe size, dimension, name, gender, category, count and total-size
 * limits. They also check that a failed transfer leaves the previous snapshot in place.
 */
package com.valnelio;

import static com.valnelio.RuntimeCatalog.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuntimeCatalogTest {
    /**
     * A blank 64x64 ARGB PNG, which validate accepts.
     */
    private static final byte[] PNG = png(64, 64);
    /**
     * Key under which the transferred male hair "a" can be fetched through bytes.
     */
    private static final String HAIR_A = "valnelio:runtime/male_custom_hair_a.png";

    @TempDir
    Path root;

    private static byte[] png(int width, int height) {
        try {
            var out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A male eyes entry whose content is just size zero bytes; combine looks at ids and sizes
     * only.
     */
    private static Entry entry(String name, int size) {
        return new Entry("male", "eyes", name, new byte[size]);
    }

    private static Chunk chunk(boolean first, boolean last, String name, int offset, byte[] bytes) {
        return new Chunk(first, last, "male", "hair", name, offset, bytes);
    }

    private static List<String> ids(List<Entry> entries) {
        return entries.stream().map(Entry::id).toList();
    }

    private void write(String path, byte[] bytes) throws IOException {
        // Creates the parent folders first, so any depth of path can be written.
        Files.createDirectories(root.resolve(path).getParent());
        Files.write(root.resolve(path), bytes);
    }

    @BeforeEach
    @AfterEach
    void reset() {
        stopped();
        disconnect();
        Catalog.load();
    }

    @Test
    void validateChecksSizeHeaderAndImageData() throws IOException {
        // Zero padding up to exactly FILE_LIMIT still validates.
        validate(Arrays.copyOf(PNG, FILE_LIMIT));
        var corrupt = PNG.clone();
        // Scrambles everything between the first 41 bytes and the last 12, so the image data
        // becomes unreadable while those ends stay intact.
        for (int i = 41; i < corrupt.length - 12; i++) corrupt[i] ^= 0x5A;
        // Refused: a 32-byte prefix, one byte over FILE_LIMIT, 32x64, 64x32, and the scrambled
        // image.
        for (byte[] bad : List.of(Arrays.copyOf(PNG, 32), Arrays.copyOf(PNG, FILE_LIMIT + 1), png(32, 64), png(64, 32), corrupt))
            assertThrows(IOException.class, () -> validate(bad));
    }

    @Test
    void scanCreatesFoldersSkipsBadFilesAndRefusesSymlinks() throws IOException {
        write("male/hair/a.png", PNG);
        write("male/hair/Bad.png", PNG);
        write("male/hair/small.png", png(32, 32));
        write("male/hair/big.png", Arrays.copyOf(PNG, FILE_LIMIT + 1));
        write("male/hair/notes.txt", PNG);
        Files.createSymbolicLink(root.resolve("male/hair/link.png"), root.resolve("male/hair/a.png"));
        // Of six names, only a.png becomes an entry. The capitalised name, the 32x32 image, the
        // oversized file, the .txt file and the symbolic link are skipped without an error.
        assertEquals(List.of("male_custom_hair_a"), ids(scan(root)));
        for (String gender : List.of("male", "female"))
            for (String category : List.of("base", "eyes", "hair", "eyebrows"))
                assertTrue(Files.isDirectory(root.resolve(gender).resolve(category)));
        // facial_hair is created for male only.
        assertTrue(Files.isDirectory(root.resolve("male/facial_hair")));
        assertFalse(Files.exists(root.resolve("female/facial_hair")));
        Files.createSymbolicLink(root.resolve("link"), root.resolve("male"));
        // A path through a symbolically linked folder makes the whole scan throw instead of
        // skipping.
        assertThrows(IOException.class, () -> scan(root.resolve("link/inner")));
    }

    @Test
    void scanLimitsEntriesAndCount() throws IOException {
        // One more PNG than COUNT_LIMIT, numbered so that name order matches number order.
        for (int i = 0; i <= COUNT_LIMIT; i++) write(String.format("male/hair/p%03d.png", i), PNG);
        var entries = scan(root);
        assertEquals(COUNT_LIMIT, entries.size());
        // Entry 127 is p127, so files are taken in name order and the extra one is cut from the
        // end.
        assertEquals("male_custom_hair_p127", entries.get(127).id());
        // Non-PNG files produce no entries but count toward a separate limit on files scanned.
        // With these the scan still succeeds; one more file in another folder makes it throw.
        for (int i = 0; i < 1024 - 129; i++) write("male/eyes/" + i + ".txt", new byte[0]);
        assertEquals(COUNT_LIMIT, scan(root).size());
        write("male/base/last.txt", new byte[0]);
        assertThrows(IOException.class, () -> scan(root));
    }

    @Test
    void scanRenamesLegacyFolderOnlyWithoutFemale() throws IOException {
        write("famale/base/a.png", PNG);
        // The misspelled folder is renamed to female when none exists, and its file is read as
        // female.
        assertEquals(List.of("female_custom_base_a"), ids(scan(root)));
        assertFalse(Files.exists(root.resolve("famale")));
        write("famale/base/b.png", PNG);
        // Once female exists, the old folder is left where it is and its new file is not read.
        assertEquals(List.of("female_custom_base_a"), ids(scan(root)));
        assertTrue(Files.exists(root.resolve("famale/base/b.png")));
    }

    @Test
    void combineOverridesByIdAndStopsAtFirstLimit() {
        var external = entry("a", 2);
        var b = new Entry("female", "base", "b", new byte[1]);
        // The external entry with the same id replaces the earlier one and is placed after b
        // instead of in the old slot.
        assertEquals(List.of(b, external), combine(List.of(entry("a", 1), b), List.of(external)));
        var many = new ArrayList<Entry>();
        for (int i = 0; i <= COUNT_LIMIT; i++) many.add(entry("e" + (1000 + i), 1));
        assertEquals(COUNT_LIMIT, combine(many, List.of()).size());
        var large = entry("a", TOTAL_LIMIT / 2);
        var over = entry("b", TOTAL_LIMIT / 2 + 1);
        // large plus over exceeds TOTAL_LIMIT by one byte, and combining stops there: c would fit
        // but is not added.
        assertEquals(List.of(large), combine(List.of(large, over, entry("c", 1)), List.of()));
    }

    @Test
    void acceptBuildsSnapshotsAndKeepsThePreviousOnFailure() {
        // Two halves fill 65536 bytes, so the single extra byte in the third chunk makes the file
        // too large.
        var half = new byte[32768];
        var many = new ArrayList<Chunk>();
        for (int i = 0; i <= COUNT_LIMIT; i++) many.add(chunk(i == 0, i == COUNT_LIMIT, "e" + i, 0, PNG));
        // Failing sequences in order: too many entries, a last chunk without a first, an offset
        // gap (10 then 20), a name change mid-file, a 65537-byte file, a 32769-byte chunk, a
        // repeated offset, an empty name on a chunk that is not last, a capitalised name, an
        // unknown gender, female facial_hair, and a 32x32 image.
        var bad = List.of(many,
                List.of(chunk(false, true, "b", 0, PNG)),
                List.of(chunk(true, false, "b", 0, Arrays.copyOf(PNG, 10)), chunk(false, true, "b", 20, PNG)),
                List.of(chunk(true, false, "b", 0, Arrays.copyOf(PNG, 10)), chunk(false, true, "c", 10, PNG)),
                List.of(chunk(true, false, "b", 0, half), chunk(false, false, "b", 32768, half), chunk(false, true, "b", 65536, new byte[1])),
                List.of(chunk(true, true, "b", 0, new byte[32769])),
                List.of(chunk(true, false, "b", 0, PNG), chunk(false, true, "b", 0, PNG)),
                List.of(chunk(true, false, "", 0, new byte[0])),
                List.of(chunk(true, true, "Bad", 0, PNG)),
                List.of(new Chunk(true, true, "other", "hair", "b", 0, PNG)),
                List.of(new Chunk(true, true, "female", "facial_hair", "b", 0, PNG)),
                List.of(chunk(true, true, "b", 0, png(32, 32))));
        for (var chunks : bad) {
            // accept returns false until a chunk marked last completes the snapshot. A new first
            // chunk discards the unfinished "old" transfer, so it never appears.
            assertFalse(accept(chunk(true, false, "old", 0, PNG)));
            assertFalse(accept(chunk(true, false, "a", 0, Arrays.copyOf(PNG, 10))));
            assertTrue(accept(chunk(false, true, "a", 10, Arrays.copyOfRange(PNG, 10, PNG.length))));
            assertNull(bytes("valnelio:runtime/male_custom_hair_old.png"));
            // The bad sequence throws, but the snapshot from "a" stays readable through bytes and
            // Catalog.option.
            assertThrows(IllegalArgumentException.class, () -> chunks.forEach(RuntimeCatalog::accept));
            assertArrayEquals(PNG, bytes(HAIR_A));
            assertNotNull(Catalog.option("hair", "male_custom_hair_a"));
            // A lone last chunk is refused, so the failed sequence left no transfer open.
            assertThrows(IllegalArgumentException.class, () -> accept(chunk(false, true, "b", 0, PNG)));
        }
        // A single first-and-last chunk with an empty name and no bytes is accepted and empties
        // the snapshot.
        assertTrue(accept(chunk(true, true, "", 0, new byte[0])));
        assertNull(bytes(HAIR_A));
        assertNull(Catalog.option("hair", "male_custom_hair_a"));
    }
}
