// Stand-in for Minecraft's Tooltip: text shown while a widget is hovered.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    final Component text;

    private Tooltip(Component text) { this.text = text; }

    public static Tooltip m_257550_(Component text) { return new Tooltip(text); }
}
