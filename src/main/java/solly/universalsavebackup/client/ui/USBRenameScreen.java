package solly.universalsavebackup.client.ui;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import solly.universalsavebackup.system.USBFileUtil;

/**
 * A simple text-input screen for renaming a backup archive.
 * Pre-fills the current filename (sans .zip) and renames it with {@code USBFileUtil.renameBackup}.
 */
public class USBRenameScreen extends Screen {

    private final Screen parent;
    private final File backupFile;
    private final Runnable onSuccess;
    private final Consumer<String> onError;
    private EditBox nameBox;

    /** @param backupFile existing backup to rename. @param onSuccess fired after rename. @param onError receives error message. */
    public USBRenameScreen(Screen parent, File backupFile, Runnable onSuccess, Consumer<String> onError) {
        super(Component.translatable("usb.rename.title"));
        this.parent = parent;
        this.backupFile = backupFile;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    protected void init() {
        String currentName = backupFile.getName();
        // Only a trailing ".zip" is removed, so the box holds the base name. For example,
        // "World_Manual.zip" becomes "World_Manual".
        if (currentName.endsWith(".zip")) currentName = currentName.substring(0, currentName.length() - 4);

        this.nameBox = new EditBox(this.font, this.width / 2 - 100, this.height / 2 - 30, 200, 20, Component.literal("Name"));
        // Caps typed names at 64 characters.
        this.nameBox.setMaxLength(64);
        this.nameBox.setValue(currentName);
        this.addRenderableWidget(this.nameBox);
        this.setInitialFocus(this.nameBox);

        this.addRenderableWidget(Button.builder(Component.translatable("usb.rename.button"), btn -> confirm())
                .bounds(this.width / 2 - 100, this.height / 2, 95, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("usb.rename.cancel"), btn -> Minecraft.getInstance().setScreen(this.parent))
                .bounds(this.width / 2 + 5, this.height / 2, 95, 20).build());
    }

    @Override
    public void tick() { }

    /**
     * On success the parent is shown before onSuccess runs, so the callback acts on the visible
     * parent. On IOException this screen stays open unless onError changes it.
     */
    private void confirm() {
        try {
            USBFileUtil.renameBackup(backupFile, nameBox.getValue());
            Minecraft.getInstance().setScreen(parent);
            onSuccess.run();
        } catch (IOException e) {
            onError.accept(e.getMessage());
        }
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        // A flat fill replaces the default background. Alpha 0xE0 is 224/255, about 88% opaque.
        gfx.fill(0, 0, this.width, this.height, 0xE0101010);
        gfx.drawCenteredString(this.font, Component.translatable("usb.rename.label"), this.width / 2, this.height / 2 - 45, 0xFFFFFF);
        super.render(gfx, mouseX, mouseY, partialTicks);
    }

    /**
     * The background is filled at the start of render. super.render calls this before the
     * widgets, so it draws nothing over the label.
     */
    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) { }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
