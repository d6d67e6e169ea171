// Stand-in for the host's LivingEntity.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    /**
     * This is abstract here; the game reads it from the main-hand slot.
     */
    public abstract ItemStack getMainHandItem();

    public abstract ItemStack getOffhandItem();
}
