// Stand-in for Minecraft's EditBox: a one-line text field; typed text goes in where the filter and
// the maximum length allow, Backspace deletes, and the responder hears each change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, textColor = 0xFFE0E0E0;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94182_(boolean bordered) {}
    public void m_94199_(int maxLength) { this.maxLength = maxLength; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public String m_94155_() { return value; }
    public void m_94202_(int color) { textColor = color; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94120_() {}

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    private void change(String next) {
        if (next.length() <= maxLength) m_94144_(next);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled, and it always deletes the last character; Minecraft's EditBox
        // keeps a cursor and also handles arrows, Delete, selection and clipboard keys.
        if (!m_93696_() || keyCode != 259) return false;
        if (!value.isEmpty()) change(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(char character) {
        if (!m_93696_()) return false;
        // Appends at the end with no allowed-character check, unlike Minecraft, which inserts at
        // the cursor and drops characters that chat does not allow.
        change(value + character);
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { return m_5953_(mouseX, mouseY); }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, textColor, true);
    }
}
