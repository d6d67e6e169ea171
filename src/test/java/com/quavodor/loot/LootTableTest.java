/*
 * Tests that validate fills in missing rolls and items, drops entries with no usable id and brings
 * counts and chances into range, and that createStack trims the id, takes its bounds in either
 * order and caps the count at the item's stack size.
 */
package com.quavodor.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.Bootstrap;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/** Loot tables as they are corrected when read, and the stacks their entries give. */
class LootTableTest {
    /** Always the highest number asked for. */
    private static final RandomSource HIGHEST = new RandomSource() {
        public int nextInt(int bound) { return bound - 1; }
        public long nextLong() { return 0; }
        public float nextFloat() { return 0; }
        public double nextDouble() { return 0; }
    };

    @Test
    void validateDropsBlankEntriesAndClampsCountsAndChances() {
        LootManager.LootTable table = new LootManager.LootTable();
        table.rolls = null;
        table.items = null;
        table.validate();
        assertEquals(List.of(1, 5), List.of(table.rollsMin(), table.rollsMax()));
        assertTrue(table.items.isEmpty());
        LootManager.LootEntry blank = new LootManager.LootEntry(" ", 1, 1, 1);
        LootManager.LootEntry noId = new LootManager.LootEntry(null, 1, 1, 1);
        LootManager.LootEntry wide = new LootManager.LootEntry("minecraft:coal", 0, -3, 7);
        LootManager.LootEntry never = new LootManager.LootEntry("minecraft:coal", 4, 2, -1);
        // Three of these have no usable id and should be dropped; the last two should stay but be
        // corrected.
        table.items = new ArrayList<>(Arrays.asList(blank, null, noId, wide, never));
        table.rolls = new LootManager.Rolls(3, 1);
        table.validate();
        assertEquals(List.of(wide, never), table.items);
        // Min 0 rises to 1, max -3 ends at 1 too, and chance 7 falls to 1.
        assertEquals(List.of(1, 1, 1.0), List.of(wide.min, wide.max, wide.chance));
        // Max 2 rises to min 4 rather than the two being swapped, and chance -1 becomes 0.
        assertEquals(List.of(4, 4, 0.0), List.of(never.min, never.max, never.chance));
        assertEquals(List.of(3, 3), List.of(table.rollsMin(), table.rollsMax()));
        // Set without another validate, so the accessors themselves keep each roll count at least
        // one.
        table.rolls = new LootManager.Rolls(0, 0);
        assertEquals(List.of(1, 1), List.of(table.rollsMin(), table.rollsMax()));
    }

    @Test
    void stacksTakeEitherBoundOrderAndStopAtTheItemsStackSize() {
        // Items are looked up in the game's registries, which Bootstrap fills.
        Bootstrap.bootStrap();
        // With HIGHEST, bounds 5 and 2 given in reversed order still give the top count of 5.
        assertEquals(5, new LootManager.LootEntry(" minecraft:diamond ", 5, 2, 1).createStack(HIGHEST).getCount());
        // Forty is cut to the ender pearl's stack size of 16.
        assertEquals(16, new LootManager.LootEntry("minecraft:ender_pearl", 40, 20, 1).createStack(HIGHEST).getCount());
        assertEquals(1, new LootManager.LootEntry("minecraft:saddle", 3, 3, 1).createStack(HIGHEST).getCount());
        assertTrue(new LootManager.LootEntry("minecraft:no_such_item", 1, 1, 1).createStack(HIGHEST).isEmpty());
        assertTrue(new LootManager.LootEntry("Bad Id", 1, 1, 1).createStack(HIGHEST).isEmpty());
    }
}
