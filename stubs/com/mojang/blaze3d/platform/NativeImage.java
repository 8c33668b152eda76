// Stand-in for Minecraft's NativeImage: pixels kept as ABGR ints, PNGs read through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }
    public int m_84985_(int x, int y) { return pixels[x + y * width]; }
    public void m_84988_(int x, int y, int abgr) { pixels[x + y * width] = abgr; }

    /** ARGB and ABGR differ only in where red and blue sit, so one swap converts either way. */
    public static int swapRedBlue(int color) {
        return color & 0xFF00FF00 | (color & 0xFF) << 16 | color >>> 16 & 0xFF;
    }

    public static NativeImage m_85058_(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Not an image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++) for (int x = 0; x < result.width; x++) result.m_84988_(x, y, swapRedBlue(image.getRGB(x, y)));
        return result;
    }

    @Override
    public void close() {}
}
