// Stand-in for the host's DedicatedServer: the console, where lines are commands or the player words of the README.
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class DedicatedServer extends MinecraftServer {
    private final BlockingQueue<String> consoleInput = new LinkedBlockingQueue<>();
    private boolean running = true;

    public DedicatedServer(Path worldDir, PrintStream out) throws IOException {
        super(worldDir, out);
    }

    /** Ticks 20 times a second, handling console lines between ticks; saves on stop or at the end of the input. */
    public void runServer(BufferedReader console) throws IOException, InterruptedException {
        startServer();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = console.readLine()) != null; ) consoleInput.add(line);
            } catch (IOException ignored) {
                // the input is gone: stop as at its end
            }
            consoleInput.add("stop");
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        out.println("Done! Type a command or a player word.");
        long nextTick = System.nanoTime();
        while (running) {
            for (String line; running && (line = consoleInput.poll()) != null; ) handleConsoleInput(line);
            if (!running) break;
            long deadline = nextTick += 50_000_000L;
            tickServer(() -> System.nanoTime() < deadline);
            long wait = nextTick - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        saveEverything();
        out.println("Saved and stopped.");
    }

    /**
     * Unlike the game's server console, where each line runs as a command, the words join, tabs
     * and suggest and the per-player words here act directly, as a connected client's actions
     * would.
     */
    public void handleConsoleInput(String line) {
        if (line.isBlank()) return;
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "stop" -> running = false;
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "tabs" -> tabs();
                case "suggest" -> suggest(line.stripLeading().substring("suggest".length()).replaceFirst("^ /?", ""));
                case "as", "tp", "give", "hold", "place", "use", "take", "close", "inv" -> {
                    ServerPlayer player = getPlayerList().getPlayerByName(words[1]);
                    if (player == null) out.println("No player named " + words[1]);
                    else playerInput(player, words, line.trim());
                }
                default -> getCommands().performPrefixedCommand(createCommandSourceStack(), line.trim());
            }
        } catch (RuntimeException e) {
            out.println("Bad input '" + line + "': " + e);
        }
    }

    private void join(String name, boolean op) {
        if (getPlayerList().getPlayerByName(name) != null) out.println(name + " is already online");
        else getPlayerList().placeNewPlayer(new ServerPlayer(this, overworld(), name, op ? 4 : 0));
    }

    private void playerInput(ServerPlayer player, String[] words, String line) {
        ServerLevel level = player.serverLevel();
        switch (words[0]) {
            case "as" -> getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.split("\\s+", 3)[2]);
            case "tp" -> player.teleportTo(words.length > 5 ? getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(words[5]))) : level,
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0, 0);
            case "give" -> give(player, words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "hold" -> player.getInventory().selected = Integer.parseInt(words[2]);
            case "place" -> place(player, level, pos(words));
            case "use" -> {
                BlockPos pos = pos(words);
                level.getBlockState(pos).useWithoutItem(level, player,
                        new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false));
            }
            case "take" -> {
                ItemStack moved = player.containerMenu == null ? ItemStack.EMPTY : player.containerMenu.quickMoveStack(player, Integer.parseInt(words[2]));
                player.show("took", moved.isEmpty() ? "nothing" : ServerPlayer.describe(moved));
            }
            case "close" -> player.closeContainer();
            default -> inventory(player);
        }
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    private void give(ServerPlayer player, String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) {
            out.println("Unknown item " + id);
            return;
        }
        ItemStack stack = new ItemStack(item, count);
        out.println("Gave " + count + " [" + stack.getHoverName().getString() + "] to " + player.getName().getString());
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    /** As a right-click with a block item: the block goes in, the placer is told, one item is used. */
    private void place(ServerPlayer player, ServerLevel level, BlockPos pos) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof BlockItem blockItem) || !level.getBlockState(pos).isAir()) {
            player.show("place", "nothing placed");
            return;
        }
        // This is always the block's default state with no place sound, unlike the game's block
        // item, which asks the block for its placement state, such as its facing, and plays the
        // place sound.
        BlockState state = blockItem.getBlock().defaultBlockState();
        level.setBlock(pos, state, 11);
        state.getBlock().setPlacedBy(level, pos, state, player, stack);
        stack.shrink(1);
    }

    private void inventory(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL);
            String tooltip = lines.stream().skip(1).map(c -> " | " + c.getString()).collect(Collectors.joining());
            player.show("slot " + i, ServerPlayer.describe(stack) + tooltip + (stack.hasFoil() ? " | glint" : ""));
        }
    }

    private void tabs() {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, registryAccess()));
            out.println("tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + ": " + tab.getDisplayName().getString());
            tab.getDisplayItems().forEach(stack -> out.println("  " + stack.getHoverName().getString()));
        }
    }

    private void suggest(String partial) {
        CommandDispatcher<CommandSourceStack> dispatcher = getCommands().getDispatcher();
        List<Suggestion> list = dispatcher.getCompletionSuggestions(dispatcher.parse(partial, createCommandSourceStack())).join().getList();
        out.println("suggestions: " + list.stream().map(Suggestion::getText).collect(Collectors.joining(" ")));
    }
}
