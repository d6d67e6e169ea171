/*
 * Defines a single-stack key item bound to one ChestTier, whose remaining uses live in the stack's
 * CUSTOM_DATA under "UsesLeft". getUsesLeft falls back to the tier's configured use count when
 * that tag is absent, so a key that was never written to still reads as full. findKey locates a
 * matching stack in the hands or the whole inventory, depending on config, and consumeUse then
 * either decrements that stack's counter or destroys the key once it reaches zero. The item name
 * and tooltip read the tier's configured values each time they are shown.
 */
package com.quavodor.item;

import com.quavodor.ChestTier;
import com.quavodor.RarityConfig;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * Une cle de chaque grade. Chaque cle porte un compteur d'utilisations (CustomData "UsesLeft")
 * : une cle s'use (et casse) apres N ouvertures.
 */
public class RarityKeyItem extends Item {

    private final ChestTier tier;

    public RarityKeyItem(ChestTier tier) {
        // A stack size of one keeps wear per key: each stack carries its own counter, and
        // shrink(1) in consumeUse removes the whole key.
        super(new Properties().stacksTo(1));
        this.tier = tier;
    }

    public ChestTier getTier() {
        return tier;
    }

    @Override
    public Component getName(ItemStack stack) {
        String cfg = tier.getConfiguredKeyNameRaw();
        // A null or blank configured name falls back to the normal item name; otherwise the
        // trimmed text is shown literally, untranslated.
        if (cfg != null && !cfg.isBlank()) return Component.literal(cfg.trim());
        return super.getName(stack);
    }

    /** Utilisations restantes (stockees dans le composant CUSTOM_DATA). */
    public static int getUsesLeft(ItemStack stack) {
        if (!(stack.getItem() instanceof RarityKeyItem item)) return 0;
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        if (tag.contains("UsesLeft", Tag.TAG_INT)) {
            // Stored negative values clamp to zero, so a tag holding -3 reads as 0.
            return Math.max(0, tag.getInt("UsesLeft"));
        }
        // Reached only for keys without the tag; a stack that is not a key already returned 0
        // above.
        return item.tier.getKeyUses();
    }

    public static void setUsesLeft(ItemStack stack, int uses) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // The tag is edited on a copy and written back as a new CustomData component, so other
        // keys already in the custom data are kept.
        CompoundTag tag = data.copyTag();
        tag.putInt("UsesLeft", Math.max(0, uses));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** True si {@code stack} est une cle de ce grade. */
    public static boolean isKeyFor(ItemStack stack, ChestTier tier) {
        return !stack.isEmpty()
                && stack.getItem() instanceof RarityKeyItem item
                && item.tier == tier;
    }

    /** Trouve une cle valide du grade en main ou dans l'inventaire selon la config (null si aucune). */
    public static ItemStack findKey(Player player, ChestTier tier) {
        // In hand-only mode the main hand is checked before the offhand, so a matching key in both
        // hands is taken from the main hand.
        if (RarityConfig.KEY_IN_HAND_ONLY.get()) {
            if (isKeyFor(player.getMainHandItem(), tier)) return player.getMainHandItem();
            if (isKeyFor(player.getOffhandItem(), tier)) return player.getOffhandItem();
            return null;
        }
        Inventory inv = player.getInventory();
        // Returns the first matching slot in container order; the use count is not checked, so any
        // key of the tier qualifies.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (isKeyFor(stack, tier)) return stack;
        }
        return null;
    }

    /** Decremente l'usure d'une cle ; la casse si elle est epuisee. */
    public static void consumeUse(ServerPlayer player, ItemStack key, ChestTier tier) {
        // With consumption disabled, keys never wear and the stored counter is left as it is.
        if (!RarityConfig.KEY_CONSUME.get()) return;
        // A key with 3 uses left is stored as 2; a key with 1 left gives 0 and breaks. A stack
        // without the tag starts from the tier's configured count.
        int left = getUsesLeft(key) - 1;
        if (left <= 0) {
            key.shrink(1);
            player.playNotifySound(SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.displayClientMessage(Component.translatable(
                    "message.quavodor.key_broke", tier.getChestDisplayName()), true);
        } else {
            setUsesLeft(key, left);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        if (RarityConfig.KEY_SHOW_USES.get()) {
            // Shows the remaining uses against the tier's configured maximum.
            tooltip.add(Component.translatable("tooltip.quavodor.key_uses",
                    getUsesLeft(stack), tier.getKeyUses()));
        }
        tooltip.add(Component.translatable("tooltip.quavodor.key_opens", tier.getChestDisplayName()));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // les cles de haut grade brillent
        return tier == ChestTier.DIAMOND || tier == ChestTier.NETHERITE;
    }
}
