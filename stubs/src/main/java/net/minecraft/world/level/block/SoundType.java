// Stand-in for the host's SoundType: the block sounds the chests name.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType METAL = new SoundType();
    public static final SoundType NETHERITE_BLOCK = new SoundType();
}
