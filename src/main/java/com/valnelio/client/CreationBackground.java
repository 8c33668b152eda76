package com.valnelio.client;

/**
 * Works out a horizontal background gradient that goes from LEFT to RIGHT over the first 60% of
 * the width and stays at RIGHT after that.
 */
final class CreationBackground {
	static final int LEFT = 0xFF38362D;
	static final int RIGHT = 0xFF1B190F;

	/**
	 * Never less than 1, so colorAt never divides by zero; for example, width 0 gives 1.
	 */
	static int fadeWidth(int width) { return Math.max(1, Math.round(width * 0.6F)); }

	static int colorAt(int x, int width) {
		float t = Math.max(0.0F, Math.min(1.0F, (float) x / fadeWidth(width)));
		int color = 0xFF000000;
		// Shifts 0, 8 and 16 blend blue, green and red, and alpha stays 0xFF. With width 100 the
		// fade is 60, so x 30 gives t 0.5 and blue 45 + (15 - 45) * 0.5 = 30.
		for (int shift = 0; shift <= 16; shift += 8) {
			int from = LEFT >>> shift & 0xFF, to = RIGHT >>> shift & 0xFF;
			color |= Math.round(from + (to - from) * t) << shift;
		}
		return color;
	}

	private CreationBackground() {
	}
}
