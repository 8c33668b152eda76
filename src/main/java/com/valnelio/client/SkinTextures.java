/*
 * Builds each player's skin by layering the texture of every chosen catalog part, tinted with that
 * part's colour, onto a blank 64x64 image, then registers the result under a new location.
 * SkinCache holds one result per player and passes replaced or removed skins to the release
 * lambda; the public methods forward to that cache. The model name comes from the slim flag of the
 * "base" option.
 */
package com.valnelio.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.valnelio.Appearance;
import com.valnelio.Catalog;
import com.valnelio.RuntimeCatalog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/// 将所选部位组合到单张 64x64 纹理中。
public final class SkinTextures {
    /**
     * A counter appended to each location, so a rebuilt skin never reuses the id of the one it
     * replaces.
     */
    private static long generation;

    /// 原版换肤材质所需的纹理与模型名称。
    private record Skin(ResourceLocation location, String modelName) {
    }

    private static final SkinCache<Skin> CACHE = new SkinCache<>(
        (player, appearance) -> compose(
            player, appearance, Minecraft.m_91087_().m_91098_()),
        skin -> Minecraft.m_91087_().m_91097_().m_118513_(skin.location()),
        (player, error) -> LogUtils.getLogger().error(
            "Cannot compose skin for {}", player, error));

    /// 返回玩家的已计算换肤纹理。
    public static ResourceLocation get(UUID player) {
        Skin skin = CACHE.get(player);
        return skin == null ? null : skin.location();
    }

    /// 返回玩家选择的原版模型名称。
    public static String modelName(UUID player) {
        Skin skin = CACHE.get(player);
        return skin == null ? null : skin.modelName();
    }

    /// 仅生成发生变化的有效头像。
    public static void set(UUID player, Appearance appearance) {
        CACHE.set(player, appearance);
    }

    /// 按目录顺序将每个选定部位叠加到透明画布上。
    private static Skin compose(UUID player, Appearance appearance,
                                ResourceManager resources) throws IOException {
        appearance = appearance.availableParts();
        NativeImage result = new NativeImage(64, 64, true);
        DynamicTexture texture = null;
        boolean registered = false;
        try {
            // Layers are drawn in category order, so later categories cover earlier ones; index i
            // picks both the part and its colour.
            for (int i = 0; i < Catalog.CATEGORIES.size(); i++) {
                Catalog.Option option = Catalog.option(Catalog.CATEGORIES.get(i),
                    appearance.parts().get(i));
                // An option with an empty texture path adds no layer.
                if (option.texture().isEmpty()) continue;
                // Bytes from RuntimeCatalog take priority over the resource manager for the same
                // path.
                byte[] runtime = RuntimeCatalog.bytes(option.texture());
                try (InputStream stream = runtime == null
                    ? resources.m_215595_(new ResourceLocation(option.texture()))
                    : new ByteArrayInputStream(runtime);
                     NativeImage layer = NativeImage.m_85058_(stream)) {
                    // A layer that fails the 64x64 check stops the whole compose; SkinCache then
                    // reports the error and keeps the old skin.
                    if (layer.m_84982_() != 64 || layer.m_85084_() != 64) {
                        throw new IOException("Expected 64x64: " + option.texture());
                    }
                    for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) {
                        result.m_84988_(x, y, over(ColorMath.tint(
                            layer.m_84985_(x, y), appearance.color(i)),
                            result.m_84985_(x, y)));
                    }
                }
            }
            texture = new DynamicTexture(result);
            ResourceLocation location = new ResourceLocation("valnelio",
                "skins/" + player + "/" + generation++);
            Minecraft.m_91087_().m_91097_().m_118495_(location, texture);
            registered = true;
            String model = Catalog.option(
                "base", appearance.parts().get(0)).slim() ? "slim" : "default";
            return new Skin(location, model);
        } finally {
            // Nothing is freed after registration, because the location is returned and released
            // later through SkinCache.
            if (!registered) {
                // DynamicTexture manages its NativeImage after successful construction.
                if (texture != null) { texture.close(); texture.m_117964_(); }
                else result.close();
            }
        }
    }

    /// 组合部件层时使用普通源在目标上合成。
    static int over(int source, int dest) {
        // Straight-alpha source-over on packed pixels with alpha in the top byte. The other three
        // bytes blend the same way, so their order doesn't matter. Here alpha is the result alpha
        // times 255; e.g. source alpha 128 over an opaque pixel gives 128*255 + 255*127 = 65025,
        // which is 255.
        int sa = source >>> 24, da = dest >>> 24;
        int alpha = sa * 255 + da * (255 - sa);
        // Two fully transparent pixels give 0 instead of dividing by zero.
        if (alpha == 0) return 0;
        int value = ((alpha + 127) / 255) << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int s = (source >>> shift) & 0xff, d = (dest >>> shift) & 0xff;
            // Each channel is weighted by its pixel's alpha and divided by the result alpha, with
            // rounding; e.g. 200 at alpha 128 over an opaque 100 gives (6528000 + 3238500 + 32512)
            // / 65025 = 150.
            int channel = (s * sa * 255 + d * da * (255 - sa) + alpha / 2) / alpha;
            value |= channel << shift;
        }
        return value;
    }

    /// 释放已离开跟踪范围的玩家的换肤纹理。
    public static void remove(UUID player) {
        CACHE.remove(player);
    }

    /// 释放全部已注册的换肤纹理，并清除缓存状态。
    public static void clear() {
        CACHE.clear();
    }

    /// 重建全部已缓存玩家的换肤纹理。
    public static void reload() {
        CACHE.reload();
    }

    private SkinTextures() {
    }
}
