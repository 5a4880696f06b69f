/*
 * Runs the single web projectile fired by every shooting WebTech. The shooter constructor stores
 * the tech in synced data and keeps the strength flags as local fields. tick() ages the shot out,
 * steers missiles on the server and spawns trails on the client. On the server, entity hits apply
 * each tech's direct effects in onHitEntity, and electric hits call shock(), which recurses once
 * to arc into up to two nearby targets. onHit then adds an area splash for bombs and missiles, or
 * a small web puff otherwise, and removes the shot.
 */
package com.lorrira.spider.tech;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.spider.SpiderServer;
import com.lorrira.villain.VillainBoss;
import com.lorrira.villain.WebGroundable;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The one web projectile shared by every technology. Thrown fast, fades quickly — effects
 *  only trigger on direct hits, splash on landing, and lightning webbing chains between foes. */
public class WebShotEntity extends ThrowableItemProjectile {

    /**
     * Holds the synced WebTech ordinal so client copies can choose trails through tech(); both
     * sides must share the enum's declaration order.
     */
    private static final EntityDataAccessor<Integer> TYPE =
            SynchedEntityData.defineId(WebShotEntity.class, EntityDataSerializers.INT);

    /**
     * Only TYPE is synced: this flag and the two below live on the instance the shooter
     * constructor built, so a client copy keeps false, false and 1.0.
     */
    private boolean reinforced;   // stronger variant (bigger/stickier)
    private boolean advanced;     // advanced material — +25% damage
    /**
     * Scales direct-hit damage and missile splash damage; bomb splash ignores it.
     */
    private float power = 1.0f;   // damage multiplier supplied by the shooter

    /**
     * Used when the entity type spawns the shot without a shooter, such as on the client; its tech
     * then comes only from the synced TYPE.
     */
    public WebShotEntity(EntityType<? extends WebShotEntity> type, Level level) {
        super(type, level);
    }

    public WebShotEntity(Level level, LivingEntity shooter, WebTech tech, boolean reinforced,
                         boolean advanced, float power) {
        super(ModEntities.WEB_SHOT.get(), shooter, level);
        this.power = power;
        entityData.set(TYPE, tech.ordinal());
        this.reinforced = reinforced;
        this.advanced = advanced;
        // The carried item is what the throwable renders: a slime ball for bombs, a firework
        // rocket for missiles and a cobweb for every other tech.
        setItem(new ItemStack(tech == WebTech.WEB_BOMB ? Items.SLIME_BALL
                : tech == WebTech.WEB_MISSILE ? Items.FIREWORK_ROCKET : Items.COBWEB));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default 0 is BASIC's ordinal, so a shot whose type was never set behaves as basic
        // webbing.
        builder.define(TYPE, 0);
    }

    public WebTech tech() {
        int i = entityData.get(TYPE);
        WebTech[] all = WebTech.values();
        // An out-of-range ordinal falls back to BASIC instead of throwing an index error.
        return (i >= 0 && i < all.length) ? all[i] : WebTech.BASIC;
    }

    @Override protected Item getDefaultItem() { return Items.COBWEB; }
    /**
     * Very low gravity keeps the flight almost straight over the shot's short life.
     */
    @Override protected double getDefaultGravity() { return 0.01; }

