/*
 * Runs the server side of the sorcery spells: it regenerates or drains energy each player tick,
 * turns numbered ring actions into spell casts, blocks frontal hits with the shield, and sends
 * energy, XP and cooldowns to the player as a sync payload. Per-player state lives in four
 * UUID-keyed maps that the logout handler clears: ready times, the shield flag, shield hit points
 * and the last energy sent. Most casts run the same steps in order: check the spell is known and
 * ready, spend energy, start the cooldown, apply the effect, grant XP, then sync. Two damage
 * handlers adjust incoming hits, one for the shield and one for the Bound effect.
 */
package com.lorrira.strange;

import com.lorrira.accessory.Accessories;
import com.lorrira.network.StrangePayloads;
import com.lorrira.registry.ModAttachments;
import com.lorrira.registry.ModEffects;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Authoritative server-side sorcery system: permission checks, costs, cooldowns,
 * energy regeneration, the shield, projectile deflection and the sling portal.
 * <p>
 * All state that the client must know is mirrored into the {@link SorceryData}
 * attachment and pushed via {@link StrangePayloads.Sync}; cooldowns are kept as
 * game-time maps on the server and sent as remaining ticks.
 */
@EventBusSubscriber(modid = "lorrira")
public final class StrangeServer {

    /**
     * Holds only static members and event handlers, so it is never instantiated.
     */
    private StrangeServer() {}

    /**
     * Base energy per tick while neither the shield, astral projection nor non-creative cloak
     * flight is active.
     */
    private static final float REGEN_PER_TICK = 0.08f;
    /**
     * Base energy drained per tick while the shield is up, multiplied by the shield's cost scale
     * for its mastery level.
     */
    private static final float SHIELD_DRAIN = 0.3f;
    private static final float SHIELD_BREAK_HIT = 12f;
    /**
     * A cosine above 0.2 means the source lies within roughly 78 degrees of where the player
     * looks.
     */
    private static final double SHIELD_FRONT = 0.2; // dot-product facing threshold

    /**
     * Per player, one game-time tick per Spell ordinal at which that spell becomes usable again; a
     * fresh zero-filled array means every spell is ready.
     */
    private static final Map<UUID, long[]> READY = new HashMap<>();
    /**
     * Membership alone means the shield is up; entries are added only by startShield and removed
     * by stopShield or on logout.
     */
    private static final Set<UUID> SHIELDED = new HashSet<>();
    /**
     * Damage the shield can still absorb; it starts at 20 times the level's power and drops by
     * each absorbed amount.
     */
    private static final Map<UUID, Float> SHIELD_HP = new HashMap<>();
    /**
     * Energy value in the last sync; a missing entry forces a sync on the next tick.
     */
    private static final Map<UUID, Float> LAST_SENT = new HashMap<>();

    // ===== Helpers =====

    public static SorceryData data(Player player) {
        // Every read and write of learned spells, energy, XP, selection and anchor goes through
        // this attachment.
        return player.getData(ModAttachments.SORCERY);
    }

