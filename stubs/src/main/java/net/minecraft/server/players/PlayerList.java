// Stand-in for the host's PlayerList.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null);
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        // Every player starts at 0, 64, 0 here; the game uses the saved position or the world
        // spawn.
        player.teleportTo(player.serverLevel(), 0, 64, 0, 0, 0);
        player.serverLevel().addNewPlayer(player);
        broadcastSystemMessage(Component.literal(player.getName().getString() + " joined the game"), false);
    }

    /** To the console and to every player's chat. */
    public void broadcastSystemMessage(Component message, boolean bypassHiddenChat) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) player.sendSystemMessage(message);
    }
}
