// Stand-in for Minecraft's RenderTarget (the game is not served here): a frame's pixels, known to
// RenderSystem by its texture id.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RenderTarget {
    private static final Map<Integer, RenderTarget> BY_ID = new ConcurrentHashMap<>();
    public final int width;
    public final int height;
    public final BufferedImage image;
    private final int id;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        synchronized (BY_ID) {
            this.id = BY_ID.size() + 1;
            BY_ID.put(id, this);
        }
    }

    public int getColorTextureId() { return id; }

    public static RenderTarget byTextureId(int id) { return BY_ID.get(id); }
}
