// Stand-in for the host's DimensionDataStorage: SavedData files under the level's data/ folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            try {
                CompoundTag tag = NbtIo.read(dataFolder.resolve(key + ".dat"));
                return tag == null ? factory.constructor().get() : factory.deserializer().apply(tag.getCompound("data"), registries);
            } catch (IOException e) {
                // A read failure throws here; the game's storage logs the error and falls back to
                // a new instance from the constructor.
                throw new UncheckedIOException(e);
            }
        });
    }

    public void save() throws IOException {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            CompoundTag tag = new CompoundTag();
            tag.put("data", entry.getValue().save(new CompoundTag(), registries));
            NbtIo.write(tag, dataFolder.resolve(entry.getKey() + ".dat"));
            entry.getValue().setDirty(false);
        }
    }
}
