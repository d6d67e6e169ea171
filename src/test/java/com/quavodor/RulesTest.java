/*
 * Unit tests that load the mod without a server and bind RarityConfig to a config held in memory,
 * so a test can change a value with set and read its effect through the mod's accessors at once.
 * They cover the config file formatter, tier ids, per-dimension respawn delays, fallbacks for
 * invalid values, key rules, weighted tier draws, and the NBT round-trips of RaritySaveData and
 * the chest block entity. One static config serves every test and is never reset, so a value set
 * in one test remains for the later ones.
 */
package com.quavodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.quavodor.block.RarityChestBlockEntity;
import com.quavodor.item.RarityKeyItem;
import com.quavodor.spawn.RaritySaveData;
import com.quavodor.spawn.SpawnManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on, with the config held in memory. */
class RulesTest {
    private static final CommentedConfig CONFIG = CommentedConfig.inMemory();
    private static final ResourceLocation NETHER = ResourceLocation.parse("minecraft:the_nether");

    /**
     * Paths and mods are loaded once for the class; correct fills the empty config with every
     * default before it is handed to the spec, and save is empty because nothing is written to
     * disk.
     */
    @BeforeAll
    static void loadConfig(@TempDir Path dir) throws Exception {
        FMLPaths.loadAbsolutePaths(dir);
        ModLoader.loadMods();
        RarityConfig.SPEC.correct(CONFIG);
        RarityConfig.SPEC.acceptConfig(new IConfigSpec.ILoadedConfig() {
            public CommentedConfig config() { return CONFIG; }
            public void save() { }
        });
    }

    private static void set(String path, Object value) {
        CONFIG.set(path, value);
    }

    /**
     * Leading and trailing blank lines are dropped and runs of blank lines collapse to one; a
     * bracket or # inside a quoted string or comment does not end an array, and a triple-quoted
     * string keeps its inner lines, including "[t]" and blank ones, untouched.
     */
    @Test
    void formatKeepsCommentsWithTheirKeyAndMultiLineValuesWhole() {
        assertEquals("# a\nx = 1\n\ny = 2\n", ConfigFormatter.format(List.of("", "# a", "x = 1", "y = 2", "", "")));
        assertEquals("[s]\n\nx = 1\n\n# b\n\ny = 2\n", ConfigFormatter.format(List.of("[s]", "x = 1", "", "", "# b", "", "", "y = 2")));
        assertEquals("a = [\n  \"x]\", # ]\n\n  2\n]\n\nb = 1\n",
                ConfigFormatter.format(List.of("a = [", "  \"x]\", # ]", "", "  2", "]", "b = 1")));
        assertEquals("s = \"\"\"\n[t]\n\n\\\"\"\"\n\"\"\"\n\nu = 'it''s'\n\nv = 2\n",
                ConfigFormatter.format(List.of("s = \"\"\"", "[t]", "", "\\\"\"\"", "\"\"\"", "u = 'it''s'", "v = 2")));
    }

    @Test
    void tierIdsIgnoreCaseAndSpacesAndFallBackToCopper() {
        assertEquals(ChestTier.IRON, ChestTier.byId(" Iron "));
        assertEquals(ChestTier.NETHERITE, ChestTier.byId("NETHERITE"));
        assertEquals(ChestTier.COPPER, ChestTier.byId("gold"));
        assertEquals(ChestTier.COPPER, ChestTier.byId(null));
    }

    /**
     * "the_end=9" lacks a namespace and is skipped, so the end keeps the default of 600; the
     * nether gets 5, the floor applied to its first entry of 0, and the later 300 does not replace
     * it.
     */
    @Test
    void respawnDelayPerDimensionIsFlooredAtFiveAndNeedsTheNamespace() {
        set("respawn.delaySeconds", 600);
        set("dimensions.respawnDelaySeconds", List.of("the_end=9", "minecraft:the_nether=0", "minecraft:the_nether=300"));
        assertEquals(5, RarityConfig.getRespawnDelayFor(NETHER));
        assertEquals(600, RarityConfig.getRespawnDelayFor(ResourceLocation.parse("minecraft:the_end")));
        // Adding any one of these malformed entries makes the whole list count for nothing, so
        // even the valid nether=300 gives way to the default of 600.
        for (String invalid : List.of("=5", "minecraft:the_nether", "minecraft:the_nether=-1", "minecraft:the_nether=a=3", "Bad Id=7")) {
            set("dimensions.respawnDelaySeconds", List.of("minecraft:the_nether=300", invalid));
            assertEquals(600, RarityConfig.getRespawnDelayFor(NETHER), invalid);
        }
    }

