// Stand-in for Minecraft's Font: every character 6 pixels wide, lines 9 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int f_92710_ = 9;

    public int m_92852_(Component text) { return text.getString().length() * 6; }
    public String m_92834_(String text, int width) { return text.substring(0, Math.min(text.length(), Math.max(0, width) / 6)); }
}
