// Stand-in for the host's ConfigTracker: loads, corrects and saves each config file, and reads it again when it changes.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;

import net.neoforged.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LogUtils.getLogger();
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<ModConfig, FileTime> readAt = new HashMap<>();

    public void trackConfig(ModConfig config) {
        configs.add(config);
    }

    public void loadConfigs() {
        for (ModConfig config : configs) {
            Path path = config.getFullPath();
            CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
            config.loadedConfig = new IConfigSpec.ILoadedConfig() {
                public CommentedConfig config() { return file; }
                public void save() { file.save(); }
            };
            read(config);
            config.getSpec().acceptConfig(config.loadedConfig);
            config.getContainer().getEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    /** Reads again each config whose file changed since it was read. */
    public void reloadChanged() {
        for (ModConfig config : configs) {
            try {
                if (Files.exists(config.getFullPath()) && !Files.getLastModifiedTime(config.getFullPath()).equals(readAt.get(config))) {
                    // No event is posted on reload, while the game's tracker fires
                    // ModConfigEvent.Reloading.
                    read(config);
                    LOGGER.info("Config {} reloaded", config.getFullPath().getFileName());
                }
            } catch (IOException e) {
                LOGGER.warn("Config {} unreadable: {}", config.getFullPath(), e.toString());
            }
        }
    }

    /** An unreadable file counts as empty; missing or invalid values get their defaults and the file is written back. */
    private void read(ModConfig config) {
        Path path = config.getFullPath();
        CommentedFileConfig file = (CommentedFileConfig) config.loadedConfig.config();
        try {
            Files.createDirectories(path.getParent());
            file.clear();
            if (Files.exists(path)) file.load();
        } catch (IOException | ParsingException e) {
            LOGGER.warn("Config {} unreadable, defaults used: {}", path.getFileName(), e.toString());
            // A broken file is then overwritten with defaults and no backup is kept; NeoForge
            // backs up an unparsable config before replacing it.
            file.clear();
        }
        if (!Files.exists(path) || !config.getSpec().isCorrect(file)) {
            config.getSpec().correct(file);
            file.save();
        }
        try {
            readAt.put(config, Files.getLastModifiedTime(path));
        } catch (IOException e) {
            readAt.remove(config);
        }
    }
}
