// Stand-in for the host's ServerPlayer: prints what the player sees and hears, one line each naming the player.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    private final int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void show(String kind, String text) {
        server.out.println("[" + getName().getString() + "] " + kind + ": " + text);
    }

    public static String describe(ItemStack stack) {
        return stack.getHoverName().getString() + " x" + stack.getCount();
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        show("screen", provider.getDisplayName().getString());
        if (menu instanceof ChestMenu chest) {
            for (int i = 0; i < chest.getContainer().getContainerSize(); i++) {
                ItemStack stack = chest.getContainer().getItem(i);
                if (!stack.isEmpty()) show("slot " + i, describe(stack));
            }
        }
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu == null) return;
        AbstractContainerMenu menu = containerMenu;
        // With no menu open, containerMenu is left null here; in the game it falls back to the
        // player's inventory menu and is never null.
        containerMenu = null;
        show("screen", "closed");
        menu.removed(this);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        show(overlay ? "actionbar" : "chat", message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        hear(sound, blockPosition());
    }

    public void hear(SoundEvent sound, BlockPos pos) {
        show("sound", sound.getLocation() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    @Override
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        show("drop", describe(stack));
        // The entity is never added to the level here, so the drop is only printed; in the game
        // the dropped item is spawned in the world.
        return new ItemEntity(level(), getX(), getY(), getZ(), stack.copy());
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removePlayerImmediately(this);
            setLevel(level);
            level.addNewPlayer(this);
        }
        // yRot and xRot are ignored here, while the game also turns the player to face that way.
        setPos(x, y, z);
        level.loadChunksAround(blockPosition(), MinecraftServer.VIEW_DISTANCE);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(getX(), getY(), getZ()), serverLevel(), permissionLevel, server, this);
    }
}
