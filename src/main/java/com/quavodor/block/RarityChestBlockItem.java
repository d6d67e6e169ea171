/*
 * Block item for one ChestTier's chest block; getName shows the tier's configured raw chest name,
 * trimmed, and falls back to the normal name when that text is null or blank.
 */
package com.quavodor.block;

import com.quavodor.ChestTier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Block item used by every rarity chest. The displayed name can come from config.
 */
public class RarityChestBlockItem extends BlockItem {
    private final ChestTier tier;

    public RarityChestBlockItem(ChestTier tier) {
        super(tier.getChestBlock(), new Item.Properties());
        this.tier = tier;
    }

    public ChestTier getTier() {
        return this.tier;
    }

    @Override
    public Component getName(ItemStack stack) {
        String raw = this.tier.getConfiguredChestNameRaw();
        // A whitespace-only setting counts as unset.
        if (raw != null && !raw.isBlank()) {
            return Component.literal(raw.trim());
        }
        return super.getName(stack);
    }
}
