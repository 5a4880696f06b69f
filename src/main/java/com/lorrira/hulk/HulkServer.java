package com.lorrira.hulk;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModEffects;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Hulk's actions and their server-side effects. Clients only ask; every
 * leap, smash, shockwave and reversion happens here.
 */
@EventBusSubscriber(modid = "lorrira")
public final class HulkServer {

    /** Hardest a block can be and still be broken bare-handed. */
    private static final float MAX_HAND_HARDNESS = 5.0F;

    // --- Thunderclap: the forward shockwave --------------------------------------

    private static final int CLAP_COOLDOWN = 100; // 5 s
    private static final double CLAP_RANGE = 9.0;
    private static final float CLAP_DAMAGE = 12.0F;
    private static final Map<UUID, Long> CLAP_READY = new HashMap<>();

    // --- Ground Smash: leap and slam ----------------------------------------------

    private static final double SMASH_RADIUS = 5.5;
    private static final float SMASH_DAMAGE = 20.0F;
    private static final int SMASH_COOLDOWN = 160; // 8 s

    private static final Map<UUID, Long> SMASH_READY = new HashMap<>();

    // --- Form toggle: summon or send back the Hulk --------------------------------

    /** Cooldown between toggles (20 s). */
    private static final int TOGGLE_COOLDOWN = 400;
    private static final Map<UUID, Long> TOGGLE_READY = new HashMap<>();

    /** Players in a smash descent; cleared on landing, in water, on revert or logout. */
    private static final Set<UUID> SMASHING = new HashSet<>();

    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side ticks are skipped; all state kept here is server-side.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        boolean hulk = player.hasEffect(ModEffects.HULK);
        if (player.onGround()) {
            // Records the last grounded tick for the window that leap checks.
            LAST_ON_GROUND.put(player.getUUID(), player.serverLevel().getGameTime());
        }

