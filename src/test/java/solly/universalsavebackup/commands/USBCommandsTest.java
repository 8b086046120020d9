/*
 * Runs the /usb commands as typed text on a new server for each test, with its world and backups
 * in a JUnit temporary directory, reading the replies from the output TestGame captures. Backups
 * are made through /usb create and awaited by ticking the server until "Backup created" is
 * printed. Each test starts an integrated server; the load test also runs against a dedicated one.
 * USBConfig.current is shared, so a test that changes maxBackups sets it back to 0.
 */
package solly.universalsavebackup.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;

import solly.universalsavebackup.TestGame;
import solly.universalsavebackup.config.USBConfig;
import solly.universalsavebackup.system.USBFileUtil;

/** The /usb jobs, typed as text on a server whose commands were registered through the bus. */
class USBCommandsTest {
    @TempDir
    Path dir;
    private MinecraftServer server;
    private Path world;
    private CommandSourceStack op;

    @BeforeEach
    void start() {
        start(false);
    }

    private void start(boolean dedicated) {
        TestGame.load();
        // A dedicated server keeps its world in world/; an integrated one in saves/My World.
        world = dedicated ? dir.resolve("world") : dir.resolve("saves/My World");
        server = dedicated ? new DedicatedServer(dir, world) : new IntegratedServer(dir, world);
        // An operator at permission level 4.
        op = new ServerPlayer(server, "Op", 4).createCommandSourceStack();
    }

    /**
     * Returns only what was printed while this command ran.
     */
    private String run(CommandSourceStack source, String command) {
        int mark = TestGame.mark();
        server.getCommands().performPrefixedCommand(source, command);
        return TestGame.since(mark);
    }

    private File create() {
        int mark = TestGame.mark();
        run(op, "/usb create");
        // Ticks until the reply; the newest archive is the one just made, as listBackups sorts
        // newest first.
        TestGame.until(mark, "Backup created", server::tick);
        return backups()[0];
    }

    private File[] backups() { return USBFileUtil.listBackups(USBFileUtil.getBackupsDir(server)); }

    @Test
    void createZipsTheWorldAndPrunes() throws Exception {
        Files.writeString(world.resolve("region.mca"), "chunks");
        Files.writeString(world.resolve("session.lock"), "lock");
        // With maxBackups 1 the second create prunes the first.
        USBConfig.current.maxBackups = 1;
        create();
        File newest = create();
        USBConfig.current.maxBackups = 0;

        assertEquals(List.of(newest), List.of(backups()));
        // backups/<world folder name> under the server's directory, outside the world.
        assertEquals(dir.resolve("backups/My World").toFile(), newest.getParentFile());
        // The space in "My World" becomes "_"; a "_2" suffix covers two creates within the same
        // second.
        assertTrue(newest.getName().matches("My_World_Manual_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d(_2)?\\.zip"));
        try (ZipFile zip = new ZipFile(newest)) {
            assertEquals("chunks", new String(zip.getInputStream(zip.getEntry("region.mca")).readAllBytes()));
            // level.dat is in the archive; session.lock is left out.
            assertTrue(zip.getEntry("level.dat") != null && zip.getEntry("session.lock") == null);
        }
    }

    @Test
    void listShowsTheBackupsNewestFirst() {
        assertTrue(run(op, "/usb list").contains("There are no backups of this world."));
        File older = create();
        File newer = create();
        String out = run(op, "/usb list");
        assertTrue(out.contains("Backups (2):"));
        assertTrue(out.indexOf(newer.getName()) < out.indexOf(older.getName()));
    }

    @Test
    void removeDeletesByNameWithOrWithoutZip() {
        File first = create();
        File second = create();
        assertTrue(run(op, "/usb remove " + first.getName()).contains("Backup deleted: " + first.getName()));
        // The name without .zip finds the archive too.
        run(op, "/usb remove " + second.getName().replace(".zip", ""));
        assertEquals(0, backups().length);
        assertTrue(run(op, "/usb remove nothing").contains("Backup not found: nothing"));
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void loadKicksThePlayersRestoresTheWorldAndHalts(boolean dedicated) throws Exception {
        // Replaces the server made before the test with one of the chosen kind.
        start(dedicated);
        Files.writeString(world.resolve("a.txt"), "old");
        String name = create().getName().replace(".zip", "");
        // Kept so the check below shows the server's save on stopping did not overwrite the
        // restored file.
        String saved = Files.readString(world.resolve("level.dat"));
        Files.writeString(world.resolve("a.txt"), "new");
        // b.txt is newer than the backup and must be gone after the restore.
        Files.writeString(world.resolve("b.txt"), "new");
        assertTrue(run(op, "/usb load nothing").contains("Backup not found: nothing"));

        int mark = TestGame.mark();
        String out = run(op, "/usb load " + name);
        assertTrue(out.contains(dedicated ? "The server will stop" : "The world will close"));
        assertTrue(out.contains("Op was disconnected: The world is being restored"));
        // The players are disconnected while the command runs.
        assertTrue(server.getPlayerList().getPlayers().isEmpty());
        TestGame.until(mark, "Server stopped", server::tick);
        // Waits up to ten seconds on each other non-daemon thread, so the restore has ended before
        // the files are read.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!t.isDaemon() && t != Thread.currentThread()) t.join(10_000);
        assertEquals(saved, Files.readString(world.resolve("level.dat")), "the stop's save does not undo the restore");
        assertEquals("old", Files.readString(world.resolve("a.txt")));
        assertFalse(Files.exists(world.resolve("b.txt")));
    }

    @Test
    void completesTheBackupNamesWithoutZip() {
        String name = create().getName().replace(".zip", "");
        // "My" matches the start of "My_World_..."; names are offered without .zip.
        assertEquals(List.of(name), server.getCommands().getDispatcher().complete("usb load My", op));
        assertEquals(List.of(name), server.getCommands().getDispatcher().complete("usb remove ", op));
    }

    @Test
    void aSourceBelowLevelTwoDoesNotHaveUsb() {
        CommandSourceStack guest = new ServerPlayer(server, "Guest", 1).createCommandSourceStack();
        // At level 1 the command does not exist, and "us" completes to nothing.
        assertTrue(run(guest, "/usb list").contains("Unknown or incomplete command"));
        assertEquals(List.of(), server.getCommands().getDispatcher().complete("us", guest));
        assertEquals(List.of("usb"), server.getCommands().getDispatcher().complete("us", op));
    }
}
