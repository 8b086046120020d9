// Stand-in for Minecraft's dedicated server (the game is not served here).
package net.minecraft.server.dedicated;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    public DedicatedServer(Path serverDirectory, Path worldDirectory) { super(serverDirectory, worldDirectory); }

    @Override
    public boolean isDedicatedServer() { return true; }
}
