/*
 * Lists the hair-colour preset swatches and works out where they sit next to the colour picker for
 * the current width.
 */
package com.valnelio.client;

import java.util.List;

final class ColorPresets {
	record Preset(String name, int rgb) {}

	static final List<Preset> VALUES = List.of(
			new Preset("valnelio.preset.chestnut", 0x36251E),
			new Preset("valnelio.preset.black", 0x3F3B32),
			new Preset("valnelio.preset.blond", 0xA67037),
			new Preset("valnelio.preset.ginger", 0x6B4834));
	static final int SIZE = 10, GAP = 2;

	/**
	 * At width 187 or more the swatches sit beside the picker: at width 200 with pickerY 50 they
	 * go at x 134, y 60. At width 150 they go at x 82, y 78.
	 */
	static int x(int width) { return width >= 187 ? 134 : 82; }

	static int y(int width, int pickerY) { return pickerY + (width >= 187 ? 10 : 28); }

	private ColorPresets() {
	}
}
