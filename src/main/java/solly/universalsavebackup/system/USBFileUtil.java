package solly.universalsavebackup.system;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * File work behind the commands and screens: where backups live, and making, listing, pruning,
 * renaming, deleting and extracting the archives.
 */
public class USBFileUtil {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    private static final String LOCK = "session.lock";

    public static File getWorldDir(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().toFile();
    }

    /** backups/<world folder name>/ under the server's directory, outside the world folder. */
    public static File getBackupsDir(MinecraftServer server) {
        File dir = server.getServerDirectory().resolve("backups").resolve(getWorldDir(server).getName()).toFile();
        dir.mkdirs();
        return dir;
    }

    /** The archives in dir, newest first. */
    public static File[] listBackups(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".zip"));
        if (files == null) return new File[0];
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
        return files;
    }

    /** Zips the world folder, less its session.lock, into a new archive in the backups folder. */
    public static File createBackupSync(MinecraftServer server, String prefix) throws IOException {
        Path root = getWorldDir(server).toPath();
        File dir = getBackupsDir(server);
        // Only letters, digits, '_', '-' and '.' stay, so the name can be typed unquoted.
        String base = (root.getFileName() + "_" + prefix + "_" + LocalDateTime.now().format(STAMP))
            .replaceAll("[^A-Za-z0-9_.-]", "_");
        File zip = new File(dir, base + ".zip");
        for (int i = 2; !zip.createNewFile(); i++) zip = new File(dir, base + "_" + i + ".zip");

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                if (p.getFileName().toString().equals(LOCK)) continue;
                out.putNextEntry(new ZipEntry(root.relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, out);
                out.closeEntry();
            }
        }
        return zip;
    }

    /** Deletes the oldest archives beyond max. A max of 0 or less keeps all. */
    public static void pruneOldBackups(File dir, int max) {
        if (max <= 0) return;
        File[] backups = listBackups(dir);
        for (int i = max; i < backups.length; i++) deleteBackup(backups[i]);
    }

    /** Deletes the archive and its preview. True when the archive is gone. */
    public static boolean deleteBackup(File backupFile) {
        previewOf(backupFile).delete();
        return backupFile.delete() || !backupFile.exists();
    }

    /** Renames the archive, and its preview, to newName + ".zip" in the same folder. */
    public static void renameBackup(File backupFile, String newName) throws IOException {
        if (newName == null || newName.isBlank()) throw new IOException("The name is empty");
        File dir = backupFile.getParentFile();
        File target = new File(dir, newName + ".zip");
        if (!dir.getAbsoluteFile().toPath().normalize()
                .equals(target.getAbsoluteFile().toPath().normalize().getParent())) {
            throw new IOException("The name must stay in the backups folder: " + newName);
        }
        if (target.exists()) throw new IOException("A backup named " + newName + " already exists");
        if (!backupFile.renameTo(target)) throw new IOException("Could not rename " + backupFile.getName());
        previewOf(backupFile).renameTo(previewOf(target));
    }

    /** Replaces the world folder's contents, all but its session.lock, with the archive's. */
    public static void extractBackupSync(File zip, File worldDir) throws IOException {
        Path root = worldDir.toPath().toAbsolutePath().normalize();
        Path lock = root.resolve(LOCK);
        try (ZipFile archive = new ZipFile(zip)) {
            List<? extends ZipEntry> entries = Collections.list(archive.entries());
            // Every entry is checked before the world folder is touched.
            for (ZipEntry entry : entries) {
                if (!root.resolve(entry.getName()).normalize().startsWith(root)) {
                    throw new IOException("The archive's entry leaves the world folder: " + entry.getName());
                }
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    if (!p.equals(root) && !p.equals(lock)) Files.delete(p);
                }
            }
            for (ZipEntry entry : entries) {
                Path out = root.resolve(entry.getName()).normalize();
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else if (!out.equals(lock)) {
                    Files.createDirectories(out.getParent());
                    try (InputStream in = archive.getInputStream(entry)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** The preview's file, named as BackupPreviewManager names it. */
    private static File previewOf(File backupFile) {
        return new File(backupFile.getParentFile(), backupFile.getName().replace(".zip", ".png"));
    }
}
