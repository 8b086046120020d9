// Stand-in for Minecraft's client world (the game is not served here). Leaving the world is
// Minecraft.disconnect()'s work.
package net.minecraft.client.multiplayer;

public class ClientLevel {
    public void disconnect() { }
}
