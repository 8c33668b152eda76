package com.valnelio.client;

import com.valnelio.BodyOptions;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a gender button from rows that are 9 pixels high: female uses rows 0 and 9, the other
 * gender uses 18 and 27, and the highlighted row is the lower one of each pair.
 */
final class GenderButtonTexture {
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("valnelio", "textures/gui/gender.png");

	static int sourceY(BodyOptions.Gender gender, boolean highlighted) {
		return (gender == BodyOptions.Gender.FEMALE ? 0 : 18) + (highlighted ? 9 : 0);
	}

	static void draw(GuiGraphics graphics, int x, int y, int width, int height,
			BodyOptions.Gender gender, boolean hovered, boolean enabled) {
		SkinButtonTexture.drawRegion(graphics, TEXTURE, 36,
				new SkinButtonTexture.Region(sourceY(gender, hovered), 9),
				x, y, width, height, enabled);
	}

	private GenderButtonTexture() {
	}
}
