/*
 * Keeps the per-world spawn bookkeeping in three lists: placed chests, scheduled respawns and
 * recently vacated spots. The lists round-trip through NBT compound lists under "Active",
 * "Pending" and "Recent". get fetches the single instance from the overworld's data storage, or
 * creates it there, and load and save convert between it and a tag. Mutators call setDirty when
 * they change a list, so the storage knows the data must be written again. The distance and count
 * methods only read.
 */
package com.quavodor.spawn;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Données persistées par monde : coffres actifs, respawns en attente, zones déjà utilisées.
 */
public class RaritySaveData extends SavedData {

    /**
     * Coordinates are kept as separate ints so they map straight onto NBT keys, and pos() builds a
     * new BlockPos on each call. dim is the dimension id string that SpawnManager produces with
     * location().toString().
     */
    public record ActiveChest(String dim, int x, int y, int z, String tier) {
        public BlockPos pos() { return new BlockPos(x, y, z); }
    }

    /**
     * executeAtMs is a wall-clock time in milliseconds, compared against
     * System.currentTimeMillis() by SpawnManager. A null tier means a tier is rolled when the
     * respawn runs.
     */
    public record PendingRespawn(String dim, long executeAtMs, String tierOrNull) {}

    public record Spot(String dim, int x, int y, int z) {
        public BlockPos pos() { return new BlockPos(x, y, z); }
    }

    private final List<ActiveChest> active = new ArrayList<>();
    private final List<PendingRespawn> pending = new ArrayList<>();
    /**
     * Oldest first, capped at 64 entries by addRecent.
     */
    private final List<Spot> recent = new ArrayList<>();

    public static RaritySaveData load(CompoundTag tag, HolderLookup.Provider registries) {
        RaritySaveData data = new RaritySaveData();
        // A missing key gives an empty list, so a fresh save loads with no entries.
        ListTag act = tag.getList("Active", Tag.TAG_COMPOUND);
        for (int i = 0; i < act.size(); i++) {
            CompoundTag t = act.getCompound(i);
            data.active.add(new ActiveChest(t.getString("Dim"), t.getInt("X"), t.getInt("Y"), t.getInt("Z"), t.getString("Tier")));
        }
        ListTag pen = tag.getList("Pending", Tag.TAG_COMPOUND);
        for (int i = 0; i < pen.size(); i++) {
            CompoundTag t = pen.getCompound(i);
            // A missing "Tier" key and an empty one both become null. This mirrors save, which
            // omits the key for a null tier.
            String tier = t.contains("Tier") ? t.getString("Tier") : null;
            if (tier != null && tier.isEmpty()) tier = null;
            data.pending.add(new PendingRespawn(t.getString("Dim"), t.getLong("At"), tier));
        }
        ListTag rec = tag.getList("Recent", Tag.TAG_COMPOUND);
        for (int i = 0; i < rec.size(); i++) {
            CompoundTag t = rec.getCompound(i);
            data.recent.add(new Spot(t.getString("Dim"), t.getInt("X"), t.getInt("Y"), t.getInt("Z")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag act = new ListTag();
        for (ActiveChest c : active) {
            CompoundTag t = new CompoundTag();
            t.putString("Dim", c.dim()); t.putInt("X", c.x()); t.putInt("Y", c.y()); t.putInt("Z", c.z());
            t.putString("Tier", c.tier());
            act.add(t);
        }
        tag.put("Active", act);

        ListTag pen = new ListTag();
        for (PendingRespawn p : pending) {
            CompoundTag t = new CompoundTag();
            t.putString("Dim", p.dim()); t.putLong("At", p.executeAtMs());
            if (p.tierOrNull() != null) t.putString("Tier", p.tierOrNull());
            pen.add(t);
        }
        tag.put("Pending", pen);

        ListTag rec = new ListTag();
        for (Spot s : recent) {
            CompoundTag t = new CompoundTag();
            t.putString("Dim", s.dim()); t.putInt("X", s.x()); t.putInt("Y", s.y()); t.putInt("Z", s.z());
            rec.add(t);
        }
        tag.put("Recent", rec);
        return tag;
    }

    public static RaritySaveData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        // Stored in the overworld's data storage under "quavodor". Without an overworld, the
        // first loaded level holds it instead.
        if (overworld == null) overworld = server.getAllLevels().iterator().next();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(RaritySaveData::new, RaritySaveData::load), "quavodor");
    }

    // --- helpers de gestion ---

    public void addActive(String dim, BlockPos pos, String tier) {
        // Any entry at the same dimension and position is removed first, so re-adding a position
        // replaces its tier instead of adding a duplicate.
        removeActive(dim, pos);
        active.add(new ActiveChest(dim, pos.getX(), pos.getY(), pos.getZ(), tier));
        setDirty();
    }

    public boolean removeActive(String dim, BlockPos pos) {
        // Matches on the dimension string and exact block coordinates, and removes every match.
        boolean removed = active.removeIf(c -> c.dim().equals(dim)
                && c.x() == pos.getX() && c.y() == pos.getY() && c.z() == pos.getZ());
        if (removed) setDirty();
        return removed;
    }

    public int countActive() { return active.size(); }
    /**
     * Returns a copy, so callers can iterate it while chests are added or removed.
     */
    public List<ActiveChest> snapshotActive() { return new ArrayList<>(active); }

    public void clearActive() {
        active.clear();
        setDirty();
    }

    /** Distance minimale entre un spot et tous les coffres actifs / zones récentes de la dimension. */
    public double minDistanceToActive(String dim, BlockPos pos) {
        // With no chest in the dimension, the result stays Double.MAX_VALUE, so any
        // minimum-spacing test passes. Example: offsets 3, 0, 4 give distSqr 25, so d = 5.
        double best = Double.MAX_VALUE;
        for (ActiveChest c : active) {
            if (!c.dim().equals(dim)) continue;
            double d = Math.sqrt(c.pos().distSqr(pos));
            if (d < best) best = d;
        }
        return best;
    }

    public double minDistanceToRecent(String dim, BlockPos pos) {
        double best = Double.MAX_VALUE;
        for (Spot s : recent) {
            if (!s.dim().equals(dim)) continue;
            double d = Math.sqrt(s.pos().distSqr(pos));
            if (d < best) best = d;
        }
        return best;
    }

    public void addRecent(String dim, BlockPos pos) {
        recent.add(new Spot(dim, pos.getX(), pos.getY(), pos.getZ()));
        while (recent.size() > 64) recent.remove(0);
        setDirty();
    }

    public void addPending(String dim, long executeAtMs, String tierOrNull) {
        pending.add(new PendingRespawn(dim, executeAtMs, tierOrNull));
        setDirty();
    }

    /** Retire et retourne les respawns dont l'heure est dépassée. */
    public List<PendingRespawn> pollDue(long nowMs) {
        List<PendingRespawn> due = new ArrayList<>();
        // The removeIf predicate also collects the entries it removes. The test is inclusive (at
        // <= now), and due keeps the entries in list order.
        pending.removeIf(p -> {
            if (p.executeAtMs() <= nowMs) { due.add(p); return true; }
            return false;
        });
        // Only an actual removal marks the data dirty.
        if (!due.isEmpty()) setDirty();
        return due;
    }

    public int pendingCount() { return pending.size(); }
}
