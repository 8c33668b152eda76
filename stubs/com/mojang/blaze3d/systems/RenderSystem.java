// Stand-in for Minecraft's RenderSystem: the renderer is not rebuilt, so these do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}

    private RenderSystem() {}
}
