package com.quavodor.event;

import com.quavodor.QuavoDor;
import com.quavodor.command.RcCommands;
import com.quavodor.loot.LootManager;
import com.quavodor.spawn.RaritySaveData;
import com.quavodor.spawn.SpawnManager;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "quavodor")
public class ModEvents {

    /** Au demarrage du serveur : assure la config, charge les tables de loot et la sauvegarde du mod. */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The config file has to exist before the loot tables and the save data below are read.
        QuavoDor.ensureConfigFileExists();
        QuavoDor.LOGGER.info("[QuavoDor] Chargement des tables de loot...");
        LootManager.loadAll();
        // Called only to load or create the saved data when the server starts; the return value is
        // not needed here.
        RaritySaveData.get(event.getServer()); // charge/initialise la sauvegarde du mod
        QuavoDor.LOGGER.info("[QuavoDor] Pret ! (/rc pour les commandes admin)");
    }

    /** A chaque tick serveur : delegue au SpawnManager. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Spawn work is skipped on ticks where the server reports no time left, so it waits while
        // the server is behind.
        if (!event.hasTime()) return;
        SpawnManager.onServerTick(event.getServer());
    }

    /** Chunks nouvellement generes : mis en file pour le SpawnManager. */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only newly generated chunks are queued. Chunks reloaded from disk never get chests.
        if (!event.isNewChunk()) return; // ne touche pas aux anciennes zones
        // Load also fires for client levels; only server levels are handed to the SpawnManager.
        if (event.getLevel() instanceof ServerLevel level) {
            SpawnManager.queueWorldgenChunk(level, event.getChunk().getPos());
        }
    }

    /** Commandes admin /rc. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        RcCommands.register(event);
    }
}
