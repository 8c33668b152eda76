// Stand-in for Minecraft's InputConstants: GLFW key codes and input kinds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_E = 69;

    public enum Type { KEYSYM, MOUSE }

    private InputConstants() {}
}
