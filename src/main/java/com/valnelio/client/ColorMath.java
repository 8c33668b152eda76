package com.valnelio.client;

import java.awt.Color;

final class ColorMath {
	/**
	 * Hue, saturation and value of 0xRRGGBB, each within 0..1.
	 */
	static float[] hsv(int rgb) {
		return Color.RGBtoHSB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, null);
	}

	/**
	 * The colour 0xRRGGBB, always within 0..0xFFFFFF; the alpha byte is dropped.
	 */
	static int hsv(float hue, float saturation, float value) {
		return Color.HSBtoRGB(hue, clamp(saturation), clamp(value)) & 0xFFFFFF;
	}

	static float clamp(float value) {
		return Math.max(0.0F, Math.min(1.0F, value));
	}

	/**
	 * The pixel is ABGR, red in the low byte. Each colour channel is multiplied by the matching
	 * channel of rgb over 255, so white leaves the pixel unchanged; alpha is kept.
	 */
	static int tint(int pixel, int rgb) {
		int red = (pixel & 255) * (rgb >> 16 & 255) / 255;
		int green = (pixel >> 8 & 255) * (rgb >> 8 & 255) / 255;
		int blue = (pixel >> 16 & 255) * (rgb & 255) / 255;
		return pixel & 0xFF000000 | blue << 16 | green << 8 | red;
	}

	private ColorMath() {
	}
}
