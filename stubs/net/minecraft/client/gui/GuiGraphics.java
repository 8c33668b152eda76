// Stand-in for Minecraft's GuiGraphics: nothing is drawn to pixels; each string and tooltip is
// printed with its screen position and colour.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        System.out.printf("[draw] \"%s\" at %d,%d colour %08X%n", text, pose.x(x), pose.y(y), color);
        return x + font.m_92852_(Component.m_237113_(text));
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return m_280056_(font, text.getString(), x, y, color, shadow); }
    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true); }
    public void m_280557_(Font font, Component text, int x, int y) { System.out.printf("[tooltip] \"%s\" at %d,%d%n", text.getString(), x, y); }

    /**
     * These calls do nothing in this stub, whereas in Minecraft they draw fills and textures or
     * change colour and clipping state.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}
    public void m_280246_(float red, float green, float blue, float alpha) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}
}
