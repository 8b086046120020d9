/*
 * Drives the mod's client screens in one game shared by every test, whose folder is a JUnit
 * temporary directory with a config file written before the game starts. Each test opens a named
 * world, clicks fixed coordinates on the screens, ticks, and checks the archives in the backups
 * folder, the config file, the printed output or the last rendered frame. Static state carries
 * across tests: mc, the config file and USBConfig.current, so a test that turns automatic backups
 * on turns them off again. After each test the world is closed, so the next one opens its own.
 */
package solly.universalsavebackup.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;

import solly.universalsavebackup.TestGame;
import solly.universalsavebackup.client.ui.utils.BackupSlot;
import solly.universalsavebackup.config.USBConfig;
import solly.universalsavebackup.system.USBFileUtil;

/** The client jobs, through the screens, clicks and ticks of a game that loaded the mod. */
class ClientJobsTest {
    /**
     * Static, so all tests share one game folder.
     */
    @TempDir
    static Path game;
    private static Minecraft mc;
    private static Path config;

    @BeforeAll
    static void start() throws Exception {
        TestGame.load();
        // The file exists before the game is built; automatic backups off, an interval of 1
        // minute, and maxBackups 0, which pruneOldBackups reads as keep all.
        config = Files.createDirectories(game.resolve("config")).resolve("universalsavebackup.json");
        Files.writeString(config, "{\"autoBackupEnabled\": false, \"autoBackupIntervalMinutes\": 1, \"maxBackups\": 0}");
        mc = new Minecraft(game.toFile());
        mc.setScreen(new TitleScreen());
    }

    @AfterEach
    void leave() {
        // The next test's openWorld or openScreen then starts with no level loaded.
        mc.disconnect();
    }

    /**
     * The backups folder of the world now open; it needs the singleplayer server, so a world must
     * be open.
     */
    private File dir() { return USBFileUtil.getBackupsDir(mc.getSingleplayerServer()); }

    private File backup() throws Exception { return USBFileUtil.createBackupSync(mc.getSingleplayerServer(), "Manual"); }

    /** The world's backup screen, drawn once so that its rows know where they are. */
    private void openScreen(String world) {
        // Opens the world only when none is loaded, so backups made in it first stay in the same
        // world.
        if (mc.level == null) mc.openWorld(world, 4);
        mc.setScreen(new PauseScreen(true));
        // The pause screen's button at (480, 365) opens the backup screen while a singleplayer
        // world is loaded.
        click(480, 365);
    }

    private void click(int x, int y) {
        // Button 0, then one tick so the click's effects, such as a new screen, take hold.
        mc.screen.mouseClicked(x, y, 0);
        mc.tick();
    }

    private List<String> rows() {
        // The backup list is the first ObjectSelectionList among the screen's children; each row's
        // narration is its backup name.
        ObjectSelectionList<?> list = (ObjectSelectionList<?>) mc.screen.children().stream()
            .filter(w -> w instanceof ObjectSelectionList).findFirst().orElseThrow();
        return list.children().stream().map(e -> ((BackupSlot) e).getNarration().getString()).collect(Collectors.toList());
    }

