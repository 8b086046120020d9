/*
 * Checks the backups folder rules on plain files in a temporary directory: listing order and
 * pruning, renaming together with the preview, and extraction that replaces a world's contents but
 * keeps session.lock and refuses an entry that resolves outside the world. Files made by backup
 * are text, not archives; zip builds a real one-entry archive.
 */
package solly.universalsavebackup.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the backups folder that the commands and screens rest on. */
class USBFileUtilTest {
    @TempDir
    Path dir;

    /**
     * Writes the name as content and sets the modification time, which decides the listing order.
     */
    private File backup(String name, long modified) throws IOException {
        File file = Files.writeString(dir.resolve(name), name).toFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    void listsTheArchivesNewestFirstAndPrunesTheOldest() throws IOException {
        File old = backup("b.zip", 1_000_000);
        File mid = backup("c.zip", 2_000_000);
        File recent = backup("a.zip", 3_000_000);
        // The PNG is newest but is not listed, having no .zip ending.
        backup("a.png", 4_000_000);
        assertArrayEquals(new File[] { recent, mid, old }, USBFileUtil.listBackups(dir.toFile()));
        // A folder that does not exist lists as an empty array.
        assertEquals(0, USBFileUtil.listBackups(dir.resolve("missing").toFile()).length);

        USBFileUtil.pruneOldBackups(dir.toFile(), 0);
        assertEquals(3, USBFileUtil.listBackups(dir.toFile()).length);
        // Keeps the newest two and deletes b.zip.
        USBFileUtil.pruneOldBackups(dir.toFile(), 2);
        assertArrayEquals(new File[] { recent, mid }, USBFileUtil.listBackups(dir.toFile()));
    }

    @Test
    void renameMovesThePreviewAndRefusesBadNames() throws IOException {
        File a = backup("a.zip", 1_000_000);
        backup("a.png", 1_000_000);
        backup("taken.zip", 1_000_000);
        // A blank name, one that leaves the folder, and a taken one all throw and leave a.zip in
        // place, as the rename below shows.
        for (String bad : new String[] { " ", "../outside", "taken" }) {
            assertThrows(IOException.class, () -> USBFileUtil.renameBackup(a, bad));
        }
        USBFileUtil.renameBackup(a, "b");
        assertFalse(a.exists() || Files.exists(dir.resolve("a.png")));
        assertTrue(Files.exists(dir.resolve("b.zip")) && Files.exists(dir.resolve("b.png")));
    }

    @Test
    void extractionReplacesTheWorldButRefusesAnEntryThatLeavesIt() throws IOException {
        Path world = Files.createDirectories(dir.resolve("world"));
        Files.writeString(world.resolve("session.lock"), "lock");
        Files.writeString(world.resolve("extra.txt"), "extra");
        File good = zip("good.zip", "region/r.mca");
        // "../evil.txt" resolves beside the world folder, outside it.
        File evil = zip("evil.zip", "../evil.txt");

        // Refused before anything is deleted: extra.txt survives.
        assertThrows(IOException.class, () -> USBFileUtil.extractBackupSync(evil, world.toFile()));
        assertFalse(Files.exists(dir.resolve("evil.txt")));
        assertTrue(Files.exists(world.resolve("extra.txt")));

        USBFileUtil.extractBackupSync(good, world.toFile());
        assertEquals("region/r.mca", Files.readString(world.resolve("region/r.mca")));
        // session.lock stays though the archive lacks it, while extra.txt is removed.
        assertTrue(Files.exists(world.resolve("session.lock")));
        assertFalse(Files.exists(world.resolve("extra.txt")));
    }

    /**
     * One entry whose content is its own name.
     */
    private File zip(String name, String entry) throws IOException {
        File file = dir.resolve(name).toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(entry.getBytes());
        }
        return file;
    }
}
