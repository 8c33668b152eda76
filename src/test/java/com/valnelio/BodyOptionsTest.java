/*
 * Checks how a base's gender filters the options of other categories and how switchGender rewrites
 * an appearance. An unchanged gender returns the same instance. A change swaps the base and resets
 * parts that do not fit the new gender. The last case installs merged runtime entries in
 * Catalog.clientOptions so that a custom base can find its counterpart of the other gender.
 */
package com.valnelio;

import static org.junit.jupiter.api.Assertions.*;

import com.valnelio.BodyOptions.Gender;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BodyOptionsTest {
  private static final Appearance MAN = new Appearance(
      List.of("male_skin_base_a", "white", "none", "beard_white", "short_white", "white"));

  @BeforeEach
  void load() {
    RuntimeCatalog.stopped();
    RuntimeCatalog.disconnect();
    Catalog.load();
  }

  /**
   * Option ids for one category as offered to the given appearance, kept in catalog order.
   */
  private static List<String> ids(String category, Appearance appearance) {
    return BodyOptions.options(category, appearance).stream().map(Catalog.Option::id).toList();
  }

  @Test
  void unprefixedBaseIsManAndCustomPartsFitTheirPrefix() {
    // An id without a gender prefix counts as MAN, so beard_white fits it.
    assertEquals(Gender.MAN, BodyOptions.gender("skin"));
    assertTrue(BodyOptions.compatiblePart("skin", "beard_white"));
    // Custom parts fit a base when they carry the same gender prefix.
    assertTrue(BodyOptions.compatiblePart("female_skin_base_a", "female_custom_eyes_x"));
    assertTrue(BodyOptions.compatibleHair("female_skin_base_a", "female_custom_hair_x"));
  }

  @Test
  void optionsFilterByBaseGender() {
    var woman = MAN.with(0, "female_skin_base_a");
    // Each base list holds only the base of the appearance's gender. In the built-in catalog a
    // woman gets just "none" for hair and facial hair, while eyebrows are offered to her
    // unfiltered.
    assertEquals(List.of("male_skin_base_a"), ids("base", MAN));
    assertEquals(List.of("female_skin_base_a"), ids("base", woman));
    assertEquals(List.of("none", "short_white", "long_white", "oldman_white"), ids("hair", MAN));
    assertEquals(List.of("none"), ids("hair", woman));
    assertEquals(List.of("none"), ids("facial_hair", woman));
    assertEquals(List.of("white", "white_large"), ids("eyebrows", woman));
  }

  @Test
  void switchGenderSwapsBaseAndResetsUnfitParts() {
    assertSame(MAN, BodyOptions.switchGender(MAN, Gender.MAN));
    // Beard and hair do not fit a female base and are reset to "none", while eyes and eyebrows are
    // kept.
    assertEquals(List.of("female_skin_base_a", "white", "none", "none", "none", "white"),
        BodyOptions.switchGender(MAN, Gender.FEMALE).parts());
  }

  @Test
  void switchGenderUsesCounterpartOrFallbackBase() {
    var png = new byte[0];
    // Replaces the options with the built-in ones plus four runtime entries. Both genders get base
    // "x", but only female hair and male eyes are added.
    Catalog.clientOptions = Catalog.merged(List.of(
        new RuntimeCatalog.Entry("male", "base", "x", png),
        new RuntimeCatalog.Entry("female", "base", "x", png),
        new RuntimeCatalog.Entry("female", "hair", "x", png),
        new RuntimeCatalog.Entry("male", "eyes", "x", png)));
    var custom = MAN.with(0, "male_custom_base_y").with(1, "male_custom_eyes_x");
    // No female entry is named "y", so the fallback female_skin_base_a is used, and the male
    // custom eyes fall back to "white".
    assertEquals(List.of("female_skin_base_a", "white", "none", "none", "none", "white"),
        BodyOptions.switchGender(custom, Gender.FEMALE).parts());
    var woman = MAN.with(0, "female_custom_base_x").with(3, "none")
        .with(4, "female_custom_hair_x");
    // female_custom_base_x has the male counterpart male_custom_base_x. The female custom hair
    // does not fit a man and becomes "none".
    assertEquals(List.of("male_custom_base_x", "white", "none", "none", "none", "white"),
        BodyOptions.switchGender(woman, Gender.MAN).parts());
  }
}
