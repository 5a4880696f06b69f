// Stand-in for Minecraft's ParticleOptions (not the real game): a particle to spawn, with its parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
