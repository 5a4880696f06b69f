/*
 * Provides the shared base and four kinds of Asgard melee monster. The base sets up goals,
 * attribute building, spawn-time equipment, spawn rules and guard state. Each kind supplies gear
 * through equip and stats through createAttributes, and may hook onHit, aiStep or hurt. makeGuard
 * sets the guard flag, post and radius, and they round-trip through entity NBT. The flag controls
 * despawning, peaceful removal and sleep blocking. Targeting players goes through
 * AsgardWelcome.hostileTo, and a hurt warrior alerts nearby AsgardWarriorEntity instances.
 */
package com.lorrira.asgard;

import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Asgardian warriors: melee monsters in Asgardian gear that follow players
 * up to 32 blocks and call the rest of their kind when hurt.
 * <p>
 * Guards hold their post (restricted to a radius, no despawn). The
 * Berserker enrages below half health, the Corrupted withers its targets
 * and sometimes steps behind its attacker when hurt, and Heimdall is a
 * persistent, regenerating guardian.
 */
public abstract class AsgardWarriorEntity extends Monster {

    /**
     * post and postRadius are set only through makeGuard; post stays null for a warrior that was
     * never posted.
     */
    private boolean guard;
    @Nullable
    private BlockPos post;
    private int postRadius;

    protected AsgardWarriorEntity(EntityType<? extends AsgardWarriorEntity> type, Level level) {
        super(type, level);
        // This is the default experience reward; Corrupted raises it to 24 and Heimdall drops it
        // to 0.
        this.xpReward = 18;
    }

    /** Post this warrior at a spot: it holds to the radius and never despawns. */
    public void makeGuard(BlockPos pos, int radius) {
        this.guard = true;
        // The stored post is immutable, so a mutable position passed in cannot later move the
        // post.
        this.post = pos.immutable();
        this.postRadius = radius;
        // restrictTo sets the home area that MoveTowardsRestrictionGoal walks the warrior back
        // into.
        this.restrictTo(post, radius);
    }

    public boolean isGuard() {
        return guard;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Guards are never removed for distance; others follow the vanilla monster rule.
        return !guard && super.removeWhenFarAway(distance);
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return !guard;
    }

