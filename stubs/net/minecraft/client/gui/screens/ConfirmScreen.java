// Stand-in for Minecraft's ConfirmScreen (the game is not served here): a title, a message and
// Yes/No buttons that answer true/false.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        // The labels are fixed English text. Minecraft uses the translatable Yes and No
        // components.
        addRenderableWidget(Button.builder(Component.literal("Yes"), b -> callback.accept(true))
            .bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("No"), b -> callback.accept(false))
            .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.render(gfx, mouseX, mouseY, partialTick);
        gfx.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
        gfx.drawCenteredString(font, message, width / 2, 90, 0xFFFFFF);
    }
}
