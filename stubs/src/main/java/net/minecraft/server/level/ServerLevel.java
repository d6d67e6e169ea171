// Stand-in for the host's ServerLevel: chunks, players, block entity ticks, sounds, particles and saving.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path folder;
    private final HolderLookup.Provider registries;
    private final Map<ChunkPos, ChunkAccess> chunks = new LinkedHashMap<>();
    /** Chunks generated before and saved, not loaded yet. */
    private final Map<ChunkPos, CompoundTag> saved = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) throws IOException {
        super(dimension);
        this.server = server;
        this.folder = folder;
        this.registries = server.registryAccess();
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registries);
        CompoundTag root = NbtIo.read(folder.resolve("chunks.dat"));
        ListTag list = root == null ? new ListTag() : root.getList("Chunks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            saved.put(new ChunkPos(list.getCompound(i).getInt("X"), list.getCompound(i).getInt("Z")), list.getCompound(i));
        }
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> players() { return players; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public void addNewPlayer(ServerPlayer player) { players.add(player); }
    public void removePlayerImmediately(ServerPlayer player) { players.remove(player); }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos));
    }

    /** Loads a saved chunk, or generates a new one; either way posts ChunkEvent.Load. */
    @Override
    public ChunkAccess getChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        ChunkAccess chunk = chunks.get(pos);
        if (chunk != null) return chunk;
        chunk = new ChunkAccess(pos, this);
        chunks.put(pos, chunk);
        CompoundTag tag = saved.remove(pos);
        if (tag != null) chunk.read(tag, registries);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, tag == null));
        return chunk;
    }

    public void loadChunksAround(BlockPos pos, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) getChunk((pos.getX() >> 4) + x, (pos.getZ() >> 4) + z);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        for (ChunkAccess chunk : List.copyOf(chunks.values())) {
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                if (blockEntity.isRemoved()) continue;
                BlockEntityTicker ticker = blockEntity.getBlockState().getTicker(this, blockEntity.getType());
                if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
            }
        }
    }

    /** Heard by the players within 16 blocks, but the one given. */
    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Volume, pitch and source are ignored here, and the range is always 16 blocks; in the
        // game a volume above 1 widens the range to 16 times the volume.
        for (ServerPlayer player : List.copyOf(players)) {
            if (player != except && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 256.0) {
                player.hear(sound, pos);
            }
        }
    }

    /** Seen by the players within 32 blocks; returns how many. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        int seen = 0;
        for (ServerPlayer player : List.copyOf(players)) {
            if (player.distanceToSqr(x, y, z) < 1024.0) {
                player.show("particles", type + " x" + count + String.format(Locale.ROOT, " at %.1f %.1f %.1f", x, y, z));
                seen++;
            }
        }
        return seen;
    }

    public void save() throws IOException {
        for (ChunkAccess chunk : chunks.values()) saved.put(chunk.getPos(), chunk.write(registries));
        ListTag list = new ListTag();
        list.addAll(saved.values());
        CompoundTag root = new CompoundTag();
        root.put("Chunks", list);
        // All chunks go into one chunks.dat file here, unlike the game, which keeps chunks in
        // region files.
        NbtIo.write(root, folder.resolve("chunks.dat"));
        dataStorage.save();
    }
}
