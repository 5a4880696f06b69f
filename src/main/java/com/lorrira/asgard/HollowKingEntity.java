/*
 * Defines a boss that extends the Asgardian warrior and changes behaviour across three
 * health-based phases. Each server AI step updates the boss bar, then runs one-time events: guards
 * are summoned on reaching phase 2, and a long speed and strength buff starts on reaching phase 3.
 * Two countdowns drive a close-range slam and a ranged bolt volley. The two one-time flags are
 * saved so a reload does not repeat them. In phase 3, taking damage can also move it behind its
 * attacker.
 */
package com.lorrira.asgard;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.strange.EldritchBoltEntity;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * O Vazio Coroado — chefe do Reino de Asgard. Mistura a honra dos guerreiros
 * com o horror Strange: ondas de fogo do Vazio, rajadas de projéteis, guardas
 * invocados, troca de posição e, na última fase, raiva total.
 */
public class HollowKingEntity extends AsgardWarriorEntity {
    @Override
    public int aggression() {
        return 2;
    }

    /**
     * Progress is refreshed every server AI step, and players join or leave the bar as they start
     * or stop tracking the entity.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.translatable("entity.lorrira.hollow_king"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * This countdown is decremented on every step that has a target, even out of range, so a slam
     * fires as soon as the target comes within reach once it expires.
     */
    private int slamTimer = 90;
    /**
     * This countdown only decrements from phase 2 onwards, because the phase check short-circuits
     * before the decrement.
     */
    private int boltTimer = 70;
    /**
     * These flags are saved with the entity so the summon and the enrage happen once per boss,
     * even across reloads.
     */
    private boolean summoned;
    private boolean enraged;

    public HollowKingEntity(EntityType<? extends HollowKingEntity> type, Level level) {
        super(type, level);
        this.xpReward = 250;
        this.setPersistenceRequired();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Summoned", summoned);
        tag.putBoolean("Enraged", enraged);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        summoned = tag.getBoolean("Summoned");
        enraged = tag.getBoolean("Enraged");
    }

    public static AttributeSupplier.Builder createAttributes() {
        // A knockback resistance of 1.0 is the attribute's maximum and cancels knockback entirely.
        return attributes(400, 11, 0.27, 12).add(Attributes.KNOCKBACK_RESISTANCE, 1.0).add(Attributes.FOLLOW_RANGE, 40.0);
    }

    private int phase() {
        // With a max health of 400, 280 gives 0.7 for phase 1, 260 gives 0.65 for phase 2 and 120
        // gives 0.3 for phase 3.
        float f = getHealth() / getMaxHealth();
        return f < 0.34f ? 3 : f < 0.67f ? 2 : 1;
    }

