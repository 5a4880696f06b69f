/*
 * A single projectile entity that serves three explosive kinds, chosen by the synced KIND value.
 * Fragmentation grenades bounce off blocks and bodies and go off on a 60-tick fuse, while 40 mm
 * grenades and rockets explode at the point of their first hit. The kind sets the displayed item,
 * gravity, client trail particles, hit handling and blast power, and it is saved under Kind. On
 * the server every blast goes through explode, which removes the entity afterwards.
 */
package com.lorrira.gun;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModGuns;
import com.lorrira.registry.ModParticles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** One entity for every thrown or propelled explosive that has to fly: fragmentation
 *  grenade (fuse, bounces), 40 mm grenade (contact fuse), rocket (straight, trail).
 *  The kind is synced to the client for particles. */
public class ExplosiveProjectile extends ThrowableItemProjectile {
    public static final int FRAG = 0, GRENADE_40 = 1, ROCKET = 2;
    private static final EntityDataAccessor<Integer> KIND =
        SynchedEntityData.defineId(ExplosiveProjectile.class, EntityDataSerializers.INT);

    private static final int FUSE = 60;   // 3 s for fragmentation grenades

    public ExplosiveProjectile(EntityType<? extends ExplosiveProjectile> type, Level level) {
        super(type, level);
    }

    public ExplosiveProjectile(Level level, LivingEntity owner, int kind) {
        super(ModEntities.EXPLOSIVE.get(), owner, level);
        // This is set after the super constructor has registered the synced data, so the kind
        // reaches clients. The item picked below is what the projectile shows, and rockets show a
        // firework rocket.
        entityData.set(KIND, kind);
        setItem(new ItemStack(switch (kind) {
            case FRAG -> ModGuns.FRAG_GRENADE.get();
            case GRENADE_40 -> ModGuns.GRENADE_40MM.get();
            default -> Items.FIREWORK_ROCKET;
        }));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Entities built by the type-only constructor, and saves that lack Kind, start out as
        // fragmentation grenades.
        builder.define(KIND, FRAG);
    }

    public int kind() { return entityData.get(KIND); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Kind", kind());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(KIND, tag.getInt("Kind"));
    }

    @Override protected Item getDefaultItem() { return Items.FIREWORK_ROCKET; }

    @Override
    protected double getDefaultGravity() {
        // The per-tick downward pull used by the base projectile's movement.
        return switch (kind()) {
            case ROCKET -> 0.0;          // straight flight
            case GRENADE_40 -> 0.03;     // almost straight
            default -> 0.05;             // lobs
        };
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Rockets leave smoke every tick; fragmentation grenades leave it only every fourth
            // tick, slightly above the body.
            if (kind() == ROCKET) {
                level().addParticle(ModParticles.SMOKE.get(), getX(), getY(), getZ(), 0, 0, 0);
                com.lorrira.fx.Jets.ping(this, 0, 4, 1.0f);
            } else if (kind() == FRAG && tickCount % 4 == 0) {
                level().addParticle(ModParticles.SMOKE.get(), getX(), getY() + 0.2, getZ(), 0, 0.02, 0);
            }
            return;
        }
        // The fuse counts from spawn, whatever bounces have happened in between.
        if (kind() == FRAG && tickCount >= FUSE) explode(getX(), getY(), getZ());
        // Anything still flying after 200 ticks, ten seconds, is removed without exploding.
        if (tickCount > 200) discard();   // lost flight
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // A grenade bounces off a body; other kinds hit normally.
        if (kind() == FRAG) {
            // Reversing and shrinking the velocity makes the grenade drop back off the body: (1,
            // 0, 0) becomes (-0.2, 0, 0).
            setDeltaMovement(getDeltaMovement().scale(-0.2));
        } else {
            super.onHitEntity(result);
            // direct-hit damage on top of the explosion
            if (!level().isClientSide && kind() == ROCKET) {
                Entity target = result.getEntity();
                // This direct hit lands before the explosion, because onHit dispatches here first
                // and only then calls explode.
                target.hurt(damageSources().explosion(this, getOwner()), 20f);
            }
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (kind() == FRAG) {
            // bounce off the surface: flip the axis and bleed speed
            Vec3 v = getDeltaMovement();
            switch (result.getDirection().getAxis()) {
                // Only the axis of the struck face is reversed and damped hardest. Hitting a floor
                // at (0.4, -0.8, 0) gives (0.2, 0.28, 0).
                case X -> setDeltaMovement(-v.x * 0.4, v.y * 0.6, v.z * 0.6);
                case Y -> setDeltaMovement(v.x * 0.5, -v.y * 0.35, v.z * 0.5);
                default -> setDeltaMovement(v.x * 0.6, v.y * 0.6, -v.z * 0.4);
            }
            // A speed above 0.1 blocks per tick makes a click; slower contacts, such as rolling to
            // rest, stay silent.
            if (getDeltaMovement().lengthSqr() > 0.01) {
                playSound(SoundEvents.CHAIN_HIT, 0.6f, 1.5f);
            }
        } else {
            super.onHitBlock(result);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // Fragmentation grenades never explode on contact; only their fuse in tick sets them off.
        if (level().isClientSide || kind() == FRAG) return;
        Vec3 at = result.getLocation();
        explode(at.x, at.y, at.z);
    }

    private void explode(double x, double y, double z) {
        if (!(level() instanceof ServerLevel level)) return;
        // The owner, while still known, is credited with the blast; otherwise the projectile
        // itself is.
        Entity source = getOwner() != null ? getOwner() : this;
        float power = switch (kind()) {
            case GRENADE_40 -> 2.5f;
            case ROCKET -> 3.5f;
            default -> 3.0f;
        };
        // Destruction.blast supplies the explosion's interaction setting.
        level.explode(source, x, y, z, power, Destruction.blast(level, this));
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1f, 0.9f);
        discard();
    }
}
