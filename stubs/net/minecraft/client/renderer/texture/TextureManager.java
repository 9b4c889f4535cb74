// Stand-in for Minecraft's TextureManager: only what More Aero Links calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", String.format("dynamic/%s_%d", name, n));
        byPath.put(id, texture);
        return id;
    }

    public void release(ResourceLocation id) {
        DynamicTexture texture = byPath.remove(id);
        if (texture != null) texture.close();
    }
}
