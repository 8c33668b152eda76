// Stand-in for Minecraft's CompoundTag: named byte (1), int (3), string (8) and compound (10)
// values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    final Map<String, Object> tags = new LinkedHashMap<>();

    static int typeOf(Object value) {
        return value instanceof Byte ? 1 : value instanceof Integer ? 3 : value instanceof String ? 8 : value instanceof CompoundTag ? 10 : 0;
    }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }
    public void m_128365_(String key, Tag tag) { tags.put(key, tag); }
    public void m_128359_(String key, String value) { tags.put(key, value); }
    public void m_128405_(String key, int value) { tags.put(key, value); }
    public void m_128379_(String key, boolean value) { tags.put(key, (byte) (value ? 1 : 0)); }
    public boolean m_128471_(String key) { return tags.get(key) instanceof Number n && n.byteValue() != 0; }
    public String m_128461_(String key) { return tags.get(key) instanceof String s ? s : ""; }
    public int m_128451_(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }
    /**
     * Type 99, which in Minecraft matches any numeric tag, matches nothing in this stub.
     */
    public boolean m_128425_(String key, int type) { return typeOf(tags.get(key)) == type; }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public void m_128473_(String key) { tags.remove(key); }
    public Set<String> m_128431_() { return tags.keySet(); }

    public CompoundTag m_6426_() { return new CompoundTag().m_128391_(this); }

    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((key, value) -> {
            if (value instanceof CompoundTag tag) tags.put(key, m_128469_(key).m_128391_(tag));
            else tags.put(key, value);
        });
        return this;
    }
}
