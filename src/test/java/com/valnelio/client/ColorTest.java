package com.valnelio.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ColorTest {
	@Test
	void colorMath() {
		for (int rgb : new int[] {0xA67037, 0x36251E, 0xFFFFFF, 0}) {
			float[] hsv = ColorMath.hsv(rgb);
			for (float f : hsv) assertTrue(f >= 0 && f <= 1);
			assertEquals(rgb, ColorMath.hsv(hsv[0], hsv[1], hsv[2]));
		}
		// The alpha byte is dropped, and saturation and value are clamped.
		assertEquals(0xFFFFFF, ColorMath.hsv(0, 0, 1));
		assertEquals(0xFF0000, ColorMath.hsv(0, 5, 2));
		assertEquals(0, ColorMath.hsv(0.5F, 1, -3));
		assertEquals(0.0F, ColorMath.clamp(-0.5F));
		assertEquals(1.0F, ColorMath.clamp(7));
		assertEquals(0x80123456, ColorMath.tint(0x80123456, 0xFFFFFF));
		// ABGR: red is the low byte of the pixel and the high byte of rgb.
		assertEquals(0x7F000099, ColorMath.tint(0x7F336699, 0xFF0000));
		assertEquals(0x7F330000, ColorMath.tint(0x7F336699, 0x0000FF));
		assertEquals(0xFF996633, ColorMath.tint(0xFFFFFFFF, 0x336699));
		assertEquals(0xFF101060, ColorMath.tint(0xFF8040C0, 0x804020));
	}

	@Test
	void hexColor() {
		for (String ok : new String[] {"", "#", "#a1", "A67037", "#a67037"})
			assertTrue(HexColor.editable(ok), ok);
		for (String bad : new String[] {"#1234567", "g", "##1", "12#", " 1"})
			assertFalse(HexColor.editable(bad), bad);
		assertEquals(0xA67037, HexColor.parse("#A67037"));
		assertEquals(0xA67037, HexColor.parse("a67037"));
		for (String bad : new String[] {"", "#", "#A6703", "A670377", "-12345", "#+12345", "##12345"})
			assertNull(HexColor.parse(bad), bad);
		assertEquals("#A67037", HexColor.format(0xA67037));
		assertEquals("#00000F", HexColor.format(0xF));
	}

	@Test
	void over() {
		assertEquals(0xFF112233, SkinTextures.over(0xFF112233, 0x80AABBCC));
		assertEquals(0x80AABBCC, SkinTextures.over(0x00112233, 0x80AABBCC));
		assertEquals(0, SkinTextures.over(0x00112233, 0x00AABBCC));
		// Half white over opaque black: 128*255*255 / 65025 rounds to 128.
		assertEquals(0xFF808080, SkinTextures.over(0x80FFFFFF, 0xFF000000));
		// Half over transparent keeps the source colour and alpha.
		assertEquals(0x80FF0000, SkinTextures.over(0x80FF0000, 0));
	}
}
