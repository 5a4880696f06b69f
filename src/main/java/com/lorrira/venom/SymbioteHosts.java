/*
 * Tracks possession through a compound stored under a fixed key in the host's persistent data,
 * whose presence is the only thing isHost checks. possess writes that compound with a ring count
 * of 0, gives three infinite effects and discards the free symbiote, and eject undoes it and
 * spawns a new SymbioteEntity at the host. Each change sends a payload to tracking clients, and
 * players who start tracking a host later receive one too. Event handlers add ambient particles,
 * decide on host death whether the symbiote escapes, and handle bell rings: three evict a lodged
 * symbiote collapsed, free symbiotes are disrupted, and players nearby are passed to
 * VenomServer.bell.
 */
package com.lorrira.venom;

import com.lorrira.network.SymbioteHostPayload;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lodged symbiotes. A host keeps its species and its AI; the symbiote adds
 * three stat effects and rides along, three bell rings from eviction. When a
 * host dies, a coin flip decides whether the symbiote escapes or dies with it.
 */
@EventBusSubscriber(modid = "lorrira")
public final class SymbioteHosts {
    private static final String TAG = "lorrira_symbiote";
    private static final double BELL_RANGE = 16.0;

    public static boolean isHost(LivingEntity e) {
        return e.getPersistentData().contains(TAG);
    }

    /** Take up residence in the host and remove the free symbiote entity. */
    static void possess(LivingEntity host, SymbioteEntity s) {
        CompoundTag t = new CompoundTag();
        t.putInt("Rings", 0);
        host.getPersistentData().put(TAG, t);
        // A duration of -1 makes the effect infinite; amplifier 1 is level II strength, while
        // speed and resistance stay at level I.
        host.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 1, false, false));
        host.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 0, false, false));
        host.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 0, false, false));
        host.heal(host.getMaxHealth()); // lodging fully heals the host
        // Keeps the possessed mob from despawning.
        if (host instanceof Mob mob) mob.setPersistenceRequired();
        sync(host, true);
        if (host.level() instanceof ServerLevel level) {
            level.sendParticles(ModParticles.GOO.get(), host.getX(), host.getY() + host.getBbHeight() * 0.5,
                    host.getZ(), 40, 0.4, 0.5, 0.4, 0.05);
            level.playSound(null, host.getX(), host.getY(), host.getZ(),
                    SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 1.4F, 0.4F);
        }
        s.discard();
    }

    /** Tell every client tracking this host. */
    private static void sync(LivingEntity host, boolean on) {
        // Only the server sends packets; sync does nothing when called on a client.
        if (!host.level().isClientSide) {
            PacketDistributor.sendToPlayersTrackingEntity(host,
                    new SymbioteHostPayload(host.getId(), on));
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // A player who comes into range of an existing host learns its state, since the earlier
        // sync only reached players tracking it at that moment.
        if (event.getTarget() instanceof LivingEntity host && isHost(host)
                && event.getEntity() instanceof ServerPlayer watcher) {
            PacketDistributor.sendToPlayer(watcher, new SymbioteHostPayload(host.getId(), true));
        }
    }

    private static void eject(LivingEntity host, boolean collapsed) {
        sync(host, false);
        host.getPersistentData().remove(TAG);
        host.removeEffect(MobEffects.DAMAGE_BOOST);
        host.removeEffect(MobEffects.MOVEMENT_SPEED);
        host.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        if (host.level() instanceof ServerLevel level) {
            // create can return null, in which case only the particles appear and no symbiote
            // spawns.
            SymbioteEntity s = ModEntities.SYMBIOTE.get().create(level);
            if (s != null) {
                s.moveTo(host.getX(), host.getY() + 0.2, host.getZ(), host.getYRot(), 0);
                s.finalizeSpawn(level, level.getCurrentDifficultyAt(host.blockPosition()), MobSpawnType.EVENT, null);
                level.addFreshEntity(s);
                // Collapse is applied after the entity is added, so it starts its 600 weakened
                // ticks in the world.
                if (collapsed) s.collapse();
            }
            level.sendParticles(ModParticles.GOO.get(), host.getX(), host.getY() + 0.5, host.getZ(),
                    40, 0.4, 0.4, 0.4, 0.08);
        }
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // Every 10 ticks, which is twice a second, a host sheds two goo particles.
        if (event.getEntity() instanceof LivingEntity e && !e.level().isClientSide
                && e.tickCount % 10 == 0 && isHost(e) && e.level() instanceof ServerLevel level) {
            level.sendParticles(ModParticles.GOO.get(), e.getX(), e.getY() + e.getBbHeight() * 0.6,
                    e.getZ(), 2, 0.25, 0.3, 0.25, 0.01);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (!isHost(e) || e.level().isClientSide) return;
        // A fair coin: half the time it escapes as a free symbiote, otherwise it dies with the
        // host.
        if (e.getRandom().nextBoolean()) {
            eject(e, false); // it leaves the body to survive
        } else {
            // The death path clears the marker and notifies clients without spawning anything.
            sync(e, false);
            e.getPersistentData().remove(TAG); // it dies with the host
            if (e.level() instanceof ServerLevel level) {
                level.sendParticles(ModParticles.SMOKE.get(), e.getX(), e.getY() + 0.5, e.getZ(),
                        30, 0.4, 0.4, 0.4, 0.02);
                level.playSound(null, e.getX(), e.getY(), e.getZ(),
                        SoundEvents.SLIME_DEATH, SoundSource.HOSTILE, 1.0F, 0.3F);
            }
        }
    }

    // ---- bell rings ----

    @SubscribeEvent
    public static void onGameEvent(VanillaGameEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !event.getVanillaEvent().is(GameEvent.BLOCK_CHANGE.key())) return;
        Vec3 at = event.getEventPosition();
        // Only block-change events at a position holding a bell count as rings.
        if (!level.getBlockState(BlockPos.containing(at)).is(Blocks.BELL)) return; // only bells count
        // The box reaches 16 blocks from the event position along each axis.
        AABB box = new AABB(at, at).inflate(BELL_RANGE);
        for (SymbioteEntity s : level.getEntitiesOfClass(SymbioteEntity.class, box)) {
            s.disrupt();
        }
        for (LivingEntity host : level.getEntitiesOfClass(LivingEntity.class, box, SymbioteHosts::isHost)) {
            CompoundTag t = host.getPersistentData().getCompound(TAG);
            // The count lives in the host's tag, so the third ring, however far apart in time,
            // ejects; eject drops the tag, and possess starts a new count at 0.
            int rings = t.getInt("Rings") + 1;
            t.putInt("Rings", rings);
            host.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2));
            level.sendParticles(ModParticles.GOO.get(), host.getX(), host.getY() + 0.5, host.getZ(),
                    15, 0.3, 0.3, 0.3, 0.05);
            if (rings >= 3) eject(host, true); // three rings evict it, collapsed
        }
        // Players in range hear the ring too.
        for (Player p : level.getEntitiesOfClass(Player.class, box)) {
            // Every player in the box, host or not, is passed to VenomServer.bell.
            VenomServer.bell(p);
        }
    }

    /**
     * Static-only holder; it is never instantiated.
     */
    private SymbioteHosts() {}
}
