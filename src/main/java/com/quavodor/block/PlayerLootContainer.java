package com.quavodor.block;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;

/**
 * Containeur temporaire rempli par le serveur pour une ouverture de butin individuelle.
 * Le contenu ne fait jamais partie du RarityChestBlockEntity : c'est la clef des modes ONCE
 * et COOLDOWN. A la fermeture, tout objet laissé dans l'interface est détruit (anti-dupe).
 */
public class PlayerLootContainer extends SimpleContainer {
    /**
     * The level and position are fixed at creation, so a player who changes dimension or walks
     * away fails stillValid.
     */
    private final ServerLevel level;
    private final BlockPos pos;
    private Consumer<Player> onClose;
    private boolean closed = false;

    public PlayerLootContainer(ServerLevel level, BlockPos pos) {
        super(RarityChestBlockEntity.SLOTS);
        this.level = level;
        // Stored immutable so that a mutable position passed in cannot move the reach check later.
        this.pos = pos.immutable();
    }

    /** Rappel déclenché une seule fois à la fermeture de l'interface. */
    public void setOnClose(Consumer<Player> onClose) {
        this.onClose = onClose;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 squared, so the player must stay within 8 blocks of the chest's centre.
        return !player.isRemoved()
                && this.level == player.level()
                && player.distanceToSqr(this.pos.getX() + 0.5D, this.pos.getY() + 0.5D, this.pos.getZ() + 0.5D) < 64.0D;
    }

    @Override
    public void stopOpen(Player player) {
        super.stopOpen(player);
        // The callback runs at most once, even if stopOpen is called again.
        if (!this.closed) {
            this.closed = true;
            if (this.onClose != null) {
                this.onClose.accept(player);
            }
        }
    }
}
