/*
 * Adds a centered button that opens the backup screen to the pause menu, but only while an
 * integrated single-player server is running, and loads the mod configuration on the first
 * screen-init event of any kind.
 */
package solly.universalsavebackup.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import solly.universalsavebackup.config.USBConfig;

/**
 * Event hook that injects the "US Backup" button into the pause/escape menu.
 */
@EventBusSubscriber(modid = "universal_save_backup", value = Dist.CLIENT)
public class USBButtonInEscMenu {

    /**
     * Set after the first load, so the config is loaded at most once per client run, whichever
     * screen fires the first event.
     */
    private static boolean configLoaded = false;

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!configLoaded) {
            USBConfig.load();
            configLoaded = true;
        }

        if (!(event.getScreen() instanceof PauseScreen)) return;

        Minecraft mc = Minecraft.getInstance();
        // With no integrated server the backup screen has no backups directory, so multiplayer
        // pause menus get no button.
        if (!mc.hasSingleplayerServer()) return;

        // Subtracting half the 200-px width centers the button; e.g. width 427 gives x = 213 - 100
        // = 113.
        int x = event.getScreen().width / 2 - 100;
        int y = event.getScreen().height / 2 + 85;

        Button btn = Button.builder(Component.literal("US Backup"), b -> Minecraft.getInstance().setScreen(new USBScreen()))
                .bounds(x, y, 200, 20)
                .build();
        event.addListener(btn);
    }
}
