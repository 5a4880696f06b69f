/*
 * A sprite particle whose look and motion come from a Spec object that every particle made by one
 * Provider shares. The constructor scales the spawn velocity and randomises lifetime, size,
 * flicker phase, spin direction and start roll. Each tick adds the chosen extra motion, advances
 * the roll and calls shade with the normalised age to set colour, alpha and size. When streak is
 * set and the particle is moving, render draws a ribbon from the interpolated position backwards
 * along the velocity instead of the usual billboard.
 */
package com.lorrira.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Configurable sprite particle driven by a {@link Spec}: colour fade, size growth, flicker, spin,
 * extra motion and an optional velocity streak drawn in place of the camera-facing quad.
 */
public class FxParticle extends TextureSheetParticle {

    /** Extra per-tick motion applied to the particle's velocity. */
    public enum Motion { NONE, JITTER, SPIRAL }

    /** Builder-style appearance/behaviour settings; every field has the plain-particle default. */
    public static final class Spec {
        /**
         * Lifetime is life plus a random 0 to lifeJitter ticks.
         */
        int life = 10, lifeJitter;
        /**
         * sizeJitter is a fraction either way of size; grow is the size multiplier reached at the
         * end of life.
         */
        float size = 0.1f, sizeJitter = 0.2f, grow = 1.0f;
        float gravity = 0.0f, friction = 0.9f, velScale = 1.0f;
        /**
         * Colours are 0xRRGGBB; any bits above the low 24 are ignored by shade.
         */
        int colorFrom = 0xFFFFFF, colorTo = 0xFFFFFF;
        /**
         * Fraction of the lifetime after which alpha eases down to 0.
         */
        float alpha = 1.0f, fadeStart = 0.6f;
        boolean emissive, animate, physics, randomRoll, flicker;
        /** >0: draw a velocity streak of this many ticks instead of a quad (only while moving). */
        float streak;
        float spin;                     // radians/tick, random direction per particle
        float jitter;                   // per-tick random kick of velocity
        Motion motion = Motion.NONE;

        public Spec life(int life, int jitter) { this.life = life; this.lifeJitter = jitter; return this; }
        public Spec size(float size, float jitter) { this.size = size; this.sizeJitter = jitter; return this; }
        public Spec grow(float endScale) { this.grow = endScale; return this; }
        public Spec gravity(float g) { this.gravity = g; return this; }
        public Spec friction(float f) { this.friction = f; return this; }
        /**
         * Zeroes the spawn velocity, so only gravity and the extra motion move the particle.
         */
        public Spec still() { this.velScale = 0.0f; return this; }
        public Spec colors(int from, int to) { this.colorFrom = from; this.colorTo = to; return this; }
        public Spec alpha(float a) { this.alpha = a; return this; }
        public Spec fadeStart(float f) { this.fadeStart = f; return this; }
        public Spec glow() { this.emissive = true; return this; }
        public Spec animate() { this.animate = true; return this; }
        public Spec physics() { this.physics = true; return this; }
        public Spec roll() { this.randomRoll = true; return this; }
        public Spec flicker() { this.flicker = true; return this; }
        public Spec streak(float ticks) { this.streak = ticks; return this; }
        /**
         * A spin needs a roll, so this also turns on randomRoll.
         */
        public Spec spin(float perTick) { this.spin = perTick; this.randomRoll = true; return this; }
        /**
         * jitter and spiral both set motion, so the last one called wins.
         */
        public Spec jitter(float amount) { this.jitter = amount; this.motion = Motion.JITTER; return this; }
        public Spec spiral() { this.motion = Motion.SPIRAL; return this; }
    }

    private final Spec spec;
    private final SpriteSet sprites;
    private final float baseSize;
    private final float phase;      // flicker phase, fixed at birth
    private final float spinDir;

