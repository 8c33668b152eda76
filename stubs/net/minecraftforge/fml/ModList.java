// Stand-in for Forge's ModList: the mods whose META-INF/mods.toml is on the class path (from
// folders), and the files of each.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModFile> mods = new ArrayList<>();

    public static final class ModFile {
        private final String modId;
        private final Path root;

        private ModFile(String modId, Path root) {
            this.modId = modId;
            this.root = root;
        }

        public String getModId() { return modId; }
        public ModFile getFile() { return this; }
        public Path findResource(String... path) { return root.resolve(String.join("/", path)); }
    }

    private ModList() {
        try {
            for (URL toml : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (InputStream input = toml.openStream()) {
                    // Only a modId line directly after a [[mods]] header counts; Forge parses the
                    // whole TOML, with keys in any order.
                    Matcher id = Pattern.compile("\\[\\[mods]]\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(input.readAllBytes(), StandardCharsets.UTF_8));
                    while (id.find()) mods.add(new ModFile(id.group(1), Path.of(toml.toURI()).getParent().getParent()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ModList get() { return INSTANCE; }
    public List<ModFile> getMods() { return mods; }

    public ModFile getModFileById(String modId) {
        return mods.stream().filter(mod -> mod.modId.equals(modId)).findFirst().orElse(null);
    }
}
