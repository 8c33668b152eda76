/*
 * Checks that Catalog.load refuses malformed catalog.json data, the gender rule for built-in ids,
 * and how merged orders runtime entries. Each load runs in a fresh child-first class loader that
 * serves its own JSON. That loader defines its own copies of the com.valnelio classes, so their
 * static state is apart from the Catalog used by the other assertions. Reflective calls are
 * unwrapped so the IllegalStateException thrown by load reaches assertThrows.
 */
package com.valnelio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CatalogTest {
  private static final String HUMAN = "valnelio:human/male/";

  /** Child-first for com.valnelio classes, serving its own catalog.json. */
  private static final class Loader extends ClassLoader {
    /**
     * The catalog.json text this loader returns.
     */
    private final String json;

    Loader(String json) {
      // Delegates everything outside com.valnelio to the test's own loader, so library and JDK
      // classes are shared.
      super(CatalogTest.class.getClassLoader());
      this.json = json;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      if (!name.startsWith("com.valnelio."))
        return super.loadClass(name, resolve);
      // A loader may define a class name only once, so a class already defined here must be
      // reused.
      var loaded = findLoadedClass(name);
      if (loaded != null)
        return loaded;
      // Reads the class bytes through the parent but defines them in this loader, which is what
      // gives each Loader separate static state.
      try (var in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
        byte[] bytes = in.readAllBytes();
        return defineClass(name, bytes, 0, bytes.length);
      } catch (IOException e) {
        throw new ClassNotFoundException(name, e);
      }
    }

    @Override
    public InputStream getResourceAsStream(String name) {
      // Only the catalog path is answered from the JSON; every other resource goes to the parent.
      return name.equals("assets/valnelio/catalog.json")
          ? new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))
          : super.getResourceAsStream(name);
    }
  }

  /**
   * One option object with the given id and texture, label "L" and slim false.
   */
  private static String option(String id, String texture) {
    return "{\"id\":\"" + id + "\",\"label\":\"L\",\"texture\":\"" + texture
        + "\",\"slim\":false}";
  }

  /** A valid catalog, with one category's options replaced. */
  private static String json(String category, String... options) {
    // Base, eyes and eyebrows get one textured option each. Every other category gets a single
    // "none" with an empty texture.
    var defaults = Map.of("base", option("b", HUMAN + "base/male_skin_base_a.png"),
        "eyes", option("e", HUMAN + "eyes/white.png"),
        "eyebrows", option("w", HUMAN + "eyebrows/white.png"));
    var body = new StringBuilder("{\"end\":[]");
    // Walks Catalog.CATEGORIES in order; only the named category takes the given options.
    // json(null) matches no name and yields the default catalog.
    for (String name : Catalog.CATEGORIES)
      body.append(",\"").append(name).append("\":[").append(name.equals(category)
          ? String.join(",", options) : defaults.getOrDefault(name, option("none", ""))).append(']');
    return body.append('}').toString();
  }

  private static void load(String json) throws Throwable {
    try {
      new Loader(json).loadClass("com.valnelio.Catalog").getMethod("load").invoke(null);
    } catch (InvocationTargetException e) {
      // Rethrows the exception load threw instead of the reflection wrapper.
      throw e.getCause();
    }
  }

  @BeforeEach
  void reset() {
    RuntimeCatalog.stopped();
    RuntimeCatalog.disconnect();
    Catalog.load();
  }

  @Test
  void loadRefusesBadCatalogs() throws Throwable {
    load(json(null));
    // Accepted: the default catalog, and hair with "none" plus an option whose texture exists.
    load(json("hair", option("none", ""), option("short", HUMAN + "hair/short_white.png")));
    // Refused, in order: "none" with a texture, an id with capitals and a hyphen, a duplicate id,
    // a texture outside the human/male folder, a texture that does not exist, base and eyes with
    // empty textures, and no eyebrows at all.
    var refused = List.of(
        json("eyes", option("none", HUMAN + "eyes/white.png")),
        json("hair", option("Bad-Id", "")),
        json("hair", option("none", ""), option("none", "")),
        json("hair", option("short", "valnelio:other/hair/short_white.png")),
        json("hair", option("short", HUMAN + "hair/absent.png")),
        json("base", option("b", "")),
        json("eyes", option("e", "")),
        json("eyebrows"));
    for (String json : refused)
      assertThrows(IllegalStateException.class, () -> load(json), json);
    // The mod's start stops there too.
    assertThrows(IllegalStateException.class, () -> {
      try {
        // Constructing the mod class in a loader that holds a refused catalog throws the same
        // exception.
        new Loader(refused.get(0)).loadClass("com.valnelio.ValneLio").getConstructor().newInstance();
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    });
  }

  @Test
  void builtinGenderComesFromTextureFolderExceptEyesAndEyebrows() {
    assertEquals(BodyOptions.Gender.MAN, Catalog.builtinGender("short_white"));
    assertEquals(BodyOptions.Gender.FEMALE, Catalog.builtinGender("female_skin_base_a"));
    // Eye and eyebrow ids and "none" have no gender.
    assertNull(Catalog.builtinGender("white"));
    assertNull(Catalog.builtinGender("white_large"));
    assertNull(Catalog.builtinGender("none"));
  }

  @Test
  void mergedPutsRuntimeEntriesAfterBuiltInInListOrder() {
    var png = new byte[0];
    // Runtime entries come after the built-in hair in list order, with ids built as
    // gender_custom_category_name.
    var merged = Catalog.merged(List.of(new RuntimeCatalog.Entry("male", "hair", "b", png),
        new RuntimeCatalog.Entry("female", "hair", "a", png)));
    assertEquals(List.of("none", "short_white", "long_white", "oldman_white",
        "male_custom_hair_b", "female_custom_hair_a"),
        merged.get("hair").stream().map(Catalog.Option::id).toList());
    // merged only returns the map: Catalog.option still finds no runtime id because nothing was
    // installed.
    assertNull(Catalog.option("hair", "male_custom_hair_b"));
  }
}
