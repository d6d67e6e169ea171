// Stand-in for the host's EntitySelector: a player name, @a or @s.
package net.minecraft.commands.arguments.selector;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String playerName;

    public EntitySelector(String playerName) {
        this.playerName = playerName;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        if (playerName.equals("@a")) return List.copyOf(source.getServer().getPlayerList().getPlayers());
        // Here @p, @r or @e are looked up as player names, unlike the host.
        ServerPlayer player = playerName.equals("@s") ? source.getPlayer()
                : source.getServer().getPlayerList().getPlayerByName(playerName);
        return player == null ? List.of() : List.of(player);
    }
}
