// Stand-in for Minecraft's I18n: the en_us language files of the loaded mods.
package net.minecraft.client.resources.language;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.fml.ModList;

public final class I18n {
    private static Map<String, String> language;

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (ModList.ModFile mod : ModList.get().getMods()) {
                try (InputStream input = I18n.class.getResourceAsStream("/assets/" + mod.getModId() + "/lang/en_us.json")) {
                    if (input != null) JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }

    public static boolean m_118936_(String key) { return language().containsKey(key); }
    /**
     * Takes no format arguments, unlike Minecraft's get, which formats any it is given into the
     * text.
     */
    public static String get(String key) { return language().getOrDefault(key, key); }

    private I18n() {}
}
