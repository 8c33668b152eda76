/*
 * Translates ids from version 1 appearance tags into a shared part id plus an RGB tint;
 * Appearance.fromTag uses it when upgrading old data.
 */
package com.valnelio;

import java.util.Map;

final class LegacyColors {
  /**
   * id replaces the stored part id, and rgb fills that category's tint slot.
   */
  record Entry(String id, int rgb) {}

  /**
   * Keys are "category/legacy id", the string fromTag builds. Colour variants of one style share a
   * target, so "eyes/blue" becomes part "white" with tint 0x216098, "hair/long_red" becomes
   * "long_white" with 0xAC4833, and "eyebrows/pink_large" becomes "white_large" with 0xEA8CAC.
   * White variants map to themselves with 0xFFFFFF. For facial hair, only "beard_white" and
   * "mustache_white" have entries; any other facial-hair id keeps its id and gets fromTag's
   * default 0x202020. Map.ofEntries builds an unmodifiable map and throws at class initialisation
   * if a key repeats.
   */
  static final Map<String, Entry> VALUES = Map.<String, Entry>ofEntries(
      Map.entry("facial_hair/beard_white", new Entry("beard_white", 0xFFFFFF)),
      Map.entry("facial_hair/mustache_white", new Entry("mustache_white", 0xFFFFFF)),
      Map.entry("eyes/black", new Entry("white", 0x131622)),
      Map.entry("eyes/blue", new Entry("white", 0x216098)),
      Map.entry("eyes/brown", new Entry("white", 0x453B2C)),
      Map.entry("eyes/green", new Entry("white", 0x64864A)),
      Map.entry("eyes/pink", new Entry("white", 0xD16780)),
      Map.entry("eyes/purple", new Entry("white", 0x705B6A)),
      Map.entry("eyes/red", new Entry("white", 0xC24C35)),
      Map.entry("eyes/white", new Entry("white", 0xFFFFFF)),
      Map.entry("eyes/yellow", new Entry("white", 0xC28A4E)),
      Map.entry("hair/long_black", new Entry("long_white", 0x494042)),
      Map.entry("hair/long_blonde", new Entry("long_white", 0xB68955)),
      Map.entry("hair/long_brown", new Entry("long_white", 0x4C3930)),
      Map.entry("hair/long_ginger", new Entry("long_white", 0x956D55)),
      Map.entry("hair/long_pink", new Entry("long_white", 0xE78DAB)),
      Map.entry("hair/long_purple", new Entry("long_white", 0x9D6087)),
      Map.entry("hair/long_red", new Entry("long_white", 0xAC4833)),
      Map.entry("hair/long_white", new Entry("long_white", 0xFFFFFF)),
      Map.entry("hair/oldman_black", new Entry("oldman_white", 0x494041)),
      Map.entry("hair/oldman_blonde", new Entry("oldman_white", 0xB58853)),
      Map.entry("hair/oldman_brown", new Entry("oldman_white", 0x4D3930)),
      Map.entry("hair/oldman_ginger", new Entry("oldman_white", 0x946C53)),
      Map.entry("hair/oldman_pink", new Entry("oldman_white", 0xE88CAA)),
      Map.entry("hair/oldman_purple", new Entry("oldman_white", 0x9C5E84)),
      Map.entry("hair/oldman_red", new Entry("oldman_white", 0xAD4832)),
      Map.entry("hair/oldman_white", new Entry("oldman_white", 0xFFFFFF)),
      Map.entry("hair/short_black", new Entry("short_white", 0x494042)),
      Map.entry("hair/short_blonde", new Entry("short_white", 0xB68954)),
      Map.entry("hair/short_brown", new Entry("short_white", 0x4D3930)),
      Map.entry("hair/short_ginger", new Entry("short_white", 0x956D54)),
      Map.entry("hair/short_pink", new Entry("short_white", 0xE88CAB)),
      Map.entry("hair/short_purple", new Entry("short_white", 0x9D5F86)),
      Map.entry("hair/short_red", new Entry("short_white", 0xAC4833)),
      Map.entry("hair/short_white", new Entry("short_white", 0xFFFFFF)),
      Map.entry("eyebrows/black", new Entry("white", 0x473F42)),
      Map.entry("eyebrows/black_large", new Entry("white_large", 0x473F43)),
      Map.entry("eyebrows/blonde", new Entry("white", 0xB58652)),
      Map.entry("eyebrows/blonde_large", new Entry("white_large", 0xB68753)),
      Map.entry("eyebrows/brown", new Entry("white", 0x4D3830)),
      Map.entry("eyebrows/brown_large", new Entry("white_large", 0x4D3830)),
      Map.entry("eyebrows/ginger", new Entry("white", 0x946B52)),
      Map.entry("eyebrows/ginger_large", new Entry("white_large", 0x946C53)),
      Map.entry("eyebrows/pink", new Entry("white", 0xEA8CAB)),
      Map.entry("eyebrows/pink_large", new Entry("white_large", 0xEA8CAC)),
      Map.entry("eyebrows/purple", new Entry("white", 0x9B5C83)),
      Map.entry("eyebrows/purple_large", new Entry("white_large", 0x9C5D85)),
      Map.entry("eyebrows/red", new Entry("white", 0xAE4631)),
      Map.entry("eyebrows/red_large", new Entry("white_large", 0xAD4631)),
      Map.entry("eyebrows/white", new Entry("white", 0xFFFFFF)),
      Map.entry("eyebrows/white_large", new Entry("white_large", 0xFFFFFF)));

  /**
   * A static holder only; it is never instantiated.
   */
  private LegacyColors() {}
}
