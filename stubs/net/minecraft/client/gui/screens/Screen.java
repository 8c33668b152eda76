// Stand-in for Minecraft's Screen: widgets, focus, and input handed to the widget under the
// pointer (clicks) or the focused one (keys and typed text); Esc closes a screen that allows it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    protected int f_96543_, f_96544_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() {}

    protected void m_232761_() {
        children.clear();
        m_7522_(null);
        m_7856_();
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> m_6702_() { return children; }

    public void m_7522_(AbstractWidget widget) {
        if (focused != null) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }

    public boolean m_6375_(double x, double y, int button) {
        for (AbstractWidget child : List.copyOf(children)) {
            if (child.m_6375_(x, y, button)) {
                m_7522_(child);
                return true;
            }
        }
        return false;
    }

    /**
     * Release, drag and scroll always return false here, while Minecraft's screen passes them on
     * to its widgets.
     */
    public boolean m_6348_(double x, double y, int button) { return false; }
    public boolean m_7979_(double x, double y, int button, double dx, double dy) { return false; }
    public boolean m_6050_(double x, double y, double delta) { return false; }
    public void m_94757_(double x, double y) {}

    /**
     * Tab and arrow keys do not move focus in this stub, unlike Minecraft; any key other than Esc
     * goes only to the focused widget.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_7920_(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean charTyped(char character) { return focused != null && focused.charTyped(character); }
    public void m_86600_() {}

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        for (AbstractWidget child : List.copyOf(children)) child.m_88315_(graphics, mouseX, mouseY, partial);
    }

    public boolean m_7043_() { return true; }
    public void m_7379_() { f_96541_.m_91152_(null); }
    public boolean m_6913_() { return true; }
    public void m_7861_() {}
}
