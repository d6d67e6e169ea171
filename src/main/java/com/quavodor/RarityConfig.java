/*
 * Builds one NeoForge config spec for the rarity chests in a single static initializer, grouped
 * into sections: spawn, rarity weights, respawn, dimensions, names, keys, despawn, manual chests,
 * natural chests, effects and debug. Each entry is exposed as a public static handle that other
 * code reads with get(). Validators check dimension ids, "dimension=seconds" entries and loot-mode
 * strings against the spec. Helper methods turn the stored mode strings into LootMode, test a
 * dimension against the allowlist and resolve a per-dimension respawn delay that falls back to the
 * global one.
 */
package com.quavodor;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Fichier de configuration du mod.
 */
public class RarityConfig {

    /** Modes de loot des coffres. */
    public enum LootMode { SHARED, ONCE, COOLDOWN, UNLIMITED }

    /**
     * Shared by the whole static block. Each push opens a nested section and must be matched by a
     * pop, so every define between them lands under that TOML table path.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // --- Spawn worldgen (nouveaux chunks) ---
    public static final ModConfigSpec.BooleanValue WORLDGEN_ENABLED;
    public static final ModConfigSpec.DoubleValue WORLDGEN_CHANCE;
    public static final ModConfigSpec.IntValue WORLDGEN_TRIES;

    // --- Spawn continu autour des joueurs ---
    public static final ModConfigSpec.BooleanValue AMBIENT_ENABLED;
    /**
     * Ranges enforced by the spec: interval 10–86400 seconds, 1–20 attempts, player distance 0–500
     * min and 5–1000 max, 0–2000 between chests, 1–500 chests per world.
     */
    public static final ModConfigSpec.IntValue AMBIENT_INTERVAL;
    public static final ModConfigSpec.IntValue AMBIENT_ATTEMPTS;
    public static final ModConfigSpec.IntValue AMBIENT_MIN_DIST;
    public static final ModConfigSpec.IntValue AMBIENT_MAX_DIST;
    public static final ModConfigSpec.IntValue AMBIENT_MIN_BETWEEN;
    public static final ModConfigSpec.IntValue AMBIENT_MAX_PER_WORLD;
    public static final ModConfigSpec.BooleanValue AMBIENT_ONLY_GROUND;
    public static final ModConfigSpec.BooleanValue AMBIENT_NEED_SKY;

    // --- Poids de tirage par tier (0 = ce coffre ne spawn jamais naturellement) ---
    public static final ModConfigSpec.IntValue WEIGHT_COPPER;
    public static final ModConfigSpec.IntValue WEIGHT_IRON;
    public static final ModConfigSpec.IntValue WEIGHT_EMERALD;
    public static final ModConfigSpec.IntValue WEIGHT_DIAMOND;
    public static final ModConfigSpec.IntValue WEIGHT_NETHERITE;

    // --- Respawn différé : après un loot, un nouveau coffre apparaît ailleurs ---
    public static final ModConfigSpec.BooleanValue RESPAWN_ENABLED;
    public static final ModConfigSpec.IntValue RESPAWN_DELAY;
    public static final ModConfigSpec.BooleanValue RESPAWN_SAME_TIER;
    public static final ModConfigSpec.IntValue RESPAWN_MIN_DIST_OLD;
    public static final ModConfigSpec.IntValue RESPAWN_RETRY;

    // --- Allowlist des dimensions (vide la liste = aucun spawn nulle part) ---
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS_ENABLED;

    // --- Délai de respawn PAR dimension : "minecraft:the_nether=300" ---
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS_RESPAWN_DELAYS;

