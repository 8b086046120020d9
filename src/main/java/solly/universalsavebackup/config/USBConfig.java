/*
 * Holds the mod's backup settings as one shared instance, stored as pretty-printed JSON under the
 * game directory's config folder. load replaces that instance from disk, or writes the defaults
 * when no file exists yet, and save writes it back. Errors in either method are printed, not
 * thrown.
 */
package solly.universalsavebackup.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Objects;

import net.minecraft.client.Minecraft;

public class USBConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static File configFile;

    public boolean autoBackupEnabled = true;
    public int autoBackupIntervalMinutes = 10;
    public int maxBackups = 0;

    /**
     * load swaps in a new object rather than editing this one, so callers should read fields
     * through current each time.
     */
    public static USBConfig current = new USBConfig();

    public static void load() {
        try {
            configFile = new File(Minecraft.getInstance().gameDirectory, "config/universalsavebackup.json");
            if (configFile.exists()) {
                try (FileReader reader = new FileReader(configFile)) {
                    // If the file is unreadable or malformed, the exception is only printed and
                    // the defaults or earlier values stay in use. An empty file reads as null and
                    // keeps them too.
                    current = Objects.requireNonNullElse(GSON.fromJson(reader, USBConfig.class), current);
                }
            } else {
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save() {
        try {
            // Lets save work even when load has not run first.
            if (configFile == null) configFile = new File(Minecraft.getInstance().gameDirectory, "config/universalsavebackup.json");
            // Creates the config folder on first run so the writer can open the file.
            configFile.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(current, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
