/*
 * Registers ten items, a key item and a chest block item for each tier, under names built from the
 * tier such as "emerald_key" and "emerald_chest". The suppliers build the items lazily when the
 * item registry fires. ChestTier.getKeyItem returns these key holders by tier.
 */
package com.quavodor;

import com.quavodor.block.RarityChestBlockItem;
import com.quavodor.item.RarityKeyItem;

import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(QuavoDor.MODID);

    /**
     * Each key is bound to its tier at construction, so COPPER_KEY carries ChestTier.COPPER.
     */
    public static final DeferredItem<RarityKeyItem> COPPER_KEY =
            ITEMS.register(ChestTier.COPPER.getKeyId(),
                    () -> new RarityKeyItem(ChestTier.COPPER));
    public static final DeferredItem<RarityKeyItem> IRON_KEY =
            ITEMS.register(ChestTier.IRON.getKeyId(),
                    () -> new RarityKeyItem(ChestTier.IRON));
    public static final DeferredItem<RarityKeyItem> EMERALD_KEY =
            ITEMS.register(ChestTier.EMERALD.getKeyId(),
                    () -> new RarityKeyItem(ChestTier.EMERALD));
    public static final DeferredItem<RarityKeyItem> DIAMOND_KEY =
            ITEMS.register(ChestTier.DIAMOND.getKeyId(),
                    () -> new RarityKeyItem(ChestTier.DIAMOND));
    public static final DeferredItem<RarityKeyItem> NETHERITE_KEY =
            ITEMS.register(ChestTier.NETHERITE.getKeyId(),
                    () -> new RarityKeyItem(ChestTier.NETHERITE));

    /**
     * Chest items use the same getChestId string as the blocks in ModBlocks, so each block and its
     * item share one registry name. The item constructor receives only the tier.
     */
    public static final DeferredItem<RarityChestBlockItem> COPPER_CHEST =
            ITEMS.register(ChestTier.COPPER.getChestId(),
                    () -> new RarityChestBlockItem(ChestTier.COPPER));
    public static final DeferredItem<RarityChestBlockItem> IRON_CHEST =
            ITEMS.register(ChestTier.IRON.getChestId(),
                    () -> new RarityChestBlockItem(ChestTier.IRON));
    public static final DeferredItem<RarityChestBlockItem> EMERALD_CHEST =
            ITEMS.register(ChestTier.EMERALD.getChestId(),
                    () -> new RarityChestBlockItem(ChestTier.EMERALD));
    /**
     * ModCreativeTab uses this item as its tab icon.
     */
    public static final DeferredItem<RarityChestBlockItem> DIAMOND_CHEST =
            ITEMS.register(ChestTier.DIAMOND.getChestId(),
                    () -> new RarityChestBlockItem(ChestTier.DIAMOND));
    public static final DeferredItem<RarityChestBlockItem> NETHERITE_CHEST =
            ITEMS.register(ChestTier.NETHERITE.getChestId(),
                    () -> new RarityChestBlockItem(ChestTier.NETHERITE));
}
