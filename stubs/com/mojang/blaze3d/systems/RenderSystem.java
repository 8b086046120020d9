// Stand-in for Minecraft's RenderSystem (the game is not served here): the bound texture.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static int boundTexture;

    public static void bindTexture(int id) { boundTexture = id; }

    public static int getBoundTexture() { return boundTexture; }
}
