// Stand-in for the host's server main class: loads the mods, then runs the stand-in server with its console.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.dedicated.DedicatedServer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.loading.FMLPaths;

public class Main {
    /** Arguments: [--gameDir DIR], "run" by default. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "run");
        run(gameDir, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** The mods are built once a run; their configs and the world come from this game dir. */
    public static void run(Path gameDir, BufferedReader console, PrintStream out) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader.loadMods();
        ConfigTracker.INSTANCE.loadConfigs();
        new DedicatedServer(gameDir.resolve("world"), out).runServer(console);
    }
}
