/*
 * Defines a throne-bound Asgard warrior that greets players, trades, blesses and rallies guards.
 * Once every 20 server ticks, tick heals him while he has no target and greets each nearby player
 * at most once per instance. mobInteract handles right-clicks in a fixed order: refusal, then the
 * rune trade, then the daily blessing. The day of each blessing sits in a static map shared by
 * every instance. hurt calls the parent first and rallies other warriors only when the damage
 * landed.
 */
package com.lorrira.asgard;

import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.thor.ThorSuit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * AllFather Odin, enthroned in the Hall. He greets players who come near, trades rune fragments
 * for Asgardian steel, hands out a blessing once per game day, and when struck by a player turns
 * every nearby non-aggressive Asgard warrior against the attacker.
 */
public class AllFatherEntity extends AsgardWarriorEntity {

    /** Game day of each player's last blessing; kept in memory only. */
    private static final Map<UUID, Long> BLESSED = new HashMap<>();

    /** Players he has already greeted. */
    private final Set<UUID> greeted = new HashSet<>();

    public AllFatherEntity(EntityType<? extends AllFatherEntity> type, Level level) {
        super(type, level);
        // No experience on death, and persistence keeps natural despawning from removing him.
        this.xpReward = 0;
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Extends the parent's builder; a knockback resistance of 1.0 cancels knockback entirely.
        return attributes(500.0, 20.0, 0.30, 20.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        // The parent's goals are not added because super is not called. Lower numbers win, so
        // floating outranks the melee goal.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.7));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F, 1.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // This is the only target goal, so he picks a fight only with whoever hurts him.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /** A trident as his spear, plus a golden helmet and chestplate. */
    @Override
    protected void equip(RandomSource random) {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TRIDENT));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.GOLDEN_CHESTPLATE));
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
    }

    /** Sitting pose: no target and standing still. */
    public boolean seated() {
        // A squared horizontal speed below 0.0001 means less than 0.01 blocks per tick. Vertical
        // motion is ignored, so falling keeps the pose.
        return getTarget() == null && getDeltaMovement().horizontalDistanceSqr() < 0.0001;
    }

    @Override
    public void tick() {
        super.tick();
        // Server only, once a second. At 5 points per pass he refills from 0 to 500 health in 100
        // seconds.
        if (level().isClientSide || tickCount % 20 != 0) return;

        // Heals only while he has no target.
        if (getTarget() == null && getHealth() < getMaxHealth()) heal(5.0F);

        for (Player player : level().getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(9.0), LivingEntity::isAlive)) {
            // The instanceof test short-circuits first, so only server players enter the set. add
            // returns false for a known UUID. The set never shrinks, so leaving and returning
            // earns no second greeting from this instance.
            if (!(player instanceof ServerPlayer sp) || !greeted.add(player.getUUID())) continue;
            // The outlaw check comes first, so an outlaw is never greeted as worthy.
            speak(sp, AsgardWelcome.isOutlaw(player) ? "message.lorrira.allfather.outlaw"
                    : ThorSuit.isWorthy(player)
                    ? "message.lorrira.allfather.greet_worthy"
                    : "message.lorrira.allfather.greet");
        }
    }

    private void speak(ServerPlayer player, String key) {
        // Sends a chat line shaped like "<Name> text", with only the text in gold.
        player.sendSystemMessage(Component.literal("<").append(getDisplayName()).append("> ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GOLD)));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client returns SUCCESS so the hand swings, and the server decides what happens.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        // Outlaws and his current target get neither trade nor blessing.
        if (AsgardWelcome.isOutlaw(player) || getTarget() == player) {
            speak(sp, "message.lorrira.allfather.outlaw");
            return InteractionResult.SUCCESS;
        }

        // Six rune fragments trade for one Asgardian steel ingot.
        ItemStack held = player.getItemInHand(hand);
        if (held.is(ModItems.RUNE_FRAGMENT.get())) {
            // A short stack is left untouched. A stack of 14 leaves 8 after one click, and each
            // click yields one ingot.
            if (held.getCount() < 6) {
                speak(sp, "message.lorrira.allfather.trade_short");
            } else {
                held.shrink(6);
                ItemStack steel = new ItemStack(ModItems.ASGARDIAN_STEEL_INGOT.get());
                // When the inventory has no room, the ingot drops at the player instead of being
                // lost.
                if (!player.getInventory().add(steel)) player.drop(steel, false);
                level().playSound(null, blockPosition(), SoundEvents.ANVIL_USE, SoundSource.NEUTRAL, 0.6F, 1.2F);
                speak(sp, "message.lorrira.allfather.trade");
            }
            return InteractionResult.SUCCESS;
        }

        // Blessing, once per game day: 30 s of Regeneration II, plus Strength and Resistance I
        // for 5 minutes. Worthy players get Strength II, Luck II and 10 minutes instead.
        long day = level().getDayTime() / 24000L;
        Long last = BLESSED.get(player.getUUID());
        // Compares the day number, so 50000 day time and 60000 day time both fall on day 2. A
        // blessing late on day 2 still allows another as soon as day 3 begins.
        if (last != null && last == day) {
            speak(sp, "message.lorrira.allfather.blessed_already");
            return InteractionResult.SUCCESS;
        }
        // The day is recorded before the effects, and the map is static. A blessing from one
        // AllFather therefore counts for all of them until restart.
        BLESSED.put(player.getUUID(), day);
        boolean worthy = ThorSuit.isWorthy(player);
        // That is 12000 ticks (10 minutes) for worthy players and 6000 ticks (5 minutes)
        // otherwise. Amplifier 1 is level II.
        int time = worthy ? 20 * 600 : 20 * 300;
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 30, 1));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, time, worthy ? 1 : 0));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, time, 0));
        if (worthy) {
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, time, 1));
        }
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ModParticles.GLIMMER.get(), player.getX(),
                    player.getY() + 1, player.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
            s.sendParticles(ModParticles.ELECTRIC.get(), this.getX(),
                    this.getY() + 1.5, this.getZ(), 15, 0.3, 0.3, 0.3, 0.1);
        }
        level().playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.NEUTRAL, 1.0F, 0.8F);
        speak(sp, worthy ? "message.lorrira.allfather.bless_worthy"
                : "message.lorrira.allfather.bless");
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // super.hurt returns false when the damage did not apply, for example while invulnerable,
        // and then nobody is rallied. getEntity is the responsible entity, so the shooter of a
        // projectile counts as well.
        boolean hurt = super.hurt(source, amount);
        // A player who hurts him is targeted by every living warrior with aggression 0 within 48 blocks.
        if (hurt && source.getEntity() instanceof ServerPlayer attacker) {
            // The box spans 48 blocks each way from his block. Excluding this keeps him from
            // matching his own warrior subclass.
            for (AsgardWarriorEntity guard : level().getEntitiesOfClass(AsgardWarriorEntity.class,
                    new AABB(blockPosition()).inflate(48.0),
                    g -> g.isAlive() && g.aggression() == 0 && g != AllFatherEntity.this)) {
                guard.setTarget(attacker);
            }
        }
        return hurt;
    }

    /**
     * Together with removeWhenFarAway below, neither peaceful difficulty nor distance from players
     * removes him.
     */
    @Override
    protected boolean shouldDespawnInPeaceful() { return false; }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    /** Anchors him at the throne. */
    public void seatAt(BlockPos throne) {
        makeGuard(throne, 2);
    }
}
