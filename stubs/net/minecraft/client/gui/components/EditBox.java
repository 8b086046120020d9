// Stand-in for Minecraft's EditBox (the game is not served here): typing adds at the end, within
// the maximum length, and tells the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) { this.hint = hint; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }

    /**
     * Unlike Minecraft's EditBox, this setValue does not tell the responder and does not move a
     * cursor.
     */
    public void setValue(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; }

    public String getValue() { return value; }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (value.length() >= maxLength) return false;
        // Characters are always appended at the end and never filtered. Minecraft's EditBox
        // inserts at the cursor and drops characters that are not allowed.
        value += c;
        if (responder != null) responder.accept(value);
        return true;
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        gfx.fill(x, y, x + width, y + height, 0xFFA0A0A0);
        gfx.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        if (value.isEmpty() && hint != null) gfx.drawString(font, hint, x + 4, y + (height - 8) / 2, 0x707070);
        else gfx.drawString(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0);
    }
}
