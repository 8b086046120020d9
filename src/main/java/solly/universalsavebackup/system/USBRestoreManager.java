/*
 * Restores a backup over the open single player world in two phases. startRestore records the
 * world folder and the archive, disconnects so the integrated server shuts down, and shows the
 * title screen. The tick handler then polls until no server remains and waits 10 more ticks. It
 * extracts the archive on a new thread and reports the result with a toast on the main thread.
 */
package solly.universalsavebackup.system;

import java.io.File;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "universal_save_backup", value = Dist.CLIENT)
public class USBRestoreManager {
    private static volatile File pendingBackupFile = null;
    private static volatile File pendingWorldDir = null;
    private static int waitTicks = 0;

    public static void startRestore(File backupFile) {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.hasSingleplayerServer() || mc.getSingleplayerServer() == null) return;

        // The world folder is read before disconnecting, while the server is still available to
        // give it.
        pendingWorldDir = USBFileUtil.getWorldDir(mc.getSingleplayerServer());
        pendingBackupFile = backupFile;
        // Clears any count left by an earlier restore so the full wait applies again.
        waitTicks = 0;

        // Disconnect so the server shuts down and releases the world files
        mc.setScreen(null);
        if (mc.level != null) {
            mc.level.disconnect();
        }
        mc.disconnect();
        
        mc.setScreen(new TitleScreen());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (pendingBackupFile == null || pendingWorldDir == null) return;
        
        Minecraft mc = Minecraft.getInstance();
        // Wait until the single player server is fully shut down
        if (mc.getSingleplayerServer() != null) return;
        
        waitTicks++;
        if (waitTicks < 10) return; // wait a half-second for safety

        File backupFile = pendingBackupFile;
        File worldDir = pendingWorldDir;
        
        // Clearing the pending fields before the thread starts makes later ticks return early, so
        // one request is extracted only once.
        pendingBackupFile = null;
        pendingWorldDir = null;
        waitTicks = 0;

        new Thread(() -> {
            try {
                USBFileUtil.extractBackupSync(backupFile, worldDir);
                Minecraft.getInstance().execute(() -> 
                    Minecraft.getInstance().getToasts().addToast(SystemToast.multiline(Minecraft.getInstance(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.literal("US Backup"), Component.literal("Backup restored! Please rejoin the world.")))
                );
            } catch (IOException e) {
                // Only IOException is caught; other exceptions end the thread without a toast.
                e.printStackTrace();
                Minecraft.getInstance().execute(() -> 
                    Minecraft.getInstance().getToasts().addToast(SystemToast.multiline(Minecraft.getInstance(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.literal("US Backup"), Component.literal("Backup restore failed!")))
                );
            }
        }).start();
    }
}
