/*
 * Runs the Dormammu boss fight on top of SorcererBossEntity: fight counts down separate timers for
 * fanned bolt volleys, fire pillars marked under players and a close-range pulse, and it spawns
 * blazes at two health thresholds. Marked pillars go into a list along with the tick on which each
 * erupts; each fight call shows warning smoke until that tick, then erupts the pillar and removes
 * it. Below half health the same attacks come more often and hit harder. The static onTimeReversal
 * finds every Dormammu near a player and applies bargain to each, which damages him.
 */
package com.lorrira.strange.boss;

import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Dormammu boss fight.
 *
 * <ul>
 *   <li>Fires fanned bolt volleys; below half health he is enraged and every
 *       attack gets faster and stronger.</li>
 *   <li>Marks fire pillars under nearby players that erupt shortly after.</li>
 *   <li>Pulses outward when a target comes close, and summons blazes twice.</li>
 *   <li>Reversing time near him strikes a bargain that costs him health.</li>
 * </ul>
 */
public class DormammuEntity extends SorcererBossEntity {

    /**
     * A pending eruption: the ground block it rises from and the tickCount value at which it
     * fires.
     */
    private record Pillar(BlockPos pos, int erupts) {}

    /**
     * Filled by markPillars and drained by fight; it is not written to save data, so pending
     * pillars are lost on reload.
     */
    private final List<Pillar> pillars = new ArrayList<>();
    /**
     * The three timers are counted down by one on each fight call, and each is reset to a shorter
     * value while enraged.
     */
    private int volleyTimer = 50;
    private int pillarTimer = 90;
    private int pulseTimer = 40;
    /**
     * Blaze waves already summoned (0, 1 or 2); it is saved, so a reload does not repeat a wave
     * that already happened.
     */
    private int summons;
    private int bargains;

