// Stand-in for Minecraft's AbstractWidget: a rectangle on a screen that can be hovered, focused
// and clicked; a left click on an active widget plays its press sound and runs its action.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public abstract class AbstractWidget {
    private final int x, y;
    public int f_93618_, f_93619_;
    public boolean f_93623_ = true;
    private Component message;
    private Tooltip tooltip;
    private boolean focused, hovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public boolean m_5953_(double mouseX, double mouseY) { return f_93623_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_; }
    public boolean m_93696_() { return focused; }
    public void m_93692_(boolean focused) { this.focused = focused; }
    public boolean m_198029_() { return hovered || focused; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    public void m_7435_(SoundManager sounds) {
        sounds.m_120367_(SimpleSoundInstance.m_119752_(SoundEvent.m_262824_(new ResourceLocation("minecraft", "ui.button.click")), 1.0F));
    }

    public void onClick(double mouseX, double mouseY) {}

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
        m_7435_(Minecraft.m_91087_().m_91106_());
        onClick(mouseX, mouseY);
        return true;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean charTyped(char character) { return false; }

    /**
     * This stub has no visible flag, so a widget is never skipped when drawing, hovering or
     * clicking, whereas Minecraft's widget skips all three while it is hidden.
     */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        hovered = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(graphics, mouseX, mouseY, partial);
        if (hovered && tooltip != null) graphics.m_280557_(Minecraft.m_91087_().f_91062_, tooltip.text, mouseX, mouseY);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partial);
}
