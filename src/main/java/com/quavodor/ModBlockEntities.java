/*
 * Registers a single block entity type, "rarity_chest", that is valid for all five tier chest
 * blocks, so every tier shares RarityChestBlockEntity. The block array is built inside the
 * supplier, so the ModBlocks holders resolve only when this registry fires, after the blocks
 * exist.
 */
package com.quavodor;

import com.quavodor.block.RarityChestBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, QuavoDor.MODID);

    /**
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RarityChestBlockEntity>> RARITY_CHEST =
            BLOCK_ENTITIES.register("rarity_chest", () ->
                    BlockEntityType.Builder.of(
                            RarityChestBlockEntity::new,
                            new Block[]{
                                    ModBlocks.COPPER_CHEST.get(),
                                    ModBlocks.IRON_CHEST.get(),
                                    ModBlocks.EMERALD_CHEST.get(),
                                    ModBlocks.DIAMOND_CHEST.get(),
                                    ModBlocks.NETHERITE_CHEST.get()}
                    ).build(null));
}
