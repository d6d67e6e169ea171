/*
 * End-to-end tests that start a server in a temporary directory through TestServer, type console
 * commands and player actions such as join, use, close and inv, and wait for the output lines that
 * prove each result. A test may write a config TOML before starting, and several start a second
 * server in the same directory to check what was saved to disk. withChest builds the common scene:
 * an op player and a freshly spawned chest two blocks away, optionally with its key. Results are
 * read from the chat, actionbar, screen, slot, sound and particle lines printed for each player.
 */
package com.quavodor;

import static com.quavodor.TestServer.QUIET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavodor.block.RarityChestBlock;
import com.quavodor.item.RarityKeyItem;
import com.quavodor.spawn.RaritySaveData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of the mod (the README lists the console words), typed at the console of the stand-in server. */
class JobsTest {
    /**
     * JUnit gives each test a fresh directory; every server started within one test shares it, so
     * a restart sees the previous world and config.
     */
    @TempDir
    Path dir;

    /**
     * A null config leaves any existing config file alone, which the restart tests rely on to keep
     * the first run's settings.
     */
    private TestServer start(String config) throws Exception {
        return new TestServer(dir, config);
    }

    /** Steve (op) at 0 64 0 with a new chest of the tier at 2 64 0 and, when asked, its key. */
    private TestServer withChest(String config, String tier, boolean key) throws Exception {
        TestServer s = start(config);
        // Waiting for the placement line guarantees the chest exists before the caller sends any
        // use command.
        s.send("join Steve op", "/rc spawn " + tier + " 2 64 0").await("Coffre " + tier + " pose en 2 64 0");
        // Awaiting the givekey summary makes sure the key is in the inventory before the test goes
        // on.
        if (key) s.send("/rc givekey " + tier + " Steve").await("donnee a 1 joueur(s)");
        return s;
    }

