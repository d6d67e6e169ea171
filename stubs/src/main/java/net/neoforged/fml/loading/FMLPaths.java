// Stand-in for the host's FMLPaths: the game dir and its config dir.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relativePath;
    private Path absolutePath;

    FMLPaths(String relativePath) {
        this.relativePath = relativePath;
    }

    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths path : values()) path.absolutePath = rootPath.resolve(path.relativePath).toAbsolutePath().normalize();
    }

    public Path get() { return absolutePath; }
}
