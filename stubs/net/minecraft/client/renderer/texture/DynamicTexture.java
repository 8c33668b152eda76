// Stand-in for Minecraft's DynamicTexture: an image held for drawing (no GPU upload here).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public NativeImage getPixels() { return pixels; }

    @Override public void close() { pixels.close(); }
    public void m_117964_() {}
}