    /** Whether the last frame has a white pixel, as text has, in the rows from top to bottom. */
    private boolean whiteIn(int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            // 0xFFFFFFFF is opaque white; each row is scanned across the 960-pixel width.
            for (int x = 0; x < 960; x++) if (mc.getMainRenderTarget().image.getRGB(x, y) == 0xFFFFFFFF) return true;
        }
        return false;
    }

    @Test
    void autoBackupSavesAnArchiveWithItsPreviewAndAToast() throws Exception {
        mc.openWorld("Auto", 4);
        File older = backup();
        // With a 1-minute interval, until ticks for at most ten seconds waiting for the toast; the
        // flag is reset so later tests make no automatic backups.
        USBConfig.current.autoBackupEnabled = true;
        TestGame.until(TestGame.mark(), "US Backup: Backup saved.", mc::tick);
        USBConfig.current.autoBackupEnabled = false;

        File[] backups = USBFileUtil.listBackups(dir());
        // The automatic archive sorts first as the newest, the manual one second.
        assertEquals(older, backups[1]);
        BufferedImage preview = ImageIO.read(new File(dir(), backups[0].getName().replace(".zip", ".png")));
        // 96 times 64 is 6144 pixels, the preview's size.
        assertEquals(96 * 64, preview.getWidth() * preview.getHeight());
        assertEquals(0xFF7BA4FF, preview.getRGB(0, 0), "the sky is at the top");
        // The manual archive has no preview.
        assertFalse(new File(dir(), older.getName().replace(".zip", ".png")).exists());
    }

    @Test
    void configIsReadOnTheFirstScreenAndSavedOnEachChange() throws Exception {
        assertEquals(1, USBConfig.current.autoBackupIntervalMinutes);
        openScreen("Config");
        // While auto is off the interval button does nothing; then the auto toggle, one interval
        // click from 1 to 6, and the toggle again, each saved to the file.
        click(530, 470);
        assertEquals(1, USBConfig.current.autoBackupIntervalMinutes, "the interval is off while auto is off");
        click(400, 470);
        click(530, 470);
        click(400, 470);
        assertTrue(Files.readString(config).contains("\"autoBackupIntervalMinutes\": 6"));
        assertFalse(USBConfig.current.autoBackupEnabled);
        // An empty file leaves the loaded values as they were.
        Files.writeString(config, "");
        USBConfig.load();
        assertEquals(6, USBConfig.current.autoBackupIntervalMinutes, "an empty file keeps the values");
    }

    @Test
    void pauseMenuOpensTheBackupScreenInASingleplayerWorld() {
        openScreen("Pause");
        assertInstanceOf(USBScreen.class, mc.screen);
        mc.disconnect();
        mc.setScreen(new PauseScreen(true));
        // With no world loaded, the same click leaves the pause screen showing.
        click(480, 365);
        assertInstanceOf(PauseScreen.class, mc.screen);
    }

    @Test
    void backupScreenListsSearchesCreatesAndPrunes() throws Exception {
        mc.openWorld("Screen", 4);
        for (int i = 0; i < 5; i++) backup();
        openScreen("Screen");
        assertTrue(whiteIn(15, 25), "the title shows");
        assertEquals(5, rows().size());
        click(300, 470);
        // Creation ends after the click returns, so the test waits up to about ten seconds for the
        // sixth archive, then ticks so the list picks it up.
        for (int i = 0; i < 1000 && USBFileUtil.listBackups(dir()).length < 6; i++) Thread.sleep(10);
        for (int i = 0; i < 20; i++) mc.tick();
        assertEquals(6, rows().size());

        // Clicks the search box: "m" keeps all six rows, "mx" matches none.
        click(480, 50);
        mc.screen.charTyped('m', 0);
        assertEquals(6, rows().size());
        mc.screen.charTyped('x', 0);
        assertEquals(List.of(), rows());

        // The first click sets maxBackups to 5, pruning to five archives and saving the file; four
        // more clicks bring it back to 0.
        click(650, 470);
        assertEquals(5, USBFileUtil.listBackups(dir()).length);
        assertTrue(Files.readString(config).contains("\"maxBackups\": 5"));
        click(650, 470);
        click(650, 470);
        click(650, 470);
        click(650, 470);
        assertEquals(0, USBConfig.current.maxBackups);

        int mark = TestGame.mark();
        // The button at y 495 prints the folder it opens; the one at y 520 goes back to the pause
        // screen.
        click(480, 495);
        assertTrue(TestGame.since(mark).contains("Opening " + dir().getAbsolutePath()));
        click(480, 520);
        assertInstanceOf(PauseScreen.class, mc.screen);
    }

    @Test
    void deleteAsksFirstAndKeepsTheBackupOnNo() throws Exception {
        mc.openWorld("Delete", 4);
        File file = backup();
        openScreen("Delete");
        // (900, 110) is the first row's delete button; on the ConfirmScreen (560, 195) answers no
        // and (400, 195) answers yes.
        click(900, 110);
        assertInstanceOf(ConfirmScreen.class, mc.screen);
        click(560, 195);
        assertTrue(file.exists());
        click(900, 110);
        click(400, 195);
        assertFalse(file.exists());
        assertEquals(List.of(), rows());
    }

    @Test
    void renameMovesThePreviewOrToastsTheError() throws Exception {
        mc.openWorld("Rename", 4);
        File file = backup();
        String name = file.getName().replace(".zip", "");
        // A preview for the real archive, and a decoy archive with modification time 0 so it sorts
        // last.
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", new File(dir(), name + ".png"));
        Files.writeString(dir().toPath().resolve(name + "x.zip"), "zip");
        new File(dir(), name + "x.zip").setLastModified(0);
        openScreen("Rename");

        // (850, 110) is the first row's rename button; typed text is added to the current name, so
        // "x" gives the decoy's taken name and an error toast.
        click(850, 110);
        mc.screen.charTyped('x', 0);
        int mark = TestGame.mark();
        click(420, 280);
        assertTrue(TestGame.since(mark).contains("Rename failed: A backup named " + name + "x already exists"));
        assertInstanceOf(USBScreen.class, mc.screen);

        click(850, 110);
        mc.screen.charTyped('y', 0);
        click(420, 280);
        assertTrue(new File(dir(), name + "y.zip").exists() && new File(dir(), name + "y.png").exists());
        // Rows are newest first: the renamed archive, then the decoy.
        assertEquals(List.of(name + "y", name + "x"), rows());
    }

    @Test
    void doubleClickRestoresAfterTheWorldCloses() throws Exception {
        mc.openWorld("Restore", 4);
        Path world = game.resolve("saves/Restore");
        Files.writeString(world.resolve("a.txt"), "old");
        backup();
        Files.writeString(world.resolve("a.txt"), "new");
        openScreen("Restore");
        // Two clicks on the first row make a double click; the second, through click, also ticks.
        mc.screen.mouseClicked(300, 90, 0);
        click(300, 90);
        int mark = TestGame.mark();
        // Confirming closes the world at once; the restore ends later and prints its message.
        click(400, 195);
        assertNull(mc.level);
        assertInstanceOf(TitleScreen.class, mc.screen);
        TestGame.until(mark, "Backup restored!", mc::tick);
        assertEquals("old", Files.readString(world.resolve("a.txt")));
    }
}
