// Stand-in for the host's Inventory: 36 main slots (0 to 8 the hotbar), 4 armour slots, the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    private final NonNullList<ItemStack> slots = NonNullList.withSize(41, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() { return slots.get(selected); }

    /** Tops up matching stacks, then fills empty main slots; true when all of the stack fitted. */
    public boolean add(ItemStack stack) {
        // Unlike the game's Inventory, which tops up the selected slot and then the off hand
        // first, only main slots 0 to 35 are tried here, in order.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack slot = slots.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (slots.get(i).isEmpty()) slots.set(i, stack.split(stack.getMaxStackSize()));
        }
        return stack.isEmpty();
    }

    @Override
    public int getContainerSize() { return slots.size(); }

    @Override
    public boolean isEmpty() { return slots.stream().allMatch(ItemStack::isEmpty); }

    @Override
    public ItemStack getItem(int slot) { return slots.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) { return ContainerHelper.removeItem(slots, slot, amount); }

    @Override
    public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(slots, slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { slots.set(slot, stack); }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public void clearContent() { slots.clear(); }
}
