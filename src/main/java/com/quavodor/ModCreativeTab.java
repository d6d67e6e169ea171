package com.quavodor;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTab {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, QuavoDor.MODID);

    /**
     * The tab is registered as "main" under the mod id. Its title comes from the
     * "itemGroup.quavodor" translation key. The icon is supplied lazily, so the diamond chest
     * item only needs to exist when the tab is shown.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> RARITY_TAB =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.quavodor"))
                    .icon(() -> new ItemStack(ModItems.DIAMOND_CHEST.get()))
                    .displayItems((params, out) -> {
                        // Items appear in the order they are accepted here: all chests by tier,
                        // then all keys by tier.
                        out.accept(new ItemStack(ModItems.COPPER_CHEST.get()));
                        out.accept(new ItemStack(ModItems.IRON_CHEST.get()));
                        out.accept(new ItemStack(ModItems.EMERALD_CHEST.get()));
                        out.accept(new ItemStack(ModItems.DIAMOND_CHEST.get()));
                        out.accept(new ItemStack(ModItems.NETHERITE_CHEST.get()));
                        out.accept(new ItemStack(ModItems.COPPER_KEY.get()));
                        out.accept(new ItemStack(ModItems.IRON_KEY.get()));
                        out.accept(new ItemStack(ModItems.EMERALD_KEY.get()));
                        out.accept(new ItemStack(ModItems.DIAMOND_KEY.get()));
                        out.accept(new ItemStack(ModItems.NETHERITE_KEY.get()));
                    })
                    .build());
}
