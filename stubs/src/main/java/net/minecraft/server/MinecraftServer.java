// Stand-in for the host's MinecraftServer: three flat levels, the players, the commands and the tick.
package net.minecraft.server;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    /** How many chunks around a player are loaded, each way. */
    public static final int VIEW_DISTANCE = 4;
    public final PrintStream out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private int tickCount;

    public MinecraftServer(Path worldDir, PrintStream out) throws IOException {
        this.out = out;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            ResourceLocation id = key.location();
            levels.put(key, new ServerLevel(this, key, worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath())));
        }
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public HolderLookup.Provider registryAccess() { return registries; }

    /** The console: permission level 4, in the overworld at 0 64 0. */
    public CommandSourceStack createCommandSourceStack() {
        // The host places the console at the world spawn instead of a fixed point.
        return new CommandSourceStack(this, new Vec3(0, 64, 0), overworld(), 4, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        out.println(message.getString());
    }

    /** Loads the spawn area, then posts ServerStartingEvent and RegisterCommandsEvent. */
    protected void startServer() {
        overworld().loadChunksAround(new BlockPos(0, 64, 0), 2);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        // Commands are registered after ServerStartingEvent here; the host posts
        // RegisterCommandsEvent earlier, while loading its data packs, so a handler must not rely
        // on this order.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /** Block entities, then screens their player can no longer use, then ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) player.closeContainer();
        }
        // Only ServerTickEvent.Post is posted here; the host also posts ServerTickEvent.Pre before
        // the tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
        if (++tickCount % 20 == 0) ConfigTracker.INSTANCE.reloadChanged();
    }

    public void saveEverything() throws IOException {
        for (ServerLevel level : levels.values()) level.save();
    }
}
