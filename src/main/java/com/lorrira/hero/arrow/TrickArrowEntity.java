/*
 * Implements a single arrow entity whose behaviour depends on a trick id. The id is set at
 * construction, synced to clients and saved with the entity. Hits on entities or blocks call
 * trigger, which a fired flag keeps to a single run. Explosive and electric arrows act once and
 * disappear. Smoke arrows start a countdown that tick spends on a growing cloud and then discards
 * the arrow. Grapple arrows do nothing on impact; once stuck in the ground, tick calls reel every
 * tick to pull the owner until it lets go.
 */
package com.lorrira.hero.arrow;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;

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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The trick arrows. One entity type, five behaviors, picked by the synced
 * "trick" id: plain, detonates, chains an electric zap to nearby enemies,
 * vents a smoke cloud where it lands, or hooks in and pulls its owner to it.
 */
public class TrickArrowEntity extends AbstractArrow {
    public static final int NORMAL = 0;
    public static final int EXPLOSIVE = 1;
    public static final int ELECTRIC = 2;
    public static final int SMOKE = 3;
    public static final int GRAPPLE = 4;

    /**
     * The order must match the id constants, because ids index this array and the bow cycles
     * through it by length.
     */
    public static final String[] NAMES = {"normal", "explosive", "electric", "smoke", "grapple"};

    /**
     * Kept in synced entity data rather than a plain field so that clients also know the trick
     * type.
     */
    private static final EntityDataAccessor<Integer> TYPE =
            SynchedEntityData.defineId(TrickArrowEntity.class, EntityDataSerializers.INT);

    private static final int SMOKE_TICKS = 120;
    private static final double GRAPPLE_RANGE = 48.0;

    /**
     * Remaining ticks of the smoke cloud; 0 means no cloud is active.
     */
    private int smoke;
    /**
     * Set by the first trigger so that entity hits, block hits and the per-tick smoke check cannot
     * fire the effect twice.
     */
    private boolean fired;

    public TrickArrowEntity(EntityType<? extends TrickArrowEntity> type, Level level) {
        super(type, level);
    }

    public TrickArrowEntity(Level level, LivingEntity owner, ItemStack ammo,
                            @Nullable ItemStack weapon, int type) {
        super(ModEntities.TRICK_ARROW.get(), owner, level, ammo, weapon);
        // The type is written after super, because defineSynchedData has registered TYPE with a
        // NORMAL default by then.
        entityData.set(TYPE, type);
    }

