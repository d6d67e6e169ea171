/*
 * Stores and hands out a tiered chest's loot. tryOpen picks shared or personal mode from the
 * natural or manual setting, checks keys and the ONCE and COOLDOWN records, then opens a 9x3 chest
 * menu. In shared mode the loot is generated once into this block entity's own slots and every
 * later opener sees it; in personal modes each successful opening fills a throwaway
 * PlayerLootContainer instead. Closing either menu can schedule a despawn, kept as a wall-clock
 * deadline that serverTick polls and passes to SpawnManager. All this state, including the
 * per-player UUID records, is written to and read back from NBT.
 */
package com.quavodor.block;

import com.quavodor.ChestTier;
import com.quavodor.ModBlockEntities;
import com.quavodor.RarityConfig;
import com.quavodor.item.RarityKeyItem;
import com.quavodor.loot.LootManager;
import com.quavodor.spawn.SpawnManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RarityChestBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Also sizes each PlayerLootContainer, and must match the three rows passed to ChestMenu with
     * GENERIC_9x3 in both menu paths.
     */
    public static final int SLOTS = 27; // simple coffre, grille 9x3

    /** Borne mémoire des joueurs suivis (modes ONCE / COOLDOWN), par coffre. */
    private static final int MAX_TRACKED_PLAYERS = 2000;

    /**
     * Holds only shared-mode loot; personal loot lives in a PlayerLootContainer and never reaches
     * this list, so saving and loading cover only shared contents.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    /** Vrai une fois le butin généré pour ce coffre. */
    private boolean lootGenerated = false;
    /** Vrai pour les coffres 100% naturels, faux pour les coffres posés à la main. */
    private boolean natural = true;
    /** A un despawn planifié (temps de grâce après fermeture). */
    private boolean pendingDespawn = false;
    /**
     * Deadline in epoch milliseconds, read by serverTick only while pendingDespawn is true; a
     * close at time T with a 30 second setting stores T + 30,000.
     */
    private long despawnAtMs = 0L;

    /** Modes ONCE / COOLDOWN : joueurs déjà butinés et leur horodatage de dernier butin. */
    private final Set<UUID> lootedOnce = new LinkedHashSet<>();
    /**
     * Both collections keep insertion order so trimTracked drops the earliest-inserted players
     * first; putting an existing UUID again updates its timestamp without moving it to the end.
     */
    private final Map<UUID, Long> lootCooldown = new LinkedHashMap<>();

    public RarityChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RARITY_CHEST.get(), pos, state);
    }

    /**
     * Reads the tier from the block currently at this position; if that block is not a
     * RarityChestBlock, COPPER is used, which then drives the display name, loot fill and
     * broadcast check.
     */
    public ChestTier getTier() {
        if (getBlockState().getBlock() instanceof RarityChestBlock chest) {
            return chest.getTier();
        }
        return ChestTier.COPPER;
    }

    public boolean isNatural() {
        return natural;
    }

    public void setNatural(boolean natural) {
        // setChanged marks the entity dirty so the flag is written to NBT on the next save.
        this.natural = natural;
        setChanged();
    }

    /** Remet à zéro l'état de butin personnel. */
    public void resetPlayerLoot() {
        this.lootedOnce.clear();
        this.lootCooldown.clear();
        this.lootGenerated = false;
        // Clearing this flag cancels any scheduled despawn, because serverTick acts only while it
        // is set; despawnAtMs is left in place but ignored.
        this.pendingDespawn = false;
        clearContent();
        setChanged();
    }

    // -------------------------------------------------------------------------
    // Ouverture
    // -------------------------------------------------------------------------

    /** Point d'entrée unique : applique le mode de loot du coffre puis ouvre l'interface. */
    public InteractionResult tryOpen(ServerPlayer player) {
        ChestTier tier = getTier();
        // Natural and hand-placed chests each read their own mode setting; SHARED takes the shared
        // path and every other mode goes through tryOpenPersonal.
        RarityConfig.LootMode mode = this.natural ? RarityConfig.naturalLootMode() : RarityConfig.manualLootMode();
        return mode == RarityConfig.LootMode.SHARED
                ? tryOpenShared(player, tier)
                : tryOpenPersonal(player, tier, mode);
    }

    private InteractionResult tryOpenShared(ServerPlayer player, ChestTier tier) {
        ItemStack key = null;
        // Keys are checked only before the first generation; once lootGenerated is true, anyone
        // opens the chest without a key and no new broadcast is sent.
        if (!this.lootGenerated) {
            if (tier.requiresKey()) {
                key = RarityKeyItem.findKey(player, tier);
                if (key == null) {
                    deny(player, Component.translatable("message.quavodor.need_key", tier.getChestDisplayName()));
                    return InteractionResult.FAIL;
                }
            }
            if (this.level instanceof ServerLevel serverLevel) {
                LootManager.fillChest(serverLevel, this, tier);
            }
            this.lootGenerated = true;
            setChanged();
            // The key is spent only after the fill step, so a denied open leaves it untouched; in
            // this mode it is spent regardless of the consume-each-loot setting.
            if (key != null) {
                RarityKeyItem.consumeUse(player, key, tier);
            }
            broadcastIfRare(player, tier);
        }
        // Une fois le butin généré, le coffre s'ouvre sans clef sur le contenu partagé.
        player.openMenu(this);
        playOpenSound();
        return InteractionResult.CONSUME;
    }

    private InteractionResult tryOpenPersonal(ServerPlayer player, ChestTier tier, RarityConfig.LootMode mode) {
        UUID uuid = player.getUUID();
        // ONCE denies any player whose UUID is already recorded, before any key check or key use.
        if (mode == RarityConfig.LootMode.ONCE && this.lootedOnce.contains(uuid)) {
            deny(player, Component.translatable("message.quavodor.already_looted"));
            return InteractionResult.FAIL;
        }
        if (mode == RarityConfig.LootMode.COOLDOWN) {
            Long last = this.lootCooldown.get(uuid);
            long now = System.currentTimeMillis();
            long cooldownMs = cooldownMs();
            // Example: a 1 hour cooldown and a last loot 20 minutes ago give now - last =
            // 1,200,000 < 3,600,000, so the player is told 2,400,000 ms remain, shown as "40min
            // 0s".
            if (last != null && now - last < cooldownMs) {
                deny(player, Component.translatable(
                        "message.quavodor.loot_cooldown",
                        formatDuration(cooldownMs - (now - last))));
                return InteractionResult.FAIL;
            }
        }

        ItemStack key = null;
        // In personal modes a key is required on every opening, but it is consumed only when
        // consumeKeyEachLoot allows it.
        if (tier.requiresKey()) {
            key = RarityKeyItem.findKey(player, tier);
            if (key == null) {
                deny(player, Component.translatable("message.quavodor.need_key", tier.getChestDisplayName()));
                return InteractionResult.FAIL;
            }
        }
        // PlayerLootContainer and LootManager.fillChest both take a ServerLevel, so any other
        // level fails here before a record is written or a key used.
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return InteractionResult.FAIL;
        }

        // Contenu propre à ce joueur : jamais écrit dans le coffre, jamais visible des autres.
        PlayerLootContainer temp = new PlayerLootContainer(serverLevel, this.worldPosition);
        // The callback fires once when the menu closes; temp is referenced only by this callback
        // and the menu below, so whatever is left in it is never stored in this block entity.
        temp.setOnClose(p -> onTempLootClosed(p, temp));
        LootManager.fillChest(serverLevel, temp, tier);

        // Consommation de la clef à chaque loot (configurable).
        if (key != null && consumeKeyEachLoot()) {
            RarityKeyItem.consumeUse(player, key, tier);
        }
        // The loot is recorded right after filling, before the menu is shown, so closing at once
        // still counts for ONCE and COOLDOWN; lootGenerated lets the close handler schedule a
        // despawn.
        this.lootGenerated = true;
        if (mode == RarityConfig.LootMode.ONCE) {
            this.lootedOnce.add(uuid);
            trimTracked();
        } else if (mode == RarityConfig.LootMode.COOLDOWN) {
            this.lootCooldown.put(uuid, System.currentTimeMillis());
            trimTracked();
        }
        setChanged();
        broadcastIfRare(player, tier);
        // The menu wraps temp instead of this, so every slot change goes to the per-player
        // container.
        player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, opener) -> new ChestMenu(MenuType.GENERIC_9x3, containerId, playerInventory, temp, 3),
                getDisplayName()));
        playOpenSound();
        return InteractionResult.CONSUME;
    }

    private void deny(ServerPlayer player, Component message) {
        // Passing true shows the message in the action bar instead of chat.
        player.displayClientMessage(message, true);
        if (RarityConfig.FX_SOUNDS.get()) {
            player.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    private void broadcastIfRare(ServerPlayer player, ChestTier tier) {
        if (this.level instanceof ServerLevel serverLevel && shouldBroadcast(tier)) {
            serverLevel.getServer().getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.quavodor.broadcast_found", player.getDisplayName(), tier.getChestDisplayName()),
                    false);
        }
    }

    private void playOpenSound() {
        if (RarityConfig.FX_SOUNDS.get() && this.level != null) {
            // Pitch varies randomly between 0.9 and 1.1; the null player means everyone nearby
            // hears it, the opener included.
            this.level.playSound(null, this.worldPosition, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS,
                    0.9F, 0.9F + this.level.random.nextFloat() * 0.2F);
        }
    }

    private static boolean shouldBroadcast(ChestTier tier) {
        // Only NETHERITE and DIAMOND can announce a find, each behind its own setting; every other
        // tier returns false.
        return switch (tier) {
            case NETHERITE -> RarityConfig.BROADCAST_NETHERITE.get();
            case DIAMOND -> RarityConfig.BROADCAST_DIAMOND.get();
            default -> false;
        };
    }

    private long cooldownMs() {
        int hours = this.natural ? RarityConfig.NATURAL_COOLDOWN_HOURS.get() : RarityConfig.MANUAL_COOLDOWN_HOURS.get();
        // The int hour count is widened by the long literal, so the product is computed in long;
        // 24 hours gives 86,400,000 ms.
        return hours * 3_600_000L;
    }

    private boolean consumeKeyEachLoot() {
        return this.natural ? RarityConfig.NATURAL_CONSUME_KEY.get() : RarityConfig.MANUAL_CONSUME_KEY.get();
    }

    /**
     * Removes from the front of insertion order until each collection holds at most
     * MAX_TRACKED_PLAYERS; an evicted player can loot again as if never recorded.
     */
    private void trimTracked() {
        while (this.lootedOnce.size() > MAX_TRACKED_PLAYERS) {
            this.lootedOnce.remove(this.lootedOnce.iterator().next());
        }
        while (this.lootCooldown.size() > MAX_TRACKED_PLAYERS) {
            this.lootCooldown.remove(this.lootCooldown.keySet().iterator().next());
        }
    }

    private static String formatDuration(long ms) {
        // Rounds down to whole seconds with a floor of 1, so 500 ms shows "1s"; 3,725,000 ms gives
        // 3725 s, 1 hour, 2 minutes, 5 seconds and prints "1h 2min", dropping seconds once hours
        // appear.
        long totalSeconds = Math.max(1L, ms / 1000L);
        long seconds = totalSeconds % 60L;
        long minutes = (totalSeconds / 60L) % 60L;
        long hours = totalSeconds / 3600L;
        if (hours > 0L) {
            return hours + "h " + minutes + "min";
        }
        if (minutes > 0L) {
            return minutes + "min " + seconds + "s";
        }
        return seconds + "s";
    }

    // -------------------------------------------------------------------------
    // MenuProvider
    // -------------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return getTier().getChestDisplayName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Shared-mode menu, backed directly by this block entity's own slots.
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, playerInventory, this, 3);
    }

    /** Appelé côté serveur quand un joueur ferme l'inventaire de ce coffre. */
    @Override
    public void stopOpen(Player player) {
        // The pendingDespawn guard means only the first qualifying close sets the deadline; later
        // closes neither reset nor extend it.
        if (this.level instanceof ServerLevel && this.lootGenerated && !this.pendingDespawn && shouldDespawn()) {
            startDespawnTimer();
        }
    }

    /** Fermeture d'une ouverture de butin personnelle : les objets oubliés sont détruits. */
    private void onTempLootClosed(Player player, PlayerLootContainer temp) {
        // Aucun objet du butin ne peut survivre à la fermeture (anti-dupe, modes ONCE/COOLDOWN).
        int leftovers = 0;
        // Counts non-empty slots, not items: two full stacks report 2.
        for (int i = 0; i < temp.getContainerSize(); i++) {
            if (!temp.getItem(i).isEmpty()) {
                leftovers++;
            }
        }
        if (leftovers > 0 && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(
                    Component.translatable("message.quavodor.leftovers_lost", leftovers), false);
        }
        // Same despawn rule as stopOpen, repeated here because personal menus close temp, so this
        // block entity's stopOpen is not reached through them.
        if (this.level instanceof ServerLevel && this.lootGenerated && !this.pendingDespawn && shouldDespawn()) {
            startDespawnTimer();
        }
    }

    private void startDespawnTimer() {
        this.pendingDespawn = true;
        // The setting is in seconds; multiplying by 1000L turns it into ms, so 30 gives a deadline
        // 30,000 ms from now.
        this.despawnAtMs = System.currentTimeMillis() + RarityConfig.DESPAWN_AFTER_CLOSE.get() * 1000L;
        setChanged();
        if (RarityConfig.FX_SOUNDS.get() && this.level != null) {
            this.level.playSound(null, this.worldPosition, SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
    }

    private boolean shouldDespawn() {
        // Natural chests despawn after being looted and closed; hand-placed ones only when
        // DESPAWN_MANUAL is on.
        return this.natural || RarityConfig.DESPAWN_MANUAL.get();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RarityChestBlockEntity chest) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The deadline is wall-clock time and is saved, so a deadline that passed while the chest
        // was unloaded or the server was off fires on its first tick after loading.
        if (chest.pendingDespawn && System.currentTimeMillis() >= chest.despawnAtMs) {
            // Cleared before despawnChest runs so later ticks cannot trigger the despawn again.
            chest.pendingDespawn = false;
            chest.setChanged();
            SpawnManager.despawnChest(serverLevel, pos, chest.getTier(), chest.natural);
        }
    }

    // -------------------------------------------------------------------------
    // Container
    // -------------------------------------------------------------------------

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : this.items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack out = ContainerHelper.removeItem(this.items, slot, amount);
        // setChanged is called only when a non-empty stack actually came out.
        if (!out.isEmpty()) {
            setChanged();
        }
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the whole stack without calling setChanged.
        return ContainerHelper.takeItem(this.items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The stack is stored before clamping; since the same object sits in the slot, the clamp
        // changes the slot's contents too.
        this.items.set(slot, stack);
        if (stack.getCount() > this.getMaxStackSize()) {
            stack.setCount(this.getMaxStackSize());
        }
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // NonNullList.clear resets every slot to ItemStack.EMPTY instead of shrinking the list, so
        // the size stays SLOTS.
        this.items.clear();
        setChanged();
    }

    // -------------------------------------------------------------------------
    // NBT
    // -------------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("LootGenerated", this.lootGenerated);
        tag.putBoolean("Natural", this.natural);
        tag.putBoolean("PendingDespawn", this.pendingDespawn);
        tag.putLong("DespawnAt", this.despawnAtMs);

        // UUIDs are written as strings in insertion order, and the cooldown list below keeps map
        // order too, so trimming order survives a reload.
        ListTag once = new ListTag();
        for (UUID uuid : this.lootedOnce) {
            once.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put("LootedOnce", once);

        ListTag cooldowns = new ListTag();
        for (Map.Entry<UUID, Long> entry : this.lootCooldown.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("Id", entry.getKey().toString());
            entryTag.putLong("At", entry.getValue());
            cooldowns.add(entryTag);
        }
        tag.put("LootCooldown", cooldowns);

        ContainerHelper.saveAllItems(tag, this.items, registries);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.lootGenerated = tag.getBoolean("LootGenerated");
        // A missing Natural key loads as true, matching the field default; a present key is read
        // as stored.
        this.natural = !tag.contains("Natural") || tag.getBoolean("Natural");
        this.pendingDespawn = tag.getBoolean("PendingDespawn");
        this.despawnAtMs = tag.getLong("DespawnAt");

        this.lootedOnce.clear();
        // getList returns an empty list when the key is missing or holds another tag type, so
        // older saves load with no records.
        ListTag once = tag.getList("LootedOnce", Tag.TAG_STRING);
        for (int i = 0; i < once.size(); i++) {
            try {
                this.lootedOnce.add(UUID.fromString(once.getString(i)));
            } catch (IllegalArgumentException ignored) {
                // entrée corrompue : ignorée
            }
        }

        this.lootCooldown.clear();
        // Each entry holds an "Id" string and an "At" timestamp in ms.
        ListTag cooldowns = tag.getList("LootCooldown", Tag.TAG_COMPOUND);
        for (int i = 0; i < cooldowns.size(); i++) {
            CompoundTag entryTag = cooldowns.getCompound(i);
            try {
                // A missing At reads as 0, which leaves that player's cooldown already expired.
                this.lootCooldown.put(UUID.fromString(entryTag.getString("Id")), entryTag.getLong("At"));
            } catch (IllegalArgumentException ignored) {
                // entrée corrompue : ignorée
            }
        }

        ContainerHelper.loadAllItems(tag, this.items, registries);
    }

}
