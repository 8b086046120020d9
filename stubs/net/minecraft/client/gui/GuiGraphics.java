// Stand-in for Minecraft's GuiGraphics (the game is not served here): draws with java.awt into the
// main render target's pixels.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final Graphics2D g;

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.g = minecraft.getMainRenderTarget().image.createGraphics();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A text colour without alpha is opaque. */
    public int drawString(Font font, String text, int x, int y, int color) {
        g.setFont(font.awt);
        g.setColor(new Color((color & 0xFF000000) == 0 ? color | 0xFF000000 : color, true));
        g.drawString(text, x, y + font.lineHeight - 1);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Draws the whole registered texture stretched to the rectangle; an unknown texture draws nothing. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        DynamicTexture dynamic = minecraft.getTextureManager().getTexture(texture);
        if (dynamic != null) g.drawImage(dynamic.getPixels().image, x, y, width, height, null);
    }
}
