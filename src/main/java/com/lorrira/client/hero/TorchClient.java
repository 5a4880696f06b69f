/*
 * Adds fire effects around players on the client after each tick, skipping the tick when no level
 * is loaded or the game is paused. For every loaded player that TorchPowers reports as flamed, it
 * scatters rising flames around the body and sometimes puffs smoke above the head. When that
 * player is flying, or is off the ground and moving fast enough, it also leaves a trail behind
 * them.
 */
package com.lorrira.client.hero;

import com.lorrira.hero.torch.TorchPowers;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Human Torch: flame particles around every flamed player. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class TorchClient {

    private TorchClient() {}

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) return;
        RandomSource rnd = mc.level.random;
        // The loop includes the local player, who gets the reduced first-person effect when viewed
        // from their own camera.
        for (Player p : mc.level.players()) {
            if (!TorchPowers.flamed(p)) continue;
            // First person: fewer flames, kept to the lower half so they stay out of the view
            boolean firstPerson = p == mc.player && mc.options.getCameraType().isFirstPerson();
            // With a standard width of 0.6, r is 0.36, so each flame lands within ±0.36 blocks of
            // the player's centre on x and z.
            double r = p.getBbWidth() * 0.6;
            double h = p.getBbHeight();
            // One flame per tick in first person, four otherwise.
            for (int i = 0, n = firstPerson ? 1 : 4; i < n; i++) {
                double up = firstPerson ? rnd.nextDouble() * h * 0.5 : rnd.nextDouble() * h;
                mc.level.addParticle(ParticleTypes.FLAME,
                        p.getX() + (rnd.nextDouble() - 0.5) * r * 2,
                        p.getY() + up,
                        p.getZ() + (rnd.nextDouble() - 0.5) * r * 2,
                        0, 0.03, 0);
            }
            // Roughly one tick in three adds a smoke puff, and never in first person.
            if (!firstPerson && rnd.nextInt(3) == 0) {
                mc.level.addParticle(ParticleTypes.SMOKE,
                        p.getX(), p.getY() + h + 0.1, p.getZ(), 0, 0.04, 0);
            }
            // Fire trail: while flying, or moving through the air
            Vec3 vel = p.getDeltaMovement();
            // The trail is skipped unless the player is flying, or is airborne with a squared
            // speed above 0.04, meaning more than 0.2 blocks per tick.
            if (!p.getAbilities().flying && (p.onGround() || !(vel.lengthSqr() > 0.04))) continue;
            double speed = vel.length();
            // Two particles at rest, plus eight per block per tick of speed, capped at ten: a
            // speed of 0.5 gives 6, and 1.0 or more gives 10.
            int burst = (int) Math.min(10.0, 2.0 + speed * 8.0);
            for (int i = 0; i < burst; i++) {
                // Each particle sits up to 1.5 ticks' worth of motion behind the player and drifts
                // backward at a tenth of their velocity.
                double back = rnd.nextDouble() * 1.5;
                // Above 0.8 blocks per tick the trail switches to soul fire flames.
                mc.level.addParticle(speed > 0.8 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                        p.getX() - vel.x * back + (rnd.nextDouble() - 0.5) * 0.3,
                        p.getY() + h * 0.4 - vel.y * back + (rnd.nextDouble() - 0.5) * 0.3,
                        p.getZ() - vel.z * back + (rnd.nextDouble() - 0.5) * 0.3,
                        -vel.x * 0.1, -vel.y * 0.1, -vel.z * 0.1);
            }
        }
    }
}
