// Stand-in for Minecraft's game window: a fixed size in pixels and a GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int m_85443_() { return width; }
    public int m_85444_() { return height; }
    public int getGuiScale() { return guiScale; }
}
