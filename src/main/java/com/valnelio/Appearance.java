/*
 * Appearance is an immutable record that holds one part id for each catalog category, in
 * Catalog.CATEGORIES order, plus four RGB tints in TINTED order. valid() checks it against the
 * current catalog view and the gender rules in BodyOptions, and availableParts() swaps custom ids
 * the catalog no longer has for fallbacks. It converts to and from NBT, upgrading version 1 data
 * through LegacyColors on the way in, and to and from a network buffer. The buffer form carries no
 * counts, so both ends must agree on the category list.
 */
package com.valnelio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

public record Appearance(List<String> parts, List<Integer> colors) {
  /**
   * The position in this list is the slot in colors: colors.get(i) is the tint of TINTED.get(i),
   * and color, withColor, toTag and fromTag all depend on that.
   */
  public static final List<String> TINTED = List.of("eyes", "facial_hair", "hair", "eyebrows");

  /**
   * List.copyOf makes both lists unmodifiable and rejects null elements, so every with/withColor
   * call builds a new record.
   */
  public Appearance {
    parts = List.copyOf(parts);
    colors = List.copyOf(colors);
  }

  public Appearance(List<String> parts) {
    // All four tints start as 0x202020.
    this(parts, List.of(0x202020, 0x202020, 0x202020, 0x202020));
  }

  /**
   * Takes the first option of each category from whichever catalog view the calling thread sees.
   */
  public static Appearance defaults() {
    return new Appearance(Catalog.CATEGORIES.stream()
        .map(c -> Catalog.options(c).get(0).id())
        .toList());
  }

  public boolean valid() {
    // The size checks come first so that the index lookups below cannot go out of range;
    // parts.get(0) is always the base.
    if (parts.size() != Catalog.CATEGORIES.size() || colors.size() != 4)
      return false;
    for (int color : colors)
      if (color < 0 || color > 0xFFFFFF)
        return false;
    for (int i = 0; i < parts.size(); i++)
      if (Catalog.option(Catalog.CATEGORIES.get(i), parts.get(i)) == null)
        return false;
    // Eyes, eyebrows and facial hair must suit the base's gender; hair is checked separately
    // because "none" is always allowed.
    for (String category : List.of("eyes", "eyebrows", "facial_hair")) {
      if (!BodyOptions.compatiblePart(parts.get(0), parts.get(Catalog.CATEGORIES.indexOf(category))))
        return false;
    }
    return BodyOptions.compatibleHair(parts.get(0), parts.get(Catalog.CATEGORIES.indexOf("hair")));
  }

  /**
   * Returns this unchanged when the size is wrong. Otherwise it replaces only ids shaped like
   * custom ids that the catalog lacks: a missing "female_custom_x" base becomes
   * "female_skin_base_a", and any other category falls back to its first option.
   */
  public Appearance availableParts() {
    var next = this;
    if (parts.size() != Catalog.CATEGORIES.size())
      return this;
    for (int i = 0; i < parts.size(); i++) {
      String category = Catalog.CATEGORIES.get(i);
      String id = parts.get(i);
      if (id.matches("(?:male|female)_custom_[a-z0-9_]+") && Catalog.option(category, id) == null) {
        String fallback = Catalog.options(category).get(0).id();
        if (category.equals("base") && BodyOptions.gender(id) == BodyOptions.Gender.FEMALE)
          fallback = "female_skin_base_a";
        next = next.with(i, fallback);
      }
    }
    return next;
  }

  /**
   * category is an index into CATEGORIES. For example, 1 ("eyes") maps to TINTED index 0 and
   * returns colors.get(0), while 2 ("clothing") is not tinted and gets 0xFFFFFF.
   */
  public int color(int category) {
    int index = TINTED.indexOf(Catalog.CATEGORIES.get(category));
    return index < 0 ? 0xFFFFFF : colors.get(index);
  }

  public Appearance withColor(int category, int rgb) {
    var next = new ArrayList<>(colors);
    // A category that is not tinted gives index -1, so set throws; callers must pass a tinted
    // category.
    next.set(TINTED.indexOf(Catalog.CATEGORIES.get(category)), rgb);
    return new Appearance(parts, next);
  }

  public Appearance with(int index, String id) {
    var next = new ArrayList<>(parts);
    next.set(index, id);
    return new Appearance(next, colors);
  }

  public CompoundTag toTag() {
    var tag = new CompoundTag();
    // The "version" key of 2 marks this layout: one string per category plus a nested "colors"
    // compound keyed by TINTED names.
    tag.m_128405_("version", 2);
    for (int i = 0; i < parts.size(); i++)
      tag.m_128359_(Catalog.CATEGORIES.get(i), parts.get(i));
    var tints = new CompoundTag();
    for (int i = 0; i < colors.size(); i++)
      tints.m_128405_(TINTED.get(i), colors.get(i));
    tag.m_128365_("colors", tints);
    return tag;
  }

  public static Appearance fromTag(CompoundTag tag) {
    // An unknown version or malformed colors yields an Appearance with no parts, which valid()
    // rejects on size.
    int version = tag.m_128451_("version");
    if (version != 1 && version != 2)
      return new Appearance(List.of());
    var parts = new ArrayList<String>();
    var colors = new ArrayList<Integer>();
    if (version == 2) {
      if (!tag.m_128425_("colors", Tag.TAG_COMPOUND))
        return new Appearance(List.of());
      var tints = tag.m_128469_("colors");
      // Version 2 requires exactly the four TINTED keys, no more and no fewer, each stored as an
      // int.
      if (!tints.m_128431_().equals(new HashSet<>(TINTED)))
        return new Appearance(List.of());
      for (String category : TINTED) {
        if (!tints.m_128425_(category, Tag.TAG_INT))
          return new Appearance(List.of());
        colors.add(tints.m_128451_(category));
      }
    }
    for (String category : Catalog.CATEGORIES) {
      String id = tag.m_128461_(category);
      // Version 1 upgrade: missing clothing becomes "none", eyes "none" become "black", and tinted
      // ids go through LegacyColors, so "hair/short_blonde" becomes part "short_white" with tint
      // 0xB68954. Tinted categories occur in CATEGORIES in the same order as TINTED, so the colors
      // list fills in the right slots.
      if (version == 1) {
        if (category.equals("clothing") && !tag.m_128441_(category))
          id = "none";
        if (category.equals("eyes") && id.equals("none"))
          id = "black";
        if (TINTED.contains(category)) {
          var legacy = LegacyColors.VALUES.get(category + "/" + id);
          // An id with no legacy entry keeps its id and gets the default tint 0x202020.
          colors.add(legacy == null ? 0x202020 : legacy.rgb());
          if (legacy != null)
            id = legacy.id();
        }
      }
      parts.add(id);
    }
    return new Appearance(parts, colors);
  }

  public void write(FriendlyByteBuf buf) {
    // The 96 passed with each string equals the length limit of the catalog id pattern.
    for (String part : parts)
      buf.m_130072_(part, 96);
    for (int color : colors)
      buf.writeInt(color);
  }

  /**
   * Mirrors write: it reads exactly CATEGORIES.size() strings and then four ints, with no count on
   * the wire.
   */
  public static Appearance read(FriendlyByteBuf buf) {
    var parts = new ArrayList<String>();
    var colors = new ArrayList<Integer>();
    for (int i = 0; i < Catalog.CATEGORIES.size(); i++)
      parts.add(buf.m_130136_(96));
    for (int i = 0; i < 4; i++)
      colors.add(buf.readInt());
    return new Appearance(parts, colors);
  }
}
