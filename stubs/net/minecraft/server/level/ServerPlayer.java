// Stand-in for Minecraft's ServerPlayer (the game is not served here): a player in the server's list.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer {
    public final Connection connection = new Connection();
    private final MinecraftServer server;
    private final String name;
    private final int permissionLevel;

    /** Joins the server's player list. */
    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        this.server = server;
        this.name = name;
        this.permissionLevel = permissionLevel;
        server.getPlayerList().getPlayers().add(this);
    }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, permissionLevel); }

    public class Connection {
        public void disconnect(Component reason) {
            server.getPlayerList().getPlayers().remove(ServerPlayer.this);
            System.out.println(name + " was disconnected: " + reason.getString());
        }
    }
}
