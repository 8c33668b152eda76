/*
 * Eases a view parameter between full body (0) and close-up (1) over DURATION, using smoothstep,
 * and frame turns that parameter into a model scale and a feet position for a rectangle. select
 * restarts the ease from the current point, so every call must pass now on the same clock.
 */
package com.valnelio.client;

/// 在查看人物全身或头像时播放持续 400ms 的缓动动画。
final class PreviewCamera {
    static final float MODEL_HEIGHT = 1.875F;
    static final long DURATION = 400_000_000L;

    private float from;
    private float target;
    private long started;

    /// 开始向当前分支的远景/近景过渡。
    void select(int category, long now) {
        float next = category == 0 ? 0.0F : 1.0F;
        // Choosing the current target again is ignored, so the animation doesn't restart.
        if (next == target) return;
        // Starting from the current eased value lets a switch made mid-animation reverse without a
        // jump.
        from = progress(now);
        target = next;
        started = now;
    }

    /// 返回经 smoothstep 缓动后的动画进度。
    float progress(long now) {
        // Elapsed time is clamped to 0..1; e.g. 200ms in gives t 0.5 and eased 0.5, while 100ms
        // gives t 0.25 and eased 0.15625.
        float t = Math.max(0.0F, Math.min(1.0F, (now - started) / (float) DURATION));
        float eased = t * t * (3.0F - 2.0F * t);
        return from + (target - from) * eased;
    }

    /// 可见画布中的表示比例及脚部屏幕坐标。
    record Frame(float scale, float feetY) {
    }

    /// 在远景或近景之间插值，使脚部保持稳定。
    Frame frame(int left, int top, int right, int bottom, long now) {
        float width = Math.max(1, right - left);
        float height = Math.max(1, bottom - top);
        // The full view fits the model into half the height; the close view lets 0.85 units fill
        // the height; both limit the width to 1.15 units.
        float fullScale = Math.min(height / 2.0F, width / 1.15F);
        float closeScale = Math.min(height / 0.85F, width / 1.15F);
        float fullFeet = top + height / 2.0F + MODEL_HEIGHT * fullScale / 2.0F;
        // The close view centres a 0.85-unit span and puts the feet a full model height below its
        // top, so the lower body falls below that span.
        float closeFeet = top + (height - 0.85F * closeScale) / 2.0F + MODEL_HEIGHT * closeScale;
        float t = progress(now);
        return new Frame(
            fullScale + (closeScale - fullScale) * t,
            fullFeet + (closeFeet - fullFeet) * t);
    }
}