    @Override
    protected void equip(RandomSource random) {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ASGARDIAN_SWORD.get()));
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ASGARDIAN_HELMET.get()));
        setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ASGARDIAN_CHESTPLATE.get()));
        setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.ASGARDIAN_LEGGINGS.get()));
        setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.ASGARDIAN_BOOTS.get()));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // Running after super overrides any chances it set, so the worn gear never drops; the
        // rewards come from dropCustomDeathLoot instead.
        for (EquipmentSlot slot : EquipmentSlot.values()) setDropChance(slot, 0.0f);
        return result;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The bar is updated before the target check so it stays accurate while the boss is idle.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        LivingEntity target = getTarget();
        if (target == null || !(level() instanceof ServerLevel level)) return;
        int phase = phase();

        // A single hit that drops health from phase 1 straight into phase 3 makes both one-time
        // events fire on the same step.
        if (phase >= 2 && !summoned) { summoned = true; summonGuards(level, target); }
        if (phase >= 3 && !enraged) {
            enraged = true;
            // 20 * 900 ticks is 15 minutes at 20 ticks per second; amplifier 1 is Speed II and 0
            // is Strength I.
            addEffect(this, MobEffects.MOVEMENT_SPEED, 20 * 900, 1);
            addEffect(this, MobEffects.DAMAGE_BOOST, 20 * 900, 0);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 2.0f, 0.8f);
        }

        // Onda de fogo do Vazio ao redor
        if (--slamTimer <= 0 && distanceToSqr(target) < 100.0) {
            slam(level);
            slamTimer = phase == 3 ? 60 : 100;
        }
        // Chuva de projéteis Strange
        if (phase >= 2 && --boltTimer <= 0 && distanceToSqr(target) > 16.0) {
            int count = phase == 3 ? 5 : 3;
            Vec3 origin = position().add(0, 2.2, 0);
            Vec3 dir = target.getEyePosition().subtract(origin).normalize();
            for (int i = 0; i < count; i++) {
                // Shots fan out symmetrically around the aim: 5 bolts turn -18, -9, 0, 9 and 18
                // degrees, while 3 bolts turn -9, 0 and 9.
                float rot = (i - (count - 1) / 2.0f) * 9.0f;
                Vec3 shot = dir.yRot((float) Math.toRadians(rot));
                level.addFreshEntity(new EldritchBoltEntity(level, this, origin, shot, 1.4f, 8.0f, 0.4f, 2));
            }
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.5f, 0.6f);
            boltTimer = phase == 3 ? 45 : 70;
        }
    }

    private void slam(ServerLevel level) {
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.4f, 0.6f);
        // Ring r holds 8r evenly spaced particles at radius r, for 168 particles in total.
        for (int ring = 1; ring <= 6; ring++) {
            for (int n = 0; n < 8 * ring; n++) {
                double a = Math.PI * 2 * n / (8 * ring);
                level.sendParticles(ModParticles.HELLFIRE.get(), getX() + Math.cos(a) * ring, getY() + 0.1, getZ() + Math.sin(a) * ring, 1, 0, 0.05, 0, 0.02);
            }
        }
        // The hit area is a box reaching 6 blocks out horizontally and 2 vertically, not the
        // circle drawn above. It skips every AsgardWarriorEntity, including the guards it summons.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(6.0, 2.0, 6.0), e -> e != this && !(e instanceof AsgardWarriorEntity))) {
            Vec3 away = e.position().subtract(position()).normalize().scale(1.4);
            e.hurt(damageSources().mobAttack(this), 9.0f);
            e.setDeltaMovement(away.x, 0.7, away.z);
            // Setting hurtMarked makes the server send the new velocity to clients, so the
            // knock-up is visible.
            e.hurtMarked = true;
        }
    }

    private void summonGuards(ServerLevel level, LivingEntity target) {
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.5f, 0.6f);
        for (int i = 0; i < 2; i++) {
            AsgardWarriorEntity w = ModEntities.CORRUPTED_ASGARDIAN.get().create(level);
            if (w == null) continue;
            // The two guards stand 3 blocks east and 3 blocks west of the boss, each with a random
            // yaw.
            w.moveTo(getX() + (i == 0 ? 3 : -3), getY(), getZ(), random.nextFloat() * 360f, 0);
            w.finalizeSpawn(level, level.getCurrentDifficultyAt(blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            // The target is assigned before the guard is added, so it joins the fight immediately.
            w.setTarget(target);
            level.addFreshEntity(w);
            level.sendParticles(ModParticles.HELLFIRE.get(), w.getX(), w.getY() + 1, w.getZ(), 20, 0.3, 0.8, 0.3, 0.05);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The phase is read after the damage is applied, so the hit that crosses into phase 3 can
        // already trigger the move.
        boolean hurt = super.hurt(source, amount);
        // Última fase: desvio de combate — foge para trás do atacante.
        if (hurt && phase() == 3 && !level().isClientSide && source.getEntity() instanceof LivingEntity attacker && random.nextFloat() < 0.15f) {
            double yaw = Math.toRadians(attacker.getYRot() + 180);
            // Yaw + 180 puts the point 2.5 blocks behind the way the attacker faces: an attacker
            // with yaw 0 faces +Z, so the boss lands at Z - 2.5.
            double tx = attacker.getX() - Math.sin(yaw) * 2.5;
            double tz = attacker.getZ() + Math.cos(yaw) * 2.5;
            // The boss only moves if its box fits at that spot, placed at the attacker's height.
            if (level().noCollision(this, getBoundingBox().move(tx - getX(), attacker.getY() - getY(), tz - getZ()))) {
                teleportTo(tx, attacker.getY(), tz);
            }
        }
        return hurt;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The drops are 5 to 8 shards, 3 to 5 fragments, 2 to 4 ingots, one core, and one of three
        // tools chosen with equal odds.
        spawnAtLocation(new ItemStack(ModItems.BIFROST_ENERGY_SHARD.get(), 5 + random.nextInt(4)));
        spawnAtLocation(new ItemStack(ModItems.RUNE_FRAGMENT.get(), 3 + random.nextInt(3)));
        spawnAtLocation(new ItemStack(ModItems.ASGARDIAN_STEEL_INGOT.get(), 2 + random.nextInt(3)));
        spawnAtLocation(new ItemStack(ModItems.RUNE_CORE.get()));
        ItemStack gear = switch (random.nextInt(3)) {
            case 0 -> new ItemStack(ModItems.ASGARDIAN_SWORD.get());
            case 1 -> new ItemStack(ModItems.ASGARDIAN_AXE.get());
            default -> new ItemStack(ModItems.ASGARDIAN_PICKAXE.get());
        };
        spawnAtLocation(gear);
    }

    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
    /**
     * Returning false here and in the two methods below keeps the boss in place: it does not
     * despawn by distance, change dimension or vanish in peaceful.
     */
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    public boolean canChangeDimensions(Level from, Level to) { return false; }
    @Override protected boolean shouldDespawnInPeaceful() { return false; }
}
