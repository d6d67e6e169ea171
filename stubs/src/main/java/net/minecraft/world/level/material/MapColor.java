// Stand-in for the host's MapColor: the colours the chests name.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor COLOR_ORANGE = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor EMERALD = new MapColor();
    public static final MapColor DIAMOND = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();
}