    protected FxParticle(ClientLevel level, double x, double y, double z,
                         double xd, double yd, double zd, Spec spec, SpriteSet sprites) {
        super(level, x, y, z);
        this.spec = spec;
        this.sprites = sprites;
        this.xd = xd * spec.velScale;
        this.yd = yd * spec.velScale;
        this.zd = zd * spec.velScale;
        // For example, life 10 with jitter 4 gives 10 to 14 ticks. The floor of 1 keeps the
        // division by lifetime in tick valid.
        this.lifetime = Math.max(1, spec.life + (spec.lifeJitter > 0 ? this.random.nextInt(spec.lifeJitter + 1) : 0));
        this.gravity = spec.gravity;
        this.friction = spec.friction;
        this.hasPhysics = spec.physics;
        // For example, size 0.1 with jitter 0.2 gives 0.08 to 0.12.
        this.baseSize = spec.size * (1.0f + (this.random.nextFloat() * 2 - 1) * spec.sizeJitter);
        this.quadSize = this.baseSize;
        this.phase = this.random.nextFloat() * (float) (Math.PI * 2);
        this.spinDir = this.random.nextBoolean() ? 1.0f : -1.0f;
        this.roll = spec.randomRoll ? this.random.nextFloat() * (float) (Math.PI * 2) : 0.0f;
        this.oRoll = this.roll;
        if (spec.animate) {
            this.setSpriteFromAge(sprites);   // plays the sheet across this particle's lifetime
        } else {
            this.pickSprite(sprites);
        }
        // Sets the starting colour and size; at t = 0 alpha starts at 30% of spec.alpha because of
        // the fade-in.
        shade(0.0f);
    }

    /** Interpolates colour/alpha/fade/size at normalized life {@code t}. */
    private void shade(float t) {
        // When both colours match, the blend is skipped so the result is exactly that colour.
        float c = spec.colorFrom == spec.colorTo ? 0.0f : t;
        this.rCol = Mth.lerp(c, ((spec.colorFrom >> 16) & 0xFF) / 255.0f, ((spec.colorTo >> 16) & 0xFF) / 255.0f);
        this.gCol = Mth.lerp(c, ((spec.colorFrom >> 8) & 0xFF) / 255.0f, ((spec.colorTo >> 8) & 0xFF) / 255.0f);
        this.bCol = Mth.lerp(c, (spec.colorFrom & 0xFF) / 255.0f, (spec.colorTo & 0xFF) / 255.0f);
        float a = spec.alpha;
        // Fade-in ramps alpha from 30% to 100% over the first 8% of life.
        if (t < 0.08f) a *= (t / 0.08f) * 0.7f + 0.3f;
        if (t > spec.fadeStart) {
            // Smoothstep fade, where k runs 0 to 1 over the rest of life. For example, fadeStart
            // 0.6 and t 0.8 give k 0.5 and alpha × 0.5. The floor of 0.01 avoids dividing by zero
            // when fadeStart is 1 or more.
            float k = (t - spec.fadeStart) / Math.max(0.01f, 1.0f - spec.fadeStart);
            a *= 1.0f - k * k * (3.0f - 2.0f * k);
        }
        // Flicker multiplies alpha by a factor between 0.64 and 1.0.
        if (spec.flicker) a *= 0.82f + 0.18f * Mth.sin(this.age * 1.9f + this.phase);
        this.alpha = Mth.clamp(a, 0.0f, 1.0f);
        // Size moves linearly from baseSize at birth to baseSize × grow at death.
        this.quadSize = this.baseSize * Mth.lerp(t, 1.0f, spec.grow);
    }

