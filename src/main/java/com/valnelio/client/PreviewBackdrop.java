/*
 * Fits the preview background into the largest square that fits inside the given rectangle and
 * centres it there; draw works out that square with bounds and skips drawing when the square is
 * empty.
 */
package com.valnelio.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/// 将预览背景限制为居中的正方形。
final class PreviewBackdrop {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("valnelio", "textures/gui/preview_background.png");

    /// 居中卡片内的背景屏幕位置与尺寸。
    record Bounds(int x, int y, int size) {
    }

    /// 在不改变 1:1 比例的前提下算出居中尺寸。
    static Bounds bounds(int left, int top, int right, int bottom) {
        // Clamping turns inverted edges into an empty size instead of a negative one; e.g. left 10
        // and right 4 give width 0.
        int width = Math.max(0, right - left);
        int height = Math.max(0, bottom - top);
        int size = Math.min(width, height);
        // Leftover space on the longer side is split evenly; e.g. 200x120 at (0,0) gives x 40, y
        // 0, size 120, and an odd leftover rounds the offset down.
        return new Bounds(left + (width - size) / 2, top + (height - size) / 2, size);
    }

    /// 绘制背景，并保持原图比例。
    static void draw(GuiGraphics g, int left, int top, int right, int bottom) {
        Bounds bounds = bounds(left, top, right, bottom);
        if (bounds.size() <= 0) return;
        g.m_280411_(TEXTURE, bounds.x(), bounds.y(), bounds.size(), bounds.size(),
            0.0F, 0.0F, 256, 256, 256, 256);
    }

    private PreviewBackdrop() {
    }
}
