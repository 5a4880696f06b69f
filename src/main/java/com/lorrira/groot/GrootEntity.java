/*
 * Runs a tamable tree creature whose synced stage (baby, teen or adult) sets its size and its
 * bonuses to health, attack and armor. On the server, each tick adds to a growth counter. The
 * counter rises faster with sunlight, water and a bone-meal boost, and growUp promotes the stage
 * once it passes fixed thresholds. The same tick handles cooldowns, rooted healing, teen sulks,
 * adult strike and dome powers, and timed speech to an owner within 24 blocks. Clicks by a player
 * tame, water, boost, seat or bond it. Stage, growth, watering time and boost are saved, and
 * sprout builds a ready instance for the planting items.
 */
package com.lorrira.groot;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Groot — a tamable tree-creature. Three stages driven by {@link #growth}, sunlight and water:
 * baby (dances near a playing jukebox), teen (sulks at the owner), adult (strikes at targets
 * and shields a wounded owner with a dome). Tamed with bone meal.
 */
public class GrootEntity extends TamableAnimal {

    /**
     * Stage codes kept in STAGE; setStage clamps to the range BABY..ADULT, so the codes must stay
     * ordered and contiguous.
     */
    public static final int BABY = 0;
    public static final int TEEN = 1;
    public static final int ADULT = 2;

    /**
     * Synced so the client sees the same stage for isBaby, getAgeScale and the dancing check.
     */
    private static final EntityDataAccessor<Integer> STAGE =
            SynchedEntityData.defineId(GrootEntity.class, EntityDataSerializers.INT);

    /** Ticks of growth needed: baby -> teen -> adult. */
    private static final float TEEN_AT = 12 * 4000f;
    /**
     * Thresholds compare against total growth, not growth since the last stage: TEEN_AT is 48000
     * and ADULT_AT is 120000, so at the base rate of 1 per tick a teen needs another 72000 ticks.
     */
    private static final float ADULT_AT = 50 * 2400f;

    private static final long DAY = 24000L;

    /**
     * Fixed modifier ids let applyStage swap the stage bonus in place instead of stacking a new
     * one per change.
     */
    private static final ResourceLocation ID_HEALTH = ResourceLocation.fromNamespaceAndPath("lorrira", "groot_stage_health");
    private static final ResourceLocation ID_ATTACK = ResourceLocation.fromNamespaceAndPath("lorrira", "groot_stage_attack");
    private static final ResourceLocation ID_ARMOR = ResourceLocation.fromNamespaceAndPath("lorrira", "groot_stage_armor");

    /** Growth ticker, accumulated faster with sunlight, water and bone meal; saved. */
    private float growth;
    /**
     * Compared with game time in tick: watering counts as wet for one DAY (24000 ticks) after
     * wateredAt.
     */
    private long wateredAt = -DAY; // -DAY => not watered recently
    /**
     * Remaining ticks of bone-meal boost; while it is positive, growth gains an extra 0.3 per
     * tick.
     */
    private int boost;
    /**
     * Counts down only while the owner is near, and is reset to a random 2400..5999 ticks after
     * each idle line.
     */
    private int lineTimer = 1200;
    /**
     * Ticks before another hurt line may be spoken; set to 300 in hurt.
     */
    private int hurtLineCooldown;
    /**
     * Ticks of teen sulking left; while positive, the follow-owner goal refuses to start.
     */
    private int sulk;
    /**
     * Strike and dome cooldowns in ticks, set to 70 and 1200 after use.
     */
    private int strikeCooldown;
    private int domeCooldown;
    /**
     * Index of the last day on which a night line was spoken; -1 lets the first night speak.
     */
    private long lastNightLine = -1;
    private boolean reborn; // planted from a Groot Twig -> speaks a reborn line once
    /**
     * Position of the jukebox reported as playing; cleared by isDancing once it is out of range or
     * no longer a jukebox.
     */
    @Nullable private BlockPos jukebox;
    private boolean partying;

    public GrootEntity(EntityType<? extends GrootEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Baby base values; applyStage adds flat modifiers on top, so a teen has 36 health and an
        // adult 90.
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ARMOR, 2.0);
    }

    // --- stage & synced data --------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New entities start as babies until setStage or readAdditionalSaveData changes the value.
        builder.define(STAGE, BABY);
    }

    public int stage() {
        return entityData.get(STAGE);
    }

    public void setStage(int stage) {
        // Clamps out-of-range input, so setStage(5) stores ADULT and setStage(-1) stores BABY,
        // then reapplies the bonuses.
        entityData.set(STAGE, Math.max(BABY, Math.min(ADULT, stage)));
        applyStage();
    }

    private void applyStage() {
        int s = stage();
        // Flat additions per stage: adult +78 health, +13 attack, +8 armor; teen +24, +4, +3; baby
        // none.
        modifier(Attributes.MAX_HEALTH, ID_HEALTH, s == ADULT ? 78.0 : (s == TEEN ? 24.0 : 0.0));
        modifier(Attributes.ATTACK_DAMAGE, ID_ATTACK, s == ADULT ? 13.0 : (s == TEEN ? 4.0 : 0.0));
        modifier(Attributes.ARMOR, ID_ARMOR, s == ADULT ? 8.0 : (s == TEEN ? 3.0 : 0.0));
        // The size depends on getAgeScale, so the hitbox must be recomputed after the stage
        // changes.
        refreshDimensions();
    }

    private void modifier(Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) return;
        // Removing by id first keeps at most one modifier per id, even when save data already
        // restored one.
        instance.removeModifier(id);
        // A zero amount leaves no modifier at all, which is how a baby falls back to the base
        // values.
        if (amount != 0.0) {
            instance.addPermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients do not run applyStage, so they resize here when the synced stage arrives.
        if (STAGE.equals(key)) refreshDimensions();
    }

    @Override
    public float getAgeScale() {
        // Any value other than baby or teen scales as an adult.
        return switch (stage()) {
            case BABY -> 0.32f;
            case TEEN -> 0.78f;
            default -> 1.45f;
        };
    }

    @Override
    public boolean isBaby() {
        // Tied to the stage, not to the vanilla age counter.
        return stage() == BABY;
    }

    /** 0..1 — growth progress toward adulthood. */
    public float growthProgress() {
        // Example: growth 60000 gives 60000 / 120000 = 0.5; the value is capped at 1 after
        // adulthood.
        return Math.min(1f, growth / ADULT_AT);
    }

    // --- goals ----------------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // Lower numbers win: floating and sitting come before attacking, following, dancing and
        // wandering.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.2, true) {
            @Override
            public boolean canUse() {
                // Babies never start melee, even when a target goal has set a target.
                return stage() != BABY && super.canUse();
            }
        });
        goalSelector.addGoal(6, new FollowOwnerGoal(this, 1.1, 6.0f, 2.5f) {
            @Override
            public boolean canUse() {
                // A sulking teen will not start following its owner.
                return sulk <= 0 && super.canUse();
            }
        });
        // Ranked above strolling, so a dancing baby is not pulled into wandering.
        goalSelector.addGoal(7, new DanceGoal());
        goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.9));
        goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    /** Baby Groot stays put and dances while a nearby record plays. */
    final class DanceGoal extends Goal {
        DanceGoal() {
            // Claiming MOVE and JUMP excludes other goals that need movement while this one runs;
            // no canContinueToUse override exists, so it stops as soon as isDancing turns false.
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return isDancing();
        }

        @Override
        public void tick() {
            // Stand still while dancing.
            getNavigation().stop();
        }
    }

    /** Called when a nearby jukebox starts or stops playing. */
    public void setRecordPlayingNearby(@Nullable BlockPos pos, boolean playing) {
        // Stores the report as given; isDancing checks range and block type later, on each call.
        this.jukebox = pos;
        this.partying = playing;
    }

    public boolean isDancing() {
        // Runs on both sides and clears stale state as a side effect: the jukebox must be within
        // 3.46 of the entity and still be a jukebox.
        if (jukebox != null && (!jukebox.closerToCenterThan(position(), 3.46) || !level().getBlockState(jukebox).is(Blocks.JUKEBOX))) {
            partying = false; // jukebox broken or out of range
            jukebox = null;
        }
        // Only babies dance, but a teen keeps partying set until the jukebox check clears it.
        return partying && stage() == BABY;
    }

    // --- ticking --------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Clients only show note particles; all growth, combat and speech run on the server.
        if (level().isClientSide) {
            clientEffects();
            return;
        }
        ServerLevel level = (ServerLevel) level();
        long now = level.getGameTime();
        // Counts as sun only in daytime with open sky above the block over the entity's position.
        boolean sun = level.isDay() && level.canSeeSky(blockPosition().above());
        // Wet covers rain, water, bubble columns and any watering in the last 24000 ticks.
        boolean wet = isInWaterRainOrBubble() || (now - wateredAt) < DAY;

        if (stage() != ADULT) {
            // Example: sun plus water gives 1 + 0.35 + 0.35 = 1.7 per tick; all three bonuses
            // reach 2.0, which the cap below also enforces.
            float rate = 1f + (sun ? 0.35f : 0f) + (wet ? 0.35f : 0f) + (boost > 0 ? 0.3f : 0f);
            growth += Math.min(2f, rate);
            // At most one stage is gained per tick, because the stage is checked in an if/else
            // chain.
            if (stage() == BABY && growth >= TEEN_AT) {
                growUp(TEEN);
            } else if (stage() == TEEN && growth >= ADULT_AT) {
                growUp(ADULT);
            }
        }
        if (boost > 0) boost--;

        // Rooted healing: sunlight or rain/water mends him.
        if (tickCount % 40 == 0 && (sun || isInWaterRainOrBubble()) && getHealth() < getMaxHealth()) {
            heal(1.0f);
        }

        if (strikeCooldown > 0) strikeCooldown--;
        if (domeCooldown > 0) domeCooldown--;
        if (hurtLineCooldown > 0) hurtLineCooldown--;
        LivingEntity owner = getOwner();
        // Speech and owner powers need an owner that is a ServerPlayer within 24 blocks; otherwise
        // ownerPlayer stays null.
        ServerPlayer ownerPlayer = (owner instanceof ServerPlayer sp && sp.distanceTo(this) < 24) ? sp : null;

        // Teenage sulks.
        if (sulk > 0) {
            sulk--;
        } else if (stage() == TEEN && ownerPlayer != null && !isOrderedToSit() && random.nextInt(3000) == 0) {
            sulk = 200 + random.nextInt(300);
            GrootSpeech.say(ownerPlayer, this, GrootSpeech.pick(random, GrootSpeech.TEEN_SULK));
        }

        if (stage() == ADULT) {
            LivingEntity target = getTarget();
            if (target != null && target.isAlive() && strikeCooldown <= 0 && hasLineOfSight(target)) {
                double distance = distanceTo(target);
                // Strikes only at mid range, between 3 and 11 blocks, leaving close range to the
                // melee goal; the 70-tick cooldown spaces them.
                if (distance > 3.0 && distance < 11.0) {
                    GrootPowers.strikeAt(this, target);
                    strikeCooldown = 70;
                }
            }
            // The dome needs the owner below 40% of max health, within 7 blocks and with a
            // recorded attacker, and then waits 1200 ticks before it can fire again.
            if (ownerPlayer != null && domeCooldown <= 0
                    && ownerPlayer.getHealth() < ownerPlayer.getMaxHealth() * 0.4f
                    && ownerPlayer.distanceTo(this) < 7.0 && ownerPlayer.getLastHurtByMob() != null) {
                GrootPowers.dome(level, ownerPlayer.position(), this);
                domeCooldown = 1200;
            }
            // Spores drift off him at night.
            if (!level.isDay() && tickCount % 10 == 0) {
                level.sendParticles(ModParticles.SPORE.get(), getX(), getY() + getBbHeight() * 0.7, getZ(), 2, 0.6, 0.8, 0.6, 0.01);
            }
            // One quiet musing per night.
            long day = level.getDayTime() / DAY;
            if (ownerPlayer != null && !level.isDay() && lastNightLine != day) {
                lastNightLine = day;
                GrootSpeech.say(ownerPlayer, this, GrootSpeech.pick(random, GrootSpeech.NIGHT));
            }
        }

        // Idle chat: every few minutes, chosen by stage and dancing state.
        if (ownerPlayer != null && --lineTimer <= 0) {
            lineTimer = 2400 + random.nextInt(3600);
            // Dancing wins over stage, so a dancing baby draws from the dance lines.
            String[][] lines = isDancing() ? GrootSpeech.BABY_DANCE
                    : stage() == BABY ? GrootSpeech.BABY_IDLE
                    : stage() == TEEN ? GrootSpeech.TEEN_IDLE : GrootSpeech.ADULT_IDLE;
            GrootSpeech.say(ownerPlayer, this, GrootSpeech.pick(random, lines));
        }
        // Waits until an owner is in range, then speaks the reborn line once and clears the flag.
        if (reborn && ownerPlayer != null) {
            reborn = false;
            GrootSpeech.say(ownerPlayer, this, GrootSpeech.pick(random, GrootSpeech.REBORN));
        }
    }

    private void clientEffects() {
        if (isDancing() && tickCount % 6 == 0) {
            level().addParticle(ParticleTypes.NOTE, getX(), getY() + getBbHeight() + 0.3, getZ(), random.nextDouble(), 0, 0);
        }
    }

    private void growUp(int to) {
        // setStage runs first so getMaxHealth already includes the new stage bonus when the entity
        // is healed to full.
        setStage(to);
        setHealth(getMaxHealth());
        ServerLevel level = (ServerLevel) level();
        level.sendParticles(ModParticles.GLIMMER.get(), getX(), getY() + getBbHeight() * 0.5, getZ(), 30, 0.5, 0.8, 0.5, 0.05);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.BIG_DRIPLEAF_TILT_UP, SoundSource.NEUTRAL, 1.2f, 0.6f);
        if (getOwner() instanceof ServerPlayer owner) {
            // Only a ServerPlayer owner hears the stage-up line; distance is not checked here.
            GrootSpeech.say(owner, this, GrootSpeech.pick(random, to == TEEN ? GrootSpeech.TEEN_UP : GrootSpeech.ADULT_UP));
        }
    }

    public void markReborn() {
        this.reborn = true;
    }

    // --- interaction ----------------------------------------------------------------------

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A water bottle is a potion item whose contents are the water potion; a missing component
        // counts as empty, not water.
        boolean water = stack.is(Items.WATER_BUCKET)
                || (stack.is(Items.POTION) && stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.WATER));

        if (!isTame()) {
            if (stack.is(Items.BONE_MEAL)) {
                if (!level().isClientSide) {
                    stack.consume(1, player);
                    tame(player);
                    // Entity event 7 is the one tamable animals show on clients as taming hearts.
                    level().broadcastEntityEvent(this, (byte) 7);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            return super.mobInteract(player, hand);
        }
        // Players other than the owner get only the default interaction.
        if (!isOwnedBy(player)) return super.mobInteract(player, hand);

        if (level().isClientSide) {
            // The client predicts success for the items the server handles below, so the hand
            // swing shows at once.
            return (water || stack.is(Items.BONE_MEAL) || stack.isEmpty()) ? InteractionResult.SUCCESS : super.mobInteract(player, hand);
        }
        ServerPlayer sp = (ServerPlayer) player;
        ServerLevel level = (ServerLevel) level();

        if (water) {
            wateredAt = level.getGameTime();
            // Outside creative mode, the held item becomes an empty bucket or glass bottle.
            if (!player.getAbilities().instabuild) {
                player.setItemInHand(hand, new ItemStack(stack.is(Items.WATER_BUCKET) ? Items.BUCKET : Items.GLASS_BOTTLE));
            }
            level.sendParticles(ParticleTypes.SPLASH, getX(), getY() + getBbHeight(), getZ(), 20, 0.3, 0.2, 0.3, 0.1);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.BUCKET_EMPTY, SoundSource.NEUTRAL, 0.8f, 1.2f);
            GrootSpeech.say(sp, this, GrootSpeech.pick(random, GrootSpeech.WATERED));
            return InteractionResult.SUCCESS;
        }
        // An adult does not consume bone meal; the stack falls through to the later checks.
        if (stack.is(Items.BONE_MEAL) && stage() != ADULT) {
            stack.consume(1, player);
            // Adds 6000 ticks of boost, capped at 24000; example: 20000 + 6000 gives 24000.
            boost = Math.min((int) DAY, boost + 6000);
            level.sendParticles(ModParticles.GLIMMER.get(), getX(), getY() + getBbHeight() * 0.5, getZ(), 12, 0.3, 0.4, 0.3, 0.02);
            GrootSpeech.say(sp, this, GrootSpeech.pick(random, GrootSpeech.BONEMEAL));
            return InteractionResult.SUCCESS;
        }
        // An empty hand while sneaking bonds with an adult; this check must come before the plain
        // sit toggle below.
        if (stack.isEmpty() && player.isShiftKeyDown() && stage() == ADULT) {
            Groot.bond(sp, this);
            return InteractionResult.SUCCESS;
        }
        if (stack.isEmpty()) {
            // Toggles sitting and drops movement, jumping and target, so the entity stops where it
            // is.
            setOrderedToSit(!isOrderedToSit());
            jumping = false;
            getNavigation().stop();
            setTarget(null);
            // A teen answers a sit toggle one time in three.
            if (stage() == TEEN && random.nextInt(3) == 0) {
                GrootSpeech.say(sp, this, new String[]{"I am Groot.", "Ugh. Fine."});
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Fire damage is doubled before the base handling; example: 4 fire damage is applied as 8.
        if (source.is(DamageTypeTags.IS_FIRE)) amount *= 2.0f; // groot = wood
        boolean hurt = super.hurt(source, amount);
        // Speaks only when the damage was actually applied, at most once per 300 ticks, and only
        // to an owner within 24 blocks.
        if (hurt && !level().isClientSide && hurtLineCooldown <= 0
                && getOwner() instanceof ServerPlayer owner && owner.distanceTo(this) < 24) {
            hurtLineCooldown = 300;
            GrootSpeech.say(owner, this, GrootSpeech.pick(random, GrootSpeech.HURT));
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!level().isClientSide && isTame()) {
            // A tamed entity drops a twig that carries its custom name, if it has one, for
            // replanting through GrootItems.
            spawnAtLocation(GrootItems.twig(hasCustomName() ? getCustomName() : null));
        }
    }

    // --- sounds & breeding ----------------------------------------------------------------

    @Override
    public boolean isFood(ItemStack stack) {
        // Breeding is disabled: no item counts as food and no offspring is made.
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns because of distance from players.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return null; // Groot speaks through GrootSpeech lines instead of ambient sounds.
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WOOD_BREAK;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.AZALEA_LEAVES_BREAK;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Adults step louder; babies step at a higher pitch.
        playSound(SoundEvents.WOOD_STEP, stage() == ADULT ? 0.4f : 0.15f, stage() == BABY ? 1.8f : 0.8f);
    }

    // --- save -----------------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only stage, growth, watering time and boost persist; cooldowns, timers and the reborn
        // flag start fresh after loading.
        tag.putInt("Stage", stage());
        tag.putFloat("Growth", growth);
        tag.putLong("WateredAt", wateredAt);
        tag.putInt("Boost", boost);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        growth = tag.getFloat("Growth");
        // Older saves without WateredAt load as not recently watered.
        wateredAt = tag.contains("WateredAt") ? tag.getLong("WateredAt") : -DAY;
        boost = tag.getInt("Boost");
        // Set last, so the attribute bonuses are reapplied after the base data has loaded; a
        // missing Stage reads as 0, which is BABY.
        setStage(tag.getInt("Stage"));
    }

    // --- spawning -------------------------------------------------------------------------

    public static @Nullable GrootEntity sprout(ServerLevel level, double x, double y, double z,
                                               @Nullable Player owner, @Nullable Component name, int stage) {
        GrootEntity groot = ModEntities.GROOT.get().create(level);
        // Entity creation can return null, which callers must handle.
        if (groot == null) return null;
        groot.moveTo(x, y, z, level.random.nextFloat() * 360f, 0f);
        groot.setStage(stage);
        // Growth starts at the threshold of the given stage, so later growth continues from there
        // instead of from zero.
        groot.growth = stage == ADULT ? ADULT_AT : (stage == TEEN ? TEEN_AT : 0f);
        // Healed after setStage, so the health includes the new stage bonus.
        groot.setHealth(groot.getMaxHealth());
        if (owner != null) groot.tame(owner);
        if (name != null) groot.setCustomName(name);
        level.addFreshEntity(groot);
        level.sendParticles(ModParticles.GLIMMER.get(), x, y + 0.3, z, 16, 0.3, 0.3, 0.3, 0.02);
        level.playSound(null, x, y, z, SoundEvents.ROOTED_DIRT_PLACE, SoundSource.NEUTRAL, 1f, 0.8f);
        return groot;
    }
}
