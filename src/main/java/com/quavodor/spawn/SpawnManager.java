/*
 * Drives natural chest spawning from the server tick. Once a second, onServerTick runs due
 * respawns and drains a few queued worldgen chunks, and at a configured interval it makes ambient
 * attempts near players. All three paths check the AMBIENT_MAX_PER_WORLD cap against the active
 * list, which holds chests from every dimension. Each path then finds a surface or cave spot,
 * checks its spacing against active chests (and recent spots when asked), and calls placeChest,
 * which records the chest. despawnChest does the reverse: it records the spot as recent and may
 * schedule a respawn, which processRespawns keeps re-queuing until a placement succeeds.
 */
package com.quavodor.spawn;

import com.quavodor.ChestTier;
import com.quavodor.QuavoDor;
import com.quavodor.RarityConfig;
import com.quavodor.block.RarityChestBlockEntity;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Vector3f;

/**
 * Moteur de spawn naturel : tick périodique (ambiant + respawns) et génération du terrain.
 */
public class SpawnManager {

    /**
     * Filled by queueWorldgenChunk and drained by processWorldgenQueue. It holds only the
     * dimension key and chunk position, and it is static, so it is shared by every level.
     */
    private static final Queue<QueuedChunk> WORLDGEN_QUEUE = new ArrayDeque<>();
    /**
     * Both timestamps start at 0, so the first tick runs the per-second work at once, and the
     * ambient pass too if it is enabled.
     */
    private static long lastAmbientMs = 0L;
    private static long lastSecondTickMs = 0L;

