/*
 * Shows the current single-player world's backups in a searchable list and offers create, restore,
 * delete and rename, plus the automatic-backup settings. init resolves the backups directory from
 * the integrated server, then builds the search box, the list and the buttons. The list re-reads
 * backupsDir on every refresh, so a null directory gives an empty list. Setting buttons edit the
 * shared USBConfig.current, save it and relabel through updateButtons. Row actions open confirm or
 * rename screens that come back here and refresh the list.
 */
package solly.universalsavebackup.client.ui;

import java.io.File;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import solly.universalsavebackup.client.ui.utils.BackupSlot;
import solly.universalsavebackup.config.USBConfig;
import solly.universalsavebackup.system.USBBackupManager;
import solly.universalsavebackup.system.USBFileUtil;
import solly.universalsavebackup.system.USBRestoreManager;

/**
 * Main backup manager screen with a filtered, scrollable backup list and control buttons.
 */
public class USBScreen extends Screen {

    /**
     * Assigned in init; the search responder and every row callback call into it.
     */
    private BackupList list;
    private Button toggleAutoBtn;
    private Button changeTimeBtn;
    private Button changeMaxBtn;
    private EditBox searchBox;

    /**
     * Stays null without an integrated server; the folder and prune actions then do nothing and
     * refreshList returns an empty list.
     */
    private File backupsDir;
    /**
     * Ticks left before a delayed list refresh; -1 or 0 means none is pending.
     */
    private int refreshDelayTicks = -1;

    /** Creates the backup screen. */
    public USBScreen() {
        super(Component.translatable("usb.screen.title"));
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getSingleplayerServer() != null) {
            backupsDir = USBFileUtil.getBackupsDir(mc.getSingleplayerServer());
        }

        searchBox = new EditBox(this.font, this.width / 2 - 155, 40, 310, 20, Component.literal("Search"));
        searchBox.setHint(Component.translatable("usb.screen.search"));
        // The responder reads list only when the text changes, by which time the list below has
        // been created.
        searchBox.setResponder(query -> list.applyFilter(query));
        this.addRenderableWidget(searchBox);

        int listLeft = 10;
        int listRight = this.width - 10;
        // Leaves 6 px beside the rows for the scrollbar; e.g. width 427 gives 417 - 10 - 6 = 401.
        int listWidth = listRight - listLeft - 6;
        list = new BackupList(this.minecraft, listWidth, this.height - 130, 66, 70, listLeft);
        // Added with addWidget, not addRenderableWidget, so it gets input but is drawn by render
        // itself.
        this.addWidget(list);
        list.refreshList();

        this.addRenderableWidget(Button.builder(Component.translatable("usb.screen.create"), btn -> {
            USBBackupManager.createBackup("Manual");
            // The refresh runs 20 ticks later from tick, not now, so a backup file that appears
            // after createBackup returns still gets listed.
            refreshDelayTicks = 20;
        }).bounds(this.width / 2 - 232, this.height - 78, 110, 20).build());

        toggleAutoBtn = this.addRenderableWidget(Button.builder(getAutoText(), btn -> {
            USBConfig.current.autoBackupEnabled = !USBConfig.current.autoBackupEnabled;
            USBConfig.save();
            updateButtons();
        }).bounds(this.width / 2 - 116, this.height - 78, 110, 20).build());

        changeTimeBtn = this.addRenderableWidget(Button.builder(getTimeText(), btn -> {
            int current = USBConfig.current.autoBackupIntervalMinutes;
            // Steps by 5 up to 60 and then wraps; e.g. 55 -> 60, 60 -> 5, and an off-grid 7 -> 12.
            if (current >= 60) current = 5; else current += 5;
            USBConfig.current.autoBackupIntervalMinutes = current;
            USBConfig.save();
            updateButtons();
        }).bounds(this.width / 2, this.height - 78, 110, 20).build());

        changeMaxBtn = this.addRenderableWidget(Button.builder(getMaxBackupsText(), btn -> {
            int[] steps = {0, 5, 10, 20, 50};
            int nextIdx = 0;
            int currentVal = USBConfig.current.maxBackups;

            // A value not in steps, e.g. 7, leaves nextIdx at 0 and so advances to 5.
            for (int i = 0; i < steps.length; i++) {
                if (steps[i] == currentVal) {
                    nextIdx = i;
                    break;
                }
            }
            // Wraps from the last step back to the first; e.g. 50 -> 0.
            nextIdx = (nextIdx + 1) % steps.length;
            int newVal = steps[nextIdx];

            USBConfig.current.maxBackups = newVal;
            USBConfig.save();

            if (backupsDir != null) {
                // Pruning at once applies the new limit to the archives that already exist, and
                // the list is then reloaded to match.
                USBFileUtil.pruneOldBackups(backupsDir, newVal);
                list.refreshList();
            }

            updateButtons();
        }).bounds(this.width / 2 + 116, this.height - 78, 110, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("usb.screen.open_folder"), btn -> {
            if (backupsDir != null) Util.getPlatform().openFile(backupsDir);
        }).bounds(this.width / 2 - 155, this.height - 52, 310, 20).build());

        // Opens a new pause menu rather than going back to the exact screen that opened this one.
        this.addRenderableWidget(Button.builder(Component.translatable("usb.screen.done"), btn -> Minecraft.getInstance().setScreen(new PauseScreen(true)))
                .bounds(this.width / 2 - 100, this.height - 26, 200, 20).build());

