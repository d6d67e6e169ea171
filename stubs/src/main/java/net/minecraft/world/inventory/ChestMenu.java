// Stand-in for the host's ChestMenu: opens and closes its container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.containerRows = rows;
        container.startOpen(playerInventory.player);
    }

    public Container getContainer() { return container; }

    @Override
    public boolean stillValid(Player player) { return container.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Indexes past the chest slots give EMPTY here, where the game's ChestMenu moves a
        // player-inventory slot into the chest.
        if (index < 0 || index >= containerRows * 9 || container.getItem(index).isEmpty()) return ItemStack.EMPTY;
        ItemStack stack = container.getItem(index);
        ItemStack moved = stack.copy();
        player.getInventory().add(stack);
        moved.shrink(stack.getCount());
        if (stack.isEmpty()) container.setItem(index, ItemStack.EMPTY);
        else container.setChanged();
        return moved;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }
}
