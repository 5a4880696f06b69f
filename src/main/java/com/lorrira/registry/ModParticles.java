/*
 * Registers 22 particle types in one lorrira deferred register, each through reg(), so every type
 * is a SimpleParticleType with the same limiter setting. The static fields hold only suppliers: a
 * type exists once the register has run on the mod event bus, and the suppliers have no value
 * before then.
 */
package com.lorrira.registry;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Custom particle types. */
public final class ModParticles {

    /**
     * Must stay declared above the supplier fields, because static initializers run in order and
     * reg() would otherwise call register on a null field.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "lorrira");

    // Registers a simple particle type that does not override the particle limiter.
    private static Supplier<SimpleParticleType> reg(String name) {
        // The holder is exposed as a plain Supplier, so callers see only get(). Each name must be
        // unique within this register, since registering the same name twice is rejected.
        return PARTICLES.register(name, () -> new SimpleParticleType(false));
    }

    public static final Supplier<SimpleParticleType> SPARK = reg("spark");
    public static final Supplier<SimpleParticleType> ELECTRIC = reg("electric");
    /**
     * Flame, smoke and dust repeat vanilla path names but sit under the lorrira namespace, so
     * they are separate types.
     */
    public static final Supplier<SimpleParticleType> FLAME = reg("flame");
    public static final Supplier<SimpleParticleType> HELLFIRE = reg("hellfire");
    public static final Supplier<SimpleParticleType> MYSTIC = reg("mystic");
    public static final Supplier<SimpleParticleType> RUNE = reg("rune");
    public static final Supplier<SimpleParticleType> ENERGY = reg("energy");
    public static final Supplier<SimpleParticleType> GLIMMER = reg("glimmer");
    public static final Supplier<SimpleParticleType> SMOKE = reg("smoke");
    public static final Supplier<SimpleParticleType> DUST = reg("dust");
    public static final Supplier<SimpleParticleType> GOO = reg("goo");
    public static final Supplier<SimpleParticleType> TOXIC = reg("toxic");
    public static final Supplier<SimpleParticleType> RIFT = reg("rift");

    /**
     * Registered exactly like the first group; the only ordering that matters is that every field
     * follows PARTICLES.
     */
    public static final Supplier<SimpleParticleType> BLAST = reg("blast");
    public static final Supplier<SimpleParticleType> BLAST_BIG = reg("blast_big");
    public static final Supplier<SimpleParticleType> FLASH = reg("flash");
    public static final Supplier<SimpleParticleType> SHOCKWAVE = reg("shockwave");
    public static final Supplier<SimpleParticleType> SLASH = reg("slash");
    public static final Supplier<SimpleParticleType> NANO = reg("nano");
    public static final Supplier<SimpleParticleType> SPORE = reg("spore");
    public static final Supplier<SimpleParticleType> SMOKE_CLOUD = reg("smoke_cloud");
    public static final Supplier<SimpleParticleType> VENOM = reg("venom");

    private ModParticles() {
    }
}
