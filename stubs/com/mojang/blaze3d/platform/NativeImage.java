// Stand-in for Minecraft's NativeImage (the game is not served here): pixels in a BufferedImage,
// read and written as PNG.
package com.mojang.blaze3d.platform;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

public class NativeImage implements AutoCloseable {
    public final BufferedImage image;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Not an image");
        return new NativeImage(image);
    }

    public int getPixelRGBA(int x, int y) { return image.getRGB(x, y); }

    public void setPixelRGBA(int x, int y, int color) { image.setRGB(x, y, color); }

    /** Copies the pixels of the bound render target, bottom row first as OpenGL hands them. */
    public void downloadTexture(int level, boolean opaque) { drawFlipped(RenderTarget.byTextureId(RenderSystem.getBoundTexture()).image); }

    public void flipY() { drawFlipped(new BufferedImage(image.getColorModel(), image.copyData(null), false, null)); }

    private void drawFlipped(BufferedImage from) {
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(from, 0, image.getHeight(), image.getWidth(), 0, 0, 0, from.getWidth(), from.getHeight(), null);
    }

    public void writeToFile(File file) throws IOException { ImageIO.write(image, "png", file); }

    /**
     * close does nothing in this stub, unlike Minecraft's NativeImage, which frees the native
     * memory holding its pixels.
     */
    @Override
    public void close() { }
}
