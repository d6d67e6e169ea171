// Stand-in for the host's ModConfig.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

public class ModConfig {
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    IConfigSpec.ILoadedConfig loadedConfig;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        // The type is not stored; the game's ModConfig keeps it and exposes it through getType.
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public IConfigSpec getSpec() { return spec; }
    public ModContainer getContainer() { return container; }
    public Path getFullPath() { return FMLPaths.CONFIGDIR.get().resolve(fileName); }
    public IConfigSpec.ILoadedConfig getLoadedConfig() { return loadedConfig; }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }
}
