/*
 * Counts client ticks while a single player world is open and makes an automatic backup once the
 * configured interval passes. createBackup archives, prunes and lists backups on a new thread. It
 * then hands the preview screenshot and the toasts back to the main thread through mc.execute.
 */
package solly.universalsavebackup.system;

import java.io.File;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import solly.universalsavebackup.client.ui.utils.BackupPreviewManager;
import solly.universalsavebackup.config.USBConfig;

@EventBusSubscriber(modid = "universal_save_backup", value = Dist.CLIENT)
public class USBBackupManager {
    private static long ticksSinceLastBackup = 0;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // While any check fails, the counter neither advances nor resets, so time outside a world
        // is not counted and leftover ticks carry into the next world.
        if (mc.level == null || !mc.hasSingleplayerServer() || !USBConfig.current.autoBackupEnabled) {
            return;
        }
        
        ticksSinceLastBackup++;
        // At 20 ticks a second, the default 10 minutes gives 10 × 60 × 20 = 12000 ticks, and the
        // long literals keep the product from overflowing int. A value of 0 or less starts a
        // backup on every tick.
        long intervalTicks = USBConfig.current.autoBackupIntervalMinutes * 60L * 20L;
        if (ticksSinceLastBackup >= intervalTicks) {
            // The counter is reset before the thread starts, so the next interval runs from
            // launch, not from when the archive finishes.
            ticksSinceLastBackup = 0;
            createBackup("Auto");
        }
    }

    public static void createBackup(String prefix) {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.hasSingleplayerServer() || mc.getSingleplayerServer() == null) return;
        
        IntegratedServer server = mc.getSingleplayerServer();
        
        // Async Backup
        new Thread(() -> {
            try {
                USBFileUtil.createBackupSync(server, prefix);
                // Pruning runs after the new archive exists, so that archive counts toward
                // maxBackups.
                USBFileUtil.pruneOldBackups(USBFileUtil.getBackupsDir(server), USBConfig.current.maxBackups);
                
                // Toast notification on the main thread
                File[] backups = USBFileUtil.listBackups(USBFileUtil.getBackupsDir(server));
                if (backups.length > 0) {
                    File latestBackup = backups[0];
                    // Silent Screenshot: once the new archive exists, the world view is captured on
                    // the main thread beside it. It is skipped while any screen is open.
                    mc.execute(() -> BackupPreviewManager.savePreview(latestBackup));
                    mc.execute(() -> mc.getToasts().addToast(SystemToast.multiline(mc, SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.translatable("usb.screen.title"), Component.translatable("usb.toast.backup_saved"))));
                }
            } catch (IOException e) {
                // Only IOException is caught; any other exception ends the thread with no toast.
                e.printStackTrace();
                mc.execute(() -> mc.getToasts().addToast(SystemToast.multiline(mc, SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.translatable("usb.screen.title"), Component.translatable("usb.toast.backup_failed", e.getMessage()))));
            }
        }).start();
    }
}
