/*
 * Registers one RarityChestBlock per tier, under the tier's chest id such as "iron_chest", and
 * binds each block to its ChestTier constant. All five use the same property chain. Only the map
 * colour, the sound and the tier's light level differ. The holders resolve once BLOCKS has been
 * registered on the mod event bus, which QuavoDor does first in its constructor.
 */
package com.quavodor;

import com.quavodor.block.RarityChestBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(QuavoDor.MODID);

    /**
     * registerBlock hands the built Properties to the factory lambda, which pairs them with the
     * tier. A hardness of -1 stops the block from being mined in survival, and the very high
     * resistance means explosions do not destroy it.
     */
    public static final DeferredBlock<RarityChestBlock> COPPER_CHEST =
            BLOCKS.registerBlock(ChestTier.COPPER.getChestId(),
                    props -> new RarityChestBlock(ChestTier.COPPER, props),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_ORANGE)
                            .strength(-1.0F, 3600000.0F)
                            .sound(SoundType.METAL)
                            .lightLevel(state -> ChestTier.COPPER.getLight())
                            .noOcclusion());

    /**
     * The light lambda ignores the block state, so each chest always emits its tier's fixed level,
     * here 9 for IRON.
     */
    public static final DeferredBlock<RarityChestBlock> IRON_CHEST =
            BLOCKS.registerBlock(ChestTier.IRON.getChestId(),
                    props -> new RarityChestBlock(ChestTier.IRON, props),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(-1.0F, 3600000.0F)
                            .sound(SoundType.METAL)
                            .lightLevel(state -> ChestTier.IRON.getLight())
                            .noOcclusion());

    /**
     * noOcclusion stops the chest's non-full model from hiding the faces of neighbouring blocks.
     */
    public static final DeferredBlock<RarityChestBlock> EMERALD_CHEST =
            BLOCKS.registerBlock(ChestTier.EMERALD.getChestId(),
                    props -> new RarityChestBlock(ChestTier.EMERALD, props),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.EMERALD)
                            .strength(-1.0F, 3600000.0F)
                            .sound(SoundType.METAL)
                            .lightLevel(state -> ChestTier.EMERALD.getLight())
                            .noOcclusion());

    public static final DeferredBlock<RarityChestBlock> DIAMOND_CHEST =
            BLOCKS.registerBlock(ChestTier.DIAMOND.getChestId(),
                    props -> new RarityChestBlock(ChestTier.DIAMOND, props),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.DIAMOND)
                            .strength(-1.0F, 3600000.0F)
                            .sound(SoundType.METAL)
                            .lightLevel(state -> ChestTier.DIAMOND.getLight())
                            .noOcclusion());

    /**
     * NETHERITE is the only tier with the black map colour and the netherite block sound instead
     * of the metal sound.
     */
    public static final DeferredBlock<RarityChestBlock> NETHERITE_CHEST =
            BLOCKS.registerBlock(ChestTier.NETHERITE.getChestId(),
                    props -> new RarityChestBlock(ChestTier.NETHERITE, props),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(-1.0F, 3600000.0F)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(state -> ChestTier.NETHERITE.getLight())
                            .noOcclusion());
}
