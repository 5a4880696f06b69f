/*
 * Wires up the client side of the mod's particle effects: at client startup it plugs jet flame
 * pings into Jets, and when the game asks for particle providers it registers one provider per
 * particle type. The two static handlers run on separate events and share no state. register
 * builds a tuned FxParticle.Spec per type and passes it to reg, which binds that spec to the
 * type's sprite set. Because the subscriber is limited to Dist.CLIENT, none of this runs on a
 * dedicated server.
 */
package com.lorrira.client.fx;

import com.lorrira.fx.Jets;
import com.lorrira.registry.ModParticles;

import java.util.function.Supplier;

import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Registers the client-side providers for the mod's particle types. Each
 * family shares the {@link FxParticle} engine and is tuned by its own spec:
 * palette, life, size, drag, flags, opacity and animation.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class FxParticles {
    /**
     * Private so the class cannot be instantiated; it only holds static event handlers.
     */
    private FxParticles() {}

    /**
     * The supplier is resolved only here, inside the event, so the particle type is looked up when
     * providers are registered rather than when this class loads.
     */
    private static void reg(RegisterParticleProvidersEvent e, Supplier<SimpleParticleType> type, FxParticle.Spec spec) {
        // The lambda captures a single spec, so every provider the game creates for this type
        // shares that one Spec instance; editing a spec here changes all particles of that type.
        e.registerSpriteSet(type.get(), sprites -> new FxParticle.Provider(sprites, spec));
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Installs JetFlames::ping as the static Jets.sink callback; since only the client runs
        // this, code reading Jets.sink on a server never sees this assignment.
        Jets.sink = JetFlames::ping;
    }

    /**
     * One reg call per type; a type missing from this list gets no provider here.
     */
    @SubscribeEvent
    public static void register(RegisterParticleProvidersEvent e) {

        // ── sparks / lightning ────────────────────────────────────────────
        reg(e, ModParticles.SPARK, new FxParticle.Spec().life(7, 7).size(0.07f, 0.30f).gravity(0.7f).friction(0.9f)
                .colors(0xFFF8D0, 0xFF6A10).glow().physics().streak(1.6f).fadeStart(0.4f));
        // Unlike SPARK, this omits gravity and physics and adds jitter.
        reg(e, ModParticles.ELECTRIC, new FxParticle.Spec().life(4, 4).size(0.05f, 0.40f).friction(0.75f)
                .colors(0xFFFFFF, 0x3F9CFF).glow().streak(1.3f).jitter(0.14f).fadeStart(0.3f));

        // ── fire / magic ──────────────────────────────────────────────────
        reg(e, ModParticles.FLAME, new FxParticle.Spec().life(12, 8).size(0.20f, 0.30f).grow(0.35f)
                .gravity(-0.05f).friction(0.92f).colors(0xFFF2B8, 0xFF4A10).glow().animate().flicker().fadeStart(0.45f));
        // A copy of FLAME except the first size value (0.22 vs 0.20), gravity (-0.06 vs -0.05) and
        // the color pair.
        reg(e, ModParticles.HELLFIRE, new FxParticle.Spec().life(12, 8).size(0.22f, 0.30f).grow(0.35f)
                .gravity(-0.06f).friction(0.92f).colors(0xE6FFFF, 0x18A0E8).glow().animate().flicker().fadeStart(0.45f));
        reg(e, ModParticles.MYSTIC, new FxParticle.Spec().life(16, 10).size(0.11f, 0.35f).grow(0.25f)
                .friction(0.9f).colors(0xFFEFB0, 0xFF6A00).glow().spin(0.25f).flicker().fadeStart(0.5f));
        reg(e, ModParticles.RUNE, new FxParticle.Spec().life(26, 14).size(0.10f, 0.25f).grow(0.6f)
                .gravity(-0.012f).friction(0.9f).colors(0xFFE080, 0xFF8A00).glow().flicker().fadeStart(0.55f));
        reg(e, ModParticles.ENERGY, new FxParticle.Spec().life(9, 6).size(0.13f, 0.35f).grow(0.15f)
                .friction(0.85f).colors(0xFFFFFF, 0x66C4FF).glow().fadeStart(0.4f));
        reg(e, ModParticles.GLIMMER, new FxParticle.Spec().life(16, 8).size(0.10f, 0.35f).grow(0.30f)
                .gravity(-0.02f).friction(0.9f).colors(0xEEFFE0, 0x3CDC5A).glow().spin(0.15f).fadeStart(0.5f));

        // ── smoke / dust / residue ────────────────────────────────────────
        reg(e, ModParticles.SMOKE, new FxParticle.Spec().life(28, 16).size(0.28f, 0.35f).grow(2.6f)
                .gravity(-0.03f).friction(0.92f).colors(0x6A6A6A, 0x2C2C2C).alpha(0.65f).spin(0.03f).fadeStart(0.35f));
        reg(e, ModParticles.DUST, new FxParticle.Spec().life(14, 8).size(0.24f, 0.35f).grow(2.2f)
                .gravity(-0.01f).friction(0.86f).colors(0xF4F4F4, 0xC8C8C8).alpha(0.6f).spin(0.04f).fadeStart(0.3f));
        // GOO, BLAST, BLAST_BIG and FLASH are the only specs that never call colors(), so they
        // keep whatever color Spec starts with.
        reg(e, ModParticles.GOO, new FxParticle.Spec().life(22, 10).size(0.13f, 0.35f).grow(0.55f)
                .gravity(0.5f).friction(0.96f).physics().roll().fadeStart(0.7f));
        // One of three specs calling physics(), with SPARK and GOO.
        reg(e, ModParticles.TOXIC, new FxParticle.Spec().life(18, 8).size(0.07f, 0.30f).gravity(0.45f)
                .friction(0.95f).colors(0xC8FF70, 0x3A9A20).physics().fadeStart(0.6f));
        reg(e, ModParticles.RIFT, new FxParticle.Spec().life(20, 10).size(0.10f, 0.35f).grow(0.30f)
                .friction(0.92f).colors(0xF6D8FF, 0x6A1CC8).glow().spiral().flicker().fadeStart(0.5f));

        // ── explosions / bursts ───────────────────────────────────────────
        reg(e, ModParticles.BLAST, new FxParticle.Spec().life(11, 4).size(1.4f, 0.25f).grow(1.5f)
                .gravity(-0.02f).still().glow().animate().roll().fadeStart(0.75f));
        // Same flags, gravity and fadeStart as BLAST; only life (15 vs 11), size (2.6/0.20 vs
        // 1.4/0.25) and grow (1.7 vs 1.5) differ.
        reg(e, ModParticles.BLAST_BIG, new FxParticle.Spec().life(15, 4).size(2.6f, 0.20f).grow(1.7f)
                .gravity(-0.02f).still().glow().animate().roll().fadeStart(0.75f));
        // Only spec with fadeStart(0f), and its life values (3, 1) are the smallest here.
        reg(e, ModParticles.FLASH, new FxParticle.Spec().life(3, 1).size(1.8f, 0.20f).grow(1.6f)
                .still().glow().fadeStart(0f));
        // Its grow of 7f is the largest of any spec.
        reg(e, ModParticles.SHOCKWAVE, new FxParticle.Spec().life(8, 2).size(0.7f, 0.10f).grow(7f)
                .still().colors(0xFFFFFF, 0x9CD2FF).glow().fadeStart(0.3f));
        reg(e, ModParticles.SLASH, new FxParticle.Spec().life(5, 1).size(1.2f, 0.15f).grow(1.35f)
                .still().colors(0xFFFFFF, 0xBFE3FF).glow().roll().fadeStart(0.3f));

        // ── biome / utility ───────────────────────────────────────────────
        reg(e, ModParticles.SPORE, new FxParticle.Spec().life(60, 40).size(0.06f, 0.40f).grow(0.6f)
                .gravity(-0.004f).friction(0.96f).colors(0xFFF2A0, 0xC8E040).glow().flicker().fadeStart(0.6f));
        // Alpha 0.97 is the highest set anywhere; SMOKE and DUST use 0.65 and 0.6.
        reg(e, ModParticles.SMOKE_CLOUD, new FxParticle.Spec().life(80, 40).size(1.3f, 0.30f).grow(1.5f)
                .gravity(-0.002f).friction(0.85f).colors(0x7C7C80, 0x4A4A4E).alpha(0.97f).spin(0.008f).fadeStart(0.78f));
        reg(e, ModParticles.VENOM, new FxParticle.Spec().life(6, 4).size(0.09f, 0.30f).grow(0.4f)
                .friction(0.8f).colors(0xEFFFA0, 0x3CC81E).glow().fadeStart(0.3f));
        // With ELECTRIC, one of only two specs calling jitter, at 0.03 versus 0.14.
        reg(e, ModParticles.NANO, new FxParticle.Spec().life(10, 6).size(0.05f, 0.40f).friction(0.8f)
                .colors(0xE8FFFF, 0x2A9CFF).glow().jitter(0.03f).spin(0.4f).fadeStart(0.4f));
    }
}