    /**
     * Dimension entries are trimmed, but a single invalid one discards the list and every
     * dimension is enabled again; a loot mode not accepted for its section, or not in lower case,
     * falls back to that section's default.
     */
    @Test
    void invalidDimensionsAndLootModesFallBackToTheirDefaults() {
        set("dimensions.enabled", List.of(" minecraft:the_end "));
        assertTrue(RarityConfig.isDimensionEnabled(ResourceLocation.parse("minecraft:the_end")));
        assertFalse(RarityConfig.isDimensionEnabled(NETHER));
        set("dimensions.enabled", List.of("minecraft:the_end", "Not Valid"));
        assertTrue(RarityConfig.isDimensionEnabled(NETHER));
        set("manualChests.lootMode", "shared");
        assertEquals(RarityConfig.LootMode.UNLIMITED, RarityConfig.manualLootMode());
        set("naturalChests.lootMode", "ONCE");
        assertEquals(RarityConfig.LootMode.SHARED, RarityConfig.naturalLootMode());
        set("naturalChests.lootMode", "cooldown");
        assertEquals(RarityConfig.LootMode.COOLDOWN, RarityConfig.naturalLootMode());
    }

    /**
     * The general switch must be on for any per-tier rule to matter; an iron key starts with 3
     * uses, a negative count is stored as 0, and a stack that is not a key reports 0.
     */
    @Test
    void keysAreNeededPerTierUnderTheGeneralSwitchAndCountTheirUses() {
        set("keys.requireKey", true);
        set("keys.requireCopper", false);
        assertFalse(ChestTier.COPPER.requiresKey());
        assertTrue(ChestTier.IRON.requiresKey());
        set("keys.requireKey", false);
        assertFalse(ChestTier.IRON.requiresKey());
        ItemStack key = new ItemStack(ModItems.IRON_KEY.get());
        assertEquals(3, RarityKeyItem.getUsesLeft(key));
        RarityKeyItem.setUsesLeft(key, -4);
        assertEquals(0, RarityKeyItem.getUsesLeft(key));
        assertEquals(0, RarityKeyItem.getUsesLeft(new ItemStack(ModItems.IRON_CHEST.get())));
    }

    /**
     * Returns a fixed value from nextInt and fails the test if it is not below the bound, so a
     * draw beyond the total weight is caught.
     */
    private static RandomSource roll(int value) {
        return new RandomSource() {
            public int nextInt(int bound) {
                assertTrue(value < bound, "roll " + value + " of " + bound);
                return value;
            }
            public long nextLong() { return 0; }
            public float nextFloat() { return 0; }
            public double nextDouble() { return 0; }
        };
    }

    /**
     * Weights 0, 10, 10, 10, 5 give a total of 35: 0 falls in iron's range 0 to 9, 10 in emerald's
     * 10 to 19, and 34 in netherite's 30 to 34.
     */
    @Test
    void tiersAreDrawnByWeight() {
        for (String tier : List.of("copper", "iron", "emerald", "diamond", "netherite")) set("rarity_weights." + tier, 10);
        set("rarity_weights.copper", 0);
        set("rarity_weights.netherite", 5);
        assertEquals(ChestTier.IRON, SpawnManager.pickTier(roll(0)));
        assertEquals(ChestTier.EMERALD, SpawnManager.pickTier(roll(10)));
        assertEquals(ChestTier.NETHERITE, SpawnManager.pickTier(roll(34)));
        for (String tier : List.of("iron", "emerald", "diamond", "netherite")) set("rarity_weights." + tier, 0);
        // With every weight at zero copper is returned; -1 passes the bound check even for a bound
        // of 0.
        assertEquals(ChestTier.COPPER, SpawnManager.pickTier(roll(-1)));
    }

