/*
 * Defines the five chest tiers and links each one to its block, its key item and its per-tier
 * config values. Each tier holds an id, a colour and a light level. The id also builds the
 * registry names that ModBlocks and ModItems use. The block and item getters call get() on
 * deferred holders, so they only resolve after registration has run. The config getters read
 * RarityConfig on every call rather than caching values in the enum.
 */
package com.quavodor;

import com.quavodor.block.RarityChestBlock;
import com.quavodor.item.RarityKeyItem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public enum ChestTier {
    /**
     * Light levels rise by 2 per tier, from 7 for COPPER up to 15 (the maximum) for NETHERITE.
     * ModBlocks feeds them to each block's lightLevel.
     */
    COPPER("copper",       0xB87333, 7),
    IRON("iron",           0xD8D8D8, 9),
    EMERALD("emerald",     0x17DD62, 11),
    DIAMOND("diamond",     0x4AEDD9, 13),
    NETHERITE("netherite", 0x5B5B66, 15);

    /**
     * Lowercase key that byId matches against and that prefixes both registry names.
     */
    private final String id;
    private final int color;
    private final int light;

    ChestTier(String id, int color, int light) {
        this.id    = id;
        this.color = color;
        this.light = light;
    }

    public String getId()      { return id; }
    public int getColor()      { return color; }
    public int getLight()      { return light; }
    /**
     * For example "copper" + "_chest" gives "copper_chest", the name ModBlocks and ModItems
     * register under.
     */
    public String getChestId() { return id + "_chest"; }
    public String getKeyId()   { return id + "_key"; }

    /**
     * Matching ignores case and surrounding whitespace, so " Diamond " gives DIAMOND. A null or
     * unknown id such as "gold" falls back to COPPER, so this never returns null.
     */
    public static ChestTier byId(String id) {
        if (id != null) {
            for (ChestTier tier : values()) {
                if (tier.id.equalsIgnoreCase(id.trim())) {
                    return tier;
                }
            }
        }
        return COPPER;
    }

    /**
     * The switch expression has no default branch, so adding a tier constant fails to compile
     * until every one of these switches gets a case.
     */
    public Block getChestBlock() {
        return switch (this) {
            case COPPER    -> ModBlocks.COPPER_CHEST.get();
            case IRON      -> ModBlocks.IRON_CHEST.get();
            case EMERALD   -> ModBlocks.EMERALD_CHEST.get();
            case DIAMOND   -> ModBlocks.DIAMOND_CHEST.get();
            case NETHERITE -> ModBlocks.NETHERITE_CHEST.get();
        };
    }

    public Item getKeyItem() {
        return switch (this) {
            case COPPER    -> ModItems.COPPER_KEY.get();
            case IRON      -> ModItems.IRON_KEY.get();
            case EMERALD   -> ModItems.EMERALD_KEY.get();
            case DIAMOND   -> ModItems.DIAMOND_KEY.get();
            case NETHERITE -> ModItems.NETHERITE_KEY.get();
        };
    }

    /** Poids de spawn du tier (lu dans la config). */
    public int getWeight() {
        return switch (this) {
            case COPPER    -> RarityConfig.WEIGHT_COPPER.get();
            case IRON      -> RarityConfig.WEIGHT_IRON.get();
            case EMERALD   -> RarityConfig.WEIGHT_EMERALD.get();
            case DIAMOND   -> RarityConfig.WEIGHT_DIAMOND.get();
            case NETHERITE -> RarityConfig.WEIGHT_NETHERITE.get();
        };
    }

    public boolean requiresKey() {
        // The global REQUIRE_KEY flag overrides the per-tier flags: when it is false, no tier
        // requires a key whatever its own setting says.
        if (!RarityConfig.REQUIRE_KEY.get()) return false;
        return switch (this) {
            case COPPER    -> RarityConfig.REQUIRE_COPPER.get();
            case IRON      -> RarityConfig.REQUIRE_IRON.get();
            case EMERALD   -> RarityConfig.REQUIRE_EMERALD.get();
            case DIAMOND   -> RarityConfig.REQUIRE_DIAMOND.get();
            case NETHERITE -> RarityConfig.REQUIRE_NETHERITE.get();
        };
    }

    public int getKeyUses() {
        return switch (this) {
            case COPPER    -> RarityConfig.USES_COPPER.get();
            case IRON      -> RarityConfig.USES_IRON.get();
            case EMERALD   -> RarityConfig.USES_EMERALD.get();
            case DIAMOND   -> RarityConfig.USES_DIAMOND.get();
            case NETHERITE -> RarityConfig.USES_NETHERITE.get();
        };
    }

    /**
     * Returned untrimmed and possibly blank; getChestDisplayName decides what a blank value means.
     */
    public String getConfiguredChestNameRaw() {
        return switch (this) {
            case COPPER    -> RarityConfig.NAME_CHEST_COPPER.get();
            case IRON      -> RarityConfig.NAME_CHEST_IRON.get();
            case EMERALD   -> RarityConfig.NAME_CHEST_EMERALD.get();
            case DIAMOND   -> RarityConfig.NAME_CHEST_DIAMOND.get();
            case NETHERITE -> RarityConfig.NAME_CHEST_NETHERITE.get();
        };
    }

    public String getConfiguredKeyNameRaw() {
        return switch (this) {
            case COPPER    -> RarityConfig.NAME_KEY_COPPER.get();
            case IRON      -> RarityConfig.NAME_KEY_IRON.get();
            case EMERALD   -> RarityConfig.NAME_KEY_EMERALD.get();
            case DIAMOND   -> RarityConfig.NAME_KEY_DIAMOND.get();
            case NETHERITE -> RarityConfig.NAME_KEY_NETHERITE.get();
        };
    }

    /**
     * Nom affiche du coffre. Valeur vide : nom natif traduit du bloc. Sinon : on utilise
     * le texte configure (sans espaces en bordure).
     */
    public Component getChestDisplayName() {
        String raw = getConfiguredChestNameRaw();
        // A null, empty or whitespace-only name like "   " falls back to the block's translated
        // name.
        if (raw == null || raw.isBlank()) {
            return Component.translatable(getChestBlock().getDescriptionId());
        }
        // "  Rare Chest " becomes the literal, untranslated text "Rare Chest".
        return Component.literal(raw.trim());
    }

}
