// Stand-in for the host's DustParticleOptions: coloured dust.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "minecraft:dust %.2f %.2f %.2f %.1f", color.x, color.y, color.z, scale);
    }
}
