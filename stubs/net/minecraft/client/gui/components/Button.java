// Stand-in for Minecraft's Button (the game is not served here). An inactive button ignores clicks.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final Consumer<Button> onPress;

    private Button(int x, int y, int width, int height, Component message, Consumer<Button> onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, Consumer<Button> onPress) { return new Builder(message, onPress); }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Neither the click position nor the mouse button is checked here. Minecraft's Button also
        // requires the left button and a point on the widget.
        if (active) onPress.accept(this);
        return active;
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        gfx.fill(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF303030);
        gfx.drawCenteredString(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    public static class Builder {
        private final Component message;
        private final Consumer<Button> onPress;
        private int x, y, width, height;

        Builder(Component message, Consumer<Button> onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() { return new Button(x, y, width, height, message, onPress); }
    }
}
