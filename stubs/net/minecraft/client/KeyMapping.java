// Stand-in for Minecraft's KeyMapping (with Forge's conflict context): one bound key or mouse
// button.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final InputConstants.Type type;
    private final int key;

    /**
     * Name, conflict context and category are ignored here, while Minecraft and Forge keep them.
     */
    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.type = type;
        this.key = key;
    }

    public boolean m_90832_(int keyCode, int scanCode) { return type == InputConstants.Type.KEYSYM && keyCode == key; }
    public boolean m_90830_(int button) { return type == InputConstants.Type.MOUSE && key == button; }
    public boolean m_90862_() { return key == -1; }
    public Component m_90863_() { return Component.m_237113_(key > 32 && key < 127 ? String.valueOf((char) key) : "key " + key); }
}
