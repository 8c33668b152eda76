package com.valnelio;

import java.util.Map;

/**
 * Lookup used only by Appearance.fromTag for version 1 tags. Keys are "category/id" in that
 * format's naming. Each entry gives the id to store now and the tint to pair with it, so several
 * old coloured variants collapse onto one white id plus a colour.
 */
final class LegacyColors {
  /**
   * rgb lands in Appearance.colors, which valid() requires to lie between 0 and 0xFFFFFF.
   */
  record Entry(String id, int rgb) {}

  /**
   * Only tinted categories appear here, since fromTag consults this map only for them. An old id
   * without an entry keeps its id and gets 0x202020. Legacy eyes "none" is rewritten to "black"
   * before the lookup, so it becomes "white" with the "eyes/black" tint.
   */
  static final Map<String, Entry> VALUES = Map.<String, Entry>ofEntries(Map.entry("facial_hair/beard_white", new Entry("beard_white", 16777215)), Map.entry("facial_hair/mustache_white", new Entry("mustache_white", 16777215)), Map.entry("eyes/black", new Entry("white", 1250850)), Map.entry("eyes/blue", new Entry("white", 2187416)), Map.entry("eyes/brown", new Entry("white", 4537132)), Map.entry("eyes/green", new Entry("white", 6587978)), Map.entry("eyes/pink", new Entry("white", 13723520)), Map.entry("eyes/purple", new Entry("white", 7363434)), Map.entry("eyes/red", new Entry("white", 12733493)), Map.entry("eyes/white", new Entry("white", 16777215)), Map.entry("eyes/yellow", new Entry("white", 12749390)), Map.entry("hair/long_black", new Entry("long_white", 4800578)), Map.entry("hair/long_blonde", new Entry("long_white", 11962709)), Map.entry("hair/long_brown", new Entry("long_white", 4995376)), Map.entry("hair/long_ginger", new Entry("long_white", 9792853)), Map.entry("hair/long_pink", new Entry("long_white", 15175083)), Map.entry("hair/long_purple", new Entry("long_white", 10313863)), Map.entry("hair/long_red", new Entry("long_white", 11290675)), Map.entry("hair/long_white", new Entry("long_white", 16777215)), Map.entry("hair/oldman_black", new Entry("oldman_white", 4800577)), Map.entry("hair/oldman_blonde", new Entry("oldman_white", 11896915)), Map.entry("hair/oldman_brown", new Entry("oldman_white", 5060912)), Map.entry("hair/oldman_ginger", new Entry("oldman_white", 9727059)), Map.entry("hair/oldman_pink", new Entry("oldman_white", 15240362)), Map.entry("hair/oldman_purple", new Entry("oldman_white", 10247812)), Map.entry("hair/oldman_red", new Entry("oldman_white", 11356210)), Map.entry("hair/oldman_white", new Entry("oldman_white", 16777215)), Map.entry("hair/short_black", new Entry("short_white", 4800578)), Map.entry("hair/short_blonde", new Entry("short_white", 11962708)), Map.entry("hair/short_brown", new Entry("short_white", 5060912)), Map.entry("hair/short_ginger", new Entry("short_white", 9792852)), Map.entry("hair/short_pink", new Entry("short_white", 15240363)), Map.entry("hair/short_purple", new Entry("short_white", 10313606)), Map.entry("hair/short_red", new Entry("short_white", 11290675)), Map.entry("hair/short_white", new Entry("short_white", 16777215)), Map.entry("eyebrows/black", new Entry("white", 4669250)), Map.entry("eyebrows/black_large", new Entry("white_large", 4669251)), Map.entry("eyebrows/blonde", new Entry("white", 11896402)), Map.entry("eyebrows/blonde_large", new Entry("white_large", 11962195)), Map.entry("eyebrows/brown", new Entry("white", 5060656)), Map.entry("eyebrows/brown_large", new Entry("white_large", 5060656)), Map.entry("eyebrows/ginger", new Entry("white", 9726802)), Map.entry("eyebrows/ginger_large", new Entry("white_large", 9727059)), Map.entry("eyebrows/pink", new Entry("white", 15371435)), Map.entry("eyebrows/pink_large", new Entry("white_large", 15371436)), Map.entry("eyebrows/purple", new Entry("white", 10181763)), Map.entry("eyebrows/purple_large", new Entry("white_large", 10247557)), Map.entry("eyebrows/red", new Entry("white", 11421233)), Map.entry("eyebrows/red_large", new Entry("white_large", 11355697)), Map.entry("eyebrows/white", new Entry("white", 16777215)), Map.entry("eyebrows/white_large", new Entry("white_large", 16777215)));

  private LegacyColors() {}
}
