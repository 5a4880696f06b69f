/*
 * Implements the projectile that bosses throw, with its behaviour chosen by a synced kind number.
 * The kind picks the displayed item, the gravity, the client trail and what happens on contact:
 * razors, debris and illusions deal direct damage in onHitEntity, while bombs and scrap explode in
 * onHit. On the server each projectile is removed on its first hit, and any projectile is removed
 * once it is more than 100 ticks old.
 */
package com.lorrira.villain;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.villain.mysterio.MysterioDecoyEntity;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The villains' shared projectile, in five kinds: bombs, razors, debris, scrap and illusions.
 * Bombs and scrap explode on impact; razors and illusions fly without gravity.
 */
public class VillainProjectile extends ThrowableItemProjectile {

    /**
     * Kinds are saved as plain integers, so renumbering them changes how saved projectiles load.
     */
    public static final int BOMB = 0;
    public static final int RAZOR = 1;
    public static final int DEBRIS = 2;
    public static final int SCRAP = 3;
    public static final int ILLUSION = 4;

    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(VillainProjectile.class, EntityDataSerializers.INT);

    public VillainProjectile(EntityType<? extends VillainProjectile> type, Level level) {
        super(type, level);
    }

    public VillainProjectile(Level level, LivingEntity thrower, int kind) {
        super(ModEntities.VILLAIN_PROJECTILE.get(), thrower, level);
        // The kind is set before the item so the displayed item matches it.
        entityData.set(KIND, kind);
        setItem(new ItemStack(item(kind)));
    }

    private static net.minecraft.world.item.Item item(int kind) {
        return switch (kind) {
            case BOMB -> Items.JACK_O_LANTERN;
            case RAZOR -> Items.BLACK_DYE;
            case DEBRIS -> Items.COBBLESTONE;
            case SCRAP -> Items.ANVIL;
            // Any kind outside 0 to 3, ILLUSION included, shows lime dye.
            default -> Items.LIME_DYE;
        };
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Projectiles built with the type-only constructor start as bombs. The kind is written
        // to save data.
        builder.define(KIND, BOMB);
    }

    public int kind() {
        return entityData.get(KIND);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Kind", kind());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Restores the kind from save data; a missing key reads as 0, a bomb.
        entityData.set(KIND, tag.getInt("Kind"));
    }

    @Override
    protected net.minecraft.world.item.Item getDefaultItem() {
        return Items.JACK_O_LANTERN;
    }

    @Override
    protected double getDefaultGravity() {
        // Razors and illusions fly straight; other kinds lose 0.04 vertical speed per tick, which
        // the arc in VillainBoss.throwAt compensates for.
        return kind() == RAZOR || kind() == ILLUSION ? 0 : 0.04;
    }

    @Override
    public void tick() {
        super.tick();
        // Lifetime cap of 100 ticks, about five seconds, so missed shots do not linger.
        if (tickCount > 100) {
            discard();
            return;
        }
        if (level().isClientSide) {
            switch (kind()) {
                case BOMB -> level().addParticle(ModParticles.SMOKE.get(), getX(), getY() + 0.2, getZ(),
                        0, 0.02, 0);
                case RAZOR -> level().addParticle(ModParticles.SPARK.get(), getX(), getY(), getZ(), 0, 0, 0);
                case ILLUSION -> level().addParticle(ModParticles.GLIMMER.get(), getX(), getY(), getZ(), 0, 0, 0);
                default -> {
                }
            }
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Shots pass through other villain projectiles, all bosses and decoys, so one boss never
        // hits another.
        return !(entity instanceof VillainProjectile) && !(entity instanceof VillainBoss)
                && !(entity instanceof MysterioDecoyEntity) && super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level().isClientSide) {
            return;
        }
        Entity hit = result.getEntity();
        Entity owner = getOwner();
        switch (kind()) {
            // The thrower is named as the cause, so kill credit and retaliation go to the boss
            // rather than the projectile.
            case RAZOR -> hit.hurt(damageSources().thrown(this, owner), 4);
            case DEBRIS -> hit.hurt(damageSources().thrown(this, owner), 7);
            case ILLUSION -> {
                hit.hurt(damageSources().indirectMagic(this, owner), 5);
                if (hit instanceof LivingEntity living) {
                    // Nausea lasts 120 ticks at the lowest level.
                    living.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
                }
            }
            // Also covers any kind number without a case here.
            default -> { // bomb/scrap damage bursts at the hit spot
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // super.onHit dispatches entity hits to onHitEntity, so direct damage lands before the
        // explosion or burst below.
        super.onHit(result);

        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        int kind = kind();
        if (kind == BOMB || kind == SCRAP) {
            // Bombs blast with power 2.2 and scrap with 1.8, with the owner as the explosion
            // source when it is known.
            float power = kind == BOMB ? 2.2f : 1.8f;
            serverLevel.explode(getOwner() != null ? getOwner() : this, getX(), getY(), getZ(),
                    power, Destruction.blast(serverLevel, this));
        } else {
            // Non-exploding kinds burst into eight particles of their own display item.
            serverLevel.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, getItem()),
                    getX(), getY(), getZ(), 8, 0.1, 0.1, 0.1, 0.05);
            if (kind == DEBRIS) {
                serverLevel.playSound(null, getX(), getY(), getZ(), SoundEvents.STONE_BREAK,
                        SoundSource.HOSTILE, 1.0f, 0.8f);
            }
        }
        // Removing the projectile after any hit means it never hits twice.
        discard();
    }
}
