package com.lorrira.thor;

import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server half of the Thor suit. Owns the power set: superhuman strength (flat +9 attack),
 * hammer flight, throw/recall, summoned lightning (which charges the hammer), lightning immunity
 * + fall immunity, the hand-swap lock, electrocution on hammer hits while charged, and the
 * unworthy freeze.
 *
 * Cooldowns are kept as absolute game-times, checked against serverLevel().getGameTime().
 */
@EventBusSubscriber(modid = "lorrira")
public final class ThorServer {

    // --- unworthy freeze ----------------------------------------------
    // Anyone unworthy who carries the hammer (main inventory or offhand) is frozen: -100%
    // movement speed and -100% jump strength, as two transient modifiers on the two attributes.
    private static final ResourceLocation FREEZE_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "mjolnir_unworthy");
    /**
     * Each attribute needs its own modifier id so both can be added and removed independently.
     */
    private static final ResourceLocation FREEZE_JUMP_ID = ResourceLocation
            .fromNamespaceAndPath("lorrira", "mjolnir_unworthy_jump");

    // --- worthy strength ----------------------------------------------
    private static final ResourceLocation STRENGTH_ID =
            ResourceLocation.fromNamespaceAndPath("lorrira", "thor_strength");

    // --- abilities ----------------------------------------------------
    /** Summon Lightning cooldown: 8s. */
    private static final int LIGHTNING_COOLDOWN = 8 * 20;
    /** Flat damage an electrocuting hammer adds on top of an ordinary hit. */
    private static final float CHARGED_BONUS = 8.0f;

    private static final float FLY_SPEED = 0.09f; // faster than the default 0.05 flying speed
    /** Cooldown between hammer launches: 4s. */
    private static final int LAUNCH_COOLDOWN = 4 * 20;
    /**
     * Stores launch time plus LAUNCH_COOLDOWN. The flight grace check subtracts the cooldown to
     * recover the launch time.
     */
    private static final Map<UUID, Long> LAUNCH_READY = new HashMap<>();

    // players currently held aloft by the hammer
    private static final Set<UUID> FLIGHT = new HashSet<>();
    /**
     * Absolute game time of the next allowed summon; a missing key reads as 0, meaning ready.
     */
    private static final Map<UUID, Long> LIGHTNING_READY =
            new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        boolean worthy = ThorSuit.isWorthy(player);
        boolean exempt = player.isCreative() || player.isSpectator();

        // Unworthy freeze: only applies outside Creative/Spectator.
        boolean frozen = !exempt && !worthy && ThorSuit.carriesHammer(player);
        // With ADD_MULTIPLIED_TOTAL, -1.0 multiplies the final value by (1 - 1) = 0. The helper
        // adds or removes the modifier idempotently every tick.
        modifier(player, Attributes.MOVEMENT_SPEED, FREEZE_ID, -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, frozen);
        modifier(player, Attributes.JUMP_STRENGTH, FREEZE_JUMP_ID, -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, frozen);
        // The message repeats every 60 ticks, which is 3 s.
        if (frozen && player.tickCount % 60 == 0) {
            player.displayClientMessage(Component.translatable("message.lorrira.mjolnir.unworthy"), true);
        }

        // worthy: flat +9 attack
        modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH_ID, 9.0,
                AttributeModifier.Operation.ADD_VALUE, worthy);

        // hammer-flight only persists while worthy with the hammer IN MAIN HAND
        if (FLIGHT.contains(player.getUUID()) && (!worthy || !ThorSuit.holdsHammer(player)
                // once no longer flying (e.g. landed), end it — but only after an 8-tick grace
                // window from the launch so the launch itself isn't cut short.
                || (!player.getAbilities().flying
                        && player.serverLevel().getGameTime()
                                - (LAUNCH_READY.getOrDefault(player.getUUID(), 0L) - LAUNCH_COOLDOWN) > 8))) {
            // Grace example: a launch at game time 1000 stores 1080. Launch time recovers as 1000,
            // so a non-flying tick ends flight from 1009 on.
            endFlight(player);
        }
    }

    /** First press launches along the look direction and grants flight; pressing again while in
     *  hammer-flight lands. */
    public static void toggleFlight(ServerPlayer player) {
        // Landing needs both actual flight and a hammer-flight entry; otherwise the press
        // launches.
        if (player.getAbilities().flying && FLIGHT.contains(player.getUUID())) {
            endFlight(player);
            return;
        }
        long now = player.serverLevel().getGameTime();
        long ready = LAUNCH_READY.getOrDefault(player.getUUID(), 0L);
        if (now < ready) {
            player.displayClientMessage(Component.translatable("message.lorrira.mjolnir.cooldown",
                    (ready - now + 19) / 20), true);
            return;
        }
        // The cooldown starts at launch and doubles as the launch timestamp for the grace window.
        LAUNCH_READY.put(player.getUUID(), now + LAUNCH_COOLDOWN);
        Vec3 look = player.getLookAngle();
        // Vertical speed is at least 1.4. Looking straight down (y = -1) would give -1.6, so it is
        // clamped to 1.4 and still lifts.
        player.setDeltaMovement(look.x * 2.2, Math.max(1.4, look.y * 2.2 + 0.6), look.z * 2.2);
        // Sends the new velocity to the client.
        player.hurtMarked = true;

        // survival players get hammer flight until it ends
        if (!player.isCreative() && !player.isSpectator()) {
            FLIGHT.add(player.getUUID());
            player.getAbilities().mayfly = true;
            player.getAbilities().setFlyingSpeed(FLY_SPEED);
        }
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.MJOLNIR_THROW.get(), SoundSource.PLAYERS, 0.8f, 0.8f);
        level.sendParticles(ModParticles.DUST.get(), player.getX(), player.getY(), player.getZ(),
                16, 0.4, 0.1, 0.4, 0.08);
    }

    /** Shared flight-end teardown for toggle-off, losing worthiness or the hammer, and logout. */
    private static void endFlight(ServerPlayer player) {
        FLIGHT.remove(player.getUUID());
        if (!player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            // Restores the default 0.05 flying speed.
            player.getAbilities().setFlyingSpeed(0.05f);
            player.onUpdateAbilities();
        }
    }

    // --- ability entry points -----------------------------------------

    /** Throw the held hammer, or recall one already thrown. */
    public static void throwOrRecall(ServerPlayer player) {
        if (!ThorSuit.isWorthy(player)) return;
        ServerLevel level = player.serverLevel();

        // Recall takes precedence, so a second throw can't start while one is out.
        ThrownMjolnirEntity out = ThrownMjolnirEntity.findFor(player);
        if (out != null) {
            out.recall();
            return;
        }
        if (!ThorSuit.holdsHammer(player)) return; // only throwable from the main hand

        ItemStack hammer = player.getMainHandItem();
        // The hand is emptied before spawning; the entity carries the stack and the slot index to
        // return it to.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        level.addFreshEntity(new ThrownMjolnirEntity(level, player, hammer, player.getInventory().selected));
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.MJOLNIR_THROW.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    /** Call a bolt down on the player and charge the held hammer. */
    public static void callLightning(ServerPlayer player) {
        if (!ThorSuit.isWorthy(player)) return;
        // the hammer has to be in the main hand to call the weather
        if (!ThorSuit.holdsHammer(player)) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        long ready = LIGHTNING_READY.getOrDefault(player.getUUID(), 0L);
        if (now < ready) {
            player.displayClientMessage(Component.translatable("message.lorrira.mjolnir.cooldown",
                    (ready - now + 19) / 20), true);
            return;
        }
        LIGHTNING_READY.put(player.getUUID(), now + LIGHTNING_COOLDOWN);
        // The bolt is visual only, so the caller takes no damage from it.
        bolt(level, player.position());
        MjolnirItem.setCharged(player.getMainHandItem(), true);
        level.sendParticles(ModParticles.ELECTRIC.get(), player.getX(), player.getY() + 1.2,
                player.getZ(), 40, 0.4, 0.8, 0.4, 0.3);
        player.displayClientMessage(Component.translatable("message.lorrira.mjolnir.charged"), true);
    }

    // --- shared bits ---------------------------------------------------

    /** A real lightning bolt, for effect only ({@code setVisualOnly}). */
    static void bolt(ServerLevel level, Vec3 at) {
        // create can return null, and then no bolt is spawned.
        LightningBolt b = EntityType.LIGHTNING_BOLT.create(level);
        if (b == null) return;
        b.moveTo(at);
        b.setVisualOnly(true);
        level.addFreshEntity(b);
    }

    /**
     * The electrocution payload: if the hammer is charged, the charge is consumed, a bolt strikes
     * the target, sparks fly and the target burns for 2s. Returns the bonus the caller adds to its
     * own hit damage (0 when the hammer isn't charged).
     */
    static float electrocute(ServerLevel level,
            LivingEntity target, ItemStack hammer) {
        if (!MjolnirItem.isCharged(hammer)) return 0f;
        // The charge is consumed, so one summon electrocutes exactly one hit.
        MjolnirItem.setCharged(hammer, false);
        bolt(level, target.position());
        level.sendParticles(ModParticles.ELECTRIC.get(), target.getX(), target.getY() + target.getBbHeight() * 0.5,
                target.getZ(), 30, 0.4, 0.6, 0.4, 0.4);
        target.igniteForSeconds(2.0f);
        return CHARGED_BONUS;
    }

    // --- lightning immunity + electrocution -----------------------------

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();

        // worthy players take no lightning damage
        if (target instanceof Player player && ThorSuit.isWorthy(player)
                && event.getSource().is(DamageTypeTags.IS_LIGHTNING)) {
            event.setCanceled(true);
            return;
        }

        // direct hit from a worthy attacker holding the hammer
        Entity attacker = event.getSource().getEntity();
        // Requiring the direct entity to equal the attacker excludes projectiles, so only melee
        // hits electrocute.
        if (attacker instanceof ServerPlayer player
                && event.getSource().getDirectEntity() == attacker
                && ThorSuit.isWorthy(player)
                && ThorSuit.holdsHammer(player)) {
            // Uses the main-hand stack, which holdsHammer just confirmed, so that stack's charge
            // is consumed.
            event.setAmount(event.getAmount() + electrocute(player.serverLevel(), target, player.getMainHandItem()));
        }
    }

    // worthy players are not struck by lightning at all
    @SubscribeEvent
    public static void onStruckByLightning(EntityStruckByLightningEvent event) {
        if (event.getEntity() instanceof Player player && ThorSuit.isWorthy(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player && ThorSuit.isWorthy(player)) {
            // Both a zero distance and a zero multiplier are set, so no fall damage applies.
            event.setDistance(0.0f);
            event.setDamageMultiplier(0.0f);
        }
    }

    // --- hand-swap lock -------------------------------------------------

    @SubscribeEvent
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        // Keeps the hammer in the main hand, where holdsHammer looks for it.
        if (event.getEntity() instanceof Player player && ThorSuit.isWorthy(player) && ThorSuit.holdsHammer(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // end a hammer-flight so it never outlives the player's session
        if (event.getEntity() instanceof ServerPlayer player && FLIGHT.contains(player.getUUID())) {
            endFlight(player);
        }
        // Removed for every logout, whether or not the player was flying.
        LIGHTNING_READY.remove(event.getEntity().getUUID());
        LAUNCH_READY.remove(event.getEntity().getUUID());
    }

    // --- helpers ----------------------------------------------------------

    private static void modifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id,
            double amount, AttributeModifier.Operation operation, boolean on) {
        AttributeInstance inst = player.getAttribute(attribute);
        // A player without this attribute is left untouched.
        if (inst == null) return;
        // The presence check adds the modifier only once and removes it only if it is present.
        boolean has = inst.hasModifier(id);
        if (on && !has) {
            inst.addTransientModifier(new AttributeModifier(id, amount, operation));
        } else if (!on && has) {
            inst.removeModifier(id);
        }
    }

    private ThorServer() {}
}
