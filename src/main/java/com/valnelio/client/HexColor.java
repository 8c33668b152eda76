package com.valnelio.client;

import java.util.Locale;

/**
 * Checks and converts the text typed into the colour field.
 */
final class HexColor {
	static boolean editable(String text) {
		// Allows partial input: an optional "#" and up to six hex digits, empty text included, so
		// typing is never blocked.
		return text.matches("#?[0-9a-fA-F]{0,6}");
	}

	static Integer parse(String text) {
		// Needs exactly six digits and returns null otherwise. For example, "#a67037" gives
		// 0xA67037.
		if (!text.matches("#?[0-9a-fA-F]{6}")) return null;
		return Integer.parseInt(text.startsWith("#") ? text.substring(1) : text, 16);
	}

	static String format(int rgb) {
		// Pads to six uppercase digits: 0x36251E becomes "#36251E".
		return String.format(Locale.ROOT, "#%06X", rgb);
	}

	private HexColor() {
	}
}
