/*
 * Loads a PNG preview saved beside each backup zip as a registered texture, and writes such
 * previews by capturing and shrinking the current game frame. getPreviewTexture keys two static
 * maps by the backup's absolute path: one holds the registered texture and the other holds the
 * PNG's modification time when it was loaded. A cached texture is reused only while the PNG still
 * exists with that same time. savePreview writes the very PNG that getPreviewTexture later reads;
 * both build its name by swapping ".zip" for ".png".
 */
package solly.universalsavebackup.client.ui.utils;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import solly.universalsavebackup.UniversalSaveBackupMod;

public class BackupPreviewManager {
    /**
     * Absolute backup path to its registered texture. Entries are added or replaced here but never
     * removed.
     */
    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();
    /**
     * PNG modification time recorded when the texture in CACHE was loaded. A later change to the
     * file forces a reload.
     */
    private static final Map<String, Long> TIMESTAMPS = new HashMap<>();

    public static ResourceLocation getPreviewTexture(File backupFile) {
        String key = backupFile.getAbsolutePath();
        // replace swaps every ".zip" in the name, so "world.zip" becomes "world.png".
        File previewFile = new File(backupFile.getParentFile(), backupFile.getName().replace(".zip", ".png"));
        
        // The -1 default cannot equal a real modification time, so a missing timestamp always
        // falls through to a reload.
        if (CACHE.containsKey(key) && previewFile.exists() && previewFile.lastModified() == TIMESTAMPS.getOrDefault(key, -1L)) {
            return CACHE.get(key);
        }

        if (previewFile.exists()) {
            try (FileInputStream in = new FileInputStream(previewFile)) {
                NativeImage image = NativeImage.read(in);
                if (image != null) {
                    DynamicTexture texture = new DynamicTexture(image);
                    // The texture name comes from the path's hash. The texture manager numbers each
                    // registration, so the texture of an older PNG is released first.
                    if (CACHE.containsKey(key)) Minecraft.getInstance().getTextureManager().release(CACHE.get(key));
                    ResourceLocation loc = Minecraft.getInstance().getTextureManager().register("usb_preview_" + key.hashCode(), texture);
                    CACHE.put(key, loc);
                    TIMESTAMPS.put(key, previewFile.lastModified());
                    return loc;
                }
            } catch (Exception e) {
                // A failed read leaves the cache untouched and returns the default icon below, so
                // the next call tries the file again.
                UniversalSaveBackupMod.LOGGER.error("Failed to load preview", e);
            }
        }

        // Default world icon if no preview exists
        return ResourceLocation.withDefaultNamespace("textures/misc/unknown_server.png");
    }

    public static void savePreview(File backupFile) {
        Minecraft mc = Minecraft.getInstance();
        // The frame is captured only in a loaded world with no GUI screen open, so menus do not
        // end up in the preview.
        if (mc.level == null || mc.player == null || mc.screen != null) return;

        File previewFile = new File(backupFile.getParentFile(), backupFile.getName().replace(".zip", ".png"));
        
        try {
            // Create a small screenshot (e.g., 96x64)
            int targetWidth = 96;
            // The 96-pixel width matches the preview width drawn by BackupSlot.
            int targetHeight = 64;
            
            // Capture current screen (simplified)
            NativeImage fullImage = new NativeImage(mc.getMainRenderTarget().width, mc.getMainRenderTarget().height, false);
            // The colour texture must be bound before downloadTexture, which reads mip level 0 of
            // the bound texture into the image.
            RenderSystem.bindTexture(mc.getMainRenderTarget().getColorTextureId());
            fullImage.downloadTexture(0, false);
            // The frame's rows come bottom first.
            fullImage.flipY();

            // Simple scaling (downsampling)
            NativeImage resized = new NativeImage(targetWidth, targetHeight, false);
            for (int x = 0; x < targetWidth; x++) {
                for (int y = 0; y < targetHeight; y++) {
                    // Very basic nearest neighbor
                    int srcX = (int)((double)x / targetWidth * mc.getMainRenderTarget().width);
                    int srcY = (int)((double)y / targetHeight * mc.getMainRenderTarget().height);
                    resized.setPixelRGBA(x, y, fullImage.getPixelRGBA(srcX, srcY));
                }
            }
            try {
                // Overwrites any earlier preview. The new modification time makes
                // getPreviewTexture reload it.
                resized.writeToFile(previewFile);
            } finally {
                // Both images hold native memory, which this finally releases whether or not the
                // write succeeds.
                resized.close();
                fullImage.close();
            }
        } catch (Exception e) {
            UniversalSaveBackupMod.LOGGER.error("Failed to save preview", e);
        }
    }
}
