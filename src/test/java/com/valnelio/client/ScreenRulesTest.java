/*
 * Checks client screen rules that need no rendering. These cover hover feedback and result
 * handling, per-gender memory of hair, preview camera easing and framing, and the layout
 * arithmetic of the backdrop, background fade and button textures. Times passed to the camera are
 * in nanoseconds.
 */
package com.valnelio.client;

import static org.junit.jupiter.api.Assertions.*;

import com.valnelio.Appearance;
import com.valnelio.BodyOptions.Gender;
import com.valnelio.Catalog;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ScreenRulesTest {
	/**
	 * One millisecond in nanoseconds.
	 */
	static final long MS = 1_000_000L;

	@Test
	void feedback() {
		CreationFeedback f = new CreationFeedback();
		Object a = "a", b = "b";
		// a is announced at the first position. b at the same position, and b again after moving,
		// are not. After hovering nothing, a is announced again.
		assertTrue(f.mouseMoved(1, 2, a));
		assertFalse(f.mouseMoved(1, 2, b));
		assertFalse(f.mouseMoved(3, 4, b));
		assertFalse(f.mouseMoved(5, 6, null));
		assertTrue(f.mouseMoved(7, 8, a));
		UUID t = new UUID(0, 1), other = new UUID(0, 2);
		// A result for another token is ignored. A failure for the current token is an ERROR and
		// does not end it. The first success confirms, and later results for that token are
		// ignored.
		assertEquals(CreationFeedback.Result.IGNORE, f.result(t, other, true));
		assertEquals(CreationFeedback.Result.ERROR, f.result(t, t, false));
		assertEquals(CreationFeedback.Result.CONFIRM, f.result(t, t, true));
		assertEquals(CreationFeedback.Result.IGNORE, f.result(t, t, true));
		assertEquals(CreationFeedback.Result.IGNORE, f.result(t, t, false));
	}

	@Test
	void genderHairMemory() {
		Catalog.load();
		int hair = Catalog.CATEGORIES.indexOf("hair");
		GenderHairMemory memory = new GenderHairMemory();
		Appearance man = Appearance.defaults().with(hair, "short_white").withColor(hair, 0x111111);
		assertSame(man, memory.switchGender(man, Gender.MAN));
		Appearance woman = memory.switchGender(man, Gender.FEMALE);
		assertEquals("female_skin_base_a", woman.parts().get(0));
		assertEquals("none", woman.parts().get(hair));
		// Switching back restores the remembered man exactly, hair colour 0x111111 included, even
		// though the woman's hair colour was changed to 0x222222.
		Appearance back = memory.switchGender(woman.withColor(hair, 0x222222), Gender.MAN);
		assertEquals(man, back);
		// The woman's remembered hair colour, 0x222222, is restored, and switching to MAN again
		// brings back long_white from the appearance just left.
		Appearance again = memory.switchGender(back.with(hair, "long_white"), Gender.FEMALE);
		assertEquals("none", again.parts().get(hair));
		assertEquals(0x222222, again.color(hair));
		assertEquals("long_white", memory.switchGender(again, Gender.MAN).parts().get(hair));
	}

	@Test
	void camera() {
		PreviewCamera c = new PreviewCamera();
		c.select(1, 0);
		// The values match 3t²−2t³ over 400 ms: t = 100/400 = 0.25 gives 0.1875 − 0.03125 =
		// 0.15625.
		assertEquals(0.15625F, c.progress(100 * MS), 1e-5);
		// Any category but 0 is the close target already running: no restart.
		c.select(2, 200 * MS);
		assertEquals(0.84375F, c.progress(300 * MS), 1e-5);
		assertEquals(1, c.progress(900 * MS));
		// Heading back to 0 starts from the current 0.5 and also takes 400 ms: at 400 ms, halfway,
		// progress is 0.25, and it reaches 0 at 600 ms.
		c.select(0, 200 * MS);
		assertEquals(0.5F, c.progress(200 * MS), 1e-5);
		assertEquals(0.25F, c.progress(400 * MS), 1e-5);
		assertEquals(0, c.progress(600 * MS));
		// 115x100 at top 10: full scale 50, feet 106.875; close scale 100, feet 205.
		PreviewCamera.Frame f = c.frame(0, 10, 115, 110, 600 * MS);
		assertEquals(50, f.scale(), 1e-3);
		assertEquals(106.875F, f.feetY(), 1e-3);
		c.select(1, 600 * MS);
		f = c.frame(0, 10, 115, 110, 800 * MS);
		// At progress 0.5 both values lie halfway between the full and close frames: (50 + 100) /
		// 2 = 75 and (106.875 + 205) / 2 = 155.9375.
		assertEquals(75, f.scale(), 1e-3);
		assertEquals(155.9375F, f.feetY(), 1e-3);
		assertEquals(205, c.frame(0, 10, 115, 110, 1000 * MS).feetY(), 1e-3);
	}

	@Test
	void layout() {
		// The square side is the smaller of width and height, centred on the longer axis. For
		// 100x60: (100 − 60) / 2 = 20. For 10..70 by 20..120: side 60, top 20 + (100 − 60) / 2 =
		// 40. If right is less than left, the side is 0.
		assertEquals(new PreviewBackdrop.Bounds(20, 0, 60), PreviewBackdrop.bounds(0, 0, 100, 60));
		assertEquals(new PreviewBackdrop.Bounds(10, 40, 60), PreviewBackdrop.bounds(10, 20, 70, 120));
		assertEquals(0, PreviewBackdrop.bounds(50, 50, 0, 100).size());
		// The fade spans 60 of 100 and is at least 1. Positions before and after it, and a width
		// of 0, give the end colours.
		assertEquals(60, CreationBackground.fadeWidth(100));
		assertEquals(1, CreationBackground.fadeWidth(0));
		assertEquals(0xFF2A281E, CreationBackground.colorAt(30, 100));
		assertEquals(CreationBackground.LEFT, CreationBackground.colorAt(-5, 100));
		assertEquals(CreationBackground.RIGHT, CreationBackground.colorAt(80, 100));
		assertEquals(CreationBackground.LEFT, CreationBackground.colorAt(0, 0));
		// The cap is half of 30 here and is at least 1 when the second argument is 0.
		assertEquals(15, SkinButtonTexture.capWidth(30, 18));
		assertEquals(24, SkinButtonTexture.capWidth(100, 18));
		assertEquals(1, SkinButtonTexture.capWidth(100, 0));
		// The outer edge is drawn at 0.65 alpha and the last row of 12 is opaque; a height of 1
		// still gives 0.65.
		assertEquals(0.65F, SkinButtonTexture.edgeAlpha(0, 12), 1e-6);
		assertEquals(1.0F, SkinButtonTexture.edgeAlpha(11, 12), 1e-6);
		assertEquals(0.65F, SkinButtonTexture.edgeAlpha(0, 1), 1e-6);
		assertEquals(new SkinButtonTexture.Region(0, 9), SkinButtonTexture.region(false));
		assertEquals(new SkinButtonTexture.Region(9, 9), SkinButtonTexture.region(true));
		assertEquals(0, GenderButtonTexture.sourceY(Gender.FEMALE, false));
		assertEquals(27, GenderButtonTexture.sourceY(Gender.MAN, true));
		assertEquals(0, ConfirmButtonTexture.sourceY(false));
		assertEquals(28, ConfirmButtonTexture.sourceY(true));
		// Going from 186 to 187 moves the presets to another column and row, so the layout
		// switches between those two widths.
		assertEquals(134, ColorPresets.x(187));
		assertEquals(82, ColorPresets.x(186));
		assertEquals(60, ColorPresets.y(187, 50));
		assertEquals(78, ColorPresets.y(186, 50));
	}
}