    public TrickArrowEntity(Level level, double x, double y, double z, ItemStack ammo, int type) {
        super(ModEntities.TRICK_ARROW.get(), x, y, z, level, ammo, null);
        entityData.set(TYPE, type);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TYPE, NORMAL);
    }

    public int trickType() {
        return entityData.get(TYPE);
    }

    public boolean stuck() {
        return this.inGround;
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // Mirrors the bow's ammoFor mapping, so a retrieved arrow returns as the same item that
        // was used up.
        return switch (trickType()) {
            case EXPLOSIVE -> new ItemStack(ModItems.EXPLOSIVE_ARROW.get());
            case ELECTRIC -> new ItemStack(ModItems.ELECTRIC_ARROW.get());
            case SMOKE -> new ItemStack(ModItems.SMOKE_ARROW.get());
            case GRAPPLE -> new ItemStack(ModItems.GRAPPLE_ARROW.get());
            default -> new ItemStack(Items.ARROW);
        };
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Hitting an entity triggers every type. NORMAL and GRAPPLE then do nothing. The smoke
        // arrow is not spent on the hit: it stops where it struck, to stay as the smoke source.
        if (trickType() == SMOKE) {
            // The arrow stays frozen at the hit point, so the following trigger starts the cloud
            // there.
            setPos(result.getLocation());
            setDeltaMovement(Vec3.ZERO);
        } else {
            super.onHitEntity(result);
        }
        if (!level().isClientSide) trigger(result.getLocation());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // Every trick but the grapple fires on impact; the grapple hooks in
        // and pulls its owner from tick().
        if (!level().isClientSide && trickType() != GRAPPLE) trigger(result.getLocation());
        if (!level().isClientSide && trickType() == GRAPPLE) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_PLACE,
                    SoundSource.PLAYERS, 1.0F, 1.2F);
        }
    }

    private void trigger(Vec3 at) {
        // Client copies never run effects; only the server applies them.
        if (fired || !(level() instanceof ServerLevel level)) return;
        fired = true;
        Entity owner = getOwner();

        switch (trickType()) {
            case EXPLOSIVE -> {
                // Explodes with power 2 at the impact point; the arrow is removed straight after.
                level.explode(this, at.x, at.y, at.z, 2.0F, Destruction.blast(level, owner));
                discard();
            }
            case ELECTRIC -> {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 40, 1.2, 0.8, 1.2, 0.4);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.9F, 1.6F);
                // Hits living entities within 3.5 blocks of the impact, except the owner.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(at, at).inflate(3.5), e -> e != owner && e.isAlive() && !e.isSpectator())) {
                    // Skips players that the owning player is not allowed to harm.
                    if (e instanceof Player p && owner instanceof Player op && !op.canHarmPlayer(p)) continue;
                    e.hurt(damageSources().indirectMagic(this, owner), 6.0F);
                    // Slowness level V and Weakness III, each for 60 ticks.
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 4));
                    e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 2));
                    Vec3 c = e.getBoundingBox().getCenter();
                    // Draws seven sparks, evenly spaced from the impact to the victim's centre, as
                    // the visible chain.
                    for (int i = 0; i <= 6; i++) {
                        Vec3 p = at.lerp(c, i / 6.0);
                        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
                    }
                }
                discard();
            }
            case SMOKE -> {
                // Smoke does not discard here; the arrow stays as the cloud source until tick
                // counts this down to zero.
                smoke = SMOKE_TICKS;
                level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.2F, 0.6F);
            }
            default -> {
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;

        // Smoke vents once the arrow sticks in the ground and lasts SMOKE_TICKS ticks.
        if (trickType() == SMOKE && inGround && !fired) trigger(position());

        if (smoke > 0) {
            smoke--;
            Vec3 c = position();
            // The radius grows by 0.15 per elapsed tick from 1.5 and caps at 4.5 after 20 ticks;
            // on the first cloud tick it is 1.65.
            double r = Math.min(4.5, 1.5 + (SMOKE_TICKS - smoke) * 0.15);
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, c.x, c.y + 0.5, c.z, 3, r * 0.4, 0.6, r * 0.4, 0.01);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, c.x, c.y + 0.5, c.z, 4, r * 0.5, 0.7, r * 0.5, 0.01);
            // Effects are applied every 10 ticks, including the final one when the count reaches
            // 0. The 40-tick durations therefore overlap, and the effects stay on while a target
            // remains inside.
            if (smoke % 10 == 0) {
                Entity owner = getOwner();
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(r, 2.5, r), e -> e != owner && e.isAlive())) {
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                    if (e instanceof Player) {
                        e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0));
                    } else if (e instanceof Mob mob) {
                        mob.setTarget(null); // breaks off the chase
                    }
                }
            }
            if (smoke == 0) discard();
        }

        // Grapple arrows reel only once they have stuck in the ground; in flight or after an
        // entity hit they do not pull.
        if (trickType() == GRAPPLE && inGround) reel(level);
    }

    /** Pulls the owner toward the hook; sneaking or going out of range lets go. */
    private void reel(ServerLevel level) {
        // Drops the hook if the owner is gone, dead, not a player or in another level.
        if (!(getOwner() instanceof Player owner) || !owner.isAlive() || owner.level() != level) {
            discard();
            return;
        }
        // The vector runs from a point 0.6 above the owner's feet to the hook.
        Vec3 to = this.position().subtract(owner.position().add(0, 0.6, 0));
        double d = to.length();
        if (d > GRAPPLE_RANGE || owner.isShiftKeyDown()) {
            discard(); // too far away or sneaking: let go
            return;
        }
        if (d < 1.8) {
            // Reached the hook - a little leap over the lip and it lets go.
            owner.setDeltaMovement(owner.getDeltaMovement().multiply(0.3, 0, 0.3).add(0, 0.42, 0));
            // Setting hurtMarked makes the server send the changed velocity to the player's
            // client.
            owner.hurtMarked = true;
            // Resetting fall distance stops the swing from causing fall damage when the player
            // lands.
            owner.fallDistance = 0;
            discard();
            return;
        }
        // The pull strength is 0.35 plus 0.06 per block of distance, capped at 1.1; at 10 blocks
        // it is 0.95, and from 12.5 blocks it is the full 1.1.
        Vec3 pull = to.normalize().scale(Math.min(1.1, 0.35 + d * 0.06));
        // Damping the old velocity to 40% each tick stops speed from building up across ticks.
        owner.setDeltaMovement(owner.getDeltaMovement().scale(0.4).add(pull));
        owner.hurtMarked = true;
        owner.fallDistance = 0;
        if (this.tickCount % 4 == 0) {
            level.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                    SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 0.4F, 1.6F);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Trick", trickType());
        tag.putInt("Smoke", smoke);
        tag.putBoolean("Fired", fired);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as 0 and false, so older saves load as a plain arrow with no cloud
        // that has not fired.
        entityData.set(TYPE, tag.getInt("Trick"));
        this.smoke = tag.getInt("Smoke");
        this.fired = tag.getBoolean("Fired");
    }
}
