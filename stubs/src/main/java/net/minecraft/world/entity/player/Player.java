// Stand-in for the host's Player.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final String name;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        // The UUID is always the offline name-based one here; the game's Player takes it from its
        // GameProfile.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Inventory getInventory() { return inventory; }
    public Component getName() { return Component.literal(name); }
    public Component getDisplayName() { return getName(); }

    @Override
    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    @Override
    public ItemStack getOffhandItem() { return inventory.getItem(Inventory.SLOT_OFFHAND); }

    public abstract OptionalInt openMenu(MenuProvider menu);

    public abstract void closeContainer();

    public abstract void displayClientMessage(Component message, boolean overlay);

    public abstract void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch);

    public abstract ItemEntity drop(ItemStack stack, boolean includeThrowerName);
}
