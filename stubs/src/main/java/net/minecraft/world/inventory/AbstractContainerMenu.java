// Stand-in for the host's AbstractContainerMenu: an open screen.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    public abstract boolean stillValid(Player player);

    /** Moves the stack in that slot into the player's inventory (a shift-click). */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public void removed(Player player) {
    }
}
