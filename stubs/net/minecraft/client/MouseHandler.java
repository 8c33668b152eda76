// Stand-in for Minecraft's mouse: the pointer in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private volatile double x, y;

    public double m_91589_() { return x; }
    public double m_91594_() { return y; }

    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
