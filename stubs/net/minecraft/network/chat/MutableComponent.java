// Stand-in for Minecraft's MutableComponent: text with appended parts; translatable text is looked
// up in the loaded language, or shows its key.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130946_(String sibling) { return m_7220_(Component.m_237113_(sibling)); }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) result.append(sibling.getString());
        return result.toString();
    }

    private String translate() {
        String pattern = I18n.get(key);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) values[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            // Full String.format syntax applies here, while Minecraft's translatable text
            // recognises only %s, %n$s and %%.
            return String.format(pattern, values);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public String toString() { return getString(); }
}
