// Stand-in for Minecraft's TextureManager (the game is not served here): registered textures by
// name; each registration is numbered, so it gets a new name.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private int registered;

    public ResourceLocation register(String name, DynamicTexture texture) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + ++registered);
        textures.put(location, texture);
        return location;
    }

    public DynamicTexture getTexture(ResourceLocation location) { return textures.get(location); }

    public void release(ResourceLocation location) { textures.remove(location); }
}
