// Stand-in for Minecraft's server (the game is not served here): one world folder whose level.dat
// holds the game time, a task queue run on its tick, its players and its commands; it saves on
// stopping.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public abstract class MinecraftServer {
    private final Path serverDirectory;
    private final Path worldDirectory;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private volatile boolean running = true;
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private volatile long gameTime;

    /** Opens the world folder, creating it with a new level.dat when missing, and registers the commands. */
    protected MinecraftServer(Path serverDirectory, Path worldDirectory) {
        this.serverDirectory = serverDirectory;
        this.worldDirectory = worldDirectory;
        Path levelDat = worldDirectory.resolve("level.dat");
        try {
            if (Files.exists(levelDat)) gameTime = Long.parseLong(Files.readString(levelDat).trim());
            else Files.createDirectories(worldDirectory);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        saveAllChunks(false, true, false);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public abstract boolean isDedicatedServer();

    public Commands getCommands() { return commands; }

    public PlayerList getPlayerList() { return playerList; }

    public Path getWorldPath(LevelResource resource) { return worldDirectory.resolve(resource.id()); }

    public Path getServerDirectory() { return serverDirectory; }

    /** Writes level.dat. */
    public boolean saveAllChunks(boolean suppressLog, boolean flush, boolean force) {
        try {
            Files.writeString(worldDirectory.resolve("level.dat"), Long.toString(gameTime));
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the task now on the server's thread, or queues it for the next tick from any other. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Runs the task on the server's thread and waits for it. */
    public void executeBlocking(Runnable task) { CompletableFuture.runAsync(task, this::execute).join(); }

    /** A halt from another thread stops the server here, on its own thread. */
    public void tick() {
        if (!running) {
            stop();
            return;
        }
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        gameTime++;
    }

    /** Stops at once on the server's thread; from another, on its next tick, awaited if asked. */
    public void halt(boolean waitForShutdown) {
        running = false;
        if (Thread.currentThread() == thread) stop();
        else if (waitForShutdown) stopped.join();
    }

    /** Saves the world, as the game does on its way out, once. */
    private void stop() {
        if (stopped.isDone()) return;
        saveAllChunks(false, true, true);
        System.out.println("Server stopped");
        stopped.complete(null);
    }

    /** True until the server has stopped. */
    public boolean isRunning() { return !stopped.isDone(); }

    public static class PlayerList {
        private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

        public List<ServerPlayer> getPlayers() { return players; }
    }
}
