/*
 * Draws a stretchable button from one 9-pixel row of a 64-pixel-wide atlas. Each edge is rebuilt
 * one screen column at a time from the row's 12-pixel end caps, with alpha fading toward the
 * outside. The middle 40 source pixels stretch across the rest. Cap width follows the drawn
 * height, and inactive buttons draw at half opacity.
 */
package com.valnelio.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/// 绘制 64x18 按钮资源，并按高度缩放两端边缘。
final class SkinButtonTexture {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("valnelio", "textures/gui/button.png");
    static final int TEXTURE_WIDTH = 64;
    static final int TEXTURE_HEIGHT = 18;
    static final int ROW_HEIGHT = 9;
    static final int CAP = 12;

    /// 源图集中的 64x9 行。
    record Region(int y, int height) {
    }

    /// 返回普通或高亮状态的图集行。
    static Region region(boolean highlighted) {
        // The highlighted state is the second row, which starts at source y 9.
        return highlighted ? new Region(ROW_HEIGHT, ROW_HEIGHT) : new Region(0, ROW_HEIGHT);
    }

    /// 按高度比例缩放固定边缘，最多占宽度的一半。
    static int capWidth(int width, int height) {
        // The cap scales with height against the 9-pixel row: height 18 gives 24, but width 30
        // limits it to 15. It is at least 1, except below width 2, where width/2 gives 0 and no
        // edge columns are drawn.
        return Math.min(width / 2, Math.max(1, Math.round(CAP * height / (float) ROW_HEIGHT)));
    }

    /// 边缘像素列的透明度，越靠外越淡。
    static float edgeAlpha(int pixel, int cap) {
        // Column 0, the outermost, gets 0.65 and column cap-1 gets 1.0; with a cap of 1 its only
        // column gets 0.65.
        return 0.65F + 0.35F * (pixel / (float) Math.max(1, cap - 1));
    }

    /// 将 18 像素胶囊图集拉伸到逻辑 tile。
    static void draw(GuiGraphics g, int x, int y, int width, int height,
                     boolean highlighted, boolean active) {
        drawRegion(g, TEXTURE, TEXTURE_HEIGHT, region(highlighted), x, y, width, height,
            active);
    }

    /// 绘制指定 64x9 图集区域，并将外部像素列逐级淡出。
    static void drawRegion(GuiGraphics g, ResourceLocation texture, int textureHeight,
                           Region region, int x, int y, int width, int height, boolean active) {
        if (width <= 0 || height <= 0) return;
        int cap = capWidth(width, height);
        float opacity = active ? 1.0F : 0.5F;
        // Blending has to be on for the faded edge columns and the half opacity to mix with what
        // is already drawn.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            for (int column = 0; column < cap; column++) {
            // Maps a screen column to a source column in 0..11; e.g. a cap of 24 uses each source
            // column twice.
            int source = column * CAP / cap;
            g.m_280246_(1.0F, 1.0F, 1.0F, opacity * edgeAlpha(column, cap));
            g.m_280411_(texture, x + column, y, 1, height, source, region.y(), 1,
                region.height(), TEXTURE_WIDTH, textureHeight);
            // The right edge takes the matching columns counted from the right end of the atlas
            // row.
            g.m_280411_(texture, x + width - 1 - column, y, 1, height,
                TEXTURE_WIDTH - 1 - source, region.y(), 1, region.height(),
                TEXTURE_WIDTH, textureHeight);
        }
            // When the caps cover the whole width no middle is drawn; e.g. width 30 with cap 15.
            int middle = width - 2 * cap;
            if (middle > 0) {
                g.m_280246_(1.0F, 1.0F, 1.0F, opacity);
                g.m_280411_(texture, x + cap, y, middle, height, CAP, region.y(),
                    TEXTURE_WIDTH - 2 * CAP, region.height(), TEXTURE_WIDTH, textureHeight);
            }
        } finally {
            // Resetting the colour in finally keeps the tint and alpha from carrying into later
            // drawing, even if a draw call throws.
            g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private SkinButtonTexture() {
    }
}