    // --- Noms affichés personnalisables (vide = texte par défaut du jeu) ---
    public static final ModConfigSpec.ConfigValue<String> NAME_CHEST_COPPER;
    public static final ModConfigSpec.ConfigValue<String> NAME_CHEST_IRON;
    public static final ModConfigSpec.ConfigValue<String> NAME_CHEST_EMERALD;
    public static final ModConfigSpec.ConfigValue<String> NAME_CHEST_DIAMOND;
    public static final ModConfigSpec.ConfigValue<String> NAME_CHEST_NETHERITE;
    public static final ModConfigSpec.ConfigValue<String> NAME_KEY_COPPER;
    public static final ModConfigSpec.ConfigValue<String> NAME_KEY_IRON;
    public static final ModConfigSpec.ConfigValue<String> NAME_KEY_EMERALD;
    public static final ModConfigSpec.ConfigValue<String> NAME_KEY_DIAMOND;
    public static final ModConfigSpec.ConfigValue<String> NAME_KEY_NETHERITE;

    // --- Cles : exigence et usage (par tier) ---
    public static final ModConfigSpec.BooleanValue REQUIRE_KEY;
    public static final ModConfigSpec.BooleanValue REQUIRE_COPPER;
    public static final ModConfigSpec.BooleanValue REQUIRE_IRON;
    public static final ModConfigSpec.BooleanValue REQUIRE_EMERALD;
    public static final ModConfigSpec.BooleanValue REQUIRE_DIAMOND;
    public static final ModConfigSpec.BooleanValue REQUIRE_NETHERITE;
    /**
     * Uses for a new key, 1–1000 each, with defaults falling from 5 (copper) to 1 (netherite).
     */
    public static final ModConfigSpec.IntValue USES_COPPER;
    public static final ModConfigSpec.IntValue USES_IRON;
    public static final ModConfigSpec.IntValue USES_EMERALD;
    public static final ModConfigSpec.IntValue USES_DIAMOND;
    public static final ModConfigSpec.IntValue USES_NETHERITE;
    public static final ModConfigSpec.BooleanValue KEY_CONSUME;
    public static final ModConfigSpec.BooleanValue KEY_SHOW_USES;
    public static final ModConfigSpec.BooleanValue KEY_IN_HAND_ONLY;

    // --- Despawn / cycle de vie ---
    public static final ModConfigSpec.IntValue DESPAWN_AFTER_CLOSE;
    public static final ModConfigSpec.BooleanValue DESPAWN_MANUAL;

    // --- Coffres posés à la main (admins) ---
    public static final ModConfigSpec.ConfigValue<String> MANUAL_LOOT_MODE;
    public static final ModConfigSpec.IntValue MANUAL_COOLDOWN_HOURS;
    public static final ModConfigSpec.BooleanValue MANUAL_CONSUME_KEY;

    // --- Coffres naturels : mode de loot ---
    public static final ModConfigSpec.ConfigValue<String> NATURAL_LOOT_MODE;
    public static final ModConfigSpec.IntValue NATURAL_COOLDOWN_HOURS;
    public static final ModConfigSpec.BooleanValue NATURAL_CONSUME_KEY;

    // --- Effets ---
    public static final ModConfigSpec.BooleanValue FX_PARTICLES;
    public static final ModConfigSpec.BooleanValue FX_SOUNDS;
    public static final ModConfigSpec.BooleanValue BROADCAST_DIAMOND;
    public static final ModConfigSpec.BooleanValue BROADCAST_NETHERITE;
    public static final ModConfigSpec.BooleanValue DEBUG_LOG;

