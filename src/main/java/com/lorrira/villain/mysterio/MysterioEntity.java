package com.lorrira.villain.mysterio;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.villain.VillainBoss;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * MYSTERIO — Quentin Beck, master of illusion. He surrounds himself with
 * decoy copies and swaps places with them.
 *
 * <ul>
 *   <li>Spawns and maintains a ring of {@link MysterioDecoyEntity} copies.</li>
 *   <li>Periodically swaps places with a random decoy, leaving you to guess
 *       where the real one is; throws bolts while he can see you.</li>
 *   <li>At half health the decoys multiply, a wave of darkness hits nearby
 *       players, and the swaps and bolts come faster.</li>
 * </ul>
 */
public class MysterioEntity extends VillainBoss {

    /**
     * UUIDs of every decoy this boss has spawned. liveDecoys() prunes entries that no longer
     * resolve to a living decoy, so stale ids are dropped lazily.
     */
    private final List<UUID> decoys = new ArrayList<>();

    /**
     * After the first ring, the timer resets to 200 only when it spawns decoys. While the ring is
     * full it keeps counting below zero, so a lost decoy is replaced on the next call.
     */
    private int decoyTimer = 10;     // respawn decoys quickly
    private int swapTimer = 100;     // teleport swap interval
    private int boltTimer = 40;
    private int fogTimer = 200;
    private boolean halfSaid;

    public MysterioEntity(EntityType<? extends MysterioEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE, ChatFormatting.DARK_PURPLE);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0D)
                .add(Attributes.ATTACK_DAMAGE, 7.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 40.0D);
    }

    @Override
    protected void onWake() {
        say("message.lorrira.mysterio.wake");
        playSound(SoundEvents.ILLUSIONER_PREPARE_MIRROR, 2.0F, 0.8F);
    }

    /** Live, registered decoys — prunes the dead. */
    private List<MysterioDecoyEntity> liveDecoys(ServerLevel level) {
        // Drops ids that are unloaded, dead, or no longer a decoy.
        decoys.removeIf(id -> {
            Entity e = level.getEntity(id);
            return !(e instanceof MysterioDecoyEntity d && d.isAlive());
        });
        List<MysterioDecoyEntity> out = new ArrayList<>();
        for (UUID id : decoys) {
            if (level.getEntity(id) instanceof MysterioDecoyEntity d) out.add(d);
        }
        return out;
    }

    @Override
    protected void fight(ServerLevel level, LivingEntity target) {
        // Re-evaluated every call. halfSaid makes the half-health line play once, even if health
        // is restored and drops again.
        boolean half = healthFraction() < 0.5F;
        if (half && !halfSaid) {
            halfSaid = true;
            say("message.lorrira.mysterio.half");
        }

        List<MysterioDecoyEntity> live = liveDecoys(level);
        // Ring size is 3 above half health and 5 below.
        int maxDecoys = half ? 5 : 3;

        // keep the decoy ring populated
        if (--decoyTimer <= 0 && live.size() < maxDecoys) {
            // live was counted before spawning, so decoys spawned here cannot be swap targets
            // until the next call.
            for (int i = live.size(); i < maxDecoys; i++) spawnDecoy(level, target);
            playSound(SoundEvents.ILLUSIONER_MIRROR_MOVE, 2.0F, 0.8F);
            decoyTimer = 200;
        }

        // swap places with a random decoy — you have to track down the real one
        if (--swapTimer <= 0 && !live.isEmpty()) {
            MysterioDecoyEntity d = live.get(random.nextInt(live.size()));
            // Captured before teleportTo moves him. The decoy is sent to this old spot.
            Vec3 mine = this.position();
            teleportTo(d.getX(), d.getY(), d.getZ());
            d.teleportTo(mine.x, mine.y, mine.z);
            level.sendParticles(ModParticles.GLIMMER.get(),
                    mine.x, mine.y + 1.0, mine.z, 12, 0.4, 0.8, 0.4, 0.05);
            // After the swap, his position is the decoy's old spot, so these particles mark the
            // other end.
            level.sendParticles(ModParticles.GLIMMER.get(),
                    this.getX(), this.getY() + 1.0, this.getZ(), 12, 0.4, 0.8, 0.4, 0.05);
            playSound(SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.5F, 1.2F);
            // Not reset while no decoys exist. The first swap then happens as soon as one appears.
            swapTimer = half ? 70 : 110;
        }

        // bolts whenever he can see the target
        if (--boltTimer <= 0 && hasLineOfSight(target)) {
            throwAt(level, target, 4, 1.1F, 2.0F);
            playSound(SoundEvents.ILLUSIONER_CAST_SPELL, 1.5F, 1.0F);
            boltTimer = half ? 30 : 45;
        }

        // half-health: a wave of darkness while the illusions thicken
        if (half && --fogTimer <= 0) {
            for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
                    getBoundingBox().inflate(20.0D))) {
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0, false, false));
            }
            level.sendParticles(ModParticles.SMOKE.get(), getX(), getY() + 0.5, getZ(), 60, 6.0, 0.5, 6.0, 0.01);
            playSound(SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, 2.0F, 0.7F);
            fogTimer = 300;
        }

        // 1e-4 is a squared horizontal speed, so the trail shows above 0.01 blocks per tick, on
        // every third tick.
        if (tickCount % 3 == 0 && getDeltaMovement().horizontalDistanceSqr() > 1e-4) {
            level.sendParticles(ModParticles.GLIMMER.get(),
                    getX(), getY() + 0.1, getZ(), 1, 0.15, 0.0, 0.15, 0.0);
        }
    }

    private void spawnDecoy(ServerLevel level, LivingEntity target) {
        MysterioDecoyEntity d = ModEntities.MYSTERIO_DECOY.get().create(level);
        if (d == null) return;
        double angle = random.nextDouble() * Math.PI * 2;
        // Spawn point is a random angle at 3 to 7 blocks out. If the decoy's box would collide
        // there, it spawns on the boss instead.
        double radius = 3.0 + random.nextDouble() * 4.0;
        double x = getX() + Math.cos(angle) * radius;
        double z = getZ() + Math.sin(angle) * radius;
        if (!level.noCollision(d.getType().getSpawnAABB(x, getY(), z))) { x = getX(); z = getZ(); }
        d.moveTo(x, getY(), z, random.nextFloat() * 360.0F, 0.0F);
        d.setOwner(this.getUUID());
        d.setTarget(target);
        level.addFreshEntity(d);
        decoys.add(d.getUUID());
        level.sendParticles(ModParticles.GLIMMER.get(), x, getY() + 1.0, z, 10, 0.3, 0.8, 0.3, 0.05);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        this.say("message.lorrira.mysterio.death");
        // Decoys are only popped where a server level is available.
        if (!(level() instanceof ServerLevel level)) return;
        // his illusions die with him
        for (MysterioDecoyEntity d : liveDecoys(level)) d.pop(null);
    }
}
