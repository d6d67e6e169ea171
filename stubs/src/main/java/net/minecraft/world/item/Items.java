// Stand-in for the host's Items: the vanilla items the default loot tables name, and dirt (the id of an entry
// without one), with their stack sizes.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    static {
        String names = "copper_ingot bread torch coal leather iron_ingot experience_bottle saddle:1 golden_apple"
                + " cooked_beef gold_ingot shield:1 diamond ender_pearl:16 name_tag emerald book crossbow:1"
                + " totem_of_undying:1 netherite_scrap diamond_block enchanted_golden_apple elytra:1 dragon_breath"
                + " netherite_ingot netherite_upgrade_smithing_template beacon dragon_egg nether_star dirt";
        for (String entry : names.split(" ")) {
            String[] parts = entry.split(":");
            int maxStackSize = parts.length > 1 ? Integer.parseInt(parts[1]) : 64;
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(parts[0]),
                    new Item(new Item.Properties().stacksTo(maxStackSize)));
        }
    }
}