    @Override
    public void tick() {
        super.tick();
        // The shot fades if it never connects.
        if (tickCount > 80) {
            // Because the test is tickCount > 80, the shot is discarded on its 81st tick.
            discard();
            return;
        }
        // Web missiles home a little — steer toward the nearest foe within 16 blocks.
        if (!level().isClientSide && tech() == WebTech.WEB_MISSILE && tickCount > 3) {
            // Homing starts after tick 3, so the launch stays straight at first; candidates are
            // living Enemy entities or Mobs targeting the owner, never the owner, and the nearest
            // by squared distance wins.
            Entity owner = getOwner();
            LivingEntity target = level().getEntitiesOfClass(LivingEntity.class,
                            getBoundingBox().inflate(16.0),
                            e -> e != owner && e.isAlive()
                                    && (e instanceof Enemy || e instanceof Mob m && m.getTarget() == owner))
                    .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(this)))
                    .orElse(null);
            if (target != null) {
                Vec3 v = getDeltaMovement();
                // The wanted velocity points at the target's box centre at the current speed, but
                // never slower than 1.4.
                Vec3 want = target.getBoundingBox().getCenter().subtract(position()).normalize()
                        .scale(Math.max(1.4, v.length()));
                // Blending 25% per tick turns gradually: with v = (1, 0, 0) and want = (0, 0,
                // 1.4), the new velocity is (0.75, 0, 0.35).
                setDeltaMovement(v.lerp(want, 0.25));
                // Flags the changed motion so it is sent on to clients.
                hasImpulse = true;
            }
        }
        if (level().isClientSide) {
            // Missiles are not ELECTRIC, so they get a spark every tick on top of the cobweb
            // flecks from the else branch.
            if (tech() == WebTech.WEB_MISSILE)
                level().addParticle(ModParticles.SPARK.get(), getX(), getY(), getZ(), 0, 0, 0);
            if (tech() == WebTech.ELECTRIC) {
                // Live arc: jagged lightning, not a steady trail
                level().addParticle(ModParticles.ELECTRIC.get(),
                        getX(), getY(), getZ(), 0, 0, 0);
            } else if (tickCount % 2 == 0) {
                // Every non-electric shot drops a cobweb fleck on every second tick.
                level().addParticle(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.COBWEB)),
                        getX(), getY(), getZ(), 0, 0, 0);
            }
        }
    }

    // ---------- direct-hit effects ----------

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // The client copy stops here, so all damage and effects below run once, on the server.
        if (level().isClientSide) return;
        // Entities that are not living take no direct effect, but onHit still runs its splash or
        // puff for them.
        if (!(result.getEntity() instanceof LivingEntity target)) return;
        Entity owner = getOwner();

        // Even a web shot can knock a boss out of the sky — airborne targets come back down
        if (target instanceof VillainBoss boss
                && target instanceof WebGroundable g && !target.onGround())
            boss.knockOutOfAir(g.groundedTime());

        // Advanced material hits 25% harder; power scales it further
        float bonus = (advanced ? 1.25f : 1.0f) * power;
        // With advanced set and power 1.2, bonus is 1.25 × 1.2 = 1.5, so BASIC deals 3, IMPACT
        // 10.5 and ELECTRIC starts at 12.
        switch (tech()) {
            case BASIC -> {
                // The workhorse: light damage + a real slowdown to stop a target in its tracks
                target.hurt(damageSources().thrown(this, owner), 2.0f * bonus);
                int ticks = reinforced ? 120 : 80;
                // Slowness amplifier 2 is level III for 80 ticks; reinforced raises it to level V
                // for 120 ticks.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, reinforced ? 4 : 2));
            }
            case IMPACT -> {
                target.hurt(damageSources().thrown(this, owner), 7.0f * bonus);
                // Knockback in the shot's flight direction — heavy targets (bosses) barely budge
                Vec3 dir = getDeltaMovement().normalize();
                // Targets with more than 100 max health get 30% of the push: a shot flying along
                // +x moves a normal target by (1.8, 0.45, 0) but a 200-health boss by (0.54,
                // 0.135, 0).
                double heavy = target.getMaxHealth() > 100 ? 0.3 : 1.0;
                target.setDeltaMovement(target.getDeltaMovement()
                        .add(dir.x * 1.8 * heavy, 0.45 * heavy, dir.z * 1.8 * heavy));
                // Marks the target so its new velocity is sent to its client, which players need
                // in order to feel the push.
                target.hurtMarked = true;
                playSound(SoundEvents.SLIME_BLOCK_FALL, 1.2f, 0.7f);
            }
            case ELECTRIC -> shock(target, 8.0f * bonus, true);
            // Bombs, missiles and non-shot techs have no direct-hit effect here; bombs and
            // missiles do their work in onHit.
            default -> { }
        }
    }

    /** Hard shock — 2x on anything wet, then leaps to up to 2 nearby foes. */
    private void shock(LivingEntity first, float damage, boolean arc) {
        // The cast holds because shock is only reached from onHitEntity after the client-side
        // return.
        ServerLevel level = (ServerLevel) level();
        Entity owner = getOwner();
        // Water, rain or a bubble column doubles this target's damage only; the chain below halves
        // the undoubled value.
        float dmg = first.isInWaterRainOrBubble() ? damage * 2.0f : damage;
        // Credit kills — lingering shocks must still drop drops / feed kill counters
        if (owner instanceof LivingEntity living) first.setLastHurtByMob(living);
        first.hurt(damageSources().lightningBolt(), dmg);
        // Disrupted, not dead: hard slow + weakness instead of a heavy stun (longer with the upgrade)
        int stun = reinforced ? 70 : 50;
        // Amplifier 9 is Slowness X, paired with Weakness II, both for 50 ticks, or 70 when
        // reinforced; the last two arguments make the effects non-ambient with visible particles.
        first.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, stun, 9, false, true));
        first.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, stun, 1, false, true));
        level.sendParticles(ModParticles.ELECTRIC.get(),
                first.getX(), first.getY() + first.getBbHeight() * 0.5, first.getZ(), 25, 0.3, 0.5, 0.3, 0.3);
        level.playSound(null, first.getX(), first.getY(), first.getZ(),
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.6f, 1.8f);
        // Chained calls pass arc = false, so the chain makes one hop and never loops back.
        if (!arc) return;

        // Chain to the 2 nearest other foes within 5 blocks — particle arcs between them
        List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                first.getBoundingBox().inflate(5.0),
                e -> e != first && e != owner && e.isAlive()
                        && (e instanceof Enemy || e instanceof Player || e instanceof Mob m && m.getTarget() == owner)
                        && !(e instanceof Player p1 && owner instanceof Player o && !o.canHarmPlayer(p1)));
        // The filter admits enemies, Mobs targeting the owner, and players the owner may harm;
        // sorting by squared distance lets the loop take the closest two.
        near.sort((a, b) -> Double.compare(a.distanceToSqr(first), b.distanceToSqr(first)));
        for (int i = 0; i < Math.min(2, near.size()); i++) {
            LivingEntity next = near.get(i);
            // Jagged visible arc between the two, same particle as the body
            Vec3 a = first.position().add(0, first.getBbHeight() * 0.5, 0);
            Vec3 b = next.position().add(0, next.getBbHeight() * 0.5, 0);
            // Nine points at k/8, from 0 to 1 inclusive, draw the arc with both ends included.
            for (int k = 0; k <= 8; k++) {
                Vec3 p = a.lerp(b, k / 8.0);
                level.sendParticles(ModParticles.ELECTRIC.get(),
                        p.x, p.y, p.z, 2, 0.05, 0.05, 0.05, 0.0);
            }
            // With damage 10, each chained target takes 5, or 10 if it is wet, and gets the same
            // slow and weakness.
            shock(next, damage * 0.5f, false);
        }
    }

    // ---------- splash effects on impact ----------

    @Override
    protected void onHit(HitResult result) {
        // super.onHit passes entity hits to onHitEntity, so the direct effects land before the
        // splash.
        super.onHit(result);
        if (level().isClientSide) return;
        ServerLevel level = (ServerLevel) level();

        if (tech() == WebTech.WEB_BOMB || tech() == WebTech.WEB_MISSILE) {
            Vec3 at = result.getLocation();
            boolean missile = tech() == WebTech.WEB_MISSILE;
            // Splash radius: 3.5 for a missile, 4 for a bomb, 5 for a reinforced bomb.
            double r = missile ? 3.5 : (reinforced ? 5.0 : 4.0);
            if (missile) {
                // Web missile: a big visible BOOM, then the web payload
                level.sendParticles(ModParticles.BLAST.get(),
                        at.x, at.y, at.z, 1, 0, 0, 0, 0);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.FIREWORK_ROCKET_BLAST,
                        SoundSource.PLAYERS, 1.2f, 1.0f);
            }
            Entity owner = getOwner();
            // The box is inflated by r and the distance test then trims it to a sphere, so
            // entities in the box corners beyond r are skipped.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(r),
                    e -> e != owner && e.isAlive() && e.position().distanceTo(at) <= r)) {
                // Players the owner may not harm are spared, matching the chain rule in shock.
                if (e instanceof Player p && owner instanceof Player o && !o.canHarmPlayer(p)) continue;
                e.hurt(damageSources().thrown(this, owner), missile ? 8.0f * power : 4.0f);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 5));
                // Freeze in place: jump strength zeroed, so it cannot take off
                SpiderServer.snareJump(e, 100);
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
            }
            ItemParticleOption fleck = new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.COBWEB));
            // Flecks spread with the radius, 0.4 × r sideways; a 4-block bomb gives 1.6.
            level.sendParticles(fleck, at.x, at.y, at.z, 80, r * 0.4, 0.6, r * 0.4, 0.15);
            // Dust cloud plus slime and web sounds
            level.sendParticles(ModParticles.DUST.get(),
                    at.x, at.y, at.z, 12, 0.6, 0.3, 0.6, 0.05);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_BLOCK_BREAK,
                    SoundSource.PLAYERS, 1.5f, 0.6f);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.COBWEB_PLACE,
                    SoundSource.PLAYERS, 1.5f, 0.8f);
        } else {
            ItemParticleOption fleck = new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.COBWEB));
            Vec3 at = result.getLocation();
            // Other techs leave only a small puff of 10 web flecks where they hit.
            level.sendParticles(fleck, at.x, at.y, at.z, 10, 0.15, 0.15, 0.15, 0.05);
        }
        // Every server-side hit, whether on a block or an entity, ends the shot here.
        discard();
    }
}
