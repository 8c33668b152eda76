/*
 * Checks Appearance against the built-in catalog: which part and colour lists pass valid(), how
 * availableParts swaps custom ids that have no catalog option, how fromTag migrates version-1 tags
 * and turns broken version-2 tags into an empty appearance, and that tags and buffers round-trip.
 * Parts and colours are addressed by index through with and withColor.
 */
package com.valnelio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AppearanceTest {
  /**
   * Six part ids built with the single-list constructor. It passes valid() as it stands, and most
   * cases below change one index of it.
   */
  private static final Appearance DEFAULT = new Appearance(
      List.of("male_skin_base_a", "white", "none", "none", "none", "white"));

  @BeforeEach
  void load() {
    // Run before every case so that runtime entries, or a Catalog.clientOptions replaced by
    // another test class, do not carry over into these results.
    RuntimeCatalog.stopped();
    RuntimeCatalog.disconnect();
    Catalog.load();
  }

  @Test
  void validChecksCountColoursCatalogAndGender() {
    assertTrue(DEFAULT.valid());
    // Four colours from 0 up to 0xFFFFFF are accepted. The next lines fail valid() with five
    // parts, three colours, 0x1000000 (one past the top) and -1.
    assertTrue(new Appearance(DEFAULT.parts(), List.of(0, 0xFFFFFF, 0, 0)).valid());
    assertFalse(new Appearance(DEFAULT.parts().subList(0, 5)).valid());
    assertFalse(new Appearance(DEFAULT.parts(), List.of(0, 0, 0)).valid());
    assertFalse(new Appearance(DEFAULT.parts(), List.of(0, 0x1000000, 0, 0)).valid());
    assertFalse(new Appearance(DEFAULT.parts(), List.of(0, 0, -1, 0)).valid());
    // "mohawk" is no hair option in the catalog, so the part is refused.
    assertFalse(DEFAULT.with(4, "mohawk").valid());
    var female = DEFAULT.with(0, "female_skin_base_a");
    assertTrue(female.valid());
    // The female base is valid alone, but beard_white and short_white do not fit it, so either one
    // makes the appearance invalid.
    assertFalse(female.with(3, "beard_white").valid());
    assertFalse(female.with(4, "short_white").valid());
  }

  @Test
  void availablePartsReplacesOnlyMissingCustomIds() {
    // No runtime entries are loaded, so no custom id resolves. The female custom base becomes
    // female_skin_base_a, matching its gender, and the custom hair becomes "none". "bushy" is not
    // a custom id and is kept even though it is unknown.
    var next = DEFAULT.with(0, "female_custom_base_x").with(4, "male_custom_hair_x")
        .with(5, "bushy").availableParts();
    assertEquals(List.of("female_skin_base_a", "white", "none", "none", "none", "bushy"),
        next.parts());
    assertEquals("male_skin_base_a",
        DEFAULT.with(0, "male_custom_base_x").availableParts().parts().get(0));
    // With fewer than six parts, availableParts returns the same instance unchanged.
    var shortList = new Appearance(List.of("male_custom_base_x"));
    assertSame(shortList, shortList.availableParts());
  }

  @Test
  void fromTagVersionOneMigratesLegacyColours() {
    var tag = new CompoundTag();
    tag.m_128405_("version", 1);
    tag.m_128359_("base", "male_skin_base_a");
    tag.m_128359_("eyes", "none");
    tag.m_128359_("facial_hair", "beard_white");
    tag.m_128359_("hair", "long_red");
    tag.m_128359_("eyebrows", "oldbrow");
    // The version-1 tag stores parts by name. The eyes stored as "none" come back as "white", and
    // long_red comes back as long_white, while the expected colours are taken as given.
    var appearance = Appearance.fromTag(tag);
    assertEquals(List.of("male_skin_base_a", "white", "none", "beard_white", "long_white",
        "oldbrow"), appearance.parts());
    assertEquals(List.of(1250850, 0xFFFFFF, 11290675, 0x202020), appearance.colors());
  }

  @Test
  void fromTagVersionTwoRoundTripsAndRejectsMalformedTags() {
    var appearance = DEFAULT.with(4, "short_white").withColor(4, 0x123456);
    // A version-2 tag written by toTag reads back equal, including the hair colour set at index 4.
    assertEquals(appearance, Appearance.fromTag(appearance.toTag()));
    // Each change alters the version or the colors entry of an otherwise good tag.
    List<Consumer<CompoundTag>> breaks = List.of(tag -> tag.m_128405_("version", 3),
        tag -> tag.m_128473_("colors"),
        tag -> tag.m_128469_("colors").m_128473_("hair"),
        tag -> tag.m_128469_("colors").m_128405_("clothing", 0),
        tag -> tag.m_128469_("colors").m_128359_("eyes", "red"));
    for (var change : breaks) {
      var tag = appearance.toTag();
      change.accept(tag);
      var read = Appearance.fromTag(tag);
      // fromTag does not throw on these tags; it returns an appearance with no parts, which
      // valid() then refuses.
      assertEquals(List.of(), read.parts());
      assertFalse(read.valid());
    }
  }

  @Test
  void writeAndReadRoundTrip() {
    var appearance = DEFAULT.with(3, "beard_white").withColor(5, 0xABCDEF);
    var buf = new FriendlyByteBuf();
    appearance.write(buf);
    // The reader is given a new buffer over the written array, so the comparison relies only on
    // the written bytes.
    assertEquals(appearance, Appearance.read(new FriendlyByteBuf(buf.array())));
  }
}
