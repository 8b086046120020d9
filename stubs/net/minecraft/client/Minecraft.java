// Stand-in for the Minecraft client (the game is not served here): opens a singleplayer world on
// its own integrated server, shows screens at a GUI size of 960x540 and draws each tick's frame.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private IntegratedServer server;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final RenderTarget mainRenderTarget = new RenderTarget(960, 540);
    private final TextureManager textureManager = new TextureManager();
    private final Toasts toasts = new Toasts();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Opens saves/<folderName>, on a new integrated server, as a player of the given permission level. */
    public ServerPlayer openWorld(String folderName, int permissionLevel) {
        server = new IntegratedServer(gameDirectory.toPath(), gameDirectory.toPath().resolve("saves").resolve(folderName));
        level = new ClientLevel();
        player = new LocalPlayer();
        setScreen(null);
        return new ServerPlayer(server, "Player", permissionLevel);
    }

    public boolean hasSingleplayerServer() { return server != null; }

    public IntegratedServer getSingleplayerServer() { return server; }

    /** Leaves the world: halts its server. */
    public void disconnect() {
        if (server != null) server.halt(false);
        server = null;
        level = null;
        player = null;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, mainRenderTarget.width, mainRenderTarget.height);
    }

    /** Runs the task now on the game's thread, or queues it for the next tick from any other. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (server != null && !server.isRunning()) {
            disconnect();
            setScreen(new TitleScreen());
        }
        if (server != null) server.tick();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());

        GuiGraphics gfx = new GuiGraphics(this);
        gfx.fill(0, 0, mainRenderTarget.width, mainRenderTarget.height, 0xFF000000);
        if (level != null) {
            gfx.fill(0, 0, mainRenderTarget.width, mainRenderTarget.height / 2, 0xFF7BA4FF);
            gfx.fill(0, mainRenderTarget.height / 2, mainRenderTarget.width, mainRenderTarget.height, 0xFF5D9B3A);
        }
        if (screen != null) screen.render(gfx, -1, -1, 0.0F);
    }

    public Toasts getToasts() { return toasts; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public TextureManager getTextureManager() { return textureManager; }

    /** Toasts are printed: title and message. */
    public static class Toasts {
        public void addToast(SystemToast toast) {
            System.out.println("[Toast] " + toast.title.getString() + ": " + toast.message.getString());
        }
    }
}