    /**
     * Each tier must register a chest block, a block item of the same id and a key item, and the
     * shared block entity type, the creative tab and the config file must exist after one start.
     */
    @Test
    void loadingBuildsBlocksItemsBlockEntityTabAndConfig() throws Exception {
        try (TestServer s = start(null)) {
            for (ChestTier tier : ChestTier.values()) {
                assertInstanceOf(RarityChestBlock.class, BuiltInRegistries.BLOCK.get(id(tier.getChestId())));
                assertInstanceOf(RarityKeyItem.class, BuiltInRegistries.ITEM.get(id(tier.getKeyId())));
                assertTrue(BuiltInRegistries.ITEM.containsKey(id(tier.getChestId())));
            }
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("rarity_chest")));
            assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(id("main")));
            assertTrue(Files.exists(s.config()));
        }
    }

    /**
     * Builds an id in the quavodor namespace from a tier's chest or key id, or from a fixed path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quavodor", path);
    }

    /**
     * Checks that an out-of-range value is rewritten in the saved file (-5 becomes 30), that
     * sections are separated by exactly one blank line, and that an edit made while the server
     * runs takes effect.
     */
    @Test
    void configIsCorrectedLaidOutAndReadAgainWhenEdited() throws Exception {
        try (TestServer s = withChest("[despawn]\nafterCloseSeconds = -5\n[keys]\nrequireKey = true\n", "iron", false)) {
            String text = Files.readString(s.config());
            assertTrue(text.contains("afterCloseSeconds = 30"), text);
            assertTrue(text.contains("enabled = true\n\n") && !text.contains("\n\n\n"), text);
            s.send("use Steve 2 64 0").await("[Steve] actionbar: You need a key for the Iron Chest.");
            Files.writeString(s.config(), text.replace("requireKey = true", "requireKey = false"));
            // The pause gives the server time to pick up the edited file before the next use.
            Thread.sleep(2500);
            s.send("use Steve 2 64 0").await("[Steve] screen: Iron Chest");
        }
        // With the file deleted, the next start writes it again from defaults, where requireKey is
        // true.
        Files.delete(dir.resolve("config/quavodor-common.toml"));
        try (TestServer s = start(null)) {
            assertTrue(Files.readString(s.config()).contains("requireKey = true"));
        }
    }

    /**
     * copper.json asks for five rolls over an unknown item and a diamond entry of 3 to 3, while
     * iron.json cannot be parsed at all; the reload must keep both chests usable.
     */
    @Test
    void lootTablesAreWrittenReadCorrectedAndReloaded() throws Exception {
        // System.err is swapped for a buffer so the loader's warnings can be counted afterwards;
        // the finally block restores it even if the server fails.
        PrintStream err = System.err;
        ByteArrayOutputStream logs = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logs, true));
        try (TestServer s = withChest(QUIET, "copper", true)) {
            Path loot = dir.resolve("config/quavodor/loot");
            for (ChestTier tier : ChestTier.values()) assertTrue(Files.exists(loot.resolve(tier.getId() + ".json")));
            Files.writeString(loot.resolve("copper.json"), "{\"rolls\": {\"min\": 5, \"max\": 5}, \"items\": ["
                    + "{\"id\": \"minecraft:nope\"}, {\"id\": \"minecraft:diamond\", \"min\": 3, \"max\": 3, \"chance\": 7}]}");
            Files.writeString(loot.resolve("iron.json"), "not json {");
            s.send("/rc reload").await("Tables de loot rechargees");
            s.send("use Steve 2 64 0").await("[Steve] slot");
            // Exactly one filled slot holding three diamonds is expected despite the five rolls.
            assertEquals(List.of("item.minecraft.diamond x3"), s.linesStarting("[Steve] slot ").stream()
                    .map(l -> l.substring(l.indexOf(": ") + 2)).toList());
            // A second copper chest, spawned after the reload, must still open.
            s.send("/rc spawn copper 4 64 0", "use Steve 4 64 0").await("[Steve] screen");
            // The iron chest still opens with its key even though its table is unreadable.
            s.send("/rc spawn iron 6 64 0", "/rc givekey iron Steve", "use Steve 6 64 0").await("[Steve] screen: Iron Chest");
        } finally {
            System.setErr(err);
        }
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of occurrences; one means the unknown id is reported once, not once per
        // roll.
        assertEquals(1, logs.toString().split("Item inconnu 'minecraft:nope'", -1).length - 1, logs.toString());
        assertTrue(logs.toString().contains("Table illisible"));
    }

    /**
     * A diamond chest refuses Steve without a key and plays the locked sound; once he opens it
     * with a key, Alex is told in chat and can open it without a key of his own.
     */
    @Test
    void sharedChestNeedsKeyThenOpensTheSameLootForAll() throws Exception {
        try (TestServer s = start(QUIET)) {
            s.send("join Steve op", "join Alex", "/rc spawn diamond 2 64 0", "use Steve 2 64 0");
            s.await("[Steve] actionbar: You need a key for the Diamond Chest.");
            s.await("[Steve] sound: minecraft:block.chest.locked");
            s.send("/rc givekey diamond Steve", "use Steve 2 64 0").await("[Alex] chat: Steve opened a Diamond Chest!");
            s.await("[Steve] screen: Diamond Chest");
            s.send("use Alex 2 64 0").await("[Alex] screen: Diamond Chest");
            s.send("close Alex").await("[Alex] screen: closed");
            // Both players must see the same slot lines, since the loot is shared.
            assertEquals(s.linesStarting("[Steve] slot "), s.linesStarting("[Alex] slot "));
            // The diamond key starts at 2 uses, so one opening leaves 1/2.
            s.send("inv Steve").await("[Steve] slot 0: Diamond Key x1 | Uses: 1/2");
        }
    }

    /**
     * In cooldown mode a player who closed the chest is refused with the time left; lowering the
     * config value must shorten the wait that is reported.
     */
    @Test
    void personalLootIsTemporaryAndCooldownSaysWhatIsLeft() throws Exception {
        try (TestServer s = withChest(QUIET + "[naturalChests]\nlootMode = \"cooldown\"\n", "copper", true)) {
            s.send("use Steve 2 64 0").await("[Steve] screen: Copper Chest");
            // Taking items and closing reports the stacks left behind as lost.
            s.send("take Steve 99", "close Steve").await("stack(s) left in the chest were lost.");
            s.send("use Steve 2 64 0");
            // The second use comes moments after the first, so the message reads either 24h 0min
            // or 23h 59min depending on timing.
            assertTrue(s.await("again in").matches(".*again in (24h 0min|23h 59min)\\."));
            String text = Files.readString(s.config());
            // The search starts at the [naturalChests] header so that any earlier cooldownHours
            // entry is skipped.
            int at = text.indexOf("cooldownHours = 24", text.indexOf("[naturalChests]"));
            // The replaced text "cooldownHours = 24" is 18 characters long, hence at + 18.
            Files.writeString(s.config(), text.substring(0, at) + "cooldownHours = 1" + text.substring(at + 18));
            Thread.sleep(2500);
            s.send("use Steve 2 64 0");
            String left = s.await("again in");
            // With one hour the remaining time is below 60 minutes, so only minutes and seconds
            // are shown.
            assertTrue(left.matches(".*again in 59min \\d+s\\."), left);
        }
    }

    /**
     * With a zero delay after close, a looted copper chest vanishes at once with copper-coloured
     * dust and an ender chest sound, and a respawn is queued.
     */
    @Test
    void lootedChestDespawnsAfterCloseAndSchedulesRespawn() throws Exception {
        try (TestServer s = withChest(QUIET + "[despawn]\nafterCloseSeconds = 0\n", "copper", true)) {
            s.send("use Steve 2 64 0", "close Steve").await("[Steve] particles: minecraft:dust 0.72 0.45 0.20 1.2 x40");
            s.await("[Steve] sound: minecraft:block.ender_chest.close at 2 64 0");
            s.send("/rc list").await("0 coffre(s) actif(s)");
            s.await("1 respawn(s) en attente");
        }
    }

    /**
     * An emerald respawn due at tick 0 is written into the overworld save before the server
     * starts, with every other kind of spawning off, so the only chest that can appear is the
     * respawned one.
     */
    @Test
    void dueRespawnPlacesAChestNearAPlayerRetryingWhileNoneIsThere() throws Exception {
        RaritySaveData data = new RaritySaveData();
        data.addPending("minecraft:overworld", 0L, "emerald");
        CompoundTag root = new CompoundTag();
        root.put("data", data.save(new CompoundTag(), null));
        // The file sits in the overworld's data folder, so the server loads it as existing state.
        NbtIo.write(root, dir.resolve("world/dimensions/minecraft/overworld/data/quavodor.dat"));
        String config = "[spawn.worldgen]\nenabled = false\n[spawn.ambient]\nenabled = false\nminDistanceFromPlayer = 2\n"
                + "maxDistanceFromPlayer = 6\n[respawn]\nretrySeconds = 5\n";
        try (TestServer s = start(config)) {
            // The respawn needs a player nearby, so it only succeeds once Steve has joined, within
            // 2 to 6 blocks of him.
            s.send("join Steve op").await("[Steve] sound: minecraft:entity.player.levelup");
            s.send("/rc list").await("- emerald : 1");
            // Placing the chest takes it off the pending list.
            s.await("0 respawn(s) en attente");
        }
    }

    /**
     * With one attempt every 10 s and worldgen off, a single chest must appear near a joined
     * non-op player.
     */
    @Test
    void ambientSpawningPlacesChestsAroundPlayers() throws Exception {
        String config = "[spawn.worldgen]\nenabled = false\n[spawn.ambient]\nintervalSeconds = 10\nattemptsPerCycle = 1\n"
                + "minDistanceFromPlayer = 2\nmaxDistanceFromPlayer = 6\n";
        try (TestServer s = start(config)) {
            s.send("join Steve").await("[Steve] sound: minecraft:entity.player.levelup");
            s.send("/rc list").await("1 coffre(s) actif(s)");
        }
    }

    /**
     * With a chance of 1.0 per chunk and no minimum spacing, each new chunk may get a chest.
     */
    @Test
    void newChunksMayReceiveAChest() throws Exception {
        String config = "[spawn.worldgen]\nchancePerChunk = 1.0\n[spawn.ambient]\nenabled = false\nminDistanceBetweenChests = 0\n";
        try (TestServer s = start(config)) {
            Thread.sleep(3000);
            // The regex keeps only the number before "coffre", turning the list summary into an
            // integer.
            int active = Integer.parseInt(s.send("/rc list").await("coffre(s) actif(s)").replaceAll("\\D*(\\d+) coffre.*", "$1"));
            // The count depends on how many chunks were generated in the wait, so only a floor of
            // four is asserted.
            assertTrue(active >= 4, "active chests: " + active);
        }
    }

    /**
     * The configured key name is shown trimmed, along with uses, target chest and glint; with
     * inHandOnly, a key in slot 1 is ignored until that slot is held.
     */
    @Test
    void keysShowUsesGlintAndConfiguredNameAndMustBeInHand() throws Exception {
        try (TestServer s = start(QUIET + "[names]\nkeyDiamond = \" Clef bleue \"\n[keys]\ninHandOnly = true\n")) {
            // The diamond given first takes slot 0, so the key lands in slot 1.
            s.send("join Steve op", "give Steve minecraft:diamond", "/rc givekey diamond Steve", "inv Steve");
            s.await("[Steve] slot 1: Clef bleue x1 | Uses: 2/2 | Opens: Diamond Chest | glint");
            s.send("/rc spawn diamond 2 64 0", "use Steve 2 64 0").await("[Steve] actionbar: You need a key");
            s.send("hold Steve 1", "use Steve 2 64 0").await("[Steve] screen: Diamond Chest");
            s.send("inv Steve").await("[Steve] slot 1: Clef bleue x1 | Uses: 1/2");
        }
    }

    /**
     * A chest placed from the item is not counted among active chests and uses the manual loot
     * mode, so "once" refuses a second opening.
     */
    @Test
    void handPlacedChestFollowsManualSettingsAndIsNotTracked() throws Exception {
        try (TestServer s = start(QUIET + "[names]\nchestIron = \"Coffre perso\"\n[manualChests]\nlootMode = \"once\"\n")) {
            s.send("join Steve op", "give Steve quavodor:iron_chest", "inv Steve").await("[Steve] slot 0: Coffre perso x1");
            s.send("place Steve 2 64 0", "/rc list").await("0 coffre(s) actif(s)");
            s.send("/rc givekey iron Steve", "use Steve 2 64 0").await("[Steve] screen: Coffre perso");
            s.send("close Steve", "use Steve 2 64 0").await("[Steve] actionbar: You have already looted this chest.");
        }
    }

    /**
     * The tab lists the five chests and then the five keys, in tier order.
     */
    @Test
    void creativeTabListsChestsThenKeys() throws Exception {
        try (TestServer s = start(QUIET)) {
            s.send("tabs").await("tab quavodor:main: QuavoDor Chests");
            for (String item : List.of("Copper Chest", "Iron Chest", "Emerald Chest", "Diamond Chest", "Netherite Chest",
                    "Copper Key", "Iron Key", "Emerald Key", "Diamond Key", "Netherite Key")) {
                // Each item line is printed with a two-space indent.
                assertEquals("  " + item, s.await(item));
            }
        }
    }

    /**
     * Bob, who is not op, cannot see /rc at all, while the console gets the full help text.
     */
    @Test
    void rcShowsHelpOnlyFromPermissionLevelTwo() throws Exception {
        try (TestServer s = start(QUIET)) {
            s.send("join Bob", "as Bob /rc help").await("[Bob] chat: Unknown or incomplete command");
            s.send("/rc").await("=== QuavoDor - aide ===");
            s.await("/rc resetloot <x> <y> <z>");
        }
    }

    /**
     * Without coordinates the console is refused, an unloaded position is refused, relative
     * coordinates resolve from 0 64 0, a player gets a chest placed near him, and a dimension
     * missing from the enabled list is refused.
     */
    @Test
    void spawnPlacesAtPositionOrNearThePlayer() throws Exception {
        try (TestServer s = start(QUIET + "[dimensions]\nenabled = [\"minecraft:overworld\"]\n")) {
            s.send("/rc spawn emerald").await("Precise une position : /rc spawn <tier> <x> <y> <z>");
            s.send("/rc spawn copper 5000 64 5000").await("Chunk non charge a cette position.");
            s.send("/rc spawn emerald ~2 ~ ~").await("Coffre emerald pose en 2 64 0");
            s.send("join Steve op", "as Steve rc spawn iron").await("Coffre iron apparu pres de Steve");
            s.send("tp Steve 0 64 0 minecraft:the_nether", "as Steve rc spawn iron").await("Les coffres sont desactives dans minecraft:the_nether");
        }
    }

    /**
     * 2304 diamonds fill all 36 inventory slots with 64 each, so both copper keys are dropped at
     * the player's feet.
     */
    @Test
    void givekeyDropsKeysThatDoNotFit() throws Exception {
        try (TestServer s = start(QUIET)) {
            s.send("join Steve op", "give Steve minecraft:diamond 2304", "/rc givekey copper Steve 2");
            s.await("[Steve] drop: Copper Key x1");
            s.await("[Steve] drop: Copper Key x1");
            s.await("[Steve] chat: Cle copper recue (5 utilisations)");
            s.await("2x cle copper donnee a 1 joueur(s)");
        }
    }

    /**
     * From Steve at 0 64 0, the iron chest at 10 64 0 is 10 blocks away and the one at 3 64 4 is 5
     * (sqrt(9 + 16)), so the latter wins and the copper chest is ignored.
     */
    @Test
    void locateFindsTheNearestChestOfTheTier() throws Exception {
        try (TestServer s = start(QUIET)) {
            s.send("/rc spawn iron 10 64 0", "/rc spawn iron 3 64 4", "/rc spawn copper 1 64 0", "join Steve op");
            s.send("as Steve rc locate iron").await("Coffre iron le plus proche : 3 64 4 (5 blocs)");
            s.send("as Steve rc locate diamond").await("Aucun coffre diamond dans minecraft:overworld");
        }
    }

    /**
     * Active chests are counted per tier and summed, and no respawn is pending after manual
     * spawns.
     */
    @Test
    void listCountsActiveChestsByTierAndPendingRespawns() throws Exception {
        try (TestServer s = start(QUIET)) {
            s.send("/rc spawn copper 2 64 0", "/rc spawn copper 4 64 0", "/rc spawn diamond 6 64 0", "/rc list");
            s.await("3 coffre(s) actif(s)");
            s.await("- copper : 2");
            s.await("- diamond : 1");
            s.await("0 respawn(s) en attente");
        }
    }

    /**
     * Clearing the nether removes only the iron chest there; a later clear with no dimension
     * removes the copper chest that remains.
     */
    @Test
    void clearRemovesChestsOfOneDimension() throws Exception {
        try (TestServer s = start(QUIET)) {
            s.send("join Steve op", "/rc spawn copper 2 64 0", "tp Steve 0 64 0 minecraft:the_nether", "as Steve rc spawn iron 2 64 0");
            s.send("/rc clear minecraft:the_nether").await("1 coffre(s) supprime(s) dans minecraft:the_nether");
            s.send("/rc list").await("1 coffre(s) actif(s)");
            s.await("- copper : 1");
            s.send("/rc clear").await("1 coffre(s) supprime(s)");
        }
    }

    /**
     * A chest 300 blocks away is saved, and after a restart clear still counts it although its
     * chunk is not loaded; afterwards nothing is left at that spot to use, so Alex gets no
     * actionbar message.
     */
    @Test
    void clearRemovesAChestWhoseChunkIsNotLoaded() throws Exception {
        try (TestServer s = start(QUIET)) {
            s.send("join Steve op", "tp Steve 300 64 300", "as Steve rc spawn copper 300 64 300").await("Coffre copper pose en");
        }
        try (TestServer s = start(null)) {
            s.send("/rc clear").await("1 coffre(s) supprime(s)");
            s.send("join Alex", "tp Alex 300 64 302", "use Alex 300 64 300", "/rc list").await("0 coffre(s) actif(s)");
            assertTrue(s.linesStarting("[Alex] actionbar: ").isEmpty());
        }
    }

    /**
     * In once mode Steve is refused on his second use, and resetloot both regenerates the loot and
     * forgets who looted.
     */
    @Test
    void resetlootForgetsWhoLooted() throws Exception {
        try (TestServer s = withChest(QUIET + "[naturalChests]\nlootMode = \"once\"\n", "copper", true)) {
            s.send("use Steve 2 64 0", "close Steve", "use Steve 2 64 0").await("You have already looted this chest.");
            s.send("/rc resetloot 2 64 0").await("Coffre reinitialise en 2 64 0 (loot + joueurs oublies)");
            s.send("use Steve 2 64 0").await("[Steve] screen: Copper Chest");
        }
    }

    /**
     * A one-hour despawn delay keeps the looted chest in place across the restart, and Alex must
     * find exactly the items Steve saw.
     */
    @Test
    void chestsAndTheirLootSurviveARestart() throws Exception {
        String config = QUIET + "[despawn]\nafterCloseSeconds = 3600\n";
        List<String> loot;
        try (TestServer s = withChest(config, "copper", true)) {
            s.send("use Steve 2 64 0", "close Steve").await("[Steve] screen: closed");
            loot = s.linesStarting("[Steve] slot ");
        }
        try (TestServer s = start(null)) {
            s.send("/rc list").await("- copper : 1");
            s.send("join Alex", "use Alex 2 64 0", "close Alex").await("[Alex] screen: closed");
            assertEquals(loot, s.linesStarting("[Alex] slot "));
            assertFalse(loot.isEmpty());
        }
    }

    /**
     * Completion offers tier ids for spawn, filters them by the typed prefix for locate, and lists
     * the three standard dimensions for clear, with or without the leading slash.
     */
    @Test
    void completionOffersTiersAndDimensions() throws Exception {
        try (TestServer s = start(QUIET)) {
            s.send("suggest rc spawn ").await("suggestions: copper iron emerald diamond netherite");
            s.send("suggest /rc locate d").await("suggestions: diamond");
            s.send("suggest rc clear ").await("suggestions: minecraft:overworld minecraft:the_nether minecraft:the_end");
        }
    }
}
