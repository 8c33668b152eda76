/*
 * Builds the list of custom 64x64 PNG parts per gender and category from packaged mod resources
 * and a runtime directory, streams that list to clients in chunks, and rebuilds it on the client.
 * On the server, loadPackaged fills the packaged list once. refresh rescans the directory at most
 * every two seconds and merges both sources through combine into the server snapshot and
 * Catalog.serverOptions. send then queues the snapshot through Network as chunks. On the client,
 * accept reassembles and validates the chunks and replaces the texture byte map and
 * Catalog.clientOptions only on the final chunk; disconnect clears the reassembly state.
 */
package com.valnelio;

import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class RuntimeCatalog {
    /**
     * These caps allow 65536 bytes per file, 128 entries and 8 MiB combined. Scanning, combine and
     * client reassembly all enforce them.
     */
    public static final int FILE_LIMIT = 64 * 1024;
    public static final int COUNT_LIMIT = 128;
    public static final int TOTAL_LIMIT = 8 * 1024 * 1024;
    private static final Logger LOG = LogUtils.getLogger();
    public record Entry(String gender, String category, String name, byte[] png) {
        /**
         * Any gender other than "female" becomes "male" in the id. For example,
         * female/hair/long_braid gives the id female_custom_hair_long_braid and the texture
         * valnelio:runtime/female_custom_hair_long_braid.png.
         */
        public String id() { return (gender.equals("female") ? "female" : "male") + "_custom_" + category + "_" + name; }
        public String texture() { return "valnelio:runtime/" + id() + ".png"; }
        /**
         * The display name turns underscores into spaces, and the final flag is true only for
         * female base entries.
         */
        public Catalog.Option option() { return new Catalog.Option(id(), name.replace('_', ' '), texture(), gender.equals("female") && category.equals("base")); }
    }

    /**
     * server is the published snapshot that send streams; packaged holds the mod-resource PNGs
     * that every refresh merges in.
     */
    private static List<Entry> server = List.of();
    private static List<Entry> packaged = List.of();

    /**
     * A failed scan leaves packaged empty instead of aborting mod construction. discover skips
     * files that are already built-in textures.
     */
    public static void loadPackaged(Path root) {
        try { packaged = discover(root, Catalog.builtinTextures()); }
        catch (IOException | RuntimeException exception) { LOG.warn("RPG Player packaged PNG scan failed", exception); packaged = List.of(); }
    }

    /**
     * Putting entries into a TreeMap by id lets an external entry replace a packaged one with the
     * same id, and orders the result by id. The limits are applied in that order, so once the
     * 129th entry, or one that would pass 8 MiB, is reached, it and every later id are dropped,
     * even smaller ones.
     */
    static List<Entry> combine(List<Entry> packaged, List<Entry> external) {
        var map = new TreeMap<String, Entry>();
        for (var entry : packaged) map.put(entry.id(), entry);
        for (var entry : external) map.put(entry.id(), entry);
        var result = new ArrayList<Entry>();
        int total = 0;
        for (var entry : map.values()) {
            if (result.size() >= COUNT_LIMIT || total + entry.png().length > TOTAL_LIMIT) {
                LOG.warn("RPG Player combined catalog capacity exceeded; remaining PNG skipped");
                break;
            }
            result.add(entry);
            total += entry.png().length;
        }
        return List.copyOf(result);
    }
    /**
     * client maps texture locations to the PNG bytes of the last completed snapshot. pending,
     * partial, pendingKey and received describe the snapshot being reassembled.
     */
    private static Map<String, byte[]> client = Map.of();
    private static long lastScan;
    private static List<Entry> pending;
    private static ByteArrayOutputStream partial;
    private static String pendingKey;
    private static int received;

    public static byte[] bytes(String texture) { return client.get(texture); }
    static void resetClient() { client = Map.of(); }

    /**
     * Zeroing lastScan makes the next refresh scan at once instead of waiting out the throttle.
     */
    public static void stopped() {
        server = List.of(); lastScan = 0L; Catalog.serverOptions = null; Catalog.serverThread = null;
    }

    /**
     * Returns true only when the scanned contents differ from the current snapshot. lastScan is
     * set before scanning, so a scan that throws also waits out the two-second (2,000,000,000 ns)
     * interval.
     */
    public static boolean refresh(Path root) {
        Catalog.serverThread = Thread.currentThread();
        long now = System.nanoTime();
        if (lastScan != 0L && now - lastScan < 2_000_000_000L) return false;
        lastScan = now;
        try {
            List<Entry> next = combine(packaged, scan(root)); boolean changed = !same(server, next);
            // Options are rebuilt when the contents change or none exist yet. For example, the
            // first refresh after stopped with an unchanged directory still publishes options but
            // returns false.
            if (changed || Catalog.serverOptions == null) { server = next; Catalog.serverOptions = Catalog.merged(server); LOG.info("RPG Player runtime catalog: {} PNG", server.size()); }
            return changed;
        } catch (IOException | RuntimeException exception) { LOG.warn("RPG Player scan failed; retaining previous snapshot", exception); return false; }
    }

    /**
     * The lists are equal only if ids and byte contents match position by position. Because
     * combine sorts by id, reordering files on disk does not count as a change.
     */
    private static boolean same(List<Entry> a, List<Entry> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!a.get(i).id().equals(b.get(i).id()) || !Arrays.equals(a.get(i).png(), b.get(i).png())) return false;
        return true;
    }

    /**
     * Walks from the normalized absolute path up to the filesystem root and throws on any
     * component that is a symbolic link or exists as an "other" file type. Only then does it
     * create any missing directories.
     */
    private static void directory(Path path) throws IOException {
        Path absolute = path.toAbsolutePath().normalize();
        for (Path current = absolute; current != null; current = current.getParent()) if (Files.isSymbolicLink(current) || Files.exists(current, LinkOption.NOFOLLOW_LINKS) && Files.readAttributes(current, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS).isOther()) throw new IOException("Symlink directory: " + current);
        Files.createDirectories(absolute);
    }

    public static List<Entry> scan(Path root) throws IOException {
        directory(root);
        // The legacy directory is renamed only when the corrected one is absent. When both exist,
        // the legacy one is left in place and the scan never reads it, because it only visits male
        // and female.
        Path legacy = root.resolve("famale"), corrected = root.resolve("female");
        if (Files.exists(legacy, LinkOption.NOFOLLOW_LINKS)) {
            directory(legacy);
            if (!Files.exists(corrected, LinkOption.NOFOLLOW_LINKS)) { Files.move(legacy, corrected); LOG.info("Renamed legacy human/famale directory to human/female"); }
            else LOG.warn("Both human/famale and human/female exist; using female. Legacy files are untouched; merge them manually.");
        }
        // Nine directories are created, because female has no facial_hair.
        for (String gender : List.of("male", "female")) for (String category : List.of("base", "eyes", "hair", "eyebrows", "facial_hair")) {
            if (gender.equals("female") && category.equals("facial_hair")) continue;
            directory(root.resolve(gender).resolve(category));
        }
        // No known textures are passed and packaged is false, so every valid PNG counts and each
        // file is opened with NOFOLLOW_LINKS.
        return scanFiles(root, Set.of(), false);
    }

    public static List<Entry> discover(Path root, Set<String> knownTextures) throws IOException {
        return scanFiles(root, knownTextures, true);
    }

    /**
     * Walks the nine gender/category directories in fixed order. Within each one, files are read
     * in name order, and each is checked, read up to FILE_LIMIT + 1 bytes and validated. A failure
     * on one file only skips that file. Directory-level problems (a symlink ancestor, too many
     * entries) throw and fail the whole scan.
     */
    private static List<Entry> scanFiles(Path root, Set<String> knownTextures, boolean packaged) throws IOException {
        var result = new ArrayList<Entry>();
        int total = 0, examined = 0;
        for (String gender : List.of("male", "female")) for (String category : List.of("base", "eyes", "hair", "eyebrows", "facial_hair")) {
            if (gender.equals("female") && category.equals("facial_hair")) continue;
            Path dir = root.resolve(gender).resolve(category);
            // A missing category directory is skipped, which matters for packaged resources that
            // may lack some categories.
            if (!Files.isDirectory(dir, LinkOption.NOFOLLOW_LINKS)) continue;
            for (Path current = dir; current != null; current = current.getParent()) if (Files.isSymbolicLink(current)) throw new IOException("Symlink directory: " + current);
            var files = new ArrayList<Path>();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
                for (Path file : stream) {
                    // The counter spans all directories, and every entry counts, not just PNGs, so
                    // the 1025th entry anywhere aborts the whole scan.
                    if (++examined > 1024) {
                        throw new IOException("Too many directory entries (1024)");
                    }
                    files.add(file);
                }
            }
            // Sorting by filename makes the result and the point where limits cut in independent
            // of directory listing order.
            files.sort(Comparator.comparing(path -> path.getFileName().toString()));
            for (Path file : files) {
                String filename = file.getFileName().toString();
                // Non-PNG names are skipped silently, and so are built-in textures under
                // valnelio:human/gender/category/filename.
                if (!filename.endsWith(".png") || knownTextures.contains("valnelio:human/" + gender + "/" + category + "/" + filename)) continue;
                try {
                    // A name must start with a lowercase letter or digit and have at most 40
                    // characters before ".png". Anything else is thrown here and then logged and
                    // skipped by the catch below.
                    if (!filename.matches("[a-z0-9][a-z0-9_]{0,39}[.]png") || !Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) throw new IOException("Invalid filename or non-regular file");
                    // Reaching 128 accepted entries ends the entire scan with what was collected,
                    // not just this directory.
                    if (result.size() >= COUNT_LIMIT) {
                        LOG.warn("RPG Player import limit: {} PNG; remaining entries skipped", COUNT_LIMIT);
                        return List.copyOf(result);
                    }
                    byte[] bytes;
                    // Reading at most FILE_LIMIT + 1 bytes exposes an oversized file without
                    // reading all of it. A 70,000-byte file yields 65,537 bytes, which validate
                    // rejects.
                    try (SeekableByteChannel channel = Files.newByteChannel(file, packaged ? Set.of(StandardOpenOption.READ) : Set.of(StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS)); InputStream input = Channels.newInputStream(channel)) { bytes = input.readNBytes(FILE_LIMIT + 1); }
                    validate(bytes);
                    // Only this file is skipped; a later, smaller file may still fit under the
                    // total.
                    if (total + bytes.length > TOTAL_LIMIT) throw new IOException("Catalog capacity exceeded");
                    // The name drops the four-character ".png" suffix.
                    result.add(new Entry(gender, category, filename.substring(0, filename.length() - 4), bytes));
                    total += bytes.length;
                } catch (IOException | RuntimeException exception) {
                    LOG.warn("Skipping runtime PNG {}: {}", file, exception.toString());
                }
            }
        }
        return List.copyOf(result);
    }

    /**
     * Checks length first, so the 24 bytes of header reads cannot run past the array. The fixed
     * leading values must match, with the last two read as width and height 64.
     */
    public static void validate(byte[] png) throws IOException {
        if (png.length < 33 || png.length > FILE_LIMIT) throw new IOException("PNG byte limit");
        ByteBuffer buffer = ByteBuffer.wrap(png);
        if (buffer.getLong() != 0x89504E470D0A1A0AL || buffer.getInt() != 13 || buffer.getInt() != 0x49484452 || buffer.getInt() != 64 || buffer.getInt() != 64) throw new IOException("Expected 64x64 PNG IHDR");
        // Decode fully so corrupt image data is rejected as well.
        try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(png))) {
            // next() throws NoSuchElementException if no PNG reader is available; the callers
            // shown here catch RuntimeException.
            ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
            try {
                // Forward-only seeking and ignored metadata suffice for a single full decode of
                // image 0.
                reader.setInput(input, true, true);
                BufferedImage image = reader.read(0);
                if (image == null || image.getWidth() != 64 || image.getHeight() != 64) throw new IOException("Invalid PNG");
                image.flush();
            } finally { reader.dispose(); }
        }
    }

    /**
     * Carries one slice of at most 32768 bytes of one entry. first marks the start of the
     * snapshot, last marks the final slice of the whole snapshot, and offset is the slice's
     * position within its entry. The read caps match the write caps: 6, 11 and 40 fit "female",
     * "facial_hair" and the longest allowed name.
     */
    public record Chunk(boolean first, boolean last, String gender, String category, String name, int offset, byte[] bytes) {
        static Chunk read(FriendlyByteBuf buffer) {
            return new Chunk(buffer.readBoolean(), buffer.readBoolean(), buffer.m_130136_(6), buffer.m_130136_(11), buffer.m_130136_(40), buffer.m_130242_(), buffer.m_130101_(32768));
        }
        void write(FriendlyByteBuf buffer) {
            buffer.writeBoolean(first); buffer.writeBoolean(last); buffer.m_130072_(gender, 6); buffer.m_130072_(category, 11);
            buffer.m_130072_(name, 40); buffer.m_130130_(offset); buffer.m_130087_(bytes);
        }
    }

    /**
     * Splits each entry into 32768-byte slices. For example, a 40,000-byte PNG goes out as two
     * chunks, at offsets 0 and 32768, of 32768 and 7232 bytes. first is set only on the very first
     * chunk, and last only on the final slice of the final entry.
     */
    public static void send(ServerPlayer player) {
        boolean first = true;
        for (int i = 0; i < server.size(); i++) {
            Entry entry = server.get(i);
            for (int offset = 0; offset < entry.png().length; offset += 32768) {
                int end = Math.min(offset + 32768, entry.png().length);
                Network.send(player, new Chunk(first, i == server.size() - 1 && end == entry.png().length, entry.gender(), entry.category(), entry.name(), offset, Arrays.copyOfRange(entry.png(), offset, end)));
                first = false;
            }
        }
        // An empty snapshot still sends one first-and-last chunk with no bytes, which makes the
        // client install an empty catalog.
        if (first) Network.send(player, new Chunk(true, true, "", "", "", 0, new byte[0]));
    }

    /**
     * Drops any half-received snapshot and asks Catalog to reset its client side.
     */
    public static void disconnect() {
        pending = null; partial = null; pendingKey = null; received = 0; Catalog.resetClient();
    }

    /**
     * Returns false while more chunks are expected and true when a last chunk completes the
     * snapshot. Any violation discards the in-progress snapshot and throws
     * IllegalArgumentException, leaving the previously installed map and options untouched.
     */
    public static boolean accept(Chunk chunk) {
        try {
            // A first chunk always restarts reassembly, abandoning any unfinished snapshot.
            if (chunk.first()) { pending = new ArrayList<>(); partial = null; received = 0; }
            // Chunks that arrive before any first chunk, or after a failure has cleared pending,
            // are rejected.
            if (pending == null) throw new IOException("Missing snapshot start");
            if (chunk.bytes().length == 0) {
                if (!chunk.first() || !chunk.last()) throw new IOException("Invalid empty snapshot");
            } else {
                // Applies the same gender, category and name rules as the server-side scan.
                if (chunk.bytes().length > 32768 || !List.of("male", "female").contains(chunk.gender()) || !List.of("base", "eyes", "hair", "eyebrows", "facial_hair").contains(chunk.category()) || (chunk.gender().equals("female") && chunk.category().equals("facial_hair")) || !chunk.name().matches("[a-z0-9][a-z0-9_]{0,39}")) throw new IOException("Invalid entry");
                String key = chunk.gender() + "/" + chunk.category() + "/" + chunk.name();
                // Offset 0 starts a new entry, and the previous entry is validated and stored
                // first.
                if (chunk.offset() == 0) { if (partial != null) finishPartial(); partial = new ByteArrayOutputStream(); pendingKey = key; }
                // A continuation chunk must carry the same key and an offset equal to the bytes
                // gathered so far (32768 after a full first slice), and must keep the entry within
                // FILE_LIMIT. received is added to only when the earlier checks pass, and it caps
                // the whole snapshot at TOTAL_LIMIT.
                if (partial == null || !key.equals(pendingKey) || chunk.offset() != partial.size() || partial.size() + chunk.bytes().length > FILE_LIMIT || (received += chunk.bytes().length) > TOTAL_LIMIT) throw new IOException("Invalid chunk bounds");
                partial.writeBytes(chunk.bytes());
            }
            if (!chunk.last()) return false;
            if (partial != null) finishPartial();
            Map<String, byte[]> bytes = new HashMap<>();
            // Two entries mapping to the same texture reject the whole snapshot.
            for (var entry : pending) if (bytes.put(entry.texture(), entry.png()) != null) throw new IOException("Duplicate entry");
            Map<String, List<Catalog.Option>> options = Catalog.merged(pending);
            // The byte map, the options and the end of reassembly are committed together, only
            // after every entry has passed.
            client = Map.copyOf(bytes); Catalog.clientOptions = options; pending = null; return true;
        } catch (IOException | RuntimeException exception) {
            pending = null; partial = null; throw new IllegalArgumentException("Invalid RPG Player snapshot", exception);
        }
    }
    /**
     * Enforces the 128-entry cap and fully validates the bytes before adding the entry. Splitting
     * the key on "/" is unambiguous, because none of its three parts may contain a slash.
     */
    private static void finishPartial() throws IOException {
        if (pending.size() >= COUNT_LIMIT) throw new IOException("Entry count limit");
        byte[] bytes = partial.toByteArray(); validate(bytes);
        String[] key = pendingKey.split("/");
        pending.add(new Entry(key[0], key[1], key[2], bytes));
        partial = null;
    }
    private RuntimeCatalog() {}
}
