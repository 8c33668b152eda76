/*
 * Loads the built-in part catalog from a classpath JSON file and rejects bad ids, textures or
 * empty categories. While loading it records a gender for built-in parts from their texture paths.
 * options() chooses per calling thread between the server's merged catalog, the client's merged
 * catalog and the built-in one. merged() appends runtime entries after the built-in options.
 */
package com.valnelio;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class Catalog {
  public record Option(String id, String label, String texture, boolean slim) {}

  /**
   * Indices in this list are the part indices used by Appearance; index 0 is the base.
   */
  public static final List<String> CATEGORIES =
      List.of("base", "eyes", "clothing", "facial_hair", "hair", "eyebrows");
  /**
   * Filled by load(); until then options() returns null for every category when no merged view is
   * set.
   */
  private static final Map<String, List<Option>> OPTIONS = new LinkedHashMap<>();
  private static final Map<String, BodyOptions.Gender> BUILTIN_GENDERS = new HashMap<>();

  static BodyOptions.Gender builtinGender(String id) {
    return BUILTIN_GENDERS.get(id);
  }

  /**
   * Any failure, including a missing file or a JSON field of the wrong type, is rethrown as
   * IllegalStateException.
   */
  public static void load() {
    BUILTIN_GENDERS.clear();
    try (var input =
        Objects.requireNonNull(
            Catalog.class.getResourceAsStream("/assets/valnelio/catalog.json"))) {
      var root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
          .getAsJsonObject();
      for (String category : CATEGORIES) {
        var options = new ArrayList<Option>();
        Set<String> ids = new HashSet<>();
        for (var element : root.getAsJsonArray(category)) {
          JsonObject obj = element.getAsJsonObject();
          var option = new Option(obj.get("id").getAsString(), obj.get("label").getAsString(),
              obj.get("texture").getAsString(), obj.get("slim").getAsBoolean());
          if (category.equals("eyes") && option.id.equals("none"))
            throw new IllegalArgumentException("Eyes cannot be none");
          // Ids are 1 to 96 characters from [a-z0-9_/] and must be unique within their category.
          if (!option.id.matches("[a-z0-9_/]{1,96}") || !ids.add(option.id))
            throw new IllegalArgumentException("Invalid/duplicate option: " + category + "/"
                + option.id);
          // An empty texture is allowed except for base and eyes; a non-empty one must match the
          // pattern and exist on the classpath.
          if (!option.texture.isEmpty()) {
            if (!option.texture.matches("valnelio:(?:textures/parts|human)/[a-z0-9_/]+[.]png"))
              throw new IllegalArgumentException("Invalid texture: " + option.texture);
            // The texture id maps onto a classpath path: "valnelio:human/male/hair/x.png" is
            // looked up at "/assets/valnelio/human/male/hair/x.png".
            try (var resource = Catalog.class
                .getResourceAsStream("/assets/" + option.texture.replace(':', '/'))) {
              if (resource == null)
                throw new IOException("Missing texture: " + option.texture);
            }
          } else if (category.equals("base") || category.equals("eyes"))
            throw new IllegalArgumentException(category + " cannot be empty");
          // Eyes and eyebrows are left out, so compatiblePart treats every built-in eye and
          // eyebrow as fitting any gender. A texture such as "valnelio:human/female/hair/x.png"
          // marks its option FEMALE, and textures/parts paths record no gender.
          if (!option.texture.isEmpty() && !category.equals("eyes") && !category.equals(
              "eyebrows")) {
            if (option.texture.startsWith("valnelio:human/male/"))
              BUILTIN_GENDERS.put(option.id, BodyOptions.Gender.MAN);
            else if (option.texture.startsWith("valnelio:human/female/"))
              BUILTIN_GENDERS.put(option.id, BodyOptions.Gender.FEMALE);
          }
          options.add(option);
        }
        if (options.isEmpty())
          throw new IllegalArgumentException("Empty category: " + category);
        OPTIONS.put(category, List.copyOf(options));
      }
    } catch (Exception e) {
      throw new IllegalStateException("Cannot load RPG Player catalog", e);
    }
  }

  static Set<String> builtinTextures() {
    var textures = new HashSet<String>();
    OPTIONS.values().forEach(options -> options.forEach(option -> {
      textures.add(option.texture);
      // Each male eye or eyebrow texture also adds its female twin, for example
      // ".../human/male/eyes/a.png" plus ".../human/female/eyes/a.png".
      if (option.texture.startsWith("valnelio:human/male/eyes/") || option.texture.startsWith(
          "valnelio:human/male/eyebrows/"))
        textures.add(option.texture.replace("/male/", "/female/"));
    }));
    return Set.copyOf(textures);
  }

  /**
   * Built-in options stay first in each list and runtime entries follow in the given order, so
   * "first option" defaults remain built-in. The result is unmodifiable.
   */
  static Map<String, List<Option>> merged(List<RuntimeCatalog.Entry> entries) {
    var result = new LinkedHashMap<String, List<Option>>();
    OPTIONS.forEach((category, options) -> result.put(category, new ArrayList<>(options)));
    for (var entry : entries)
      result.get(entry.category()).add(entry.option());
    result.replaceAll((category, options) -> List.copyOf(options));
    return Map.copyOf(result);
  }

  private Catalog() {}

  /**
   * These are volatile so that a view set on one thread is seen by readers on others.
   */
  static volatile Thread serverThread;
  static volatile Map<String, List<Option>> serverOptions;
  static volatile Map<String, List<Option>> clientOptions;

  public static void resetClient() {
    // With clientOptions cleared, non-server threads fall back to the built-in OPTIONS.
    clientOptions = null;
    RuntimeCatalog.resetClient();
  }

  public static List<Option> options(String category) {
    // The server thread sees the server's merged catalog, other threads the client's; builtin otherwise.
    var view = Thread.currentThread() == serverThread ? serverOptions : clientOptions;
    return (view == null ? OPTIONS : view).get(category);
  }

  /**
   * Linear scan of the thread's view; returns null when the id is absent.
   */
  public static Option option(String category, String id) {
    return options(category).stream().filter(option -> option.id.equals(id)).findFirst()
        .orElse(null);
  }
}
