/*
 * Draws the confirm button from a 78 by 56 sheet of two 28-pixel rows, with the hover frame in the
 * lower row. An inactive button is drawn at half alpha.
 */
package com.valnelio.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

final class ConfirmButtonTexture {
	private static final ResourceLocation TEXTURE = new ResourceLocation("valnelio", "textures/gui/confirm.png");

	static int sourceY(boolean hovered) {
		return hovered ? 28 : 0;
	}

	static int sourceHeight(boolean hovered) {
		// The height is 28 whether or not the button is hovered.
		return 28;
	}

	static void draw(GuiGraphics graphics, int x, int y, int width, int height, boolean hovered, boolean active) {
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		graphics.m_280246_(1.0F, 1.0F, 1.0F, active ? 1.0F : 0.5F);
		try {
			// Scales the 78 by 28 source region to the requested width and height.
			graphics.m_280411_(TEXTURE, x, y, width, height, 0.0F, sourceY(hovered),
					78, sourceHeight(hovered), 78, 56);
		} finally {
			// Resets the colour in finally, so later draws are not dimmed even if the blit throws.
			graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	private ConfirmButtonTexture() {
	}
}
