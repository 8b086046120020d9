/*
 * Draws one backup zip as a row in a selection list, with a preview image, name, age, size, and
 * Delete and Rename buttons. Clicks go to the three callbacks passed in. The name, age and size
 * are worked out once in the constructor, so the age text stays as it was when the row was built.
 * render stores the row's left and top edges, and mouseClicked places its hit boxes from them, so
 * clicks line up only after the row has been drawn. Both methods compute the same button geometry,
 * so a change to one must be made to the other as well.
 */
package solly.universalsavebackup.client.ui.utils;

import java.io.File;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class BackupSlot extends ObjectSelectionList.Entry<BackupSlot> {

    private final Minecraft mc;
    private final File backupFile;
    private final String displayName;
    private final String timeAgo;
    private final String fileSize;
    private final int slotWidth;
    private final int slotHeight;
    private final Runnable onDelete;
    private final Runnable onRename;
    private final Runnable onRestore;

    /**
     * Double-click state is kept per row. lastClickedFile can only ever be this row's own file, so
     * the check is really whether this row was clicked before.
     */
    private long lastClickTime = 0;
    private File lastClickedFile = null;
    /**
     * Written by render and read by mouseClicked.
     */
    private int currentX, currentY;

    public BackupSlot(Minecraft mc, File backupFile, int slotWidth, int slotHeight,
                      Runnable onDelete, Runnable onRename, Runnable onRestore) {
        this.mc = mc;
        this.backupFile = backupFile;
        this.slotWidth = slotWidth;
        this.slotHeight = slotHeight;
        this.onDelete = onDelete;
        this.onRename = onRename;
        this.onRestore = onRestore;

        String name = backupFile.getName();
        // Only a trailing ".zip" is removed: "world.zip" is shown as "world".
        if (name.endsWith(".zip")) name = name.substring(0, name.length() - 4);
        this.displayName = name;
        // Fixed at construction, so the text does not advance while the list stays open.
        this.timeAgo = formatTimeAgo(backupFile.lastModified());
        this.fileSize = formatFileSize(backupFile.length());
    }

    @Override
    public void render(GuiGraphics gfx, int index, int top, int left, int width, int height,
                       int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        this.currentX = left;
        this.currentY = top;
        int x = left;
        int y = top;
        int w = slotWidth;
        int h = slotHeight;

        // Uses the slot's own width and height rather than the ones the list passes in. The edges
        // are inclusive.
        boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;

        // Slot background
        gfx.fill(x, y, x + w, y + h, hovered ? 0xFF2A2A2A : 0xFF1E1E1E);
        // The inner fill is inset by 1 px, which leaves a 1 px border in the outer colour.
        gfx.fill(x + 1, y + 1, x + w - 1, y + h - 1, hovered ? 0xFF222222 : 0xFF181818);

        // Preview image
        int previewX = x + 4;
        int previewY = y + 4;
        int previewW = 96;
        // The preview fills the row height minus a 4 px margin above and below. A 72 px row gives
        // a 96×64 area, which matches the saved PNG size.
        int previewH = h - 8;
        ResourceLocation texture = BackupPreviewManager.getPreviewTexture(backupFile);

        // The whole texture is stretched over the area because the texture size passed equals the
        // drawn size. getPreviewTexture checks the PNG's modification time on every frame.
        gfx.blit(texture, previewX, previewY, 0.0F, 0.0F, previewW, previewH, previewW, previewH);

        // Text info
        int textX = previewX + previewW + 8;
        // The three text lines sit 12 px apart.
        int textY = previewY + 4;

        gfx.drawString(mc.font, displayName, textX, textY, 0xFFFFFFFF);
        gfx.drawString(mc.font, Component.translatable("usb.slot.created", timeAgo), textX, textY + 12, 0xFFAAAAAA);
        gfx.drawString(mc.font, fileSize, textX, textY + 24, 0xFFAAAAAA);

        // Buttons
        int buttonY = y + h - 30;
        int buttonRight = x + w - 4;
        int delW = 40;
        int delX = buttonRight - delW;
        int renW = 50;
        // With x = 0 and w = 300, buttonRight is 296 and Delete spans 256–296. Rename starts at
        // 256 − 50 − 4 = 202 and spans 202–252, leaving a 4 px gap.
        int renX = delX - renW - 4;

        boolean delHover = mouseX >= delX && mouseX <= delX + delW && mouseY >= buttonY && mouseY <= buttonY + 20;
        boolean renHover = mouseX >= renX && mouseX <= renX + renW && mouseY >= buttonY && mouseY <= buttonY + 20;

        gfx.fill(delX, buttonY, delX + delW, buttonY + 20, delHover ? 0xFF8A2A2A : 0xFF5A1A1A);
        gfx.drawCenteredString(mc.font, Component.translatable("usb.slot.delete"), delX + delW / 2, buttonY + 6, 0xFFFFFFFF);

        gfx.fill(renX, buttonY, renX + renW, buttonY + 20, renHover ? 0xFF2A5A8A : 0xFF1A3A5A);
        gfx.drawCenteredString(mc.font, Component.translatable("usb.slot.rename"), renX + renW / 2, buttonY + 6, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = currentX;
        int y = currentY;
        int w = slotWidth;
        int h = slotHeight;
        int buttonY = y + h - 30;
        int buttonRight = x + w - 4;
        int delW = 40;
        int delX = buttonRight - delW;
        int renW = 50;
        int renX = delX - renW - 4;

        // The buttons are tested before the whole-row check below. Otherwise a button press would
        // also count toward a double-click restore.
        if (mouseX >= delX && mouseX <= delX + delW && mouseY >= buttonY && mouseY <= buttonY + 20) {
            onDelete.run();
            return true;
        }

        if (mouseX >= renX && mouseX <= renX + renW && mouseY >= buttonY && mouseY <= buttonY + 20) {
            onRename.run();
            return true;
        }

        if (mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h) {
            // Double click logic
            long now = System.currentTimeMillis();
            // Clicks at 1000 ms and 1350 ms are 350 ms apart, under 400, so they restore. The time
            // is updated on every click, so a third click at 1600 ms restores again.
            boolean isDoubleClick = backupFile.equals(lastClickedFile) && (now - lastClickTime) < 400;
            lastClickedFile = backupFile;
            lastClickTime = now;

            if (isDoubleClick) {
                onRestore.run();
            }
            // Any click inside the row is consumed, whether or not it completes a double-click.
            return true;
        }

        return false;
    }

    @Override
    public Component getNarration() {
        return Component.literal(displayName);
    }

    private static String formatTimeAgo(long timestamp) {
        // A timestamp in the future is clamped to 0 and shows as "just now".
        long diff = System.currentTimeMillis() - timestamp;
        if (diff < 0) diff = 0;
        long seconds = diff / 1000;
        // A difference of 0 or 1 second reads as "just now". Otherwise the seconds count is shown.
        if (seconds < 60) return seconds <= 1 ? Component.translatable("usb.time.just_now").getString() : Component.translatable("usb.time.seconds_ago", seconds).getString();
        long minutes = seconds / 60;
        if (minutes < 60) return minutes == 1 ? Component.translatable("usb.time.minute_ago").getString() : Component.translatable("usb.time.minutes_ago", minutes).getString();
        long hours = minutes / 60;
        if (hours < 24) return hours == 1 ? Component.translatable("usb.time.hour_ago").getString() : Component.translatable("usb.time.hours_ago", hours).getString();
        long days = hours / 24;
        if (days < 30) return days == 1 ? Component.translatable("usb.time.day_ago").getString() : Component.translatable("usb.time.days_ago", days).getString();
        // A month counts as 30 days and a year as 12 such months, so 400 days gives 13 months and
        // then 1 year.
        long months = days / 30;
        if (months < 12) return months == 1 ? Component.translatable("usb.time.month_ago").getString() : Component.translatable("usb.time.months_ago", months).getString();
        long years = months / 12;
        return years == 1 ? Component.translatable("usb.time.year_ago").getString() : Component.translatable("usb.time.years_ago", years).getString();
    }

    private static String formatFileSize(long bytes) {
        // Locale.ROOT keeps the decimal point a dot. For example, 1536 bytes gives 1536 / 1024 =
        // "1.5 KB".
        if (bytes < 1024) return bytes + " B";
        double kb = bytes / 1024.0;
        if (kb < 1024) return String.format(Locale.ROOT, "%.1f KB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024) return String.format(Locale.ROOT, "%.1f MB", mb);
        double gb = mb / 1024.0;
        return String.format(Locale.ROOT, "%.1f GB", gb);
    }
}
