// Stand-in for Minecraft's singleplayer server (the game is not served here).
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path gameDirectory, Path worldDirectory) { super(gameDirectory, worldDirectory); }

    @Override
    public boolean isDedicatedServer() { return false; }
}