    public static void onServerTick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        if (now - lastSecondTickMs >= 1000L) {
            lastSecondTickMs = now;
            processRespawns(server, now);
            // At 4 chunks per second, chunks that arrive faster pile up until the 500-entry bound
            // in queueWorldgenChunk drops the oldest.
            processWorldgenQueue(server, 4); // budget borné par seconde
        }
        if (RarityConfig.AMBIENT_ENABLED.get()) {
            // The interval is configured in seconds, so 300 gives 300000 ms. A value of 0 runs the
            // ambient pass on every tick.
            long intervalMs = RarityConfig.AMBIENT_INTERVAL.get() * 1000L;
            if (now - lastAmbientMs >= intervalMs) {
                lastAmbientMs = now;
                runAmbient(server);
            }
        }
    }

    /** Appelé depuis le worldgen : on met le chunk en file d'attente. */
    public static void queueWorldgenChunk(ServerLevel level, ChunkPos pos) {
        if (!RarityConfig.WORLDGEN_ENABLED.get()) return;
        // The check is > 500, so the queue can hold up to 501 entries. At 501, poll drops the head
        // and add brings it back to 501.
        if (WORLDGEN_QUEUE.size() > 500) WORLDGEN_QUEUE.poll(); // borne anti-fuite
        WORLDGEN_QUEUE.add(new QueuedChunk(level.dimension(), pos));
    }

    private static void processWorldgenQueue(MinecraftServer server, int budget) {
        if (WORLDGEN_QUEUE.isEmpty() || !RarityConfig.WORLDGEN_ENABLED.get()) return;
        RaritySaveData data = RaritySaveData.get(server);
        int max = RarityConfig.AMBIENT_MAX_PER_WORLD.get();
        for (int i = 0; i < budget; i++) {
            QueuedChunk qc = WORLDGEN_QUEUE.poll();
            if (qc == null) break;
            ServerLevel level = server.getLevel(qc.dim());
            if (level == null || !RarityConfig.isDimensionEnabled(level.dimension().location())) continue;
            if (data.countActive() >= max) break;

            RandomSource rand = level.getRandom();
            // Each try rolls the chance on its own, so 3 tries at 0.1 give at most 3 chests per
            // chunk and 0.3 on average. Worldgen placement ignores the recent-spot spacing.
            for (int t = 0; t < RarityConfig.WORLDGEN_TRIES.get(); t++) {
                if (rand.nextFloat() >= RarityConfig.WORLDGEN_CHANCE.get().floatValue()) continue;
                int x = qc.pos().getMinBlockX() + rand.nextInt(16);
                int z = qc.pos().getMinBlockZ() + rand.nextInt(16);
                BlockPos spot = findSurfaceSpot(level, x, z);
                if (spot == null || !isValidSpot(level, spot, data, false)) continue;
                placeChest(level, spot, pickTier(rand), true);
                // Returning here ends the whole batch, not just this chunk.
                if (data.countActive() >= max) return;
            }
        }
    }

    private static void processRespawns(MinecraftServer server, long now) {
        if (!RarityConfig.RESPAWN_ENABLED.get()) return;
        RaritySaveData data = RaritySaveData.get(server);
        // Due tasks leave the pending list before they run. A failed task is added back with a new
        // time, and because due is a separate list, this causes no concurrent modification.
        List<RaritySaveData.PendingRespawn> due = data.pollDue(now);
        if (due.isEmpty()) return;
        int max = RarityConfig.AMBIENT_MAX_PER_WORLD.get();
        for (RaritySaveData.PendingRespawn task : due) {
            ServerLevel level = levelFor(server, task.dim());
            boolean ok = false;
            if (level != null && RarityConfig.isDimensionEnabled(level.dimension().location())
                    && data.countActive() < max) {
                // A stored tier is kept across the respawn. Otherwise a fresh tier is rolled from
                // the configured weights.
                ChestTier tier = task.tierOrNull() != null ? ChestTier.byId(task.tierOrNull()) : pickTier(level.getRandom());
                ok = trySpawnNearRandomPlayer(level, tier, data, true);
            }
            // A task fails when the level can't be resolved, its dimension is disabled, the cap is
            // reached, or no player or valid spot is found. Example: a retry setting of 30
            // re-queues the task at now + 30000 ms with the same tier.
            if (!ok) {
                long retryAt = now + RarityConfig.RESPAWN_RETRY.get() * 1000L;
                data.addPending(task.dim(), retryAt, task.tierOrNull());
            }
        }
    }

    private static void runAmbient(MinecraftServer server) {
        RaritySaveData data = RaritySaveData.get(server);
        int max = RarityConfig.AMBIENT_MAX_PER_WORLD.get();
        // This check covers the whole pass up front. The check inside the loop catches chests
        // placed during this pass.
        if (data.countActive() >= max) return;

        for (ServerLevel level : server.getAllLevels()) {
            if (!RarityConfig.isDimensionEnabled(level.dimension().location())) continue;
            // Spots are searched around players, so a level with no players can't host an ambient
            // spawn.
            if (level.players().isEmpty()) continue;
            for (int i = 0; i < RarityConfig.AMBIENT_ATTEMPTS.get(); i++) {
                if (data.countActive() >= max) return;
                trySpawnNearRandomPlayer(level, pickTier(level.getRandom()), data, false);
            }
        }
    }

    /** Choisit un tier selon les poids configurés. */
    public static ChestTier pickTier(RandomSource rand) {
        // Weighted roll where negative weights count as 0, and COPPER is returned when all weights
        // are zero. Example: weights 60, 30, 10 give total 100. A roll of 75 leaves 15 after the
        // first tier and -15 after the second, so the second tier is picked.
        int total = 0;
        for (ChestTier tier : ChestTier.values()) total += Math.max(0, tier.getWeight());
        if (total <= 0) return ChestTier.COPPER;
        int roll = rand.nextInt(total);
        for (ChestTier tier : ChestTier.values()) {
            roll -= Math.max(0, tier.getWeight());
            if (roll < 0) return tier;
        }
        return ChestTier.COPPER;
    }

    public static ServerLevel levelFor(MinecraftServer server, String dimId) {
        // A malformed id gives a null level, which processRespawns treats as a failure and retries
        // later.
        ResourceLocation loc = ResourceLocation.tryParse(dimId);
        if (loc == null) return null;
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, loc));
    }

    public static boolean trySpawnNearRandomPlayer(ServerLevel level, ChestTier tier,
                                                   RaritySaveData data, boolean checkRecent) {
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return false;
        // Every player in the level has the same chance of being the anchor.
        ServerPlayer player = players.get(level.getRandom().nextInt(players.size()));
        return trySpawnAroundPlayer(level, player, tier, data, checkRecent);
    }

    public static boolean trySpawnAroundPlayer(ServerLevel level, ServerPlayer player, ChestTier tier,
                                               RaritySaveData data, boolean checkRecent) {
        int minD = Math.max(0, RarityConfig.AMBIENT_MIN_DIST.get());
        // maxD is forced to at least minD + 1 so the ring always has width. Example: min 32 and
        // max 20 give maxD 33.
        int maxD = Math.max(minD + 1, RarityConfig.AMBIENT_MAX_DIST.get());
        boolean caves = !RarityConfig.AMBIENT_ONLY_GROUND.get();

        // At most 8 random points on the ring. When caves are allowed, attempts 1, 3, 5 and 7
        // search underground and the others search the surface.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            double dist = minD + level.getRandom().nextDouble() * (maxD - minD);
            int x = Mth.floor(player.getX() + Math.cos(angle) * dist);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * dist);

            BlockPos spot = caves && (attempt % 2 == 1) ? findCaveSpot(level, x, z) : findSurfaceSpot(level, x, z);
            if (spot == null) continue;
            if (!isValidSpot(level, spot, data, checkRecent)) continue;

            placeChest(level, spot, tier, true);
            return true;
        }
        return false;
    }

    /** Cherche un air au-dessus d'un bloc solide autour de la surface. */
    public static BlockPos findSurfaceSpot(ServerLevel level, int x, int z) {
        int topY;
        try {
            // Any exception from the height lookup is treated as "no spot here".
            topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        } catch (Exception e) {
            return null;
        }
        // The heightmap value is the first position above the topmost motion-blocking, non-leaf
        // block, so pos is where the chest would stand on the ground.
        BlockPos pos = new BlockPos(x, topY, z);
        return groundCheck(level, pos) ? pos : null;
    }

    /** Cherche une position sûre dans une grotte (jusqu'à 60 blocs sous la surface). */
    public static BlockPos findCaveSpot(ServerLevel level, int x, int z) {
        int topY;
        try {
            topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        } catch (Exception e) {
            return null;
        }
        // The search window spans up to 60 blocks below the surface and stays above the bottom
        // build limit. Example: topY 70 gives minY 10. An empty window returns null.
        int minY = Math.max(level.getMinBuildHeight() + 1, topY - 60);
        if (minY >= topY) return null;
        for (int i = 0; i < 10; i++) {
            // Ten random heights are tried between minY and topY before falling back to a full
            // scan.
            BlockPos pos = new BlockPos(x, Mth.nextInt(level.getRandom(), minY, topY), z);
            if (groundCheck(level, pos)) return pos;
        }
        // The fallback scans downward from just below the surface, stops before minY, and returns
        // the highest fitting position.
        for (int y = topY - 1; y > minY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (groundCheck(level, pos)) return pos;
        }
        return null;
    }

    /** Vérifie : 2 blocs d'air, sol solide dessous, pas d'eau, (option) ciel visible. */
    private static boolean groundCheck(ServerLevel level, BlockPos pos) {
        // Both the spot and the block under it must lie inside the build height before their
        // states are read.
        if (level.isOutsideBuildHeight(pos) || level.isOutsideBuildHeight(pos.below())) return false;
        if (!level.getBlockState(pos).isAir()) return false;
        if (!level.getBlockState(pos.above()).isAir()) return false;
        if (!level.getFluidState(pos).isEmpty()) return false;
        if (RarityConfig.AMBIENT_NEED_SKY.get() && !level.canSeeSky(pos)) return false;
        // The block below must offer a sturdy upward face to support the chest.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    private static boolean isValidSpot(ServerLevel level, BlockPos pos, RaritySaveData data, boolean checkRecent) {
        String dim = level.dimension().location().toString();
        // Spacing is a straight-line distance in blocks, counted only against chests in the same
        // dimension.
        if (data.minDistanceToActive(dim, pos) < RarityConfig.AMBIENT_MIN_BETWEEN.get()) return false;
        // Respawns pass checkRecent true. Worldgen and ambient placement pass false, so only
        // respawns avoid recently vacated spots.
        if (checkRecent && data.minDistanceToRecent(dim, pos) < RarityConfig.RESPAWN_MIN_DIST_OLD.get()) return false;
        return true;
    }

    /** Place un coffre de rareté à une position donnée et l'enregistre. */
    public static void placeChest(ServerLevel level, BlockPos pos, ChestTier tier, boolean natural) {
        // An unloaded chunk makes this a no-op, so nothing is placed or recorded.
        if (!level.hasChunkAt(pos)) return;
        // UPDATE_ALL triggers block updates and sends the change to clients. Only a successful set
        // is recorded as active.
        boolean placed = level.setBlock(pos, tier.getChestBlock().defaultBlockState(), Block.UPDATE_ALL);
        if (!placed) return;

        if (level.getBlockEntity(pos) instanceof RarityChestBlockEntity chest) {
            // The natural flag is stored on the block entity. despawnChest takes a natural flag
            // and schedules a respawn only when it is true.
            chest.setNatural(natural);
        }
        // addActive replaces any entry already recorded at this position.
        RaritySaveData.get(level.getServer()).addActive(level.dimension().location().toString(), pos, tier.getId());
        if (RarityConfig.FX_PARTICLES.get()) spawnTierParticles(level, pos, tier, 24);
        if (RarityConfig.FX_SOUNDS.get()) {
            level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.4F,
                    0.8F + level.getRandom().nextFloat() * 0.4F);
        }
        if (RarityConfig.DEBUG_LOG.get()) {
            QuavoDor.LOGGER.info("[QuavoDor] Spawn {} a {} {}", tier.getId(),
                    level.dimension().location(), pos);
        }
    }

    /** Despawn : supprime le bloc, met la zone en "récent" et planifie un respawn. */
    public static void despawnChest(ServerLevel level, BlockPos pos, ChestTier tier, boolean natural) {
        if (RarityConfig.FX_PARTICLES.get()) spawnTierParticles(level, pos, tier, 40);
        if (RarityConfig.FX_SOUNDS.get()) {
            level.playSound(null, pos, SoundEvents.ENDER_CHEST_CLOSE, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        RaritySaveData data = RaritySaveData.get(level.getServer());
        // The spot is recorded as recent before the block is removed, so the next respawn near
        // here must keep RESPAWN_MIN_DIST_OLD away from it.
        data.addRecent(level.dimension().location().toString(), pos);
        level.removeBlock(pos, false);

        if (natural && RarityConfig.RESPAWN_ENABLED.get()) {
            // The delay is set per dimension in seconds. Example: 600 schedules the respawn 600000
            // ms from now.
            int delay = RarityConfig.getRespawnDelayFor(level.dimension().location());
            // A null tier makes processRespawns roll a new tier when the respawn runs.
            String keepTier = RarityConfig.RESPAWN_SAME_TIER.get() ? tier.getId() : null;
            data.addPending(level.dimension().location().toString(),
                    System.currentTimeMillis() + delay * 1000L, keepTier);
            if (RarityConfig.DEBUG_LOG.get()) {
                QuavoDor.LOGGER.info("[QuavoDor] Respawn planifie dans {}s ({})", delay,
                        level.dimension().location());
            }
        }
    }

    /** Quand un coffre est cassé pour de vrai, on l'oublie. */
    public static void onChestBlockRemoved(ServerLevel level, BlockPos pos) {
        // Forgets the chest at pos in this dimension. removeActive only marks the data dirty when
        // an entry matched.
        RaritySaveData.get(level.getServer()).removeActive(level.dimension().location().toString(), pos);
    }

    private static void spawnTierParticles(ServerLevel level, BlockPos pos, ChestTier tier, int count) {
        int rgb = tier.getColor();
        // Unpacks a 0xRRGGBB color into 0 to 1 channels. Example: 0xFFAA00 gives r 1.0, g about
        // 0.667 and b 0.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // Dust in the tier color is centered above the block with spread 0.5/0.4/0.5. A fixed
        // burst of 6 villager sparkles sits on top of it.
        level.sendParticles(new DustParticleOptions(new Vector3f(r, g, b), 1.2F),
                pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, count, 0.5, 0.4, 0.5, 0.05);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 6, 0.4, 0.4, 0.4, 0.05);
    }

    /**
     * Stores the dimension key, so processWorldgenQueue can resolve the level when the chunk is
     * drained.
     */
    private record QueuedChunk(ResourceKey<Level> dim, ChunkPos pos) {}
}
