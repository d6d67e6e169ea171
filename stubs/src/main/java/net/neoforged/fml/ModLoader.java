// Stand-in for the host's ModLoader: finds, builds and registers the mods on the class path.
package net.neoforged.fml;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean loaded;

    /**
     * Once a run: for each modId of a META-INF/neoforge.mods.toml, builds the @Mod class of that class-path root with its
     * own bus, puts its @EventBusSubscriber classes on the game bus, then posts the registration events and loads the
     * translations.
     */
    public static synchronized void loadMods() throws Exception {
        if (loaded) return;
        loaded = true;
        Bootstrap.bootStrap();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, String> translations = new HashMap<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            List<Class<?>> classes = classesUnder(Path.of(url.toURI()).getParent().getParent(), loader);
            List<Config> mods = TomlFormat.instance().createParser().parse(url).get("mods");
            for (Config mod : mods) {
                String modId = mod.get("modId");
                ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
                for (Class<?> type : classes) {
                    Mod annotation = type.getAnnotation(Mod.class);
                    if (annotation != null && annotation.value().equals(modId)) construct(type, container);
                }
                for (Class<?> type : classes) {
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    // A subscriber without modid is never registered here, since "" matches no mod
                    // id; the game falls back to the mod that owns the class.
                    if (subscriber != null && subscriber.modid().equals(modId)) NeoForge.EVENT_BUS.register(type);
                }
                MODS.add(container);
                try (InputStream lang = loader.getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
                    if (lang != null) {
                        translations.putAll(new Gson().fromJson(new InputStreamReader(lang, StandardCharsets.UTF_8),
                                new TypeToken<Map<String, String>>() { }.getType()));
                    }
                }
                LOGGER.info("Loaded mod {}", modId);
            }
        }
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            // RegisterEvent goes out only for these four registries, in this order; the game posts
            // it for every registry.
            for (ModContainer mod : MODS) mod.getEventBus().post(new RegisterEvent(registry.key(), registry));
        }
        Language.inject(new Language() {
            @Override
            public String getOrDefault(String key, String defaultValue) {
                return translations.getOrDefault(key, defaultValue);
            }
        });
    }

    private static List<Class<?>> classesUnder(Path root, ClassLoader loader) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        return classes;
    }

    /** The constructor may take the mod's bus and its container, in any order. */
    private static void construct(Class<?> modClass, ModContainer container) throws ReflectiveOperationException {
        Constructor<?> constructor = modClass.getConstructors()[0];
        // Only the first public constructor is tried, and each parameter that is not IEventBus
        // receives the container; NeoForge also accepts a Dist parameter and rejects other types.
        constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                .map(type -> type == IEventBus.class ? container.getEventBus() : container).toArray());
    }
}
