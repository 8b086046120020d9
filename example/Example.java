// The example that plays the game's part (the game is not served here): loads the mod as NeoForge's
// loader does, ticks the game 20 times a second and takes lines typed on standard input.
//   mvn -q test-compile exec:java                      a singleplayer world, run/saves/New World
//   mvn -q test-compile exec:java -Dexec.args=server   a dedicated server, run/world
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;

import solly.universalsavebackup.UniversalSaveBackupMod;

public class Example {
    /**
     * Lines typed on standard input, filled by the reader thread and drained at most one per 50 ms
     * pass by main; the reader adds "quit" when input ends or fails, so closing standard input
     * stops either loop.
     */
    private static final BlockingQueue<String> LINES = new LinkedBlockingQueue<>();

    public static void main(String[] args) throws Exception {
        // No argument, or any first argument other than "server", takes the singleplayer path.
        boolean dedicated = args.length > 0 && args[0].equals("server");
        Path run = Path.of("run").toAbsolutePath();
        Files.createDirectories(run);
        // readLine blocks, so input is read on its own thread while the main loop keeps ticking.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) LINES.add(line);
            } catch (Exception ignored) {
            }
            LINES.add("quit");
        });
        // A daemon thread, so a reader still blocked in readLine does not keep the JVM alive after
        // main returns.
        reader.setDaemon(true);
        reader.start();

        if (dedicated) {
            loadMod(Dist.DEDICATED_SERVER);
            MinecraftServer server = new DedicatedServer(run, run.resolve("world"));
            // Permission level 4 for the console; USBCommandsTest shows a source below level 2
            // does not get /usb.
            CommandSourceStack console = new CommandSourceStack(server, 4);
            System.out.println("Dedicated server on " + server.getWorldPath(LevelResource.ROOT).normalize());
            while (server.isRunning()) {
                // Sleeping 50 ms per pass gives about 20 ticks a second.
                Thread.sleep(50);
                // poll rather than take, so the loop keeps ticking when nothing was typed.
                String line = LINES.poll();
                if ("quit".equals(line)) break;
                if (line != null && line.startsWith("tick ")) {
                    // "tick 100" runs 100 extra ticks here, and the tick below makes 101 in that
                    // pass; a count that is not a number throws NumberFormatException out of main.
                    for (int i = Integer.parseInt(line.substring(5).trim()); i > 0; i--) server.tick();
                } else if (line != null && !line.isEmpty()) {
                    server.getCommands().performPrefixedCommand(console, line);
                }
                // One tick every pass, whatever the line was.
                server.tick();
            }
            return;
        }

        Minecraft mc = new Minecraft(run.toFile());
        loadMod(Dist.CLIENT);
        mc.setScreen(new TitleScreen());
        // The player is kept for the command sources of typed commands and completions; "join"
        // replaces it.
        ServerPlayer player = mc.openWorld("New World", 4);
        System.out.println("Opened " + mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT).normalize());
        // Holds the last screen reported, so only changes are printed.
        Screen shown = mc.screen;
        while (true) {
            Thread.sleep(50);
            String line = LINES.poll();
            // The limit of 2 keeps the rest whole: "type my name" gives the words "type" and "my
            // name"; no line gives "", which only ticks.
            String[] words = line == null ? new String[] { "" } : line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "" -> { }
                case "quit" -> { return; }
                case "tick" -> { for (int i = Integer.parseInt(rest.trim()); i > 0; i--) mc.tick(); }
                case "esc" -> { if (mc.level != null) mc.setScreen(new PauseScreen(true)); }
                case "click" -> {
                    // "click 480 365" clicks at x 480, y 365 with button 0.
                    String[] xy = rest.trim().split("\\s+");
                    if (mc.screen != null) mc.screen.mouseClicked(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0);
                }
                case "type" -> { for (char c : rest.toCharArray()) if (mc.screen != null) mc.screen.charTyped(c, 0); }
                // Writes the last rendered frame as a PNG to the given path.
                case "shot" -> ImageIO.write(mc.getMainRenderTarget().image, "png", new File(rest.trim()));
                // Reopens the world only when none is loaded, as after a restore closed it.
                case "join" -> { if (mc.level == null) player = mc.openWorld("New World", 4); }
                case "suggest" -> {
                    // A leading slash is dropped before completion, so "suggest /usb l" and
                    // "suggest usb l" complete the same text.
                    if (mc.hasSingleplayerServer()) System.out.println(mc.getSingleplayerServer().getCommands().getDispatcher()
                        .complete(rest.startsWith("/") ? rest.substring(1) : rest, player.createCommandSourceStack()));
                }
                default -> {
                    // Any other first word: a line with a slash runs as the player's command while
                    // the integrated server exists.
                    if (line.startsWith("/") && mc.hasSingleplayerServer()) {
                        mc.getSingleplayerServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                    } else {
                        System.out.println(line.startsWith("/") ? "Not in a world" : "Unknown input: " + line);
                    }
                }
            }
            mc.tick();
            // Compared by reference, so a new screen object is reported even when it has the same
            // class as the last one.
            if (mc.screen != shown) {
                shown = mc.screen;
                System.out.println("Screen: " + (shown == null ? "none (in the world)" : shown.getClass().getSimpleName()));
            }
        }
    }

    /** Constructs the mod and registers each of its @EventBusSubscriber classes whose sides include this one. */
    static void loadMod(Dist side) throws Exception {
        // The mod's constructor runs before any subscriber is registered.
        new UniversalSaveBackupMod();
        // The location the mod's classes were loaded from; it must be a directory for the walk
        // below to find class files under solly.
        Path classes = Path.of(UniversalSaveBackupMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes.resolve("solly"))) {
            files = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            // The path under the classes folder becomes the class name, e.g.
            // solly/universalsavebackup/commands/USBCommands.class becomes
            // solly.universalsavebackup.commands.USBCommands.
            String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            // false leaves the class uninitialised, so scanning runs no static initialisers.
            Class<?> type = Class.forName(name, false, Example.class.getClassLoader());
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Only classes annotated @EventBusSubscriber whose sides include this one are
            // registered; each is registered as a class.
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(side)) NeoForge.EVENT_BUS.register(type);
        }
    }
}