    @Override
    public void tick() {
        // The base tick ages and moves the particle, applies gravity and friction, and removes it
        // once it reaches its lifetime.
        super.tick();
        if (this.removed) return;
        float t = (float) this.age / this.lifetime;
        if (spec.animate) setSpriteFromAge(sprites);
        switch (spec.motion) {
            case JITTER -> {
                this.xd += (this.random.nextFloat() - 0.5f) * spec.jitter;
                this.yd += (this.random.nextFloat() - 0.5f) * spec.jitter;
                this.zd += (this.random.nextFloat() - 0.5f) * spec.jitter;
            }
            case SPIRAL -> { // slow vortex that drifts upward
                // Turns the horizontal velocity by 0.35 rad (about 20°) each tick around the
                // vertical axis and nudges it upward by 0.002.
                double a = 0.35, c = Math.cos(a), s = Math.sin(a);
                double nx = this.xd * c - this.zd * s;
                this.zd = this.xd * s + this.zd * c;
                this.xd = nx;
                this.yd += 0.002;
            }
            default -> { }
        }
        // The previous roll is kept so rendering can interpolate the rotation between ticks.
        this.oRoll = this.roll;
        // Spin slows linearly to half its rate by the end of life.
        if (spec.spin != 0.0f) this.roll += spec.spin * this.spinDir * (1.0f - t * 0.5f);
        shade(t);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // 0xF000F0 packs full block and sky light, so an emissive particle ignores the surrounding
        // darkness.
        return spec.emissive ? 0xF000F0 : super.getLightColor(partialTick);
    }

    @Override
    public void render(VertexConsumer vc, Camera camera, float partialTicks) {
        double speed2 = this.xd * this.xd + this.yd * this.yd + this.zd * this.zd;
        // A speed under 0.001 blocks per tick, or no streak, falls back to the normal
        // camera-facing quad.
        if (spec.streak <= 0.0f || speed2 < 1.0e-6) {
            super.render(vc, camera, partialTicks);
            return;
        }
        Vec3 cam = camera.getPosition();
        // The interpolated particle position relative to the camera, which is the space the
        // vertices are written in.
        Vector3f head = new Vector3f(
                (float) (Mth.lerp(partialTicks, this.xo, this.x) - cam.x),
                (float) (Mth.lerp(partialTicks, this.yo, this.y) - cam.y),
                (float) (Mth.lerp(partialTicks, this.zo, this.z) - cam.z));
        Vector3f vel = new Vector3f((float) this.xd, (float) this.yd, (float) this.zd);
        float size = this.getQuadSize(partialTicks);
        // Streak length follows velocity, floored at one particle size.
        Vector3f back = new Vector3f(vel).mul(spec.streak);
        if (back.length() < size) back.normalize().mul(size);
        Vector3f tail = new Vector3f(head).sub(back);
        // head also points from the camera to the particle, so this cross product is perpendicular
        // to both the path and the view, which makes the ribbon face the camera. The next line
        // falls back to up when they are parallel.
        Vector3f side = new Vector3f(vel).cross(head);    // camera-facing right vector
        if (side.lengthSquared() < 1.0e-10f) side.set(0, 1, 0);
        side.normalize().mul(size * 0.5f);                // thin ribbon cross-section
        float u0 = this.getU0(), u1 = this.getU1(), v0 = this.getV0(), v1 = this.getV1();
        int light = this.getLightColor(partialTicks);
        // Tail corners use u1 and head corners use u0, so the sprite is stretched along the
        // streak.
        vertex(vc, tail.x - side.x, tail.y - side.y, tail.z - side.z, u1, v1, light);
        vertex(vc, tail.x + side.x, tail.y + side.y, tail.z + side.z, u1, v0, light);
        vertex(vc, head.x + side.x, head.y + side.y, head.z + side.z, u0, v0, light);
        vertex(vc, head.x - side.x, head.y - side.y, head.z - side.z, u0, v1, light);
    }

    private void vertex(VertexConsumer vc, float x, float y, float z, float u, float v, int light) {
        // Uses the colour and alpha from the last shade call.
        vc.addVertex(x, y, z).setUv(u, v).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
    }

    /**
     * Builds every particle of one type with the same Spec and SpriteSet.
     */
    public record Provider(SpriteSet sprites, Spec spec) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double xd, double yd, double zd) {
            return new FxParticle(level, x, y, z, xd, yd, zd, spec, sprites);
        }
    }
}
