// Stand-in for Minecraft's TextureManager: textures registered by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private final Map<String, Integer> dynamic = new HashMap<>();

    public void m_118495_(ResourceLocation location, DynamicTexture texture) {
        DynamicTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + dynamic.merge(name, 1, Integer::sum));
        m_118495_(location, texture);
        return location;
    }

    public void m_118513_(ResourceLocation location) {
        DynamicTexture texture = textures.remove(location);
        if (texture != null) texture.close();
    }

    /**
     * An unknown location gives null here; Minecraft instead loads and registers a texture for it.
     */
    public DynamicTexture getTexture(ResourceLocation location) { return textures.get(location); }
}