    /**
     * A second chest at the same position replaces the first, pending respawns come back in
     * insertion order once their time is reached, and only the newest recent spots are kept.
     */
    @Test
    void saveDataKeepsChestsRespawnsAndTheNewestSpots() {
        RaritySaveData data = new RaritySaveData();
        data.addActive("minecraft:overworld", new BlockPos(1, 64, 2), "iron");
        data.addActive("minecraft:overworld", new BlockPos(1, 64, 2), "diamond");
        data.addPending("minecraft:the_end", 50L, null);
        data.addPending("minecraft:overworld", 10L, "emerald");
        data.addPending("minecraft:overworld", 99L, "copper");
        for (int x = 0; x < 70; x++) data.addRecent("minecraft:overworld", new BlockPos(x, 64, 0));
        RaritySaveData loaded = RaritySaveData.load(data.save(new CompoundTag(), null), null);
        assertEquals(List.of(new RaritySaveData.ActiveChest("minecraft:overworld", 1, 64, 2, "diamond")), loaded.snapshotActive());
        assertEquals(List.of(new RaritySaveData.PendingRespawn("minecraft:the_end", 50L, null),
                new RaritySaveData.PendingRespawn("minecraft:overworld", 10L, "emerald")), loaded.pollDue(50L));
        assertEquals(1, loaded.pendingCount());
        // Of the 70 spots added at x 0 to 69, the nearest one left to x 0 is at x 6, so the six
        // oldest were dropped and 64 remain.
        assertEquals(6.0, loaded.minDistanceToRecent("minecraft:overworld", new BlockPos(0, 64, 0)));
        // With no active chest the distance is Double.MAX_VALUE.
        assertEquals(Double.MAX_VALUE, RaritySaveData.load(new CompoundTag(), null).minDistanceToActive("minecraft:overworld", BlockPos.containing(0, 0, 0)));
    }

    /**
     * Loads a full chest tag with one bad UUID and expects a save to give back the same tag
     * without that entry, plus the block entity id and position.
     */
    @Test
    void chestStateIsSavedAndLoadedSkippingCorruptEntries() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("LootGenerated", true);
        tag.putBoolean("Natural", false);
        tag.putBoolean("PendingDespawn", true);
        tag.putLong("DespawnAt", 1234L);
        ListTag once = new ListTag();
        once.add(StringTag.valueOf("00000000-0000-0000-0000-000000000001"));
        once.add(StringTag.valueOf("not a uuid"));
        tag.put("LootedOnce", once);
        ListTag cooldowns = new ListTag();
        CompoundTag entry = new CompoundTag();
        entry.putString("Id", "00000000-0000-0000-0000-000000000002");
        entry.putLong("At", 77L);
        cooldowns.add(entry);
        tag.put("LootCooldown", cooldowns);
        CompoundTag item = new CompoundTag();
        item.putByte("Slot", (byte) 4);
        item.putString("id", "minecraft:diamond");
        item.putInt("count", 3);
        ListTag items = new ListTag();
        items.add(item);
        tag.put("Items", items);
        RarityChestBlockEntity chest = new RarityChestBlockEntity(BlockPos.containing(0, 64, 0), ModBlocks.IRON_CHEST.get().defaultBlockState());
        // Loading replaces the whole state, so the bad UUID is simply not kept.
        chest.loadWithComponents(tag, null);
        CompoundTag saved = chest.saveWithFullMetadata(null);
        once.remove(1);
        tag.putString("id", "quavodor:rarity_chest");
        tag.putInt("x", 0);
        tag.putInt("y", 64);
        tag.putInt("z", 0);
        assertEquals(tag, saved);
        // 10 is the NBT compound type, the element type of the Items list.
        assertEquals("minecraft:diamond", saved.getList("Items", 10).getCompound(0).getString("id"));
        // Loading an empty tag on the same chest must reset Natural to its default of true.
        chest.loadWithComponents(new CompoundTag(), null);
        assertTrue(chest.isNatural());
    }
}