        // removeEffect fires the Remove event, so exhaust applies the hangover and clears
        // SMASHING.
        if (hulk && !Hulk.wearsBannerSuit(player)) {
            // Suit no longer fully worn: the form cannot outlive it.
            player.removeEffect(ModEffects.HULK);
            // Returning skips the landing check; exhaust has already cleared any descent.
            return;
        }
        // Water also ends the descent, so a smash into water does not stay armed.
        if (SMASHING.contains(player.getUUID()) && (player.onGround() || player.isInWater())) {
            SMASHING.remove(player.getUUID());
            // If the form ended in mid-air, the descent is dropped without an impact.
            if (hulk) {
                smashImpact(player);
            }
        }
    }

    // ------------------------------------------------------------------
    // Toggle the form: summon or send back the Hulk
    // ------------------------------------------------------------------

    /**
     * Switches between normal and Hulk form. Requires the full attuned Banner
     * suit and is limited by {@link #TOGGLE_COOLDOWN}.
     */
    public static void toggleForm(ServerPlayer player) {
        if (!Hulk.isAttuned(player)) {
            if (player.hasEffect(ModEffects.HULK) && Hulk.wearsBannerSuit(player)) {
                // Already in form with the full suit on: attune every piece so
                // the form can be sent back.
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    player.getItemBySlot(slot).set(ModDataComponents.HULK_ATTUNED.get(), true);
                }
            }
        }
        // Re-reads the pieces, since the block above may have just attuned them.
        if (!Hulk.isAttuned(player)) {
            player.displayClientMessage(Component.translatable("message.lorrira.hulk.not_attuned"), true);
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // A missing entry defaults to 0, which is never above the game time, so it means ready.
        long ready = TOGGLE_READY.getOrDefault(player.getUUID(), 0L);
        if (now < ready) {
            // (ready - now + 19) / 20 rounds the remaining ticks up to whole seconds: 21 ticks
            // shows 2, 20 ticks shows 1.
            player.displayClientMessage(Component.translatable("message.lorrira.hulk.toggle_cooldown",
                    (ready - now + 19) / 20), true);
            return;
        }
        // The cooldown starts before either branch, so transforming and sending back share one 20
        // s timer.
        TOGGLE_READY.put(player.getUUID(), now + TOGGLE_COOLDOWN);

        if (player.hasEffect(ModEffects.HULK)) {
            // Send the giant back; removing the effect drops all of its modifiers.
            player.removeEffect(ModEffects.HULK);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.RAVAGER_HURT, SoundSource.PLAYERS, 1.0F, 1.4F);
            player.displayClientMessage(Component.translatable("message.lorrira.hulk.back"), true);
        } else {
            // Runs for FORM_TICKS (4800 ticks). Particles are hidden but the icon is shown.
            player.addEffect(new MobEffectInstance(ModEffects.HULK, Hulk.FORM_TICKS, 0, false, false, true));
            // This must come after addEffect, which applies the +20 max health modifier. Health
            // then fills to the raised maximum, for example 40 from a default 20.
            player.setHealth(player.getMaxHealth());
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.2F, 0.8F);
            player.displayClientMessage(Component.translatable("message.lorrira.hulk.transform"), true);
        }
        level.sendParticles(ModParticles.GLIMMER.get(), player.getX(), player.getY() + 1.0, player.getZ(),
                30, 0.6, 1.0, 0.6, 0.1);
    }

    // ------------------------------------------------------------------
    // Leap: the giant's jump
    // ------------------------------------------------------------------

    private static final Map<UUID, Long> LAST_ON_GROUND = new HashMap<>();

    /**
     * Launches the player forward and up along the look direction. Only works
     * within a few ticks of having stood on the ground.
     */
    public static void leap(ServerPlayer player) {
        // The default of -100 means a player never seen on the ground falls outside the window.
        long sinceGround = player.serverLevel().getGameTime()
                - LAST_ON_GROUND.getOrDefault(player.getUUID(), -100L);
        // If the player was last grounded at tick 1000, a leap at 1004 works and one at 1005 does
        // not.
        if (!player.hasEffect(ModEffects.HULK) || sinceGround > 4) {
            return; // only from the ground, only as the giant
        }
        LAST_ON_GROUND.remove(player.getUUID()); // one leap per landing
        Vec3 look = player.getLookAngle();
        // This is the horizontal part only. Looking straight up or down gives it zero length, and
        // Vec3.normalize then returns zero, so the leap is purely vertical.
        Vec3 flat = new Vec3(look.x, 0.0, look.z).normalize();
        // Set the velocity outright: fixed horizontal push, extra lift when looking up.
        player.setDeltaMovement(flat.x * 2.0, 1.35 + Math.max(0.0, look.y) * 0.6, flat.z * 2.0);
        // hurtMarked sends the new velocity to the client, which moves its own player; without it
        // the launch would not show.
        player.hurtMarked = true;

        ServerLevel level = player.serverLevel();
        BlockState under = level.getBlockState(player.blockPosition().below());
        // Dust is only sent when there is a block underfoot.
        if (!under.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    player.getX(), player.getY(), player.getZ(), 30, 0.6, 0.1, 0.6, 0.2);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.RAVAGER_STEP, SoundSource.PLAYERS, 1.5F, 0.6F);
    }

    // ------------------------------------------------------------------
    // Ground Smash: from the air down to the impact
    // ------------------------------------------------------------------

    /**
     * From the air, drives the player straight down; the impact is resolved in
     * {@link #onPlayerTick} once the player lands.
     */
    public static void smash(ServerPlayer player) {
        // Ignored from the ground, outside the form, or while a descent is already under way.
        if (!player.hasEffect(ModEffects.HULK) || player.onGround()
                || SMASHING.contains(player.getUUID())) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        long ready = SMASH_READY.getOrDefault(player.getUUID(), 0L);
        if (now < ready) {
            player.displayClientMessage(Component.translatable("message.lorrira.hulk.smash_cooldown",
                    (ready - now + 19) / 20), true);
            return;
        }
        // The cooldown starts on use, not on impact.
        SMASH_READY.put(player.getUUID(), now + SMASH_COOLDOWN);

        // Damp horizontal speed and slam downwards.
        Vec3 v = player.getDeltaMovement();
        // Keeps 30% of horizontal speed and replaces vertical speed with a fixed -3.0.
        player.setDeltaMovement(v.x * 0.3, -3.0, v.z * 0.3);
        player.hurtMarked = true;

        // From here, onPlayerTick resolves the impact on the first tick on the ground or in water.
        SMASHING.add(player.getUUID());
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void smashImpact(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 at = player.position();

        // The box is a coarse filter reaching 2 blocks up and down; the distance check below trims
        // it to SMASH_RADIUS.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(SMASH_RADIUS, 2.0, SMASH_RADIUS),
                e -> e != player && e.isAlive() && !e.isSpectator())) {
            double d = e.distanceTo(player);
            if (d > SMASH_RADIUS) {
                continue;
            }
            // Damage falls linearly from 1.0× at the centre to 0.4× at the edge: 20 at 0 blocks,
            // 14 at 2.75, and 8 at 5.5.
            float falloff = (float) (1.0 - (d / SMASH_RADIUS) * 0.6);
            e.hurt(player.damageSources().playerAttack(player), SMASH_DAMAGE * falloff);
            // An entity standing exactly at the player's position gives a zero vector here, so it
            // is only thrown upward.
            Vec3 away = e.position().subtract(at).normalize();
            // Throw them outwards and up.
            e.push(away.x * 1.2, 0.9, away.z * 1.2);
            // Set so the push reaches clients, including players who are hit.
            e.hurtMarked = true;
        }

        // A ring of debris from the block underfoot.
        BlockPos below = player.blockPosition().below();
        BlockState ground = level.getBlockState(below);
        if (!ground.isAir()) {
            for (int i = 0; i < 24; i++) {
                // 24 points, 15° apart, on a ring of radius 2.5.
                double a = (i / 24.0) * Math.PI * 2.0;
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        at.x + Math.cos(a) * 2.5, at.y + 0.1, at.z + Math.sin(a) * 2.5,
                        6, 0.3, 0.1, 0.3, 0.25);
            }
        }
        // Blast, boom, and a crater beneath the impact point.
        level.sendParticles(ModParticles.BLAST_BIG.get(), at.x, at.y, at.z, 1, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.4F, 0.7F);
        // The crater is centred 1.2 blocks below the feet.
        Destruction.crater(level, at.add(0.0, -1.2, 0.0), 3.6, 4.0F, player);
    }

    // ------------------------------------------------------------------
    // Thunderclap: the forward shockwave
    // ------------------------------------------------------------------

    /** Public entry: validates the form and the cooldown. */
    public static void thunderclap(ServerPlayer player) {
        if (!player.hasEffect(ModEffects.HULK)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // Silent while on cooldown, unlike smash and toggle.
        if (now < CLAP_READY.getOrDefault(player.getUUID(), 0L)) {
            return;
        }
        CLAP_READY.put(player.getUUID(), now + CLAP_COOLDOWN);
        // shockwave itself has no form or cooldown check.
        shockwave(player);
    }

    /**
     * The forward cone AoE: every mob caught in it is struck and flung, and a
     * line of small craters and particles runs along the look direction.
     */
    public static void shockwave(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(CLAP_RANGE),
                e -> e != player && e.isAlive() && !e.isSpectator())) {
            // Measured from the eye to the centre of the target's bounding box.
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            double d = to.length();
            // A dot product of at least 0.5 keeps targets within 60° of the look direction.
            if (d > CLAP_RANGE || to.normalize().dot(look) < 0.5) {
                continue;
            }
            // The multiplier falls from 1.0 to 0.5 across the range: 12 damage point-blank, 6 at 9
            // blocks. The push falls from 2.2 to 1.1 the same way.
            float falloff = (float) (1.0 - (d / CLAP_RANGE) * 0.5);
            e.hurt(player.damageSources().playerAttack(player), CLAP_DAMAGE * falloff);
            Vec3 push = to.normalize().scale(2.2 * (1.0 - (d / CLAP_RANGE) * 0.5));
            e.push(push.x, 0.45, push.z);
            e.hurtMarked = true;
        }

        // The wave's path: particles and growing craters along the look direction.
        for (int i = 1; i <= 6; i++) {
            // Six points 1.4 apart reach 8.4 blocks out, and crater radius grows from 0.85 to 2.1.
            Vec3 p = eye.add(look.scale(i * 1.4));
            level.sendParticles(ModParticles.SHOCKWAVE.get(), p.x, p.y, p.z, 1, 0, 0, 0, 0);
            Destruction.crater(level, p, 0.6 + i * 0.25, 0.35F, player);
        }
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.THUNDERCLAP.get(), SoundSource.PLAYERS, 1.6F, 1.0F);
    }

    // ------------------------------------------------------------------
    // Form traits
    // ------------------------------------------------------------------

    /** Bare fists break pickaxe blocks up to {@link #MAX_HAND_HARDNESS} quickly. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        BlockState state = event.getState();
        // Applies only in form, with an empty main hand, on pickaxe-tagged blocks.
        if (!Hulk.isHulk(player) || !player.getMainHandItem().isEmpty()
                || !state.is(BlockTags.MINEABLE_WITH_PICKAXE)) {
            return;
        }
        // Hardness defaults to 1.5 when the event carries no position.
        float hardness = event.getPosition()
                .map(pos -> state.getDestroySpeed(player.level(), pos)).orElse(1.5F);
        // Blocks with hardness 0, unbreakable blocks (-1) and blocks above 5.0 are left alone.
        // Otherwise speed becomes 2 × hardness (1.5 gives 3.0, 5.0 gives 10.0), and max keeps any
        // faster speed already computed.
        if (hardness > 0.0F && hardness <= MAX_HAND_HARDNESS) {
            // Speed scales with hardness, so breaking time stays about the same for every block.
            event.setNewSpeed(Math.max(event.getNewSpeed(), hardness / 0.5F));
        }
    }

    /** Soft enough for the fist: these blocks yield even though no pickaxe was used. */
    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        Player player = event.getEntity();
        // Uses the block's default destroy time, not the positional hardness that onBreakSpeed
        // reads.
        if (Hulk.isHulk(player) && player.getMainHandItem().isEmpty()
                && event.getTargetBlock().is(BlockTags.MINEABLE_WITH_PICKAXE)
                && event.getTargetBlock().getBlock().defaultDestroyTime() <= MAX_HAND_HARDNESS) {
            event.setCanHarvest(true);
        }
    }

    /** No fall damage in form. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (Hulk.isHulk(event.getEntity())) {
            event.setDamageMultiplier(0.0F);
        }
    }

    /** Swapping hands is disabled in form. */
    @SubscribeEvent
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        if (Hulk.isHulk(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // ------------------------------------------------------------------
    // The hangover after the form
    // ------------------------------------------------------------------

    /** When the form runs out, the hangover follows. */
    @SubscribeEvent
    public static void onEffectEnd(MobEffectEvent.Expired event) {
        // Expired and Remove are separate events, and both end in exhaust, so any ending of the
        // form brings the hangover.
        if (event.getEffectInstance() != null
                && event.getEffectInstance().getEffect().is(ModEffects.HULK.getKey())) {
            exhaust(event.getEntity());
        }
    }

    /** Form removed before it ran out: same hangover. */
    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (event.getEffectInstance() != null
                && event.getEffectInstance().getEffect().is(ModEffects.HULK.getKey())) {
            exhaust(event.getEntity());
        }
    }

    private static void exhaust(LivingEntity entity) {
        entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1200, 1));
        entity.addEffect(new MobEffectInstance(MobEffects.HUNGER, 600, 1));
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 0));
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable("message.lorrira.hulk.revert"), true);
        }
        // Ends any smash descent, so a later landing triggers no impact.
        SMASHING.remove(entity.getUUID());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        SMASHING.remove(event.getEntity().getUUID());
        CLAP_READY.remove(event.getEntity().getUUID());
        SMASH_READY.remove(event.getEntity().getUUID());
        TOGGLE_READY.remove(event.getEntity().getUUID());
        LAST_ON_GROUND.remove(event.getEntity().getUUID());
    }

    private HulkServer() {
    }
}
