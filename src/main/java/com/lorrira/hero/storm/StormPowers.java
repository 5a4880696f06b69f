/*
 * Gives the Storm hero key-bound powers and passive weather effects. ability spends energy per
 * slot to call a bolt at the aimed point, push a cone of entities and projectiles, start a
 * blizzard or make the level thunder. Blizzards are kept in a static list that onServerTick counts
 * down each server tick. Each one slows and freezes entities and ices water around its centre
 * until its counter runs out. tick recharges energy in rain, strikes exposed hostiles during
 * thunder and trails clouds while flying, and onHurt cancels lightning damage to the hero.
 */
package com.lorrira.hero.storm;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Storm: called lightning, a pushing gust, blizzards and a summoned thunderstorm. */
@EventBusSubscriber(modid = "lorrira")
public class StormPowers implements HeroPowers {

    /**
     * left is a one-element array so the counter can be decremented in place even though record
     * fields are final. The owner is the one entity the blizzard spares.
     */
    private record Blizzard(ServerLevel level, Vec3 at, Player owner, int[] left) {}

    /**
     * Shared across every player and level; ability adds to it, and onServerTick alone advances
     * and removes entries.
     */
    private static final List<Blizzard> BLIZZARDS = new ArrayList<>();

    /** Point the player is aiming at, preferring a living entity in front of the first block hit. */
    private static Vec3 aimPoint(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        // Only living, alive entities within range count, with range compared as a squared
        // distance. The search box is the player's box swept along the look direction.
        EntityHitResult e = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(player.getLookAngle().scale(range)).inflate(1),
                x -> x instanceof LivingEntity && x.isAlive(), range * range);
        // The block trace also stops on any fluid, so aiming at water gives its surface, where a
        // blizzard can freeze it. On a miss it reports the end point, range blocks out.
        BlockHitResult b = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        // The entity wins when no block was hit or when it is nearer the eye. Its feet position is
        // returned rather than the point the ray touched.
        if (e != null && (b.getType() == HitResult.Type.MISS
                || eye.distanceToSqr(e.getLocation()) < eye.distanceToSqr(b.getLocation()))) {
            return e.getEntity().position();
        }
        return b.getLocation();
    }

    /**
     * Unlike the bolt in ShazamPowers, this one is always real and damaging, and it is credited to
     * the player.
     */
    private static void strike(ServerLevel level, Vec3 at, ServerPlayer cause) {
        LightningBolt b = EntityType.LIGHTNING_BOLT.create(level);
        if (b == null) return;
        b.moveTo(at.x, at.y, at.z);
        b.setCause(cause);
        level.addFreshEntity(b);
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean down) {
        if (!down || !HeroServer.ready(player, slot)) return;
        ServerLevel level = player.serverLevel();
        switch (slot) {
            case 0 -> { // called bolt, cheaper while thundering
                // Thunder halves the cost, from 40 energy to 20.
                if (HeroServer.spend(player, level.isThundering() ? 20 : 40)) {
                    strike(level, aimPoint(player, 48), player);
                    HeroServer.cooldown(player, 0, 30);
                }
            }
            case 1 -> { // tempest gust
                if (HeroServer.spend(player, 30)) {
                    gust(level, player);
                    HeroServer.cooldown(player, 1, 40);
                }
            }
            case 2 -> { // blizzard
                if (HeroServer.spend(player, 80)) {
                    // The centre is fixed at a 24-block aim point, and the counter starts at 100
                    // server ticks.
                    BLIZZARDS.add(new Blizzard(level, aimPoint(player, 24), player, new int[]{100}));
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.POWDER_SNOW_STEP, SoundSource.PLAYERS, 1.5F, 0.5F);
                    HeroServer.cooldown(player, 2, 200);
                }
            }
            case 5 -> { // thunderstorm
                if (HeroServer.spend(player, 200)) {
                    // Sets no clear time, 3600 ticks of weather, and both rain and thunder. This
                    // also enables the cheaper bolt and the auto-strikes in tick.
                    level.setWeatherParameters(0, 3600, true, true);
                    player.displayClientMessage(Component.translatable("message.lorrira.storm.thunderstorm"), true);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 2.0F, 0.6F);
                    HeroServer.cooldown(player, 5, 1200);
                }
            }
            default -> {}
        }
    }

    private static void gust(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Candidates come from a box running from the eye to 9 blocks ahead, widened by 4. They
        // are then filtered by distance and angle.
        for (Entity e : level.getEntities(player, new AABB(eye, eye.add(look.scale(9))).inflate(4),
                e -> e instanceof LivingEntity || e instanceof Projectile)) {
            // Measured from the eye to the middle of the target's bounding box.
            Vec3 to = e.position().add(0, e.getBbHeight() / 2, 0).subtract(eye);
            // A dot product of 0.64 with the unit look vector keeps targets within about 50
            // degrees of the aim and no more than 10 blocks away.
            if (to.length() > 10 || to.normalize().dot(look) < 0.64) continue; // the cone
            // The push falls off with distance: 2.2 at the eye, 1.1 at 6 blocks and about 0.37 at
            // the 10-block limit. Every target also gets 0.35 upward, plus more only when the
            // player looks up.
            double strength = 2.2 * (1 - to.length() / 12);
            e.setDeltaMovement(e.getDeltaMovement().add(
                    look.x * strength, 0.35 + Math.max(0, look.y) * strength, look.z * strength));
            // Flags the velocity change so it is sent to clients.
            e.hurtMarked = true;
            if (e instanceof Projectile p) p.setOwner(player); // deflected projectiles now belong to the player
        }
        // Eight points one block apart, whose particle spread grows with distance so the wind
        // widens like the cone.
        for (int i = 1; i < 9; i++) { // visible wind along the look direction
            Vec3 p = eye.add(look.scale(i));
            level.sendParticles(ParticleTypes.GUST, p.x, p.y, p.z, 1, i * 0.12, i * 0.12, i * 0.12, 0);
            level.sendParticles(ParticleTypes.CLOUD, p.x, p.y, p.z, 4, i * 0.15, i * 0.15, i * 0.15, 0.05);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 1.2F, 1.8F);
    }

    @Override
    public void tick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Every 5 ticks in rain adds a 300th of the maximum energy, so an empty bar fills in 1500
        // ticks.
        if (level.isRaining() && player.tickCount % 5 == 0) {
            HeroServer.addEnergy(player, Hero.STORM.maxEnergy / 300f, Hero.STORM); // recharges in rain
        }
        // Every 60 ticks during thunder, one random living enemy within 24 blocks that can see the
        // sky is struck.
        if (level.isThundering() && player.tickCount % 60 == 0) {
            var hostiles = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(24),
                    e -> e instanceof Enemy && e.isAlive() && level.canSeeSky(e.blockPosition()));
            if (!hostiles.isEmpty()) {
                strike(level, hostiles.get(player.getRandom().nextInt(hostiles.size())).position(), player);
            }
        }
        if (player.getAbilities().flying && player.tickCount % 3 == 0) {
            level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.1, player.getZ(),
                    2, 0.3, 0.1, 0.3, 0.01);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // An explicit iterator lets finished blizzards be removed while looping.
        for (Iterator<Blizzard> it = BLIZZARDS.iterator(); it.hasNext(); ) {
            var b = it.next();
            // The decrement happens before the check, so a counter of 100 gives 99 ticks of
            // particles before removal.
            if (--b.left()[0] <= 0) { it.remove(); continue; }
            ServerLevel level = b.level();
            Vec3 c = b.at();
            level.sendParticles(ParticleTypes.SNOWFLAKE, c.x, c.y + 2.5, c.z, 14, 5, 2, 5, 0.02);
            level.sendParticles(ParticleTypes.WHITE_ASH, c.x, c.y + 1.5, c.z, 6, 5, 1.5, 5, 0.01);
            // Effects run only when the counter is a multiple of 10, which gives nine pulses per
            // blizzard: at 90, 80 and so on down to 10.
            if (b.left()[0] % 10 != 0) continue;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(c, c).inflate(6, 4, 6), e -> e != b.owner() && e.isAlive())) {
                // Slowness III for 30 ticks outlasts the 10-tick gap between pulses, so targets
                // stay slowed.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2));
                // Each pulse adds 30 frozen ticks but never goes past 40 above the freeze
                // threshold. With a threshold of 140, the value stops at 180.
                e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + 40, e.getTicksFrozen() + 30));
                e.clearFire();
            }
            BlockPos centre = BlockPos.containing(c);
            // Scans an 11 by 5 by 11 box, trimmed to a squared distance under 30 from the centre.
            for (BlockPos p : BlockPos.betweenClosed(centre.offset(-5, -2, -5), centre.offset(5, 2, 5))) {
                // Only water source blocks with air directly above are iced.
                if (p.distSqr(centre) < 30 && level.getBlockState(p).is(Blocks.WATER)
                        && level.getFluidState(p).is(FluidTags.WATER)
                        && level.getFluidState(p).isSource() && level.getBlockState(p.above()).isAir()) {
                    level.setBlockAndUpdate(p, Blocks.FROSTED_ICE.defaultBlockState());
                    // betweenClosed reuses one mutable position, so an immutable copy is
                    // scheduled. The ice gets its block tick 60 to 119 ticks later.
                    level.scheduleTick(p.immutable(), Blocks.FROSTED_ICE, 60 + level.random.nextInt(60));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Unlike the Shazam handler, this one only cancels lightning and leaves all other damage
        // untouched.
        if (event.getSource().is(DamageTypeTags.IS_LIGHTNING)
                && event.getEntity() instanceof Player p && HeroServer.is(p, Hero.STORM)) {
            event.setCanceled(true);
        }
    }
}
