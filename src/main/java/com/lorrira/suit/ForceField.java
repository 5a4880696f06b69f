package com.lorrira.suit;

import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Force Field — the suit projects a shell of energy that pushes mobs back,
 * reflects incoming projectiles and reduces damage taken.
 *
 * {@link #UNTIL} holds the game time the field expires, {@link #READY} the
 * game time the cooldown ends.
 */
@EventBusSubscriber(modid = "lorrira")
public final class ForceField {

    /** 8 seconds of shield, then 30 seconds before the next projection. */
    public static final int DURATION = 160;
    /**
     * Ticks counted from when the field ends, 30 seconds.
     */
    public static final int COOLDOWN = 600;
    private static final double RADIUS = 2.6;

    /**
     * Game-time deadlines per player UUID. They are held in memory only, not saved.
     */
    private static final Map<UUID, Long> UNTIL = new HashMap<>();
    private static final Map<UUID, Long> READY = new HashMap<>();

    private ForceField() {}

    /** Raises the field if the worn suit has one and it isn't recharging. */
    public static void trigger(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasForceField() || SuitAbilities.suitShorted(player, tier)) return;
        long now = player.serverLevel().getGameTime();
        // No entry means the field is ready.
        if (now < READY.getOrDefault(player.getUUID(), 0L)) return; // recharging
        UNTIL.put(player.getUUID(), now + DURATION);
        // Cooldown counts from the start of the field. Example: at time 1000 the field lasts until
        // 1160 and is ready again at 1760.
        READY.put(player.getUUID(), now + DURATION + COOLDOWN);
        player.serverLevel().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.UNIBEAM_CHARGE.get(), SoundSource.PLAYERS, 0.8f, 1.6f);
    }

    /** Shield is currently projected. */
    public static boolean active(Player player) {
        Long until = UNTIL.get(player.getUUID());
        return until != null && player.level().getGameTime() < until;
    }

    /** Per-tick: show the dome and repel nearby entities while the worn tier allows it. */
    public static void tick(ServerPlayer player, SuitTier tier) {
        // Only the expired field entry is dropped. READY stays so the cooldown keeps running.
        if (!active(player)) { UNTIL.remove(player.getUUID()); return; }
        // Losing or shorting the suit ends the field early. The cooldown stays.
        if (tier == null || !tier.hasForceField() || SuitAbilities.suitShorted(player, tier)) {
            UNTIL.remove(player.getUUID()); return;
        }

        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(0, 1.0, 0);

        // Dome shimmer: a slow parade of points on a sphere shell.
        double t = level.getGameTime() * 0.15;
        for (int i = 0; i < 10; i++) {
            double a = t + i * (Math.PI * 2 / 10);
            double y = Math.sin(t * 0.7 + i) * 0.9;
            // Since |y| ≤ 0.9, r stays between about 2.23 and 2.6. max guards the square root
            // anyway.
            double r = Math.sqrt(Math.max(0.0, RADIUS * RADIUS - y * y * 2.2));
            level.sendParticles(ModParticles.ENERGY.get(),
                    center.x + Math.cos(a) * r, center.y + y * 1.4, center.z + Math.sin(a) * r,
                    1, 0, 0, 0, 0);
        }

        // Shove anything in range: reflect others' projectiles, push hostile mobs.
        for (Entity e : level.getEntities(player, player.getBoundingBox().inflate(RADIUS + 0.5))) {
            Vec3 away = e.position().subtract(player.position());
            double dist = away.length();
            // The box query is a cube, and this trims it to a sphere of 3.1. Near-zero distance is
            // skipped because dir divides by it.
            if (dist > RADIUS + 0.5 || dist < 0.001) continue;
            Vec3 dir = away.scale(1 / dist);
            if (e instanceof Projectile proj && proj.getOwner() != player) {
                // Send the projectile away from the player at no less than 0.6 speed.
                Vec3 v = proj.getDeltaMovement();
                // Example: an arrow at 3.0 leaves at 1.8, and one at 0.5 is raised to 0.6.
                proj.setDeltaMovement(dir.scale(Math.max(0.6, v.length() * 0.6)));
                // Flags the new velocity for syncing to clients.
                proj.hasImpulse = true;
                level.sendParticles(ModParticles.ELECTRIC.get(), e.getX(), e.getY(), e.getZ(),
                        4, 0.1, 0.1, 0.1, 0.05);
            } else if (e instanceof LivingEntity living && !(e instanceof Player) && !living.isAlliedTo(player)) {
                living.push(dir.x * 0.5, 0.15, dir.z * 0.5);
                // Sends the push to the client.
                living.hurtMarked = true;
            }
        }

        // Aura hum so people hear the shield up.
        if (level.getGameTime() % 20 == 0)
            level.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                    ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.25f, 0.6f);
    }

    /** Damage against a shielded player is scaled down by the tier's leak factor. */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // active checks game time, so reduction ends on expiry even before tick removes the entry.
        if (!(event.getEntity() instanceof Player player) || !active(player)) return;
        SuitTier tier = SuitHelper.getWornTier(player);
        // Without a worn tier, damage is cut to 20%, so 10 becomes 2.
        event.setAmount(event.getAmount() * (tier == null ? 0.2f : tier.forceFieldLeak()));
    }

    public static void forget(UUID id) { UNTIL.remove(id); READY.remove(id); }
}
