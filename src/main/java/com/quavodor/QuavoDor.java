package com.quavodor;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;

@Mod(QuavoDor.MODID)
public class QuavoDor {
    public static final String MODID = "quavodor";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Retient la config au chargement pour pouvoir la re-sauvegarder si le fichier manque. */
    private static volatile ModConfig commonConfig;

    public QuavoDor(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModCreativeTab.TABS.register(modEventBus);

        // The listener is what fills commonConfig. Until a load event for this spec arrives,
        // ensureConfigFileExists does nothing.
        modContainer.registerConfig(ModConfig.Type.COMMON, RarityConfig.SPEC);
        modEventBus.addListener(QuavoDor::onConfigLoading);
        LOGGER.info("[QuavoDor] Initialisation...");
    }

    /** Memorise la config commune du mod lors de son chargement. */
    private static void onConfigLoading(ModConfigEvent.Loading event) {
        // The identity check ignores load events for other configs.
        if (event.getConfig().getSpec() == RarityConfig.SPEC) {
            commonConfig = event.getConfig();
        }
    }

    /**
     * Recree le fichier de config avec les valeurs par defaut s'il manque, puis le met en forme.
     */
    public static void ensureConfigFileExists() {
        // Reading the volatile field once means the null check and the later uses see the same
        // instance.
        ModConfig config = commonConfig;
        if (config == null) return;
        Path path = config.getFullPath();
        // The file is rewritten only when it is missing and a loaded config exists. If it is still
        // missing afterwards, beautify logs a read warning and returns false.
        if (Files.notExists(path) && config.getLoadedConfig() != null) {
            config.getLoadedConfig().save();
            LOGGER.info("[QuavoDor] {} absent : recree avec les valeurs par defaut.",
                    path.getFileName());
        } else {
            LOGGER.info("[QuavoDor] Config OK : {}", path.getFileName());
        }
        if (ConfigFormatter.beautify(path)) {
            LOGGER.info("[QuavoDor] {} mis en forme pour la lisibilite.", path.getFileName());
        }
    }
}
