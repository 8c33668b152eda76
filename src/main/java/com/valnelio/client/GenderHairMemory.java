package com.valnelio.client;

import com.valnelio.Appearance;
import com.valnelio.BodyOptions;
import com.valnelio.Catalog;

import java.util.EnumMap;

/**
 * Remembers the hair chosen for each gender while the editor is open, so switching away and back
 * brings it back.
 */
final class GenderHairMemory {
	private record Hair(String id, int rgb) {}
	private final EnumMap<BodyOptions.Gender, Hair> drafts = new EnumMap<>(BodyOptions.Gender.class);

	Appearance switchGender(Appearance current, BodyOptions.Gender target) {
		// The gender comes from part 0. Switching to the same gender returns the input and saves
		// no draft.
		BodyOptions.Gender previous = BodyOptions.gender(current.parts().get(0));
		if (previous == target) return current;
		int hair = Catalog.CATEGORIES.indexOf("hair");
		drafts.put(previous, new Hair(current.parts().get(hair), current.color(hair)));
		Appearance next = BodyOptions.switchGender(current, target);
		Hair remembered = drafts.get(target);
		// A remembered hair is used only if the catalog still has it and it fits the new body
		// part; otherwise the hair from BodyOptions.switchGender stays.
		if (remembered != null && Catalog.option("hair", remembered.id()) != null
				&& BodyOptions.compatibleHair(next.parts().get(0), remembered.id()))
			next = next.with(hair, remembered.id()).withColor(hair, remembered.rgb());
		return next;
	}
}
