package com.lorrira.deadpool;

import com.lorrira.network.DeadpoolFxPayload;
import com.lorrira.network.DeadpoolQuipPayload;
import com.lorrira.registry.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Full Deadpool suit behaviour: attribute bonuses while all four pieces are
 * worn, quips sent to the wearer, and a cancelled death that leaves the
 * wearer downed for a short time instead.
 */
@EventBusSubscriber(modid = "lorrira")
public final class DeadpoolSuit {
    private DeadpoolSuit() {}

    /**
     * 100 ticks, which is 5 seconds.
     */
    public static final int DOWNED_TICKS = 5 * 20;

    private static ResourceLocation id(String path) {
        // For example, "strength" becomes lorrira:deadpool_strength.
        return ResourceLocation.fromNamespaceAndPath("lorrira", "deadpool_" + path);
    }

    private static final ResourceLocation STRENGTH     = id("strength");
    private static final ResourceLocation SPEED        = id("speed");
    private static final ResourceLocation JUMP         = id("jump");
    private static final ResourceLocation FALL         = id("fall");
    private static final ResourceLocation ATTACK_SPEED = id("attack_speed");

    /**
     * Maps each player to the game time at which being downed ends. Entries are overwritten, and
     * cleared when the server stops. isDowned compares against the current time.
     */
    private static final Map<UUID, Long> DOWNED_UNTIL = new HashMap<>();
    /**
     * Per player and per quip kind, the earliest game time at which that quip may play again.
     */
    private static final Map<UUID, Map<Integer, Long>> QUIP_READY = new HashMap<>();

    /** Players currently wearing the full suit, so the welcome line plays once per donning. */
    private static final Set<UUID> SUITED = new HashSet<>();

    public static boolean isWearing(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.DEADPOOL_MASK.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.DEADPOOL_SUIT.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.DEADPOOL_TROUSERS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.DEADPOOL_BOOTS.get());
    }

    public static boolean isDowned(Player player) {
        Long until = DOWNED_UNTIL.get(player.getUUID());
        return until != null && player.level().getGameTime() < until;
    }

    /** Sends a quip of the given kind to the player, at most once per cooldown for each kind. */
    public static void quip(ServerPlayer player, int kind, int cooldownTicks) {
        long now = player.serverLevel().getGameTime();
        Map<Integer, Long> ready = QUIP_READY.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        // A kind with no entry defaults to 0, so its first quip plays. With a cooldown of 0, the
        // next call can play again right away.
        if (now < ready.getOrDefault(kind, 0L)) return;
        ready.put(kind, now + cooldownTicks);
        PacketDistributor.sendToPlayer(player, new DeadpoolQuipPayload(kind));
    }

    /** Game times belong to one world, so they are dropped when its server stops. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        DOWNED_UNTIL.clear();
        QUIP_READY.clear();
    }

    private static void modifier(Player player, Holder<Attribute> attr, ResourceLocation mod,
                                 double amount, AttributeModifier.Operation op, boolean on) {
        AttributeInstance a = player.getAttribute(attr);
        if (a == null) return;
        // The hasModifier checks make repeated calls harmless. Transient modifiers are not saved,
        // so this tick re-applies them.
        if (on && !a.hasModifier(mod)) {
            a.addTransientModifier(new AttributeModifier(mod, amount, op));
        } else if (!on && a.hasModifier(mod)) {
            a.removeModifier(mod);
        }
    }

    // ── TICK ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        // Runs every 10 ticks, so bonuses can lag an equipment change by up to that long.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 10 != 0) return;

        boolean suited = isWearing(player);

        // Suit bonuses, present only while the full suit is worn.
        modifier(player, Attributes.ATTACK_DAMAGE,  STRENGTH,     3.0,  AttributeModifier.Operation.ADD_VALUE, suited);
        // ADD_MULTIPLIED_TOTAL scales the final value, so 0.18 means ×1.18.
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED,        0.18, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, suited);
        modifier(player, Attributes.JUMP_STRENGTH,  JUMP,         0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, suited);
        modifier(player, Attributes.SAFE_FALL_DISTANCE, FALL,     5.0,  AttributeModifier.Operation.ADD_VALUE, suited);
        modifier(player, Attributes.ATTACK_SPEED,   ATTACK_SPEED, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, suited);

        if (!suited) {
            // Clearing this lets the welcome quip play on the next donning, still limited by its
            // 1200-tick cooldown.
            SUITED.remove(player.getUUID());
            return;
        }

        // First breath in the suit: the voice introduces itself.
        if (SUITED.add(player.getUUID())) quip(player, 0, 1200);

        // Low health line, not while downed.
        if (!isDowned(player) && player.getHealth() < player.getMaxHealth() * 0.3f) {
            // Triggers below 30% of max health, for example under 6 of 20.
            quip(player, 5, 800);
        }

        // Occasional random line.
        if (player.getRandom().nextInt(400) == 0) {
            // A 1-in-400 chance per check, and checks come every 10 ticks. That averages one roll
            // per 4000 ticks, further limited by the 2400-tick cooldown.
            quip(player, 6, 2400);
        }
    }

    // ── TAKING HITS ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // This is the Post event, so the damage has already been applied.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isWearing(player) || isDowned(player)) return;

        // Fall damage of 5 or more always takes this branch, even when it is also 6 or more.
        if (event.getSource().is(DamageTypeTags.IS_FALL) && event.getNewDamage() >= 5.0f) {
            quip(player, 4, 400);
        } else if (event.getNewDamage() >= 6.0f) {
            quip(player, 1, 300);
        }
    }

    // ── DOWNED: a suited player's death is cancelled ───────────────────

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Line on a kill by a suited player — before the player-death override below.
        if (event.getSource().getEntity() instanceof ServerPlayer killer
                && killer != event.getEntity() && isWearing(killer)) {
            // Runs before the early return below, so killing a mob also triggers it.
            quip(killer, 2, 200);
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Damage tagged as bypassing invulnerability still kills a suited player.
        if (!isWearing(player) || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        // There is no isDowned check, so dying again while downed is also cancelled and restarts
        // the timer.
        event.setCanceled(true);
        // The cancelled death would leave health at 0, so it is set to 2.0.
        player.setHealth(2.0f);
        player.clearFire();
        // Marks the end of the downed window, DOWNED_TICKS from now.
        DOWNED_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + DOWNED_TICKS);

        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, DOWNED_TICKS, 4, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, DOWNED_TICKS, 6, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, DOWNED_TICKS, 9, false, false));
        // Blindness lasts 40 ticks, shorter than the other effects.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, DOWNED_TICKS, 3, false, false));

        // Blood where you fell, plus the downed effect for the player and those tracking them.
        player.serverLevel().sendParticles(new DustParticleOptions(new Vector3f(0.6f, 0.02f, 0.02f), 1.4f),
                player.getX(), player.getY() + 0.8, player.getZ(), 40, 0.4, 0.6, 0.4, 0);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.2f, 0.5f);
        // Carries the entity id and duration so the player and everyone tracking them can show the
        // downed effect.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new DeadpoolFxPayload(player.getId(), DOWNED_TICKS));
        // A cooldown of 0 means this line plays on every downing.
        quip(player, 3, 0);
    }
}
