// Stand-in for Minecraft's Util (the game is not served here): no desktop file manager is here, so
// opening a folder prints it.
package net.minecraft;

import java.io.File;

public class Util {
    public static OS getPlatform() { return OS.LINUX; }

    public enum OS {
        LINUX;

        public void openFile(File file) { System.out.println("Opening " + file.getAbsolutePath()); }
    }
}
