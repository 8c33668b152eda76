/*
 * Derives gender from id prefixes and applies it in three ways: filtering catalog options shown
 * for a given base, checking part and hair compatibility for Appearance.valid, and rebuilding an
 * appearance when the gender changes.
 */
package com.valnelio;

import java.util.List;

public final class BodyOptions {
  public enum Gender {
    MAN("male_", "man"), FEMALE("female_", "female");
    private final String prefix, label;

    Gender(String prefix, String label) {
      this.prefix = prefix;
      this.label = label;
    }

    public String label() {
      return label;
    }
  }

  public static Gender gender(String base) {
    // Any id without the "female_" prefix counts as MAN, including ids that carry no prefix.
    return base.startsWith("female_") ? Gender.FEMALE : Gender.MAN;
  }

  public static boolean categoryVisible(String category, Appearance appearance) {
    // Facial hair is visible only when the base at index 0 is a MAN base.
    return !category.equals("facial_hair") || gender(appearance.parts().get(0)) == Gender.MAN;
  }

  public static boolean compatiblePart(String base, String id) {
    // Custom ids are judged by their own prefix and built-in ids by the catalog's texture-derived
    // map; a null result means the part fits any gender.
    var required = id.contains("_custom_") ? gender(id) : Catalog.builtinGender(id);
    return required == null || gender(base) == required;
  }

  public static boolean compatibleHair(String base, String hair) {
    // "none" always passes; otherwise the hair's "female_" prefix must match the base, so
    // "female_long" on a male base fails.
    return hair.equals("none") || hair.startsWith("female_") == (gender(base) == Gender.FEMALE);
  }

  public static List<Catalog.Option> options(String category, Appearance appearance) {
    String base = appearance.parts().get(0);
    return Catalog.options(category).stream().filter(option -> switch (category) {
      case "base" -> gender(option.id()) == gender(base);
      case "hair" -> compatibleHair(base, option.id());
      case "eyes", "eyebrows", "facial_hair" -> compatiblePart(base, option.id());
      default -> true;
    }).toList();
  }

  /**
   * Swaps the base prefix, for example "male_skin_b" to "female_skin_b". If that id is missing, it
   * takes the first base of the target gender, and orElseThrow fails when there is none. It then
   * sets incompatible hair to "none" and resets each incompatible eyes, eyebrows or facial-hair
   * part to its category's first option.
   */
  public static Appearance switchGender(Appearance appearance, Gender target) {
    String base = appearance.parts().get(0);
    if (gender(base) == target)
      return appearance;
    String counterpart = target.prefix + base.substring(gender(base).prefix.length());
    if (Catalog.option("base", counterpart) == null)
      counterpart = Catalog.options("base").stream()
          .filter(option -> gender(option.id()) == target).findFirst().orElseThrow().id();
    var next = appearance.with(0, counterpart);
    int hair = Catalog.CATEGORIES.indexOf("hair");
    if (!compatibleHair(counterpart, next.parts().get(hair)))
      next = next.with(hair, "none");
    for (String category : List.of("eyes", "eyebrows", "facial_hair")) {
      int index = Catalog.CATEGORIES.indexOf(category);
      if (!compatiblePart(counterpart, next.parts().get(index)))
        next = next.with(index, Catalog.options(category).get(0).id());
    }
    return next;
  }

  private BodyOptions() {}
}