    /**
     * All three pieces must be worn, and the chest slot accepts either the tunic or the cloak;
     * handle refuses most actions without them.
     */
    public static boolean wearsRobes(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        return (chest.is(ModItems.SORCERER_TUNIC.get()) || chest.is(ModItems.CLOAK_OF_LEVITATION.get()))
                && player.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.SORCERER_TROUSERS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.SORCERER_BOOTS.get());
    }

    /**
     * Taking the robes off lowers the cap, and the next tick's clamp cuts any energy above 100.
     */
    public static float maxEnergy(Player player) {
        return wearsRobes(player) ? 150f : 100f;
    }

    /** Does the player carry a Sling Ring anywhere (inventory, offhand or accessories)? */
    public static boolean hasSlingRing(Player player) {
        // Checks the main inventory list first, then the offhand and accessory slots, because the
        // offhand is tested on its own.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.SLING_RING.get())) {
                return true;
            }
        }
        return player.getOffhandItem().is(ModItems.SLING_RING.get())
                || Accessories.has(player, ModItems.SLING_RING.get());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player ticks are ignored, so energy is computed only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        SorceryData data = data(player);
        // Players who know no spell skip both the energy update and the periodic sync.
        if (!data.knowsAny()) {
            return;
        }

        float max = maxEnergy(player);
        float energy = data.energy();
        if (SHIELDED.contains(player.getUUID())) {
            // Shield upkeep runs every tick; once energy hits zero the shield drops.
            float drain = SHIELD_DRAIN * Spell.costScale(data.level(Spell.MYSTIC_SHIELD));
            energy -= drain;
            if (energy <= 0f) {
                energy = 0f;
                stopShield(player, false); // out of energy: ends without the shatter penalty
            }
        } else if (!AstralProjection.isAstral(player)
                && !(CloakServer.wears(player) && player.getAbilities().flying && !player.isCreative())) {
            // Out of robes, regeneration is 0.08 per tick (1.6 per second); in robes it is 0.14
            // (2.8 per second). The astral spirit and cloak flight drain energy on their own
            // ticks, so it pauses for them as it does for the shield.
            energy += REGEN_PER_TICK * (wearsRobes(player) ? 1.75f : 1f);
        }
        // The clamp keeps energy within 0 to the current maximum after drain or regen.
        data.setEnergy(Mth.clamp(energy, 0f, max));

        Float sent = LAST_SENT.get(player.getUUID());
        // Syncs at once when nothing has been sent yet, otherwise only every 10th tick and only if
        // energy moved more than 0.01; regen of 0.08 a tick moves it 0.8 in ten ticks, while a
        // full bar stays clamped and sends nothing.
        if (sent == null || (player.tickCount % 10 == 0
                && Math.abs(sent - data.energy()) > 0.01f)) {
            sync(player);
        }
    }

    // ===== Sync =====

    public static void sync(ServerPlayer player) {
        SorceryData data = data(player);
        // Recording the sent value here lets any caller of sync reset the tick throttle.
        LAST_SENT.put(player.getUUID(), data.energy());
        int[] xp = data.xpArray();
        // May be null before any cast; then every cooldown is reported as 0.
        long[] ready = READY.get(player.getUUID());
        long now = player.serverLevel().getGameTime();
        List<Integer> cooldowns = new ArrayList<>();
        for (Spell spell : Spell.values()) {
            // Remaining ticks, floored at 0, listed in Spell ordinal order; a ready tick of 1200
            // at game time 1150 sends 50.
            cooldowns.add(ready == null ? 0 : (int) Math.max(0, ready[spell.ordinal()] - now));
        }
        // The payload carries the learned mask, current and maximum energy, selected spell index,
        // XP per spell and remaining cooldowns.
        PacketDistributor.sendToPlayer(player, new StrangePayloads.Sync(
                data.learnedMask(), data.energy(), maxEnergy(player), data.selected().ordinal(),
                Arrays.stream(xp).boxed().toList(), cooldowns));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Gives the client its full sorcery state on joining.
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A respawn ends any shield with no shatter penalty; if no shield is up the call does
            // nothing.
            stopShield(player, false);
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Re-sends state after the player moves to another dimension.
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the server-side maps are cleared, so cooldowns and shield state do not outlast the
        // session; the attachment data is left untouched.
        UUID id = event.getEntity().getUUID();
        READY.remove(id);
        SHIELDED.remove(id);
        SHIELD_HP.remove(id);
        LAST_SENT.remove(id);
    }

    // ===== Learning =====

    public static boolean learn(ServerPlayer player, Spell spell) {
        SorceryData data = data(player);
        // A spell already known only shows an action-bar message and returns false.
        if (data.knows(spell)) {
            player.displayClientMessage(
                    Component.translatable("message.lorrira.strange.known",
                            Component.translatable(spell.translationKey())), true);
            return false;
        }
        data.learn(spell);
        // The new spell also becomes the selected one.
        data.select(spell);

        ServerLevel level = player.serverLevel();
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1f, 0.8f);
        level.sendParticles(ModParticles.RUNE.get(),
                player.getX(), player.getY() + 1.2, player.getZ(), 60, 0.6, 0.8, 0.6, 0.6);
        player.displayClientMessage(
                Component.translatable("message.lorrira.strange.learned",
                        Component.translatable(spell.translationKey())), false);
        // Sends the new learned mask and selection.
        sync(player);
        return true;
    }

    // ===== Mastery =====

    /** Grants spell XP; on reaching the next level it levels up and shows the perk. */
    static void gainXp(ServerPlayer player, Spell spell, int amount) {
        SorceryData data = data(player);
        // A false result from addXp means no level was gained, so nothing is shown.
        if (!data.addXp(spell, amount)) {
            return;
        }
        player.displayClientMessage(
                Component.translatable("message.lorrira.strange.mastery",
                        Component.translatable(spell.translationKey()), data.level(spell)), false);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.4f);
        player.displayClientMessage(
                Component.translatable("message.lorrira.strange.perk." + spell.id + "." + data.level(spell))
                        .withStyle(ChatFormatting.GOLD), false);
        ServerLevel world = player.serverLevel();
        // Places 24 points on two rings 15 degrees apart: an energy ring of radius 1.2 at the feet
        // and a mystic ring of radius 0.9 at chest height.
        for (int i = 0; i < 24; i++) {
            double a = i / 24.0 * Math.PI * 2;
            world.sendParticles(ModParticles.ENERGY.get(),
                    player.getX() + Math.cos(a) * 1.2, player.getY() + 0.1, player.getZ() + Math.sin(a) * 1.2,
                    1, 0, 0, 0, 0);
            world.sendParticles(ModParticles.MYSTIC.get(),
                    player.getX() + Math.cos(a) * 0.9, player.getY() + 1.0, player.getZ() + Math.sin(a) * 0.9,
                    1, 0, 0.05, 0, 0);
        }
    }

    // ===== Ring actions (dispatched from the payload) =====

    public static void handle(ServerPlayer player, int action, int value) {
        SorceryData data = data(player);
        // Client-initiated actions require the robes; shield termination never does.
        if (!wearsRobes(player) && action != 3) {
            return;
        }
        // Action 0 uses value as a spell index and action 1 as the bolt charge; all other actions
        // ignore value.
        switch (action) {
            case 0 -> {
                Spell spell = Spell.byIndex(value);
                // Selecting an unlearned spell is ignored and nothing is synced.
                if (data.knows(spell)) {
                    data.select(spell);
                    sync(player);
                }
            }
            // Charge is clamped to 0 to 30, matching the divisor that turns it into strength.
            case 1 -> castBolt(player, data, Mth.clamp(value, 0, 30));
            case 2 -> startShield(player, data);
            case 3 -> stopShield(player, false);
            case 4 -> openPortal(player, data);
            case 5 -> anchorPortal(player, data);
            case 6 -> castBands(player, data);
            case 7 -> castWhip(player, data);
            case 8 -> MirrorDimension.cast(player, data);
            case 9 -> AdvancedSpells.castTimeReversal(player, data);
            case 10 -> AstralProjection.toggle(player, data);
            case 11 -> AdvancedSpells.castBarrage(player, data);
            default -> { /* unknown action — ignore */ }
        }
    }

    // ===== Cooldown / cost helpers =====

    static boolean ready(ServerPlayer player, Spell spell) {
        // The array is created lazily; zeroed entries count as ready because game time is never
        // below 0.
        long[] ready = READY.computeIfAbsent(player.getUUID(), id -> new long[Spell.values().length]);
        long left = ready[spell.ordinal()] - player.serverLevel().getGameTime();
        // Seconds are rounded up: 21 ticks left shows 2, 20 shows 1.
        if (left > 0 && spell.cooldown >= 300) { // only long cooldowns report the time left
            player.displayClientMessage(Component.translatable("message.lorrira.strange.cooldown",
                    Component.translatable(spell.translationKey()), (left + 19) / 20), true);
        }
        // Reports ready once the stored tick is reached or passed.
        return left <= 0;
    }

    /** Starts the cooldown, shortened by the spell's mastery level. */
    static void cooldown(ServerPlayer player, Spell spell, int level) {
        long[] ready = READY.computeIfAbsent(player.getUUID(), id -> new long[Spell.values().length]);
        // Overwrites any earlier ready time; a 200-tick cooldown with a scale of 0.8 becomes ready
        // 160 ticks from now.
        ready[spell.ordinal()] = player.serverLevel().getGameTime()
                + Math.round(spell.cooldown * Spell.cooldownScale(level));
    }

    static boolean spend(ServerPlayer player, SorceryData data, float cost) {
        // The test is strict, so energy exactly equal to the cost is allowed and leaves 0; on
        // failure nothing is deducted.
        if (data.energy() < cost) {
            player.displayClientMessage(Component.translatable("message.lorrira.strange.no_energy"), true);
            return false;
        }
        data.setEnergy(data.energy() - cost);
        return true;
    }

    // ===== Eldritch Bolts =====

    private static void castBolt(ServerPlayer player, SorceryData data, int charge) {
        Spell spell = Spell.ELDRITCH_BOLTS;
        // Known and ready are checked before any cost, and the cooldown starts only after a
        // successful spend, so a cast that cannot be paid for never starts a cooldown.
        if (!data.knows(spell) || !ready(player, spell)) {
            return;
        }
        int level = data.level(spell);
        // Each charge tick adds 0.5 to the base cost before mastery scaling, so a full charge of
        // 30 adds 15.
        float cost = (spell.cost + charge * 0.5f) * Spell.costScale(level);
        if (!spend(player, data, cost)) {
            return;
        }
        cooldown(player, spell, level);
        // hold the cast to charge — damage scales with the charge
        float strength = charge / 30f;
        // Damage runs from 5 at no charge to 14 at full charge, times power; a charge of 15 gives
        // 9.5 before power.
        float damage = (5f + 9f * strength) * Spell.power(level);
        EldritchBoltEntity bolt = new EldritchBoltEntity(player.serverLevel(), player, damage, strength);
        bolt.setMastery(level);
        player.serverLevel().addFreshEntity(bolt);
        // Stronger bolts sound louder and lower: full strength gives volume 1.2 and pitch 0.8.
        player.serverLevel().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.SPELL_BOLT.get(), SoundSource.PLAYERS, 0.8f + strength * 0.4f, 1.2f - strength * 0.4f);
        player.swing(InteractionHand.MAIN_HAND, true);
        // Casting gives 1 XP; each hit adds 2 more through boltHit.
        gainXp(player, spell, 1);
        sync(player);
    }

    /** A bolt struck something. */
    static void boltHit(Entity owner) {
        // Non-player owners gain nothing.
        if (owner instanceof ServerPlayer player) {
            gainXp(player, Spell.ELDRITCH_BOLTS, 2); // only actual hits count, not fizzles
        }
    }

    // ===== Mystic Shield =====

    public static boolean isShielded(Player player) {
        return SHIELDED.contains(player.getUUID());
    }

    private static void startShield(ServerPlayer player, SorceryData data) {
        Spell spell = Spell.MYSTIC_SHIELD;
        // A second activation while shielded is ignored before any cost or cooldown check.
        if (!data.knows(spell) || SHIELDED.contains(player.getUUID()) || !ready(player, spell)) {
            return;
        }
        int level = data.level(spell);
        // The activation cost is paid once; upkeep is then taken each tick in onPlayerTick.
        if (!spend(player, data, spell.cost * Spell.costScale(level))) {
            return;
        }
        SHIELDED.add(player.getUUID());
        SHIELD_HP.put(player.getUUID(), 20f * Spell.power(level));
        // Sent to the caster and everyone tracking them, carrying the mastery level for the
        // visual.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new StrangePayloads.ShieldVisual(player.getId(), true, level));
        player.serverLevel().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.SPELL_SHIELD.get(), SoundSource.PLAYERS, 1f, 1f);
        gainXp(player, spell, 1);
        sync(player);
    }

    private static void stopShield(ServerPlayer player, boolean shattered) {
        // Removal doubles as the check, so ending a shield that is not up does nothing.
        if (!SHIELDED.remove(player.getUUID())) {
            return;
        }
        SHIELD_HP.remove(player.getUUID());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new StrangePayloads.ShieldVisual(player.getId(), false, 1));
        if (shattered) {
            Spell spell = Spell.MYSTIC_SHIELD;
            // The 3s break penalty stacks on top of the normal mastery-scaled cooldown.
            cooldown(player, spell, data(player).level(spell));
            long[] ready = READY.get(player.getUUID());
            ready[spell.ordinal()] += 60;
            player.serverLevel().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1f, 0.7f);
            // Shatter particles appear 1.2 blocks in front of the eyes along the look direction.
            Vec3 front = player.getEyePosition().add(player.getLookAngle().scale(1.2));
            player.serverLevel().sendParticles(ModParticles.MYSTIC.get(),
                    front.x, front.y, front.z, 30, 0.5, 0.5, 0.5, 0.05);
            player.displayClientMessage(Component.translatable("message.lorrira.strange.shield_broken"), true);
        }
    }

    /** From mastery II on, each blocked hit refunds 1.5 energy per level above I. */
    private static void refund(ServerPlayer player, int level) {
        // Level 2 refunds 1.5 and level 4 refunds 4.5, capped at the maximum energy.
        if (level >= 2) {
            SorceryData d = data(player);
            d.setEnergy(Math.min(maxEnergy(player), d.energy() + (level - 1) * 1.5f));
        }
    }

    private static boolean fromFront(Player player, Vec3 source) {
        Vec3 look = player.getLookAngle();
        Vec3 to = source.subtract(player.getEyePosition());
        // A source almost at the eye counts as not in front, which also avoids normalizing a
        // near-zero vector.
        return to.lengthSqr() > 1.0E-4 && to.normalize().dot(look) > SHIELD_FRONT;
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only projectile hits on an entity that is a shielded server player are handled.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof ServerPlayer player)
                || !SHIELDED.contains(player.getUUID())) {
            return;
        }
        Projectile projectile = event.getProjectile();
        // Projectiles the player owns, or that come from behind, hit normally.
        if (projectile.getOwner() == player || !fromFront(player, projectile.position())) {
            return; // own projectiles and shots from behind pass through
        }
        // Both the reflect and the block branch cancel the impact.
        event.setCanceled(true);
        int shieldLevel = data(player).level(Spell.MYSTIC_SHIELD);
        if (shieldLevel >= 3) {
            // Mastery III: reflect — the projectile is yours and flies back
            Vec3 motion = projectile.getDeltaMovement();
            // The new owner makes the returning projectile count as the player's; the reversed
            // velocity sends it back along its path.
            projectile.setOwner(player);
            projectile.setDeltaMovement(motion.scale(-1.0));
            // Marks the velocity change so it is sent to clients.
            projectile.hurtMarked = true;
            player.serverLevel().sendParticles(ModParticles.ENERGY.get(),
                    projectile.getX(), projectile.getY(), projectile.getZ(), 8, 0.1, 0.1, 0.1, 0.05);
            refund(player, shieldLevel);
            gainXp(player, Spell.MYSTIC_SHIELD, 1);
            return;
        }
        player.serverLevel().sendParticles(ModParticles.MYSTIC.get(),
                projectile.getX(), projectile.getY(), projectile.getZ(), 10, 0.15, 0.15, 0.15, 0.04);
        player.serverLevel().playSound(null, projectile.getX(), projectile.getY(), projectile.getZ(),
                SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 1f, 1.4f);
        // Below mastery III the projectile is removed rather than reflected.
        projectile.discard();
        refund(player, shieldLevel);
        gainXp(player, Spell.MYSTIC_SHIELD, 1);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target instanceof ServerPlayer player) || !SHIELDED.contains(player.getUUID())) {
            return;
        }
        Vec3 source = event.getSource().getSourcePosition();
        // Damage with no source position, from behind, or tagged to bypass shields goes through
        // unchanged.
        if (source == null || !fromFront(player, source)
                || event.getSource().is(DamageTypeTags.BYPASSES_SHIELD)) {
            return; // no position or behind you → the shield didn't cover it
        }
        float amount = event.getAmount();
        int shieldLevel = data(player).level(Spell.MYSTIC_SHIELD);
        // Mastery IV: stagger — shoves the attacker away and zaps them
        if (shieldLevel >= 4 && event.getSource().getDirectEntity() instanceof LivingEntity striker
                && striker != player && striker.distanceToSqr(player) < 16) {
            // The push is horizontal away from the player, with a fixed 0.3 upward.
            Vec3 away = striker.position().subtract(player.position()).normalize().scale(0.9);
            striker.push(away.x, 0.3, away.z);
            striker.hurtMarked = true;
            // Zap damage is 2 per level above II: 4 at level 4, 6 at level 5.
            striker.hurt(player.damageSources().indirectMagic(player, player), 2f * (shieldLevel - 2));
            player.serverLevel().sendParticles(ModParticles.MYSTIC.get(),
                    striker.getX(), striker.getY() + 1.0, striker.getZ(), 10, 0.3, 0.4, 0.3, 0.05);
        }
        // Every frontal hit refunds energy, including one that breaks the shield.
        refund(player, shieldLevel);
        // a hit bigger than the barrier is partly blocked but shatters it
        float breakAt = SHIELD_BREAK_HIT + 3f * (shieldLevel - 1); // mastery raises the limit
        // A hit at or above the limit is halved and shatters the shield without touching shield HP
        // or granting XP; 20 damage at level 1 deals 10.
        if (amount >= breakAt) {
            event.setAmount(amount * 0.5f); // half damage — not a full invulnerability pass
            stopShield(player, true);
            return;
        }
        // Absorption is 60% at level 1 and 80% at level 5; 10 damage at level 3 absorbs 7, lets 3
        // through and takes 7 off shield HP.
        float absorbed = amount * (0.6f + 0.05f * (shieldLevel - 1)); // 60%, +5% per mastery level
        event.setAmount(amount - absorbed);
        // A missing HP entry counts as 0, so the shield would shatter on this hit.
        float hp = SHIELD_HP.getOrDefault(player.getUUID(), 0f) - absorbed;
        SHIELD_HP.put(player.getUUID(), hp);
        gainXp(player, Spell.MYSTIC_SHIELD, 1);
        // Running out of HP shatters the shield with the full penalty.
        if (hp <= 0) {
            stopShield(player, true);
        }
    }

    // ===== Sling Portal =====

    /** Marks the caster's current position as the portal anchor target. */
    private static void anchorPortal(ServerPlayer player, SorceryData data) {
        if (!data.knows(Spell.SLING_PORTAL)) {
            return;
        }
        // Stores dimension, block position and facing yaw; anchoring needs the spell but costs no
        // energy and starts no cooldown.
        data.setAnchor(GlobalPos.of(player.level().dimension(), player.blockPosition()), player.getYRot());
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 1.2f);
        player.serverLevel().sendParticles(ModParticles.MYSTIC.get(),
                player.getX(), player.getY() + 0.1, player.getZ(), 30, 0.6, 0.0, 0.6, 0.02);
        player.displayClientMessage(Component.translatable("message.lorrira.strange.anchored",
                player.blockPosition().getX(), player.blockPosition().getY(), player.blockPosition().getZ()), true);
    }

    private static void openPortal(ServerPlayer player, SorceryData data) {
        Spell spell = Spell.SLING_PORTAL;
        // The portal is opened with a Sling Ring, so one has to be carried.
        if (!data.knows(spell) || !hasSlingRing(player)) {
            return;
        }
        GlobalPos anchor = data.anchor();
        if (anchor == null) {
            player.displayClientMessage(Component.translatable("message.lorrira.strange.no_anchor"), true);
            return;
        }
        ServerLevel target = player.server.getLevel(anchor.dimension());
        // A missing target level or a mirror dimension on either end is refused with one shared
        // message.
        if (target == null || MirrorDimension.isMirror(target) || MirrorDimension.isMirror(player.serverLevel())) {
            player.displayClientMessage(
                    Component.translatable("message.lorrira.strange.other_dimension"), true);
            return;
        }
        // The cooldown is checked only after the anchor and dimensions are valid.
        if (!ready(player, spell)) {
            return;
        }
        int level = data.level(spell);
        if (!spend(player, data, spell.cost * Spell.costScale(level))) {
            return;
        }
        cooldown(player, spell, level);

        ServerLevel world = player.serverLevel();
        Vec3 look = player.getLookAngle();
        // The vertical part of the look is dropped so the near portal is placed along a horizontal
        // line.
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
        Vec3 here = SlingPortalEntity.clearSpot(world, player.position(), flat, 2.5);
        Vec3 there = Vec3.atBottomCenterOf(anchor.pos());
        // Lifetime is 600 ticks (30 seconds) times the level's duration scale, shared by both
        // ends.
        int life = Math.round(600 * Spell.durationScale(level));

        // The near portal faces opposite the caster's yaw; the far one uses the yaw saved with the
        // anchor.
        SlingPortalEntity a = new SlingPortalEntity(world, here, player.getYRot() + 180f, life);
        SlingPortalEntity b = new SlingPortalEntity(target,
                SlingPortalEntity.clearSpot(target, there, SlingPortalEntity.forward(data.anchorYaw()), 1.5),
                data.anchorYaw(), life);
        a.setMastery(level);
        b.setMastery(level);
        // Each end is linked to the other before either is added to its level.
        a.link(b);
        b.link(a);
        // keep the anchor chunk loaded for the far end
        SlingPortalEntity.keepLoaded(target, b.blockPosition());
        world.addFreshEntity(a);
        target.addFreshEntity(b);
        world.playSound(null, here.x, here.y + 1, here.z, ModSounds.SPELL_PORTAL.get(), SoundSource.PLAYERS, 1f, 1f);
        target.playSound(null, there.x, there.y + 1, there.z, ModSounds.SPELL_PORTAL.get(), SoundSource.PLAYERS, 1f, 1f);
        gainXp(player, spell, 3);
        sync(player);
    }

    // ===== Targeting, mobs and utility =====

    /**
     * The living entity the player looks at within {@code range}. A block hit
     * caps the range — you can't bind (or hit) something through a wall.
     */
    @Nullable
    static LivingEntity lookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        // Traces only block colliders and ignores fluids.
        BlockHitResult wall = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wall.getType() != HitResult.Type.MISS) {
            end = wall.getLocation(); // no firing through solid blocks
        }
        // The search box spans the whole eye-to-end segment, grown by 1, and only living, alive,
        // non-spectator entities within range squared qualify.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                entity -> entity instanceof LivingEntity
                        && entity.isAlive() && !entity.isSpectator(), range * range);
        // The cast holds because the filter accepts only LivingEntity.
        return hit == null ? null : (LivingEntity) hit.getEntity();
    }

    /** Is the entity tagged as a boss? */
    static boolean isBoss(LivingEntity entity) {
        // Boss status comes from the shared entity type tag.
        return entity.getType().is(Tags.EntityTypes.BOSSES);
    }

    // ===== Crimson Bands of Restraint =====

    private static void castBands(ServerPlayer player, SorceryData data) {
        Spell spell = Spell.CRIMSON_BANDS;
        if (!data.knows(spell) || !ready(player, spell)) {
            return;
        }
        // Bands reach 18 blocks; with no target nothing is spent and no cooldown starts.
        LivingEntity target = lookTarget(player, 18);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.lorrira.strange.no_target"), true);
            return;
        }
        int level = data.level(spell);
        if (!spend(player, data, spell.cost * Spell.costScale(level))) {
            return;
        }
        cooldown(player, spell, level);
        // bosses resist: the duration is cut to 35%
        int duration = Math.round(100 * Spell.durationScale(level) * (isBoss(target) ? 0.35f : 1f));
        bind(player, target, duration, level);

        ServerLevel serverLevel = player.serverLevel();
        // chain reaction (mastery): the chains leap to nearby mobs too
        if (level >= 4) {
            // Level 4 chains to one extra mob and level 5 to two.
            int extra = level - 3;
            // Candidates exclude the first target, the caster, the dead, allies, players and the
            // caster's own tamed pets.
            for (LivingEntity near : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    target.getBoundingBox().inflate(5),
                    e -> e != target && e != player && e.isAlive() && !e.isAlliedTo(player)
                            && !(e instanceof Player)
                            && !(e instanceof net.minecraft.world.entity.TamableAnimal pet
                            && pet.isOwnedBy(player))
            )) {
                // The counter is tested before it drops, so with extra at 1 the first mob is bound
                // and the second loop ends.
                if (extra-- <= 0) {
                    break;
                }
                // Chained mobs get 70% of the main duration, 70 ticks from 100.
                bind(player, near, Math.round(duration * 0.7f), level);
                // a crimson tether between the two
                Vec3 from = target.getBoundingBox().getCenter();
                Vec3 to = near.getBoundingBox().getCenter();
                // Nine points from k 0 to 8 draw the tether from target to chained mob.
                for (int k = 0; k <= 8; k++) {
                    Vec3 pt = from.lerp(to, k / 8.0);
                    serverLevel.sendParticles(net.minecraft.core.particles.DustParticleOptions.REDSTONE,
                            pt.x, pt.y, pt.z, 2, 0.05, 0.05, 0.05, 0);
                }
            }
        }
        // The burst grows with mastery: 45 particles at level 1, 105 at level 5.
        serverLevel.sendParticles(net.minecraft.core.particles.DustParticleOptions.REDSTONE,
                target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                30 + 15 * level, 0.4, target.getBbHeight() / 2, 0.4, 0);
        if (level >= 3) {
            serverLevel.sendParticles(ModParticles.MYSTIC.get(),
                    target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(),
                    5 * level, 0.5, target.getBbHeight() / 2, 0.5, 0.02);
        }
        serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.2f, 0.7f);
        serverLevel.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.SPELL_SHIELD.get(), SoundSource.PLAYERS, 0.7f, 1.5f);
        gainXp(player, spell, 2);
        sync(player);
    }

    private static void bind(ServerPlayer player, LivingEntity target, int duration, int level) {
        // tighter bindings at mastery V: amplifier 1 (bound targets then take 30% more damage)
        target.addEffect(new MobEffectInstance(ModEffects.BOUND, duration,
                level >= 5 ? 1 : 0, false, false, true));
        if (level >= 3) {
            // From level 3 the target also glows for the same duration.
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, duration, 0, false, false, false));
        }
        if (level >= 5) {
            // Level 5 adds Weakness II for the same duration.
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, 1, false, false, true));
        }
        // cut the current path instantly instead of easing to a stop
        if (target instanceof Mob mob) {
            mob.getNavigation().stop();
        }
    }

    // ===== Mystic Whip =====

    private static void castWhip(ServerPlayer player, SorceryData data) {
        Spell spell = Spell.MYSTIC_WHIP;
        if (!data.knows(spell) || !ready(player, spell)) {
            return;
        }
        int level = data.level(spell);
        // Reach is 13 blocks at level 1 and 17 at level 5.
        double range = 12.0 + level; // reach grows with mastery
        LivingEntity target = lookTarget(player, range);
        Vec3 eye = player.getEyePosition();
        Vec3 point;
        // An entity target comes first; a block is used only while sneaking, and otherwise the
        // cast ends without cost or cooldown.
        if (target != null) {
            point = target.getBoundingBox().getCenter();
        } else if (player.isShiftKeyDown()) {
            // shift = project the grapple at a block
            var wall = player.level().clip(new net.minecraft.world.level.ClipContext(eye,
                    eye.add(player.getLookAngle().scale(range)),
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            if (wall.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
                return; // whipping at empty air costs nothing
            }
            point = wall.getLocation();
        } else {
            return;
        }
        // Energy is spent only after a valid point was found.
        if (!spend(player, data, spell.cost * Spell.costScale(level))) {
            return;
        }
        cooldown(player, spell, level);

        ServerLevel world = player.serverLevel();
        // The whip starts 0.3 below eye level, roughly at the hand.
        Vec3 hand = eye.add(0, -0.3, 0);
        // Level 1 uses 20 segments, giving 21 particle points.
        int segments = 16 + 4 * level; // longer whip with mastery
        for (int i = 0; i <= segments; i++) {
            Vec3 p = hand.lerp(point, i / (double) segments)
                    .add(0, Math.sin(i / (double) segments * Math.PI) * 0.3, 0);
            // hellfire whip from mastery IV: fire-trail particle replaces the mystic look
            world.sendParticles(level >= 4 ? ModParticles.HELLFIRE.get() : ModParticles.MYSTIC.get(),
                    p.x, p.y, p.z, 1 + level / 3, 0.02, 0.02, 0.02, 0);
            // electric arcs crackle along the whip
            if (level >= 3 && i % 2 == 0) {
                world.sendParticles(ModParticles.ELECTRIC.get(),
                        p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
            }
        }
        world.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_1.value(), SoundSource.PLAYERS, 0.6f, 1.6f);

        // traversal — shift-whip a target or block point: you fly there
        Vec3 toPoint = point.subtract(player.position());
        if (player.isShiftKeyDown()) {
            // Launch speed is 0.6 plus 0.12 per block of distance, capped at 2.2: 10 blocks gives
            // 1.8, and about 13.3 blocks or more reaches the cap.
            Vec3 pull = toPoint.normalize().scale(Math.min(2.2, 0.6 + toPoint.length() * 0.12));
            player.setDeltaMovement(pull.x, pull.y + 0.35, pull.z);
            player.hurtMarked = true;
            // Clearing fall distance keeps the launch from counting toward fall damage.
            player.fallDistance = 0f;
        }

        if (target != null) {
            // The main target takes 5 times power as indirect magic from the caster.
            target.hurt(player.damageSources().indirectMagic(player, player), 5f * Spell.power(level));
            // cleave from mastery III: also lashes mobs standing near the victim
            if (level >= 3) {
                // Cleave hits within 2.5 blocks of the target, with the same exclusions as the
                // chained bands.
                for (LivingEntity near : world.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(2.5),
                        e -> e != target && e != player && e.isAlive() && !e.isAlliedTo(player)
                                && !(e instanceof Player)
                                && !(e instanceof net.minecraft.world.entity.TamableAnimal pet
                                && pet.isOwnedBy(player)))) {
                    near.hurt(player.damageSources().indirectMagic(player, player), 3f * Spell.power(level));
                }
            }
            // crippling whip from mastery IV: the struck foe is slowed
            if (level >= 4) {
                // Slowness II for 60 ticks, 3 seconds.
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            }
            // small-mob pull: small foes are ripped toward you; mastery V ignores size;
            // bosses never, and shift-whip pulls YOU instead
            boolean small = (level >= 5
                    || (target.getBbHeight() < 2.3f && target.getBbWidth() < 1.5f))
                    && !isBoss(target);
            // While sneaking the caster is launched instead, so the target stays put.
            if (small && !player.isShiftKeyDown()) {
                // The target is thrown toward the caster at 1.3 horizontally with a fixed 0.45
                // lift.
                Vec3 pull = player.position().subtract(target.position()).normalize().scale(1.3);
                target.setDeltaMovement(pull.x, 0.45, pull.z);
                target.hurtMarked = true;
            }
            world.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1f, 1.2f);
            // A struck entity gives 2 XP; a block point gives 1.
            gainXp(player, spell, 2);
        } else {
            gainXp(player, spell, 1); // a shifted block-whip still practices the spell
        }
        sync(player);
    }

    // ===== Effect interactions =====

    /** Tight bindings (amplifier 1+) take +30% damage; bound creatures can't strike directly. */
    @SubscribeEvent
    public static void onBoundAttack(LivingIncomingDamageEvent event) {
        MobEffectInstance bound = event.getEntity().getEffect(ModEffects.BOUND);
        // Applies to any living entity taking damage, not just targets of this caster; amplifier 0
        // adds nothing.
        if (bound != null && bound.getAmplifier() >= 1) {
            event.setAmount(event.getAmount() * 1.3f);
        }
        // Cancels only when a bound attacker is both the source and the direct entity, so its
        // projectiles still deal damage.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && attacker.hasEffect(ModEffects.BOUND)
                && event.getSource().getDirectEntity() == attacker) {
            event.setCanceled(true); // direct hits only; projectiles still get through
        }
    }
}
