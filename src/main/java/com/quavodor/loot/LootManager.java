/*
 * Keeps one LootTable per ChestTier in a static map, filled by loadAll from JSON files in the
 * config loot folder and read by fillChest to stock a container, so loadAll has to run before any
 * chest is filled. A missing file gets the default table for its tier written to disk, while an
 * unreadable or empty file falls back to the default in memory only. fillChest draws a target
 * count, walks the shuffled entries with an independent chance roll for each, and places the
 * chosen stacks into shuffled slots. Unknown item ids are skipped when stacks are built, with one
 * warning per id.
 */
package com.quavodor.loot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavodor.ChestTier;
import com.quavodor.QuavoDor;
import com.quavodor.RarityConfig;
import com.quavodor.item.RarityKeyItem;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Charge et applique les tables de loot par grade (fichiers JSON dans config/quavodor/loot).
 */
public class LootManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Empty until the first loadAll; in that state fillChest only logs a warning and leaves the
     * chest untouched.
     */
    private static final Map<ChestTier, LootTable> TABLES = new EnumMap<>(ChestTier.class);
    /**
     * Ids already warned about; loadAll does not clear this set, so a reload does not repeat
     * warnings for the same id.
     */
    private static final Set<String> WARNED = new HashSet<>();

    /** Dossier des tables de loot (config/quavodor/loot). */
    public static Path lootDir() {
        return FMLPaths.CONFIGDIR.get().resolve("quavodor/loot");
    }

    /** (Re)charge toutes les tables depuis le disque. Cree un exemple par grade si absent. */
    public static void loadAll() {
        // Cleared first so that a reload replaces every tier rather than merging with old tables.
        TABLES.clear();
        Path dir = lootDir();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            // Only logged: the file writes below then fail and are logged too, but each tier still
            // gets a default table in memory.
            QuavoDor.LOGGER.error("[QuavoDor] Impossible de creer {}", dir, e);
        }
        for (ChestTier tier : ChestTier.values()) {
            Path file = dir.resolve(tier.getId() + ".json");
            LootTable table = null;
            // Existing files are never overwritten; only missing ones receive an editable default.
            if (!Files.exists(file)) {
                table = defaultTable(tier);
                try (Writer w = Files.newBufferedWriter(file)) {
                    GSON.toJson(table, w);
                } catch (IOException e) {
                    QuavoDor.LOGGER.error("[QuavoDor] Impossible d'ecrire {}", file, e);
                }
            } else {
                try (Reader r = Files.newBufferedReader(file)) {
                    // Gson returns null for an empty file, which the null check below turns into
                    // the default table.
                    table = GSON.fromJson(r, LootTable.class);
                } catch (Exception e) {
                    // Catching Exception covers malformed JSON as well as read errors.
                    QuavoDor.LOGGER.error("[QuavoDor] Table illisible {}, table par defaut utilisee", file, e);
                }
                if (table == null) table = defaultTable(tier);
            }
            // Normalisation also runs on parsed tables but only in memory; the file on disk keeps
            // its original values.
            table.validate();
            TABLES.put(tier, table);
        }
        QuavoDor.LOGGER.info("[QuavoDor] {} tables de loot chargees depuis {}", TABLES.size(), dir);
    }

    /** Vide le coffre et le remplit depuis la table du grade. */
    public static void fillChest(ServerLevel level, Container chest, ChestTier tier) {
        LootTable table = TABLES.get(tier);
        // An empty table also returns early, so the chest keeps whatever it held before.
        if (table == null || table.items.isEmpty()) {
            QuavoDor.LOGGER.warn("[QuavoDor] Pas de table de loot pour '{}'", tier.getId());
            return;
        }
        RandomSource rand = level.getRandom();
        // The bounds are inclusive; with the default 1..5 the result is a cap of one to five
        // stacks, not a number of draws.
        int rolls = Mth.nextInt(rand, table.rollsMin(), table.rollsMax());

        List<LootEntry> shuffled = new ArrayList<>(table.items);
        // Seeding java.util.Random from the level's random source ties the entry order to the
        // level RNG.
        Collections.shuffle(shuffled, new Random(rand.nextLong()));

        List<ItemStack> picked = new ArrayList<>();
        // Each entry is tried at most once, so an item appears at most once per fill. With rolls =
        // 2, the first two entries that pass their chance roll are kept and the rest are never
        // tried.
        for (LootEntry e : shuffled) {
            if (picked.size() >= rolls) break;
            if (rand.nextFloat() < e.chance) {
                ItemStack st = e.createStack(rand);
                if (!st.isEmpty()) picked.add(st);
            }
        }
        // The fallback ignores chance, so even an entry with chance 0 can be picked; if every id
        // is unknown, picked stays empty and the chest is simply cleared.
        if (picked.isEmpty()) { // filet de securite : garantir au moins un item
            for (LootEntry e : shuffled) {
                ItemStack st = e.createStack(rand);
                if (!st.isEmpty()) { picked.add(st); break; }
            }
        }

        // Emplacements melanges -> remplissage visiblement "aleatoire" dans le coffre
        List<Integer> slots = IntStream.range(0, chest.getContainerSize()).boxed()
                .collect(Collectors.toCollection(ArrayList::new));
        // Stack i goes into the i-th shuffled slot, which scatters items across the container
        // instead of filling it from the first slot.
        Collections.shuffle(slots, new Random(rand.nextLong()));

        chest.clearContent();
        // Stacks beyond the number of slots are dropped.
        for (int i = 0; i < picked.size() && i < slots.size(); i++) {
            chest.setItem(slots.get(i), picked.get(i));
        }
        if (RarityConfig.DEBUG_LOG.get()) {
            QuavoDor.LOGGER.info("[QuavoDor] Coffre {} rempli : {} item(s)", tier.getId(), picked.size());
        }
    }

    // ------------------------------------------------------------------
    // Donnees + table par defaut (vanille + cles propres au mod)
    // ------------------------------------------------------------------

    /** Table de loot d'un grade : nombre de tirages + liste d'items avec leur probabilite. */
    public static class LootTable {
        public Rolls rolls = new Rolls();
        public boolean uniquePick = true; // non utilise lors du remplissage
        public List<LootEntry> items = new ArrayList<>();

        /**
         * A null rolls object gives 1..5. A minimum below 1 is raised to 1, and a maximum below
         * the minimum is raised to it, so {min: 3, max: 2} gives exactly 3.
         */
        int rollsMin() { return rolls == null ? 1 : Math.max(1, rolls.min); }
        int rollsMax() { return Math.max(rollsMin(), rolls == null ? 5 : rolls.max); }

        void validate() {
            if (rolls == null) rolls = new Rolls();
            if (items == null) items = new ArrayList<>();
            // Only entries with no id are removed; ids that do not exist in the registry stay and
            // are skipped in createStack.
            items.removeIf(e -> e == null || e.id == null || e.id.isBlank());
            for (LootEntry e : items) {
                // For example, min 0, max -2 and chance 1.5 become min 1, max 1 and chance 1.0.
                if (e.min < 1) e.min = 1;
                if (e.max < e.min) e.max = e.min;
                if (e.chance < 0) e.chance = 0;
                if (e.chance > 1) e.chance = 1;
            }
        }
    }

    public static class Rolls {
        public int min = 1;
        public int max = 5;
        public Rolls() {}
        public Rolls(int min, int max) { this.min = min; this.max = max; }
    }

    public static class LootEntry {
        /**
         * These defaults apply to JSON entries that omit a field, because Gson builds the object
         * through the public no-argument constructor.
         */
        public String id = "minecraft:dirt";
        public int min = 1;
        public int max = 1;
        /** Probabilite (0..1) de tenter de le tirer, independamment des autres. */
        public double chance = 1.0;
        public LootEntry() {}
        public LootEntry(String id, int min, int max, double chance) {
            this.id = id; this.min = min; this.max = max; this.chance = chance;
        }

        ItemStack createStack(RandomSource rand) {
            ResourceLocation loc = ResourceLocation.tryParse(id == null ? "" : id.trim());
            if (loc == null || !BuiltInRegistries.ITEM.containsKey(loc)) {
                // add returns true only for the first time an id is seen, which limits each
                // unknown id to a single warning.
                if (WARNED.add(String.valueOf(id))) {
                    QuavoDor.LOGGER.warn("[QuavoDor] Item inconnu '{}' ignore (verifie ta table de loot)", id);
                }
                return ItemStack.EMPTY;
            }
            Item item = BuiltInRegistries.ITEM.get(loc);
            // Normalises the range again on its own: min 5 and max 2 give lo 2 and hi 5, and both
            // values are at least 1.
            int lo = Math.max(1, Math.min(min, max));
            int hi = Math.max(lo, Math.max(min, max));
            int count = Mth.nextInt(rand, lo, hi);
            // Capped at the item's default stack size, so an entry asking for three saddles yields
            // one.
            count = Math.min(count, item.getDefaultMaxStackSize());
            ItemStack st = new ItemStack(item, count);
            if (item instanceof RarityKeyItem key) {
                // Storing the count when the key is created fixes its wear at the tier's value at
                // that moment, rather than relying on the fallback in getUsesLeft.
                RarityKeyItem.setUsesLeft(st, key.getTier().getKeyUses()); // cle neuve : usure pleine
            }
            return st;
        }
    }

    /** Tables par defaut : items vanille, melanges avec les cles propres au mod. */
    private static LootTable defaultTable(ChestTier tier) {
        LootTable t = new LootTable();
        t.rolls = new Rolls(1, 5);
        t.uniquePick = true;

        // Each of these tier tables has ten entries. The copper, iron, emerald and diamond tables
        // each include one quavodor key as a single item, with chances from 0.12 to 0.25.
        switch (tier) {
            case COPPER -> {
                t.items.add(new LootEntry("minecraft:copper_ingot", 2, 8, 0.9));
                t.items.add(new LootEntry("minecraft:bread", 2, 5, 0.7));
                t.items.add(new LootEntry("minecraft:torch", 4, 12, 0.6));
                t.items.add(new LootEntry("minecraft:coal", 2, 6, 0.5));
                t.items.add(new LootEntry("minecraft:leather", 2, 4, 0.4));
                t.items.add(new LootEntry("minecraft:iron_ingot", 1, 3, 0.4));
                t.items.add(new LootEntry("minecraft:experience_bottle", 1, 3, 0.3));
                t.items.add(new LootEntry("quavodor:iron_key", 1, 1, 0.25));
                t.items.add(new LootEntry("minecraft:saddle", 1, 1, 0.10));
                t.items.add(new LootEntry("minecraft:golden_apple", 1, 1, 0.05));
            }
            case IRON -> {
                t.items.add(new LootEntry("minecraft:iron_ingot", 2, 6, 0.9));
                t.items.add(new LootEntry("minecraft:cooked_beef", 2, 6, 0.6));
                t.items.add(new LootEntry("minecraft:experience_bottle", 2, 5, 0.45));
                t.items.add(new LootEntry("minecraft:gold_ingot", 1, 4, 0.4));
                t.items.add(new LootEntry("minecraft:shield", 1, 1, 0.20));
                t.items.add(new LootEntry("quavodor:emerald_key", 1, 1, 0.20));
                t.items.add(new LootEntry("minecraft:golden_apple", 1, 1, 0.15));
                t.items.add(new LootEntry("minecraft:diamond", 1, 1, 0.12));
                t.items.add(new LootEntry("minecraft:ender_pearl", 1, 2, 0.12));
                t.items.add(new LootEntry("minecraft:name_tag", 1, 1, 0.10));
            }
            case EMERALD -> {
                t.items.add(new LootEntry("minecraft:emerald", 2, 6, 0.9));
                t.items.add(new LootEntry("minecraft:ender_pearl", 2, 4, 0.40));
                t.items.add(new LootEntry("minecraft:diamond", 1, 2, 0.35));
                t.items.add(new LootEntry("minecraft:book", 1, 3, 0.30));
                t.items.add(new LootEntry("minecraft:golden_apple", 1, 2, 0.25));
                t.items.add(new LootEntry("minecraft:experience_bottle", 3, 6, 0.25));
                t.items.add(new LootEntry("quavodor:diamond_key", 1, 1, 0.18));
                t.items.add(new LootEntry("minecraft:crossbow", 1, 1, 0.12));
                t.items.add(new LootEntry("minecraft:totem_of_undying", 1, 1, 0.05));
                t.items.add(new LootEntry("minecraft:netherite_scrap", 1, 1, 0.05));
            }
            case DIAMOND -> {
                t.items.add(new LootEntry("minecraft:diamond", 1, 3, 0.9));
                t.items.add(new LootEntry("minecraft:experience_bottle", 4, 8, 0.5));
                t.items.add(new LootEntry("minecraft:golden_apple", 1, 2, 0.3));
                t.items.add(new LootEntry("minecraft:netherite_scrap", 1, 1, 0.15));
                t.items.add(new LootEntry("quavodor:netherite_key", 1, 1, 0.12));
                t.items.add(new LootEntry("minecraft:diamond_block", 1, 1, 0.10));
                t.items.add(new LootEntry("minecraft:totem_of_undying", 1, 1, 0.08));
                t.items.add(new LootEntry("minecraft:enchanted_golden_apple", 1, 1, 0.06));
                t.items.add(new LootEntry("minecraft:elytra", 1, 1, 0.04));
                t.items.add(new LootEntry("minecraft:dragon_breath", 1, 1, 0.04));
            }
            case NETHERITE -> {
                t.items.add(new LootEntry("minecraft:netherite_scrap", 1, 2, 0.7));
                t.items.add(new LootEntry("minecraft:netherite_ingot", 1, 1, 0.6));
                t.items.add(new LootEntry("minecraft:diamond_block", 1, 2, 0.4));
                t.items.add(new LootEntry("minecraft:netherite_upgrade_smithing_template", 1, 1, 0.2));
                t.items.add(new LootEntry("minecraft:totem_of_undying", 1, 1, 0.15));
                t.items.add(new LootEntry("minecraft:enchanted_golden_apple", 1, 1, 0.12));
                t.items.add(new LootEntry("minecraft:elytra", 1, 1, 0.08));
                t.items.add(new LootEntry("minecraft:beacon", 1, 1, 0.06));
                t.items.add(new LootEntry("minecraft:dragon_egg", 1, 1, 0.03));
                t.items.add(new LootEntry("minecraft:nether_star", 1, 1, 0.03));
            }
        }
        return t;
    }
}
