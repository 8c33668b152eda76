// Stand-in for Minecraft's PoseStack: a 2D translate-and-scale stack, so drawn text is reported
// at its screen position.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

public class PoseStack {
    private final ArrayDeque<float[]> stack = new ArrayDeque<>();
    private float[] pose = {0, 0, 1, 1};

    public void m_85836_() { stack.push(pose.clone()); }
    public void m_85849_() { pose = stack.pop(); }
    public void m_85841_(float x, float y, float z) { pose[2] *= x; pose[3] *= y; }
    public void m_252880_(float x, float y, float z) { pose[0] += pose[2] * x; pose[1] += pose[3] * y; }

    public int x(float x) { return Math.round(pose[0] + pose[2] * x); }
    public int y(float y) { return Math.round(pose[1] + pose[3] * y); }
}
