// Stand-in for Minecraft's LivingEntity (not the real game): health, attributes, effects, equipment, damage and death.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInMixins;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    protected static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private static final StandInMixins.Hook ON_CLIMBABLE = StandInMixins.hook(LivingEntity.class, "onClimbable", "()Z");
    private static final StandInMixins.Hook GET_SWIM_AMOUNT =
            StandInMixins.hook(LivingEntity.class, "getSwimAmount", "(F)F");
    private static final StandInMixins.Hook TICK = StandInMixins.hook(LivingEntity.class, "tick", "()V");

    private final AttributeMap attributes;
    /** Keyed by the registry's holder of each effect (see MobEffectInstance), so a deferred holder finds it too. */
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    public boolean jumping;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected boolean dead;
    protected float lastHurt;
    protected int noActionTime;
    private float absorptionAmount;
    private float speed;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedItemHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
        refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT).add(Attributes.SCALE)
                .add(Attributes.JUMP_STRENGTH).add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER);
    }

    // ---- attributes

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    private void refreshDirtyAttributes() {
        if (attributes.getAttributesToUpdate().isEmpty()) return;
        for (AttributeInstance instance : List.copyOf(attributes.getAttributesToUpdate())) {
            Holder<Attribute> attribute = instance.getAttribute();
            if (attribute.equals(Attributes.MAX_HEALTH) && getHealth() > getMaxHealth()) setHealth(getMaxHealth());
            if (attribute.equals(Attributes.MAX_ABSORPTION) && getAbsorptionAmount() > getMaxAbsorption()) {
                setAbsorptionAmount(getMaxAbsorption());
            }
            if (attribute.equals(Attributes.SCALE)) refreshDimensions();
        }
        attributes.getAttributesToUpdate().clear();
    }

    public float getScale() {
        AttributeInstance scale = attributes.getInstance(Attributes.SCALE);
        return (float) (scale == null ? 1.0 : scale.getValue());
    }

    public float getAgeScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    public boolean isBaby() {
        return false;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(attributes == null ? 1.0F : getScale() * getAgeScale());
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getArmorValue() {
        return Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    // ---- health

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // The game posts a heal event that can change or cancel the amount. This stub posts none.
        if (getHealth() > 0.0F && amount > 0.0F) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Mth.clamp(amount, 0.0F, getMaxAbsorption());
    }

    public float getMaxAbsorption() {
        return (float) getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    // ---- damage and death

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, a raised shield never blocks damage here, and no hurt or death sound is
        // played.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        NeoForge.EVENT_BUS.post(incoming);
        if (incoming.isCanceled()) return false;
        amount = Math.max(0.0F, incoming.getAmount());
        noActionTime = 0;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && !source.is(DamageTypeTags.NO_ANGER)) setLastHurtByMob(living);
        if (attacker instanceof Player player) {
            lastHurtByPlayerTime = 100;
            lastHurtByPlayer = player;
        }
        Vec3 from = source.getSourcePosition();
        // The game knocks back only on a fresh hit, not on the extra damage dealt inside the
        // cooldown, and aims projectile knockback by the projectile. This stub knocks back on both
        // kinds of hit and always uses the source position.
        if (from != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
            knockback(0.4, from.x - getX(), from.z - getZ());
        }
        markHurt();
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        LivingDamageEvent.Pre pre = new LivingDamageEvent.Pre(this, source, afterAbsorption);
        NeoForge.EVENT_BUS.post(pre);
        float damage = Math.max(0.0F, pre.getNewDamage());
        if (damage != 0.0F) setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, damage));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float breakDown = 2.0F + toughness / 4.0F;
        // The game also wears down armor durability here and lets weapon enchantments change armor
        // effectiveness. This stub does neither.
        float effective = Mth.clamp(armor - amount / breakDown, armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int level = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - level) / 25.0F, 0.0F);
        }
        // The game also subtracts enchantment protection after resistance. This stub applies only
        // the resistance effect.
        return amount;
    }

    /**
     * The game posts a knockback event that can change or cancel the push. This stub posts none.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        double length = Math.sqrt(x * x + z * z);
        if (length < 1.0E-5) return;
        Vec3 push = new Vec3(x / length, 0.0, z / length).scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    public void die(DamageSource source) {
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled() || isRemoved() || dead) return;
        Entity killer = source.getEntity();
        this.dead = true;
        if (killer instanceof LivingEntity living) living.setLastHurtMob(this);
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
            serverLevel.broadcastEntityEvent(this, (byte) 3);
        }
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // The game also checks the mob-loot game rule, gathers the drops into a drops event, and
        // posts an experience-drop event. This stub spawns the loot and orbs directly.
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        if (shouldDropLoot()) {
            dropFromLootTable(level);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        if (recentlyHit && getBaseExperienceReward() > 0) ExperienceOrb.award(level, position(), getBaseExperienceReward());
    }

    /** Rolls the entity type's loot table (loot_table/entities/<name> of its namespace) and drops the items. */
    protected void dropFromLootTable(ServerLevel level) {
        net.minecraft.resources.ResourceLocation type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        net.minecraft.world.level.storage.loot.LootTable table = net.minecraft.world.level.storage.loot.LootTable.byKey(
                net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                        type.withPrefix("entities/")));
        // The game rolls the table with the killer, the damage source and luck as loot context.
        // This stub passes none of them.
        for (ItemStack stack : table.getRandomItems(level.getRandom())) spawnAtLocation(stack);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    protected boolean shouldDropLoot() {
        return true;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, fallDistance, multiplier);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        int damage = calculateFallDamage(event.getDistance(), event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    protected int calculateFallDamage(float fallDistance, float multiplier) {
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        float boost = jump == null ? 0.0F : jump.getAmplifier() + 1;
        double safe = getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        // The game also returns 0 for entity types in the fall-damage-immune tag. This stub has no
        // such check.
        return Mth.ceil((fallDistance - safe - boost + 1.0E-6) * multiplier
                * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (hasEffect(MobEffects.SLOW_FALLING) || hasEffect(MobEffects.LEVITATION)) resetFallDistance();
        super.checkFallDamage(y, onGround, state, pos);
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) this.lastHurtMob = living;
        this.lastHurtMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && isAlive() && !isSpectator();
    }

    public double getVisibilityPercent(@Nullable Entity looking) {
        // The game scales an invisible entity's visibility by how much armor it wears, and halves
        // it for a matching mob head. This stub uses a flat factor.
        double visibility = isInvisible() ? 0.07 : 1.0;
        if (isDiscrete()) visibility *= 0.8;
        LivingEvent.LivingVisibilityEvent event = new LivingEvent.LivingVisibilityEvent(this, looking, visibility);
        NeoForge.EVENT_BUS.post(event);
        return event.getVisibilityModifier();
    }

    public boolean isDiscrete() {
        return isShiftKeyDown();
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GENERIC_HURT;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return SoundEvents.GENERIC_DEATH;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    protected int getBaseExperienceReward() {
        return 0;
    }

    // ---- effects

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, effect);
        NeoForge.EVENT_BUS.post(applicable);
        if (!applicable.getApplicationResult(canBeAffected(effect))) return false;
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect, source);
            return true;
        }
        if (existing.update(effect)) {
            onEffectUpdated(existing);
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    protected void onEffectAdded(MobEffectInstance effect, @Nullable Entity source) {
        if (!level().isClientSide) {
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            effect.onEffectStarted(this);
            effect.getEffect().value().onEffectAdded(this, effect.getAmplifier());
            refreshDirtyAttributes();
        }
        updateInvisibilityStatus();
    }

    protected void onEffectUpdated(MobEffectInstance effect) {
        if (!level().isClientSide) {
            effect.getEffect().value().removeAttributeModifiers(attributes);
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            refreshDirtyAttributes();
        }
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
        if (!level().isClientSide) {
            effect.getEffect().value().removeAttributeModifiers(attributes);
            refreshDirtyAttributes();
        }
        updateInvisibilityStatus();
    }

    protected void updateInvisibilityStatus() {
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
        setGlowingTag(hasEffect(MobEffects.GLOWING));
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(MobEffectInstance.registered(effect));
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(MobEffectInstance.registered(effect));
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectEvent.Remove event =
                new MobEffectEvent.Remove(this, effect, activeEffects.get(MobEffectInstance.registered(effect)));
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        MobEffectInstance removed = activeEffects.remove(MobEffectInstance.registered(effect));
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) any |= removeEffect(effect.getEffect());
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) {
            if (!effect.tick(this, () -> onEffectUpdated(effect)) && !level().isClientSide) {
                MobEffectEvent.Expired expired = new MobEffectEvent.Expired(this, effect);
                NeoForge.EVENT_BUS.post(expired);
                if (activeEffects.get(effect.getEffect()) == effect) {
                    activeEffects.remove(effect.getEffect());
                    onEffectRemoved(effect);
                }
            }
        }
    }

    // ---- equipment and hands

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The game derives the swing length from haste and mining fatigue and sends the swing to
        // other players. Here the length is fixed at 6 ticks, no packet is sent, and updateSelf is
        // ignored.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) delta++;
        return oAttackAnim + delta * partialTick;
    }

    protected void updateSwingTime() {
        if (swinging) {
            swingTime++;
            if (swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    // ---- using items

    public boolean isUsingItem() {
        return !useItem.isEmpty() && useItemRemaining > 0;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        // The game posts a use-start event that can change the duration or cancel the use. This
        // stub posts none.
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedItemHand = hand;
    }

    /** Lets go of the item in use (a drawn bow fires): the item's releaseUsing gets the ticks that were left. */
    public void releaseUsingItem() {
        // The game posts a use-stop event that can cancel the release. This stub always releases.
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedItemHand = null;
    }

    public boolean isBlocking() {
        return isUsingItem() && useItem.getItem().getUseAnimation(useItem) == net.minecraft.world.item.UseAnim.BLOCK;
    }

    private void updateUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        // The game posts a use-tick event each tick that can change the remaining ticks. This stub
        // posts none.
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining == 0) completeUsingItem(); // on both sides: the server's inventory is synced over the client's
    }

    protected void completeUsingItem() {
        InteractionHand hand = getUsedItemHand();
        ItemStack used = useItem;
        ItemStack before = used.copy(); // the event tells what was used, though eating the last one empties the stack
        ItemStack result = used.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, before, 0, result);
        NeoForge.EVENT_BUS.post(event);
        result = event.getResultStack();
        if (result != used) setItemInHand(hand, result);
        stopUsingItem();
    }

    // ---- movement

    public boolean isFallFlying() {
        return getSharedFlag(FLAG_FALL_FLYING);
    }

    public boolean onClimbable() {
        CallbackInfoReturnable<Boolean> mixins = ON_CLIMBABLE.headReturnable(this);
        if (mixins.isCancelled()) return mixins.getReturnValue();
        return !isSpectator() && level().getBlockState(blockPosition()).is(net.minecraft.tags.BlockTags.CLIMBABLE);
    }

    public boolean isSleeping() {
        return false;
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        float boost = jump == null ? 0.0F : 0.1F * (jump.getAmplifier() + 1);
        // The game also multiplies jump strength by the block's jump factor, for example honey.
        // This stub ignores blocks.
        return (float) getAttributeValue(Attributes.JUMP_STRENGTH) + boost;
    }

    public void jumpFromGround() {
        float power = getJumpPower();
        if (power <= 1.0E-5F) return;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
        if (isSprinting()) {
            float yaw = getYRot() * ((float) Math.PI / 180F);
            addDeltaMovement(new Vec3(-Mth.sin(yaw) * 0.2, 0.0, Mth.cos(yaw) * 0.2));
        }
        // The game posts a jump event at this point. This stub posts none.
        hasImpulse = true;
    }

    public float getStepHeight() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        }
        // In water a held jump swims upward a little each tick; on the ground it jumps.
        if (jumping && isInWater()) {
            setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
        } else if (jumping && onGround()) {
            // The game waits 10 ticks between ground jumps. This stub jumps on every tick that
            // jumping is held on the ground.
            jumpFromGround();
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        travel(new Vec3(xxa, yya, zza));
    }

    /** Moves by input and motion: friction, gravity (levitation and slow falling included), then collision. */
    public void travel(Vec3 input) {
        if (getControllingPassenger() instanceof Player rider && isAlive()) {
            travelRidden(rider, input);
            return;
        }
        if (!isControlledByLocalInstance()) return;
        boolean flying = this instanceof Player player && player.getAbilities().flying;
        // The game reads the slipperiness of the block underfoot, such as ice, and has separate
        // water, lava and elytra movement. This stub always uses 0.6 on the ground and has none of
        // those modes.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        moveRelative(inputSpeed(friction), input);
        boolean climbing = onClimbable();
        if (climbing) {
            // On a ladder (or anything climbable) the fall and sideways speed are capped; sneaking holds still.
            resetFallDistance();
            Vec3 m = getDeltaMovement();
            double down = m.y < 0.0 && isShiftKeyDown() && this instanceof Player ? 0.0 : Math.max(m.y, -0.15);
            setDeltaMovement(Mth.clamp(m.x, -0.15, 0.15), down, Mth.clamp(m.z, -0.15, 0.15));
        }
        move(MoverType.SELF, getDeltaMovement());
        if ((horizontalCollision || jumping) && onClimbable()) {
            setDeltaMovement(getDeltaMovement().x, 0.2, getDeltaMovement().z);
        }
        Vec3 motion = getDeltaMovement();
        double dy = motion.y;
        MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
        if (levitation != null) {
            dy += (0.05 * (levitation.getAmplifier() + 1) - motion.y) * 0.2;
        } else if (!flying) {
            double gravity = getGravity();
            if (motion.y <= 0.0 && hasEffect(MobEffects.SLOW_FALLING)) gravity = Math.min(gravity, 0.01);
            dy -= gravity;
        }
        setDeltaMovement(motion.x * friction, flying ? dy * 0.6 : dy * 0.98, motion.z * friction);
    }

    private void travelRidden(Player rider, Vec3 input) {
        Vec3 riddenInput = getRiddenInput(rider, input);
        tickRidden(rider, riddenInput);
        if (isControlledByLocalInstance()) {
            setSpeed(getRiddenSpeed(rider));
            float friction = onGround() ? 0.6F * 0.91F : 0.91F;
            moveRelative(inputSpeed(friction), riddenInput);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x * friction, (motion.y - getGravity()) * 0.98, motion.z * friction);
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    private float inputSpeed(float friction) {
        return onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : getFlyingSpeed();
    }

    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        return input;
    }

    protected float getRiddenSpeed(Player rider) {
        return getSpeed();
    }

    protected float getFlyingSpeed() {
        return getControllingPassenger() instanceof Player ? getSpeed() * 0.1F : 0.02F;
    }

    public void moveRelative(float amount, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(getYRot() * ((float) Math.PI / 180F));
        float cos = Mth.cos(getYRot() * ((float) Math.PI / 180F));
        addDeltaMovement(new Vec3(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    protected void tickRidden(Player player, Vec3 input) {
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    /** Pushes pushable entities this one overlaps. */
    protected void pushEntities() {
        // The game also applies the max-entity-cramming game rule and hurts crammed entities. This
        // stub only pushes.
        for (Entity other : level().getEntities(this, getBoundingBox(), Entity::isPushable)) doPush(other);
    }

    public float getSwimAmount(float partialTick) {
        CallbackInfoReturnable<Float> mixins = GET_SWIM_AMOUNT.headReturnable(this, partialTick);
        if (mixins.isCancelled()) return mixins.getReturnValue();
        return isVisuallySwimming() ? 1.0F : 0.0F;
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** Worn and held stacks that changed since the last tick swap their attribute modifiers (armor, attack damage). */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            // The game also posts an equipment-change event and sends the changed equipment to
            // clients. This stub only swaps the modifiers.
            if (ItemStack.matches(last, now)) continue;
            last.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.addOrUpdateTransientModifier(modifier);
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    /** An equipped item broke; the break effect is for the clients. */
    public void onEquippedItemBroken(net.minecraft.world.item.Item item, EquipmentSlot slot) {
        level().broadcastEntityEvent(this, (byte) (47 + slot.ordinal()));
    }

    /** Below the world a living entity is hurt each tick rather than removed, so its death can be handled. */
    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    /**
     * Empty here, and this stub's aiStep never calls it. The game runs it from aiStep each tick on
     * the server side.
     */
    protected void serverAiStep() {
    }

    @Override
    public void tick() {
        if (TICK.head(this).isCancelled()) return;
        super.tick();
        if (!level().isClientSide) detectEquipmentUpdates();
        refreshDirtyAttributes();
        updateUsingItem();
        updateSwingTime();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (isDeadOrDying() && level() instanceof ServerLevel) tickDeath();
        tickEffects();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        if (!isDeadOrDying()) {
            aiStep();
            if (!level().isClientSide) pushEntities();
        }
        double dx = getX() - xo;
        double dz = getZ() - zo;
        walkAnimation.update(Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F), 0.4F);
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator() && !onClimbable();
    }

    // ---- saving

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The game also saves active effects, attributes and other state. This stub keeps only
        // these four values.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }

    /** Called by a jukebox when it starts or stops playing near this entity. */
    public void setRecordPlayingNearby(@Nullable BlockPos pos, boolean playing) {
    }

}
