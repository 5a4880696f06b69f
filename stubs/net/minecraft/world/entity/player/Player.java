// Stand-in for Minecraft's Player (not the real game): the player entity with inventory, abilities, food, experience and attacks.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Keeps the player's inventory, abilities, food, item cooldowns and experience, and routes each
 * equipment slot to a slot in the inventory. This stub does less than Minecraft's Player in
 * combat, mining, experience and equipment; each such difference is noted at its method.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    /** The open menu; null while the player has none open (the stand-in has no inventory menu of its own). */
    @Nullable
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int containerCounter;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED).add(Attributes.ATTACK_KNOCKBACK)
                .add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** The abilities changed; the server tells the client (nothing to do for a player without a connection). */
    public void onUpdateAbilities() {
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        // Always false in this stub, unlike Minecraft, where Player leaves this abstract and each
        // player class answers from its game mode.
        return false;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    @Override
    public boolean isEffectiveAi() {
        return isLocalPlayer() || super.isEffectiveAi();
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    @Override
    public boolean isSuppressingBounce() {
        return isShiftKeyDown();
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Players on the same side may be made unable to hurt each other; the stand-in has no teams, so any may. */
    public boolean canHarmPlayer(Player other) {
        return true;
    }

    @Override
    public int getDimensionChangingDelay() {
        return 10;
    }

    // ---- mining

    /** Mining speed with the held item and mining fatigue, water and air penalties; BreakSpeed may change it. */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        // Only the held item's speed, mining fatigue, water and being off the ground count here;
        // Minecraft also raises the speed for the Efficiency enchantment and the Haste effect.
        float speed = inventory.getSelected().getDestroySpeed(state);
        MobEffectInstance fatigue = getEffect(MobEffects.DIG_SLOWDOWN);
        if (fatigue != null) {
            speed *= switch (fatigue.getAmplifier()) {
                case 0 -> 0.3F;
                case 1 -> 0.09F;
                case 2 -> 0.0027F;
                default -> 8.1E-4F;
            };
        }
        if (isEyeInFluid(FluidTags.WATER)) speed /= 5.0F;
        if (!onGround()) speed /= 5.0F;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed, pos);
        NeoForge.EVENT_BUS.post(event);
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    public float getDestroySpeed(BlockState state) {
        return getDigSpeed(state, null);
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state);
    }

    /** The harvest check with its event: listeners may allow or deny the drops. */
    public boolean hasCorrectToolForDrops(BlockState state, Level level, BlockPos pos) {
        PlayerEvent.HarvestCheck event = new PlayerEvent.HarvestCheck(this, state, level, pos);
        NeoForge.EVENT_BUS.post(event);
        return event.canHarvest();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public boolean isHurt() {
        return getHealth() > 0.0F && getHealth() < getMaxHealth();
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide) foodData.addExhaustion(exhaustion);
    }

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    // ---- experience

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        // No score is added here, unlike Minecraft, which also raises the player's score by the
        // points given.
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Mth.clamp(totalExperience + points, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + lost / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        // Minecraft clears progress and total only when the level would drop below zero, and it
        // plays a sound on every fifth level gained. This stub clears them whenever the level ends
        // at 0, so going from level 1 by -1 leaves progress 0 and total 0.
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) {
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // ---- statistics

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
        // This stub keeps its own tally of each stat; Minecraft's Player ignores awarded stats,
        // and only the server-side player records them.
        stats.merge(stat, amount, Integer::sum);
    }

    // ---- equipment lives in the inventory

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // No equip handling runs here, unlike Minecraft, which calls onEquipItem with the old and
        // new stack (equip sound and game event).
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> {
            }
        }
        inventory.setChanged();
    }

    /** Throws the stack out in front of the player (scattered when dropped in all directions). */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround) {
        return drop(stack, dropAround, false);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        if (level().isClientSide) swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (dropAround) {
            float power = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * ((float) Math.PI * 2F);
            item.setDeltaMovement(-Mth.sin(angle) * power, 0.2, Mth.cos(angle) * power);
        } else {
            Vec3 look = getLookAngle().scale(0.3);
            item.setDeltaMovement(look.x, look.y + 0.1, look.z);
        }
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    // ---- menus

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    /**
     * Right-click on an entity: EntityInteract may cancel; else the entity's own interact, then the held item's
     * interactLivingEntity on a living target.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        int count = stack.getCount();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand)) stack.setCount(count);
            return result;
        }
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            result = stack.interactLivingEntity(this, living, hand);
            if (abilities.instabuild) stack.setCount(count);
            if (result.consumesAction()) {
                if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    // ---- combat

    /** A melee hit: AttackEntityEvent may cancel; damage is the attack damage attribute, plus knockback. */
    public void attack(Entity target) {
        // Attack cooldown scaling, critical hits, sweeping and enchantment damage are all left out
        // here, though Minecraft's attack applies each of them.
        AttackEntityEvent event = new AttackEntityEvent(this, target);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled() || !target.isAttackable()) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (damage <= 0.0F) return;
        Vec3 motion = target.getDeltaMovement();
        if (target.hurt(damageSources().playerAttack(this), damage)) {
            float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) + (isSprinting() ? 1.0F : 0.0F);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                float yaw = getYRot() * ((float) Math.PI / 180F);
                living.knockback(knockback * 0.5F, Mth.sin(yaw), -Mth.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
                setSprinting(false);
            }
            setLastHurtMob(target);
            ItemStack weapon = getMainHandItem();
            if (target instanceof LivingEntity living && !weapon.isEmpty() && weapon.hurtEnemy(living, this)) {
                weapon.postHurtEnemy(living, this);
            }
            causeFoodExhaustion(0.1F);
        } else {
            target.setDeltaMovement(motion);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Minecraft also scales damage from sources that scale with difficulty (none on peaceful,
        // less on easy, half again on hard); this stub passes the amount on unchanged.
        if (isInvulnerableTo(source)) return false;
        if (abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    @Override
    protected void actuallyHurt(DamageSource source, float amount) {
        super.actuallyHurt(source, amount);
        causeFoodExhaustion(source.getFoodExhaustion());
    }

    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || isSleeping();
    }

    // ---- ticking

    /** Posts PlayerTickEvent.Pre, ticks the living entity, food and inventory, then PlayerTickEvent.Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        noPhysics = isSpectator();
        if (isSpectator()) setOnGround(false);
        super.tick();
        if (!level().isClientSide) foodData.tick(this);
        cooldowns.tick();
        inventory.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void aiStep() {
        // The walking speed the player moves with is its movement speed attribute (modifiers included).
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
        if (getHealth() > 0.0F && !isSpectator() && !level().isClientSide) {
            for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), Entity::isAlive)) {
                entity.playerTouch(this);
            }
        }
    }

    @Override
    public boolean isPushable() {
        return !abilities.flying && super.isPushable();
    }

    // ---- saving

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
