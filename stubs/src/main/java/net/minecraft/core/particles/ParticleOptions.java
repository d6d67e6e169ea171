// Stand-in for the host's ParticleOptions; toString() names the particle.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