    @Override
    public boolean isPreventingPlayerRest(Player player) {
        // Guards don't keep players from sleeping.
        return !guard;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Guard", guard);
        if (post != null) {
            tag.putLong("Post", post.asLong());
            tag.putInt("PostRadius", postRadius);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.guard = tag.getBoolean("Guard");
        if (tag.contains("Post")) {
            // makeGuard forces guard to true, so the saved flag is read again afterwards. A
            // warrior saved with a post but Guard false keeps its restriction without guard
            // behaviour.
            makeGuard(BlockPos.of(tag.getLong("Post")), tag.getInt("PostRadius"));
            this.guard = tag.getBoolean("Guard"); // makeGuard sets guard; restore the saved flag
        }
    }

    /**
     * Every kind gets a follow range of 32 and knockback resistance 0.3 on top of its own health,
     * damage, speed and armour.
     */
    protected static AttributeSupplier.Builder attributes(double hp, double dmg, double speed, double armor) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, hp)
                .add(Attributes.ATTACK_DAMAGE, dmg)
                .add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.ARMOR, armor)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Melee at priority 2 outranks the restriction goal at 4, so a guard can chase beyond its
        // radius and return afterwards. With false it gives up on targets it cannot see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.9));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // When hurt, it targets the attacker and alerts nearby AsgardWarriorEntity instances to
        // target it too.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(AsgardWarriorEntity.class));
        // It checks for players with a 1-in-10 chance per tick, requires line of sight, and
        // targets only players that AsgardWelcome.hostileTo accepts.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                e -> e instanceof Player p && AsgardWelcome.hostileTo(this, p)));
    }

    /** Aggression level of this kind of warrior; 0 for the base kind. */
    public int aggression() {
        // Berserker overrides this with 1 and Corrupted with 2.
        return 0;
    }

    protected abstract void equip(RandomSource random);

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        equip(random);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every slot gets a 4% drop chance, including slots equip left empty.
            this.setDropChance(slot, 0.04F);
        }
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // Gear is applied after the vanilla spawn finalisation, using the level's random.
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return result;
    }

    @Override
    protected boolean isSunBurnTick() {
        return false; // never burns in daylight
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // onHit runs only when the attack landed and the target is a living entity.
        if (hit && target instanceof LivingEntity living) onHit(living);
        return hit;
    }

    protected void onHit(LivingEntity target) {
    }

    /**
     * Follows the monster spawn rules regardless of light. Natural and
     * chunk-generation spawns also succeed only one time in four, and only
     * while fewer than three warriors are nearby.
     */
    public static boolean canSpawn(EntityType<? extends AsgardWarriorEntity> type,
                                   ServerLevelAccessor level, MobSpawnType spawnType,
                                   BlockPos pos, RandomSource random) {
        // The any-light monster rule skips the darkness check.
        if (!Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)) {
            return false;
        }
        if (spawnType != MobSpawnType.NATURAL && spawnType != MobSpawnType.CHUNK_GENERATION) {
            return true; // eggs, spawners and structures mean it
        }
        // Roamers: one chance in four, and only a few at a time.
        if (random.nextInt(4) != 0) {
            return false;
        }
        // The search box is 81x33x81 blocks centred on pos. Guards count too, so a roamer spawns
        // only when at most two warriors are already near.
        return level.getEntitiesOfClass(AsgardWarriorEntity.class,
                new AABB(pos).inflate(40, 16, 40)).size() < 3;
    }

    protected void puff(ParticleOptions particle, int count) {
        if (level() instanceof ServerLevel server) {
            // Particles are sent only from the server. The burst is centred one block above the
            // feet, spread 0.4 horizontally and 0.8 vertically, at speed 0.05.
            server.sendParticles(particle, getX(), getY() + 1.0, getZ(), count, 0.4, 0.8, 0.4, 0.05);
        }
    }

    protected static void addEffect(LivingEntity target, Holder<MobEffect> effect,
                                    int duration, int amplifier) {
        target.addEffect(new MobEffectInstance(effect, duration, amplifier));
    }

    /** Armoured swordsman whose hits knock targets back. */
    public static class Einherjar extends AsgardWarriorEntity {
        public Einherjar(EntityType<? extends AsgardWarriorEntity> type, Level level) {
            super(type, level);
        }

        public static AttributeSupplier.Builder createAttributes() {
            // 38 health, 6 damage, 0.26 speed, 4 armour.
            return attributes(38, 6, 0.26, 4);
        }

        @Override
        protected void equip(RandomSource random) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ASGARDIAN_SWORD.get()));
            this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ASGARDIAN_HELMET.get()));
            this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ASGARDIAN_CHESTPLATE.get()));
            // Leggings are added half the time.
            if (random.nextBoolean()) {
                this.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.ASGARDIAN_LEGGINGS.get()));
            }
        }

        @Override
        protected void onHit(LivingEntity target) {
            // Passing the vector from target to attacker makes knockback push the target away from
            // this warrior, at strength 0.6.
            target.knockback(0.6, getX() - target.getX(), getZ() - target.getZ());
        }
    }

    /** Enrages once below half health: strength and speed for ten minutes. */
    public static class Berserker extends AsgardWarriorEntity {
        /**
         * Kept only in memory, so a loaded instance starts unfrenzied.
         */
        private boolean frenzied;

        @Override
        public int aggression() {
            return 1;
        }

        public Berserker(EntityType<? extends AsgardWarriorEntity> type, Level level) {
            super(type, level);
        }

        public static AttributeSupplier.Builder createAttributes() {
            return attributes(46, 8, 0.30, 1);
        }

        @Override
        protected void equip(RandomSource random) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ASGARDIAN_AXE.get()));
            this.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.ASGARDIAN_LEGGINGS.get()));
        }

        @Override
        public void aiStep() {
            super.aiStep();
            // The check runs once per instance, on the server. With 46 max health it fires when
            // health drops below 23. The effects last 12000 ticks, ten minutes; amplifier 1 gives
            // Strength II, with Speed I.
            if (!level().isClientSide && !frenzied && getHealth() < getMaxHealth() * 0.5F) {
                frenzied = true;
                addEffect(this, MobEffects.DAMAGE_BOOST, 200 * 60, 1);
                addEffect(this, MobEffects.MOVEMENT_SPEED, 200 * 60, 0);
                puff(ParticleTypes.ANGRY_VILLAGER, 12);
                playSound(SoundEvents.RAVAGER_ROAR, 1.0F, 1.2F);
            }
        }
    }

    /** Withers and weakens on hit, and sometimes steps behind its attacker when hurt. */
    public static class Corrupted extends AsgardWarriorEntity {
        public Corrupted(EntityType<? extends AsgardWarriorEntity> type, Level level) {
            super(type, level);
            this.xpReward = 24;
        }

        @Override
        public int aggression() {
            return 2;
        }

        public static AttributeSupplier.Builder createAttributes() {
            return attributes(32, 5, 0.28, 2);
        }

        @Override
        protected void equip(RandomSource random) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ASGARDIAN_SWORD.get()));
            this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ASGARDIAN_HELMET.get()));
        }

        @Override
        protected void onHit(LivingEntity target) {
            // Wither lasts 80 ticks and weakness 100 ticks, both at level I.
            addEffect(target, MobEffects.WITHER, 4 * 20, 0);
            addEffect(target, MobEffects.WEAKNESS, 5 * 20, 0);
        }

        @Override
        public boolean hurt(DamageSource source, float amount) {
            boolean hurt = super.hurt(source, amount);
            // There is a 20% chance per successful hit from a living source, server side only.
            if (hurt && !level().isClientSide && source.getEntity() instanceof LivingEntity attacker
                    && random.nextFloat() < 0.2F) {
                // Step out 2.5 blocks behind the attacker, if there is room.
                double a = Math.toRadians(attacker.getYRot() + 180.0);
                // The target point is 2.5 blocks opposite the attacker's facing. With yaw 0,
                // facing +z, this gives x unchanged and z reduced by 2.5.
                double x = attacker.getX() - Math.sin(a) * 2.5;
                double z = attacker.getZ() + Math.cos(a) * 2.5;
                // The current box is shifted to the target spot at the attacker's feet height, and
                // the teleport happens only if that box is free.
                if (level().noCollision(this, getBoundingBox().move(x - getX(), attacker.getY() - getY(), z - getZ()))) {
                    // Rift particles mark both the departure and arrival points.
                    puff(ModParticles.RIFT.get(), 20);
                    teleportTo(x, attacker.getY(), z);
                    puff(ModParticles.RIFT.get(), 20);
                }
            }
            return hurt;
        }
    }

    /**
     * Heimdall: a persistent, heavily armoured guardian that regenerates,
     * cannot be pushed and drops no experience.
     */
    public static class Heimdall extends AsgardWarriorEntity {
        public Heimdall(EntityType<? extends AsgardWarriorEntity> type, Level level) {
            super(type, level);
            this.xpReward = 0;
            // Persistence keeps Heimdall from despawning even when it is not a guard.
            setPersistenceRequired();
        }

        public static AttributeSupplier.Builder createAttributes() {
            // The second add for knockback resistance replaces the 0.3 from attributes, making
            // Heimdall unpushable by hits.
            return attributes(300, 16, 0.30, 14)
                    .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
        }

        @Override
        protected void registerGoals() {
            // Heimdall has no strolling, no random looking and no player hunting. It fights only
            // whoever hurt it, alerts no others, and keeps chasing targets out of sight.
            this.goalSelector.addGoal(0, new FloatGoal(this));
            this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
            this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.8));
            this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F, 1.0F));
            this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        }

        @Override
        protected void equip(RandomSource random) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ASGARDIAN_SWORD.get()));
            this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ASGARDIAN_CHESTPLATE.get()));
            this.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.ASGARDIAN_LEGGINGS.get()));
            this.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.ASGARDIAN_BOOTS.get()));
        }

        @Override
        protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
            equip(random);
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // A drop chance of zero means Heimdall's gear never drops.
                this.setDropChance(slot, 0.0F);
            }
        }

        @Override
        public void aiStep() {
            super.aiStep();
            // Regenerates 4 health every 40 ticks.
            if (!level().isClientSide && tickCount % 40 == 0 && getHealth() < getMaxHealth()) {
                heal(4.0F);
            }
        }

        @Override
        public boolean isPushable() {
            return false;
        }
    }
}