    static {
        // The "spawn" table wraps both "worldgen" and "ambient". Their two "enabled" keys
        // therefore live at distinct paths, spawn.worldgen.enabled and spawn.ambient.enabled.
        BUILDER.push("spawn");

        BUILDER.push("worldgen");
        WORLDGEN_ENABLED = BUILDER.comment("Spawn dans les nouveaux chunks explores (true/false).",
                        "Chest spawning in newly generated chunks.")
                .define("enabled", true);
        WORLDGEN_CHANCE = BUILDER.comment("Chance par essai et par chunk, entre 0.0 et 1.0 (0.05 = 5%).")
                .defineInRange("chancePerChunk", 0.05, 0.0, 1.0);
        WORLDGEN_TRIES = BUILDER.comment("Nombre d'essais de spawn par chunk.")
                .defineInRange("triesPerChunk", 1, 1, 16);
        BUILDER.pop();

        BUILDER.push("ambient");
        AMBIENT_ENABLED = BUILDER.comment("Spawn continu autour des joueurs (true/false).")
                .define("enabled", true);
        AMBIENT_INTERVAL = BUILDER.comment("Intervalle en SECONDES entre chaque cycle de spawn.")
                .defineInRange("intervalSeconds", 300, 10, 86400);
        AMBIENT_ATTEMPTS = BUILDER.comment("Tentatives de spawn par cycle et par dimension (avec joueurs).")
                .defineInRange("attemptsPerCycle", 3, 1, 20);
        AMBIENT_MIN_DIST = BUILDER.comment("Distance min (blocs) entre le joueur et le nouveau coffre.")
                .defineInRange("minDistanceFromPlayer", 20, 0, 500);
        AMBIENT_MAX_DIST = BUILDER.comment("Distance max (blocs) entre le joueur et le nouveau coffre.")
                .defineInRange("maxDistanceFromPlayer", 80, 5, 1000);
        AMBIENT_MIN_BETWEEN = BUILDER.comment("Distance min (blocs) entre deux coffres actifs.")
                .defineInRange("minDistanceBetweenChests", 50, 0, 2000);
        AMBIENT_MAX_PER_WORLD = BUILDER.comment("Nombre max de coffres actifs dans tout le monde (toutes dimensions).")
                .defineInRange("maxChestsPerWorld", 30, 1, 500);
        AMBIENT_ONLY_GROUND = BUILDER.comment("true = spawn en surface uniquement ; false = surface + grottes.")
                .define("onlyOnGround", true);
        AMBIENT_NEED_SKY = BUILDER.comment("true = le coffre doit voir le ciel.")
                .define("needSkyAccess", false);
        BUILDER.pop();
        // Two pops are needed here: the first closes "ambient", the second closes "spawn".
        BUILDER.pop();

        BUILDER.push("rarity_weights");
        // comment() with no define right after only sets the pending comment, which the next
        // define (copper) picks up.
        BUILDER.comment("Poids de tirage de chaque coffre (plus c'est haut, plus ca spawn).",
                "Exemple : copper=100, netherite=5 -> le cuivre spawn ~20x plus souvent.",
                "0 = ce coffre ne spawn jamais naturellement.");
        WEIGHT_COPPER = BUILDER.defineInRange("copper", 100, 0, 10000);
        WEIGHT_IRON = BUILDER.defineInRange("iron", 70, 0, 10000);
        WEIGHT_EMERALD = BUILDER.defineInRange("emerald", 40, 0, 10000);
        WEIGHT_DIAMOND = BUILDER.defineInRange("diamond", 15, 0, 10000);
        WEIGHT_NETHERITE = BUILDER.defineInRange("netherite", 5, 0, 10000);
        BUILDER.pop();

        BUILDER.push("respawn");
        RESPAWN_ENABLED = BUILDER.comment("Apres un loot, un nouveau coffre respawn ailleurs (true/false).")
                .define("enabled", true);
        RESPAWN_DELAY = BUILDER.comment("Delai GLOBAL en SECONDES entre le loot et le respawn (sauf override par dimension).")
                .defineInRange("delaySeconds", 600, 5, 86400);
        RESPAWN_SAME_TIER = BUILDER.comment("true = le nouveau coffre est du meme tier ; false = on retire la rarete au hasard.")
                .define("sameTierRespawn", false);
        RESPAWN_MIN_DIST_OLD = BUILDER.comment("Distance min (blocs) entre le nouveau coffre et l'ancien emplacement (jamais au meme endroit).")
                .defineInRange("minDistanceFromOldPos", 100, 0, 4000);
        RESPAWN_RETRY = BUILDER.comment("Si le respawn echoue (pas de joueur/place), nouvel essai dans X secondes.")
                .defineInRange("retrySeconds", 60, 5, 3600);
        BUILDER.pop();

        BUILDER.push("dimensions");
        // An empty list is allowed. New elements added through the config UI start from the
        // supplier's value, and each element must pass isDimId.
        DIMENSIONS_ENABLED = BUILDER.comment("Dimensions ou les coffres peuvent spawn. Retire une ligne = jamais de spawn dedans.",
                        "Dimensions where chests can spawn. Remove a line to disable a dimension.")
                .defineListAllowEmpty("enabled",
                        List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"),
                        () -> "", RarityConfig::isDimId);
        // Defaults to no overrides; the supplier gives new list elements a sample entry in the
        // expected format.
        DIMENSIONS_RESPAWN_DELAYS = BUILDER.comment(
                        "Delai de RESPAWN en SECONDES par dimension (override le delai global).",
                        "Format : \"dimension=secondes\", ex : \"minecraft:the_nether=300\".",
                        "Une dimension absente de cette liste utilise respawn.delaySeconds.")
                .defineListAllowEmpty("respawnDelaySeconds", List.of(),
                        () -> "minecraft:the_nether=300", RarityConfig::isDimDelay);
        BUILDER.pop();

        // --- Noms affichés : textes bruts, vides = traduction par défaut du jeu ---
        BUILDER.push("names");
        BUILDER.comment("Noms affiches (titre du coffre, items). Vide \"\" = utilise la traduction du jeu.");
        NAME_CHEST_COPPER = BUILDER.define("chestCopper", "");
        NAME_CHEST_IRON = BUILDER.define("chestIron", "");
        NAME_CHEST_EMERALD = BUILDER.define("chestEmerald", "");
        NAME_CHEST_DIAMOND = BUILDER.define("chestDiamond", "");
        NAME_CHEST_NETHERITE = BUILDER.define("chestNetherite", "");
        NAME_KEY_COPPER = BUILDER.define("keyCopper", "");
        NAME_KEY_IRON = BUILDER.define("keyIron", "");
        NAME_KEY_EMERALD = BUILDER.define("keyEmerald", "");
        NAME_KEY_DIAMOND = BUILDER.define("keyDiamond", "");
        NAME_KEY_NETHERITE = BUILDER.define("keyNetherite", "");
        BUILDER.pop();

        // --- Cles : exigence et usage ---
        BUILDER.push("keys");
        REQUIRE_KEY = BUILDER.comment("Interrupteur general : true = les coffres exigent leur cle.")
                .define("requireKey", true);
        BUILDER.comment("Cle exigee par tier (true/false). Ex : cuivre sans cle, le reste avec.");
        REQUIRE_COPPER = BUILDER.define("requireCopper", true);
        REQUIRE_IRON = BUILDER.define("requireIron", true);
        REQUIRE_EMERALD = BUILDER.define("requireEmerald", true);
        REQUIRE_DIAMOND = BUILDER.define("requireDiamond", true);
        REQUIRE_NETHERITE = BUILDER.define("requireNetherite", true);
        BUILDER.comment("Combien de coffres ouvre une cle NEUVE avant de se casser.");
        USES_COPPER = BUILDER.defineInRange("usesCopper", 5, 1, 1000);
        USES_IRON = BUILDER.defineInRange("usesIron", 3, 1, 1000);
        USES_EMERALD = BUILDER.defineInRange("usesEmerald", 3, 1, 1000);
        USES_DIAMOND = BUILDER.defineInRange("usesDiamond", 2, 1, 1000);
        USES_NETHERITE = BUILDER.defineInRange("usesNetherite", 1, 1, 1000);
        KEY_CONSUME = BUILDER.comment("true = la cle perd 1 utilisation par ouverture ; false = cles infinies.")
                .define("consumeOnUse", true);
        KEY_SHOW_USES = BUILDER.comment("Affiche 'Utilisations : X/Y' dans l'infobulle des cles.")
                .define("showUsesInTooltip", true);
        KEY_IN_HAND_ONLY = BUILDER.comment("true = la cle doit etre en main ; false = n'importe ou dans l'inventaire.")
                .define("inHandOnly", false);
        BUILDER.pop();

        BUILDER.push("despawn");
        DESPAWN_AFTER_CLOSE = BUILDER.comment("Secondes apres fermeture pendant lesquelles le coffre loote reste visible, puis disparait.")
                .defineInRange("afterCloseSeconds", 30, 0, 3600);
        DESPAWN_MANUAL = BUILDER.comment("true = les coffres poses a la main disparaissent aussi apres loot ; false = ils restent (deco/stockage).")
                .define("manualChestsToo", false);
        BUILDER.pop();

        BUILDER.push("manualChests");
        BUILDER.comment("Coffres POSES a la main (admins) : loot PERSONNEL par joueur, chacun son tirage.",
                "Le loot est TEMPORAIRE : ce qui n'est pas pris disparait a la fermeture !");
        // The validator is case-sensitive, and it excludes "shared", which only natural chests
        // accept.
        MANUAL_LOOT_MODE = BUILDER.comment("Mode de loot : \"once\" (1x par joueur), \"cooldown\" (1x par X heures), \"unlimited\" (1 cle = 1 loot).")
                .define("lootMode", "unlimited", RarityConfig::isManualMode);
        MANUAL_COOLDOWN_HOURS = BUILDER.comment("Cooldown par joueur si lootMode = \"cooldown\" (heures).")
                .defineInRange("cooldownHours", 24, 1, 720);
        MANUAL_CONSUME_KEY = BUILDER.comment("true = 1 utilisation de cle consommee PAR loot ; false = cle juste verifiee, jamais consommee.")
                .define("consumeKeyEachLoot", true);
        BUILDER.pop();

        BUILDER.push("naturalChests");
        BUILDER.comment("Coffres NATURELS (spawn + despawn).",
                "\"shared\" = coffre partage, 1er arrive 1er servi (comportement d'origine).",
                "\"once\"/\"cooldown\"/\"unlimited\" = loot personnel temporaire pour chaque joueur qui ouvre avant disparition.");
        // Same pattern as the manual mode, but with "shared" accepted and used as the default.
        NATURAL_LOOT_MODE = BUILDER.comment("Mode de loot : \"shared\", \"once\", \"cooldown\", \"unlimited\".")
                .define("lootMode", "shared", RarityConfig::isNaturalMode);
        NATURAL_COOLDOWN_HOURS = BUILDER.comment("Cooldown par joueur si lootMode = \"cooldown\" (heures).")
                .defineInRange("cooldownHours", 24, 1, 720);
        NATURAL_CONSUME_KEY = BUILDER.comment("true = 1 utilisation de cle consommee PAR loot ; false = cle juste verifiee, jamais consommee.")
                .define("consumeKeyEachLoot", true);
        BUILDER.pop();

        BUILDER.push("effects");
        FX_PARTICLES = BUILDER.comment("Particules colorees au spawn / despawn.").define("particles", true);
        FX_SOUNDS = BUILDER.comment("Sons d'ouverture, verrou, spawn, despawn.").define("sounds", true);
        BROADCAST_DIAMOND = BUILDER.comment("Annonce serveur quand un coffre DIAMANT est ouvert.").define("broadcastDiamond", true);
        BROADCAST_NETHERITE = BUILDER.comment("Annonce serveur quand un coffre NETHERITE est ouvert.").define("broadcastNetherite", true);
        BUILDER.pop();

        BUILDER.push("debug");
        DEBUG_LOG = BUILDER.comment("Logs detailles (spawns, respawns) dans la console.").define("logSpawns", false);
        BUILDER.pop();

        // Built only after every section is popped. SPEC is declared below the static block, which
        // Java allows because the static final field is assigned inside the initializer.
        SPEC = BUILDER.build();
    }