        updateButtons();
    }

    @Override
    public void tick() {
        super.tick();
        // Counts down from 20 and refreshes once on reaching 0. The counter then stays at 0 until
        // Create is pressed again.
        if (refreshDelayTicks > 0) {
            refreshDelayTicks--;
            if (refreshDelayTicks == 0) list.refreshList();
        }
    }

    private void updateButtons() {
        toggleAutoBtn.setMessage(getAutoText());
        changeTimeBtn.setMessage(getTimeText());
        // The interval can only be changed while auto backup is on.
        changeTimeBtn.active = USBConfig.current.autoBackupEnabled;
        changeMaxBtn.setMessage(getMaxBackupsText());
    }

    private Component getAutoText() {
        String state = USBConfig.current.autoBackupEnabled ? Component.translatable("usb.screen.on").getString() : Component.translatable("usb.screen.off").getString();
        return Component.translatable("usb.screen.auto", state);
    }

    private Component getTimeText() {
        return Component.translatable("usb.screen.interval", USBConfig.current.autoBackupIntervalMinutes);
    }

    private Component getMaxBackupsText() {
        int max = USBConfig.current.maxBackups;
        // Zero or below shows the infinity label; e.g. 0 -> infinity, 20 -> "20".
        String maxStr = (max <= 0) ? Component.translatable("usb.screen.infinity").getString() : String.valueOf(max);
        return Component.translatable("usb.screen.max_copies", maxStr);
    }

    private void confirmRestore(File backupFile) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new ConfirmScreen(confirmed -> {
            // Only a cancel reopens this screen; a confirmed restore leaves the screen flow to
            // startRestore.
            if (confirmed) USBRestoreManager.startRestore(backupFile);
            else mc.setScreen(this);
        }, Component.translatable("usb.confirm.restore.title"), Component.translatable("usb.confirm.restore.message", backupFile.getName())));
    }

    private void confirmDelete(File backupFile) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) USBFileUtil.deleteBackup(backupFile);
            // Both answers return here and refresh, so a cancelled delete just reloads the
            // unchanged list.
            mc.setScreen(this);
            list.refreshList();
        }, Component.translatable("usb.confirm.delete.title"), Component.translatable("usb.confirm.delete.message", backupFile.getName())));
    }

    private void openRename(File backupFile) {
        // The success callback refreshes the list after the rename screen has already switched
        // back here. On failure the error callback returns here and shows the message as a toast.
        Minecraft.getInstance().setScreen(new USBRenameScreen(this, backupFile, () -> list.refreshList(), error -> {
            Minecraft.getInstance().setScreen(this);
            Minecraft.getInstance().getToasts().addToast(SystemToast.multiline(Minecraft.getInstance(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION, Component.translatable("usb.screen.title"), Component.translatable("usb.rename.failed", error)));
        }));
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        gfx.fill(0, 0, this.width, this.height, 0xE0101010);
        // Dark panel behind the list area, from y 64 down to 84 px above the bottom.
        gfx.fill(10, 64, this.width - 10, this.height - 84, 0x80000000);
        // Must be drawn explicitly because addWidget does not register the list for super.render.
        list.render(gfx, mouseX, mouseY, partialTicks);
        gfx.drawCenteredString(this.font, Component.translatable("usb.screen.title"), this.width / 2, 15, 0xFFFFFF);
        super.render(gfx, mouseX, mouseY, partialTicks);
    }

    /**
     * The background is filled at the start of render. super.render calls this before the
     * widgets, so it draws nothing over the panel, list and title.
     */
    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) { }

    /**
     * Non-static so rows can reach backupsDir and the outer confirm and rename methods.
     */
    class BackupList extends ObjectSelectionList<BackupSlot> {
        private String currentFilter = "";
        private final int customLeft;

        public BackupList(Minecraft mc, int width, int height, int top, int itemHeight, int left) {
            super(mc, width, height, top, itemHeight);
            this.customLeft = left;
        }

        @Override
        public int getRowLeft() { return customLeft; }

        @Override
        public int getRowWidth() { return width; }

        /**
         * Puts the scrollbar 6 px inside the right edge of the rows; e.g. left 10 and width 401
         * give x 405.
         */
        @Override
        public int getScrollbarPosition() { return customLeft + width - 6; }

        /** Filters the visible entries by file name substring. */
        public void applyFilter(String filter) {
            // Null counts as no filter, and the ROOT locale keeps case folding the same in every
            // language.
            this.currentFilter = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
            refreshList();
        }

        /** Rebuilds the list from the backups directory applying the current filter. */
        public void refreshList() {
            // Entries are cleared before the null check, so a missing directory shows an empty
            // list rather than stale rows.
            this.clearEntries();
            if (backupsDir == null) return;

            for (File file : USBFileUtil.listBackups(backupsDir)) {
                // An empty filter keeps every file; otherwise matching is a case-insensitive
                // substring test, e.g. "auto" matches "World_Auto.zip".
                if (!currentFilter.isEmpty() && !file.getName().toLowerCase(Locale.ROOT).contains(currentFilter)) continue;
                // Slot is slightly narrower and shorter than the list row
                int slotW = width - 10;
                // With list width 401 each slot is 391 px wide and fills 64 px of its 70-px row.
                int slotH = 64;
                // Each callback captures its own file, so a row's buttons act on the backup shown
                // in that row.
                this.addEntry(new BackupSlot(Minecraft.getInstance(), file, slotW, slotH, () -> confirmDelete(file), () -> openRename(file), () -> confirmRestore(file)));
            }
        }
    }
}
