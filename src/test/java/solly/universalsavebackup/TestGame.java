package solly.universalsavebackup;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import net.neoforged.neoforge.common.NeoForge;

import solly.universalsavebackup.client.ui.USBButtonInEscMenu;
import solly.universalsavebackup.commands.USBCommands;
import solly.universalsavebackup.system.USBBackupManager;
import solly.universalsavebackup.system.USBRestoreManager;

/**
 * Joins the mod as the game does, its subscribers on NeoForge.EVENT_BUS, and keeps what the game
 * prints (replies, toasts) for the tests to read.
 */
public final class TestGame {
    private static final StringBuffer OUT = new StringBuffer();

    static {
        PrintStream real = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                OUT.append((char) b);
                real.write(b);
            }
        }, true));
        new UniversalSaveBackupMod();
        for (Class<?> type : List.of(USBCommands.class, USBBackupManager.class, USBRestoreManager.class, USBButtonInEscMenu.class)) {
            NeoForge.EVENT_BUS.register(type);
        }
    }

    /** Loads the mod (this class's static part) before a server or screen starts. */
    public static void load() { }

    /** Where the output stands now. */
    public static int mark() { return OUT.length(); }

    /** What was printed since the mark. */
    public static String since(int mark) { return OUT.substring(mark); }

    /** Runs tick until the output since the mark holds text, for ten seconds at most. */
    public static String until(int mark, String text, Runnable tick) {
        long end = System.currentTimeMillis() + 10_000;
        while (!since(mark).contains(text)) {
            if (System.currentTimeMillis() > end) fail("\"" + text + "\" was not printed:\n" + since(mark));
            tick.run();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return since(mark);
    }
}