    /**
     * Package-private, so only code in com.quavodor can reach the built spec.
     */
    static final ModConfigSpec SPEC;

    // ---- Validateurs ----

    private static boolean isDimId(Object o) {
        // Non-strings fail. Surrounding spaces are trimmed before parsing, and tryParse returns
        // null instead of throwing on a malformed id.
        return o instanceof String s && ResourceLocation.tryParse(s.trim()) != null;
    }

    private static boolean isDimDelay(Object o) {
        if (!(o instanceof String s)) return false;
        int eq = s.indexOf('=');
        // eq is -1 when '=' is missing and 0 when the name before it is empty; both cases are
        // rejected.
        if (eq <= 0) return false;
        if (ResourceLocation.tryParse(s.substring(0, eq).trim()) == null) return false;
        try {
            // Example "minecraft:the_nether=300": eq is 20, the left part parses as an id, and
            // "300" gives 300 >= 0, so the entry is valid. "x=-5" fails the sign check. "a=b=3"
            // splits at the first '=', so "b=3" throws and the entry is rejected.
            return Integer.parseInt(s.substring(eq + 1).trim()) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isManualMode(Object o) {
        // Exact lowercase match with no trimming, so "Once" or " once" fails validation even
        // though parseMode would accept them.
        return o instanceof String s
                && (s.equals("once") || s.equals("cooldown") || s.equals("unlimited"));
    }

    private static boolean isNaturalMode(Object o) {
        return o instanceof String s
                && (s.equals("shared") || s.equals("once") || s.equals("cooldown") || s.equals("unlimited"));
    }

    // ---- Lecture des modes de loot ----

    private static LootMode parseMode(String raw, LootMode fallback) {
        // A null string yields the caller's fallback instead of an exception.
        if (raw == null) return fallback;
        // Trims and lowercases with Locale.ROOT so that case folding does not depend on the
        // server's default locale. Any unknown word maps to the fallback.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "shared" -> LootMode.SHARED;
            case "once" -> LootMode.ONCE;
            case "cooldown" -> LootMode.COOLDOWN;
            case "unlimited" -> LootMode.UNLIMITED;
            default -> fallback;
        };
    }

    public static LootMode manualLootMode() {
        // The fallback matches the spec default. If the stored string passed isManualMode, the
        // result is only ever ONCE, COOLDOWN or UNLIMITED.
        return parseMode(MANUAL_LOOT_MODE.get(), LootMode.UNLIMITED);
    }

    public static LootMode naturalLootMode() {
        // The fallback is SHARED, matching the spec default "shared".
        return parseMode(NATURAL_LOOT_MODE.get(), LootMode.SHARED);
    }

    // ---- Dimensions ----

    public static boolean isDimensionEnabled(ResourceLocation dim) {
        // Compares against the full "namespace:path" text. An entry is only trimmed, so it has to
        // be written in that same full form to match.
        String id = dim.toString();
        for (String entry : DIMENSIONS_ENABLED.get()) {
            // Null entries are skipped. The first match returns true, so duplicate entries have no
            // further effect.
            if (entry != null && entry.trim().equals(id)) return true;
        }
        return false;
    }

    /** Délai de respawn effectif (secondes) pour une dimension. */
    public static int getRespawnDelayFor(ResourceLocation dim) {
        // The global delay, 5–86400 seconds, read once and returned whenever no usable override is
        // found.
        int def = RESPAWN_DELAY.get();
        String id = dim.toString();
        for (String entry : DIMENSIONS_RESPAWN_DELAYS.get()) {
            if (entry == null) continue;
            int eq = entry.indexOf('=');
            // Entries without '=' or with an empty name are ignored rather than ending the scan.
            if (eq <= 0) continue;
            // The first entry whose trimmed name equals the id decides the result, so later
            // duplicates for the same dimension are never reached.
            if (entry.substring(0, eq).trim().equals(id)) {
                try {
                    // Raised to at least 5, which is the global setting's own minimum.
                    // "minecraft:the_nether=2" gives 5 and "=300" gives 300. A value that
                    // overflows int, such as "99999999999", throws and falls back to the global
                    // delay.
                    return Math.max(5, Integer.parseInt(entry.substring(eq + 1).trim()));
                } catch (NumberFormatException e) {
                    return def;
                }
            }
        }
        // Reached when no entry names this dimension, for example with the default empty list, so
        // the global delay (600 by default) applies.
        return def;
    }
}
