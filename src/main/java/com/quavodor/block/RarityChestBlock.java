/*
 * Defines the placed chest block for one tier and hands nearly all behaviour to its
 * RarityChestBlockEntity. The block creates that entity for its position and ticks it through
 * serverTick. An empty-hand use by a server player goes to the entity's tryOpen. When the block
 * really changes, SpawnManager is told that the chest at that position is gone, and placing the
 * block by hand marks the entity as not natural.
 */
package com.quavodor.block;

import com.quavodor.ChestTier;
import com.quavodor.ModBlockEntities;
import com.quavodor.spawn.SpawnManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Bloc de coffre d'un grade. Le contenu et les regles d'ouverture vivent dans RarityChestBlockEntity.
 */
public class RarityChestBlock extends Block implements EntityBlock {
    /**
     * Set once in the constructor and never changed; getTier is the only way to read it.
     */
    private final ChestTier tier;

    public RarityChestBlock(ChestTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public ChestTier getTier() {
        return tier;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RarityChestBlockEntity(pos, state);
    }

    /**
     * The double cast is needed because serverTick is typed for RarityChestBlockEntity while the
     * signature asks for T; the type equality check is what makes the cast hold at runtime, and
     * null means "no ticker" for every other type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Seul le type du coffre a raretes recoit les ticks serveur (despawn differe).
        return type == ModBlockEntities.RARITY_CHEST.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<RarityChestBlockEntity>) RarityChestBlockEntity::serverTick
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Both conditions must hold to reach tryOpen, whose result becomes the interaction result;
        // on the client, or with no matching entity at pos, the click is still reported as
        // SUCCESS.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof RarityChestBlockEntity chest) {
            return chest.tryOpen(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Le bloc change vraiment (despawn, /rc clear, remplacement) : le coffre n'est plus actif.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            // Only a server level gets here, so client-side removals never touch spawn tracking.
            SpawnManager.onChestBlockRemoved(serverLevel, pos);
        }
        // The parent removal runs after the notification and runs whether or not the block
        // changed.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The parent runs first; if no RarityChestBlockEntity is found at pos, the natural flag is
        // left as it was.
        super.setPlacedBy(level, pos, state, placer, stack);
        // Pose a la main : suit les reglages manualChests, pas ceux des coffres naturels.
        if (level.getBlockEntity(pos) instanceof RarityChestBlockEntity chest) {
            chest.setNatural(false);
        }
    }
}
