// Stand-in for Minecraft's TextureManager (the game is not served here): registered textures by name.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + name);
        textures.put(location, texture);
        return location;
    }

    public DynamicTexture getTexture(ResourceLocation location) { return textures.get(location); }
}