    /**
     * Passes a red boss bar colour to the base class.
     */
    public DormammuEntity(EntityType<? extends DormammuEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 500;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only summons is stored; the timers and the pillar list start fresh after a reload.
        tag.putInt("Summons", summons);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        summons = tag.getInt("Summons");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 600.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0);
    }

    /**
     * With the 600 max health set in createAttributes, he is enraged below 300 health.
     */
    public boolean isEnraged() {
        return getHealth() < getMaxHealth() * 0.5F;
    }

    @Override
    protected double preferredRange() {
        return 10.0;
    }

    @Override
    protected double hoverHeight() {
        return 0.5;
    }

    @Override
    public void tick() {
        super.tick();
        // Particles are spawned on the client only; the server side of the tick adds nothing here.
        if (level().isClientSide) {
            for (int i = 0; i < 3; i++) {
                // Three particles per tick, at a random height inside the bounding box and up to
                // 0.8 blocks off centre on x and z; they switch to hellfire while enraged.
                double y = getY() + random.nextDouble() * getBbHeight();
                level().addParticle(isEnraged() ? ModParticles.HELLFIRE.get() : ModParticles.FLAME.get(),
                        getX() + (random.nextDouble() - 0.5) * 1.6, y,
                        getZ() + (random.nextDouble() - 0.5) * 1.6, 0.0, 0.03, 0.0);
            }
            // Smoke rises from the top of the head on about one tick in three.
            if (random.nextInt(3) == 0) {
                level().addParticle(ModParticles.SMOKE.get(), getX(), getY() + getBbHeight(), getZ(),
                        0.0, 0.05, 0.0);
            }
        }
    }

    @Override
    protected void fight(LivingEntity target) {
        ServerLevel level = (ServerLevel) level();
        boolean enraged = isEnraged();
        // This multiplier only scales bolt speed: 1.2 becomes 1.8 while enraged.
        float speed = enraged ? 1.5F : 1.0F;

        // Pillars erupt after their warning beat
        pillars.removeIf(p -> {
            if (tickCount < p.erupts()) {
                // Until a pillar erupts, warning particles appear on every third tick and the
                // entry stays in the list (false).
                if (tickCount % 3 == 0) {
                    level.sendParticles(ModParticles.SMOKE.get(), p.pos().getX() + 0.5, p.pos().getY() + 0.1,
                            p.pos().getZ() + 0.5, 8, 0.9, 0.0, 0.9, 0.0);
                    level.sendParticles(enraged ? ModParticles.HELLFIRE.get() : ModParticles.FLAME.get(),
                            p.pos().getX() + 0.5, p.pos().getY() + 0.1, p.pos().getZ() + 0.5,
                            3, 1.0, 0.0, 1.0, 0.0);
                }
                return false;
            }
            erupt(level, p.pos(), enraged);
            return true;
        });

        // Area pulse when the target comes close
        if (--pulseTimer <= 0 && distanceTo(target) < 6.0) {
            pulse(level);
            pulseTimer = enraged ? 50 : 80;
        }

        // Bolt volley
        if (--volleyTimer <= 0) {
            int shots = enraged ? 5 : 3;
            for (int i = 0; i < shots; i++) {
                // The last argument spreads the shots evenly around zero: 3 shots give -8, 0 and
                // 8, and 5 shots give -16, -8, 0, 8 and 16.
                shootBolt(target, enraged ? 10.0F : 8.0F, 2, 1.2F * speed, (i - (shots - 1) / 2.0F) * 8.0F);
            }
            cast(15);
            level.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 2.0F, 0.5F);
            volleyTimer = enraged ? 35 : 55;
        }

        // Pillars on top of the player
        if (--pillarTimer <= 0) {
            markPillars(level, enraged);
            pillarTimer = enraged ? 80 : 120;
        }

        // Summon blazes at 2/3 and 1/3 health
        float frac = getHealth() / getMaxHealth();
        // If one hit drops him from above 2/3 to below 1/3, this call summons the first wave only;
        // the next call sees summons == 1 and summons the second.
        if ((summons == 0 && frac < 0.66F) || (summons == 1 && frac < 0.33F)) {
            summons++;
            summonBlazes(level, target);
        }
    }

    private void markPillars(ServerLevel level, boolean enraged) {
        cast(25);
        level.playSound(null, getX(), getY(), getZ(), ModSounds.DORMAMMU_ROAR.get(),
                SoundSource.HOSTILE, 2.0F, 1.0F);
        // Every player within 32 blocks is targeted unless in spectator or creative mode.
        for (Player player : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(32.0),
                p -> !p.isSpectator() && !p.isCreative())) {
            // The loop runs from 0 through extra inclusive, giving 2 pillars per player, or 4
            // while enraged.
            int extra = enraged ? 3 : 1;
            for (int i = 0; i <= extra; i++) {
                // The first pillar (i == 0) sits directly under the player; the others are
                // scattered up to 4 blocks away on each of x and z.
                double ox = i == 0 ? 0.0 : (random.nextDouble() - 0.5) * 8.0;
                double oz = i == 0 ? 0.0 : (random.nextDouble() - 0.5) * 8.0;
                BlockPos column = BlockPos.containing(player.getX() + ox, player.getY(), player.getZ() + oz);
                BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                // For example, a player in a cave at y 20 under a surface at y 70 gets the pillar
                // at y 20, because 70 is more than 23.
                if (ground.getY() > player.getY() + 3.0) {
                    ground = column; // surface far above the player, e.g. under a roof
                }
                // Each pillar erupts 30 ticks after it is marked, which gives players that long to
                // move away.
                pillars.add(new Pillar(ground, tickCount + 30));
            }
        }
    }

    private void erupt(ServerLevel level, BlockPos pos, boolean enraged) {
        // Damage reaches 3 blocks across, from 0.5 below the pillar base to 5 above it.
        Vec3 c = Vec3.atBottomCenterOf(pos);
        for (int y = 0; y < 6; y++) {
            level.sendParticles(enraged ? ModParticles.HELLFIRE.get() : ModParticles.FLAME.get(),
                    c.x, c.y + y, c.z, 12, 0.5, 0.3, 0.5, 0.05);
        }
        level.sendParticles(ModParticles.FLAME.get(), c.x, c.y, c.z, 8, 0.5, 0.2, 0.5, 0.0);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.FIRECHARGE_USE,
                SoundSource.HOSTILE, 1.5F, 0.6F);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c.x - 1.5, c.y - 0.5, c.z - 1.5, c.x + 1.5, c.y + 5.0, c.z + 1.5),
                e -> !(e instanceof SorcererBossEntity) && !(e instanceof Blaze))) {
            e.hurt(damageSources().indirectMagic(this, this), enraged ? 13.0F : 10.0F);
            e.igniteForSeconds(5.0F);
            // Horizontal motion is kept and the entity is thrown up at 0.9; hurtMarked makes the
            // server send the new velocity to the client.
            e.setDeltaMovement(e.getDeltaMovement().x, 0.9, e.getDeltaMovement().z);
            e.hurtMarked = true;
        }
    }

    private void pulse(ServerLevel level) {
        cast(15);
        level.sendParticles(ModParticles.GOO.get(), getX(), getY() + 1.5, getZ(),
                80, 3.0, 1.0, 3.0, 0.05);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.HOSTILE, 1.2F, 0.6F);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(6.0),
                e -> e != this && !(e instanceof SorcererBossEntity)
                        && !(e instanceof Blaze))) {
            // The push is 2 blocks per tick straight away from him on x and z, plus a fixed 0.7
            // lift; an entity at exactly his position gets no horizontal push, because a zero
            // vector normalizes to zero.
            Vec3 away = e.position().subtract(position()).normalize().scale(2.0);
            e.hurt(damageSources().indirectMagic(this, this), 8.0F);
            // A duration of 60 ticks at amplifier 1 gives Wither II for three seconds.
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 1), this);
            e.setDeltaMovement(away.x, 0.7, away.z);
            e.hurtMarked = true;
        }
    }

    private void summonBlazes(ServerLevel level, LivingEntity target) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(), ModSounds.DORMAMMU_ROAR.get(),
                SoundSource.HOSTILE, 2.5F, 0.7F);
        // Three blazes spaced 120 degrees apart on a radius of 3, 2 blocks up; a failed create
        // just leaves that slot empty.
        for (int i = 0; i < 3; i++) {
            Blaze blaze = EntityType.BLAZE.create(level);
            if (blaze != null) {
                double a = (i / 3.0) * Math.PI * 2;
                blaze.moveTo(getX() + Math.cos(a) * 3.0, getY() + 2.0, getZ() + Math.sin(a) * 3.0, 0.0F, 0.0F);
                blaze.finalizeSpawn(level, level.getCurrentDifficultyAt(blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                blaze.setTarget(target);
                level.addFreshEntity(blaze);
                level.sendParticles(ModParticles.FLAME.get(), blaze.getX(), blaze.getY() + 1.0,
                        blaze.getZ(), 30, 0.4, 0.6, 0.4, 0.1);
            }
        }
    }

    // -- The bargain ----------------------------------------------------------

    /**
     * Called for each Dormammu near a player who reverses time.
     */
    public void bargain(ServerPlayer player) {
        // The count only sets the roar pitch (0.55 on the first bargain, rising 0.05 each time)
        // and picks the message.
        bargains++;
        ServerLevel level = (ServerLevel) level();
        // Each bargain costs 8% of max health.
        hurt(damageSources().indirectMagic(player, player), getMaxHealth() * 0.08F);
        level.sendParticles(ModParticles.GLIMMER.get(), getX(), getY() + getBbHeight() / 2.0F, getZ(),
                60, 1.0, 2.0, 1.0, 0.1);
        level.playSound(null, getX(), getY(), getZ(), ModSounds.DORMAMMU_ROAR.get(),
                SoundSource.HOSTILE, 2.5F, 0.5F + bargains * 0.05F);
        // The key suffix is capped at 4, so the fourth and every later bargain show the same
        // message.
        player.displayClientMessage(Component.translatable(
                "message.lorrira.dormammu.bargain." + Math.min(bargains, 4)), false);
    }

    /** Strikes a bargain with every Dormammu within 32 blocks of the player. */
    public static void onTimeReversal(ServerPlayer player) {
        // The search box is the player's bounding box grown by 32 blocks, in the player's own
        // level.
        for (DormammuEntity d : player.serverLevel()
                .getEntitiesOfClass(DormammuEntity.class, player.getBoundingBox().inflate(32.0))) {
            d.bargain(player);
        }
    }

    // -- Vanilla overrides ----------------------------------------------------

    public boolean fireImmune() {
        return true;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The tome drops in addition to whatever the base class drops.
        spawnAtLocation(new ItemStack(ModItems.VISHANTI_TOME.get()));
    }

    // -- Sounds ---------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.DORMAMMU_ROAR.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // Ambient roars come no more often than every 240 ticks on average.
        return 240;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BLAZE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 2.0F;
    }
}
