package com.lorrira.legion;

import com.lorrira.network.HulkbusterFxPayload;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.RepulsorBlastEntity;
import com.lorrira.suit.RocketEntity;
import com.lorrira.suit.UnibeamEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Hulkbuster weaponry, used while piloting. This class handles cooldowns and the attacks themselves:
 *  - <b>repulsors</b> — hold to keep the palms firing (alternating), bolts along your aim;
 *  - <b>unibeam</b> — spawns a {@link UnibeamEntity};
 *  - <b>missiles</b> — a salvo of six {@link RocketEntity}s seeded with the target in front, two from the left side,
 *    two from the right, two from the wrists;
 *  - <b>hammer</b> — six alternating punches (3 ticks apart) on the entity or block in front; the last blow
 *    launches the target;
 *  - <b>clamp</b> — hold an enemy in front of the suit: slowed, weakened, stationary; pressing again throws it;
 *  - <b>gas</b> — a cloud on your aim that slows and weakens whatever is caught in it.
 * Visual effects go to clients via {@link HulkbusterFxPayload}.
 */
@EventBusSubscriber(modid = "lorrira")
public final class HulkbusterArsenal {

    /**
     * 8 ticks is 2.5 bolts a second while held.
     */
    public static final int REPULSOR_INTERVAL = 8;      // ticks between bolts — held = a steady stream
    public static final float REPULSOR_DAMAGE = 16f;
    public static final int UNIBEAM_COOLDOWN = 300;     // 15s
    public static final int MISSILE_COOLDOWN = 200;     // 10s
    public static final int HAMMER_HITS = 6;
    public static final int HAMMER_SPACING = 3;         // ticks between blows
    public static final int HAMMER_COOLDOWN = 80;
    public static final float HAMMER_DAMAGE = 8f;
    public static final int CLAMP_HOLD = 120;           // 6s
    public static final int CLAMP_COOLDOWN = 40;
    public static final int GAS_TICKS = 160;            // 8s cloud
    public static final int GAS_COOLDOWN = 400;         // 20s
    public static final double GAS_RADIUS = 5d;
    /** Damage multiplier on a hit from the front while grounded and holding Shift */
    public static final float GUARD_FACTOR = 0.3f;

    private static final class State {
        // repulsors
        boolean repulsor;
        long nextRepulsor;
        // unibeam (cooldown only — the beam entity owns the rest)
        long unibeamReady;
        // missiles
        long missileReady;
        // hammer — a state machine drained by the tick
        long hammerReady;
        int hammerLeft;        // blows remaining
        int hammerTimer;
        /**
         * -1 selects the block path. An id of 0 or more selects the entity path.
         */
        int hammerTarget = -1; // entity path
        @Nullable BlockPos hammerBlock; // block path
        @Nullable Direction hammerFace;
        int hammerDepth;       // how far past the face the next demolition pass goes
        /**
         * Shared by repulsor shots and hammer blows, so one alternation runs through both.
         */
        boolean leftArm;       // alternates every blow / shot
        // clamp
        long clampReady;
        /**
         * -1 means nothing is clamped.
         */
        int clampId = -1;
        int clampTicks;
        // gas (cooldown only — the cloud lives in CLOUDS)
        long gasReady;
    }

    /** A live gas cloud — entityless: a timer ticked by {@code tickClouds} */
    private record Cloud(ServerLevel level, Vec3 at, UUID owner, int[] left) {}

    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final List<Cloud> CLOUDS = new ArrayList<>();

    private static State state(Player player) {
        // State is created on first weapon input and dropped in onPlayerTick once the suit is gone
        // or the pilot dies.
        return STATES.computeIfAbsent(player.getUUID(), u -> new State());
    }

    /** Handles a weapon input from the pilot; ignored unless the player is in a Hulkbuster form */
    public static void handle(ServerPlayer player, int ability, boolean active) {
        // Kind 0 means no Hulkbuster form, so non-pilots never get a State.
        if (HulkbusterForm.kind(player) == 0) return;
        State state = state(player);
        long now = player.serverLevel().getGameTime();
        switch (ability) {
            // This only records the hold. Bolts are fired from onPlayerTick every
            // REPULSOR_INTERVAL ticks.
            case 81 -> state.repulsor = active;
            case 82 -> {
                if (active && now >= state.unibeamReady) {
                    // The extra 20 ticks come on top of the cooldown, so the next beam is ready at
                    // now + 320 (16s).
                    state.unibeamReady = now + 20L + UNIBEAM_COOLDOWN;
                    ServerLevel level = player.serverLevel();
                    level.addFreshEntity(new UnibeamEntity(level, player));
                    level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                            ModSounds.UNIBEAM_CHARGE.get(), SoundSource.PLAYERS, 1.3f, 0.7f);
                }
            }
            case 83 -> {
                if (active && now >= state.missileReady) {
                    state.missileReady = now + MISSILE_COOLDOWN;
                    missiles(player);
                }
            }
            case 84 -> {
                // hammerLeft == 0 blocks restarting a combo still in progress.
                if (active && now >= state.hammerReady && state.hammerLeft == 0) startHammer(player, state, now);
            }
            case 85 -> {
                // pressing again while holding throws the clamped target
                if (active) {
                    if (state.clampId >= 0) release(player, state, true);
                    else if (now >= state.clampReady) grab(player, state);
                }
            }
            case 86 -> {
                if (active && now >= state.gasReady) {
                    state.gasReady = now + GAS_COOLDOWN;
                    gas(player);
                }
            }
            default -> {
            }
        }
    }

    // ---------- shared aim/origin helpers ----------

    /** A spot one palm out in front of the eyes and below them, on the requested side, scaled with the player */
    private static Vec3 palm(ServerPlayer player, boolean left) {
        double scale = player.getScale();
        Vec3 look = player.getLookAngle();
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product zero, so a fixed X axis stands in
        // for "right".
        right = right.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : right.normalize();
        return player.getEyePosition()
                .add(look.scale(0.55 * scale))
                .add(right.scale((left ? -0.45 : 0.45) * scale))
                .subtract(0, 0.6 * scale, 0);
    }

    /** First living entity within range on the look ray, else null */
    @Nullable
    private static LivingEntity inFront(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(range));
        // The last argument is a squared distance, hence range × range.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0),
                e -> e instanceof LivingEntity && e != player && e.isAlive() && !e.isSpectator() && e.isPickable(),
                range * range);
        if (hit == null) return null;
        // a solid block in between blocks the hit (line of sight, not through-the-wall)
        BlockHitResult wall = player.level().clip(new ClipContext(eye, hit.getLocation(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A MISS means no collider lies between the eye and the entity.
        return wall.getType() == HitResult.Type.MISS ? (LivingEntity) hit.getEntity() : null;
    }

    /** Reach of the fists: slightly more than the player's interaction range */
    private static double reach(ServerPlayer player) {
        return player.entityInteractionRange() + 0.5;
    }

    /**
     * The kind values used here are 0 clamp (entity -1 clears it), 1 hammer, 2 gas and 3 missiles.
     */
    private static void fx(ServerPlayer player, int kind, int entityId) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new HulkbusterFxPayload(player.getId(), kind, entityId));
    }

    // ---------- abilities ----------

    private static void repulsor(ServerPlayer player, State state) {
        ServerLevel level = player.serverLevel();
        state.leftArm = !state.leftArm;
        Vec3 origin = palm(player, state.leftArm);
        // bolts converge on the block under the crosshair, else fly along the look
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The clip stops at the first collider within 39.6 blocks. With no hit, its location is
        // the ray end.
        BlockHitResult aim = level.clip(new ClipContext(eye, eye.add(look.scale(39.6)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 dir = aim.getLocation().subtract(origin);
        // If the aim point is within 1 block of the palm, normalising it would give an unstable
        // direction, so the bolt flies along the look instead.
        dir = dir.lengthSqr() < 1 ? look : dir.normalize();
        RepulsorBlastEntity blast = new RepulsorBlastEntity(level, player, REPULSOR_DAMAGE).mode(0);
        blast.setPos(origin.x, origin.y, origin.z);
        blast.setDeltaMovement(dir.scale(2.2));
        level.addFreshEntity(blast);
        level.sendParticles(ModParticles.ENERGY.get(), origin.x, origin.y, origin.z, 14, 0.12, 0.12, 0.12, 0.16);
        level.playSound(null, origin.x, origin.y, origin.z, ModSounds.REPULSOR.get(),
                SoundSource.PLAYERS, 1.4f, 0.7f + player.getRandom().nextFloat() * 0.08f);
        player.swing(state.leftArm ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);
    }

    private static void missiles(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        LivingEntity target = inFront(player, 96.0);
        double scale = player.getScale();
        // two pods per side + two off the wrists — each a rocket seeded with the same target
        float yaw = player.yBodyRot * 0.017453292F;
        Vec3 side = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        Vec3 look = player.getLookAngle();
        // i = 0..3 are pods: i / 2 gives rows 0, 0, 1, 1 stacked 0.12 × scale apart, alternating
        // sides. i = 4 is the left wrist and i = 5 the right.
        for (int i = 0; i < 6; i++) {
            boolean wrist = i >= 4;
            int sign = i % 2 == 0 ? -1 : 1;
            Vec3 from = wrist
                    ? palm(player, sign < 0).add(0, 0.25 * scale, 0)
                    : player.position().add(0, player.getBbHeight() * 0.86 + (i / 2) * 0.12 * scale, 0)
                            .add(side.scale(sign * 0.42 * scale));
            // -1 is passed as the target id when nothing is in front.
            RocketEntity rocket = new RocketEntity(level, player, target == null ? -1 : target.getId());
            rocket.setPos(from.x, from.y, from.z);
            // With a target, pod rockets start slow, splayed sideways and upwards. Wrist rockets,
            // and every rocket when there is no target, start straight along the look at 0.9.
            Vec3 launch = (target != null && !wrist)
                    ? look.scale(0.4).add(side.scale(sign * 0.2)).add(0, 0.35, 0)
                    : look.scale(0.9);
            rocket.setDeltaMovement(launch);
            level.addFreshEntity(rocket);
            level.sendParticles(ModParticles.DUST.get(), from.x, from.y, from.z, 4, 0.05, 0.05, 0.05, 0.03);
        }
        // two layered rocket sounds at different pitches
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.ROCKET.get(),
                SoundSource.PLAYERS, 1.4f, 0.8f);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.ROCKET.get(),
                SoundSource.PLAYERS, 1.0f, 1.1f);
        fx(player, 3, target == null ? -1 : target.getId());
    }

    private static void startHammer(ServerPlayer player, State state, long now) {
        LivingEntity target = inFront(player, reach(player));
        state.hammerTarget = -1;
        state.hammerBlock = null;
        if (target != null) {
            state.hammerTarget = target.getId();
        } else {
            Vec3 eye = player.getEyePosition();
            BlockHitResult hit = player.level().clip(new ClipContext(eye,
                    eye.add(player.getLookAngle().scale(reach(player))),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            if (hit.getType() != HitResult.Type.BLOCK) return; // the fists whiff — no cooldown spent
            state.hammerBlock = hit.getBlockPos();
            state.hammerFace = hit.getDirection();
            state.hammerDepth = 0;
        }
        state.hammerLeft = HAMMER_HITS;
        state.hammerTimer = 0; // first blow lands on the next hammer tick
        // The six blows land over 1 + 5×3 = 16 ticks. The extra 18 covers the combo, so the
        // 80-tick cooldown effectively starts after it ends.
        state.hammerReady = now + 18L + HAMMER_COOLDOWN;
        player.serverLevel().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.ASSEMBLER_SERVO.get(), SoundSource.PLAYERS, 1.2f, 0.6f);
        fx(player, 1, state.hammerTarget);
    }

    private static void tickHammer(ServerPlayer player, State state) {
        if (state.hammerLeft <= 0) return;
        // Pre-decrement means a timer of 0 fires on the first tick (0 becomes -1). After that the
        // timer is reset to HAMMER_SPACING, so blows come 3 ticks apart.
        if (--state.hammerTimer > 0) return;
        state.hammerTimer = HAMMER_SPACING;
        state.hammerLeft--;
        state.leftArm = !state.leftArm;
        player.swing(state.leftArm ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);
        ServerLevel level = player.serverLevel();
        boolean last = state.hammerLeft == 0;

        if (state.hammerTarget >= 0) {
            // The extra 2 blocks tolerate the small pushes between blows moving the victim out of
            // plain reach.
            if (!(level.getEntity(state.hammerTarget) instanceof LivingEntity victim)
                    || !victim.isAlive() || victim.distanceTo(player) > reach(player) + 2) {
                state.hammerLeft = 0; // it got away — the rest of the combo is forfeit, no cooldown refund
                return;
            }
            if (victim instanceof Player other && !player.canHarmPlayer(other)) {
                state.hammerLeft = 0;
                return;
            }
            victim.invulnerableTime = 0; // rapid blows must not be swallowed by the hurt-invulnerability window
            // The last blow deals double damage, 16.
            victim.hurt(player.damageSources().mobAttack(player), HAMMER_DAMAGE * (last ? 2f : 1f));
            // worn armour takes 4 durability per blow, 12 on the last
            for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                    net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                    net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET}) {
                ItemStack armour = victim.getItemBySlot(slot);
                if (!armour.isEmpty() && armour.isDamageableItem()) armour.hurtAndBreak(last ? 12 : 4, victim, slot);
            }
            // The push is horizontal only. A victim standing on the pilot falls back to the look
            // direction.
            Vec3 push = victim.position().subtract(player.position()).multiply(1, 0, 1);
            push = push.lengthSqr() < 1.0e-4 ? player.getLookAngle() : push.normalize();
            if (last) {
                victim.knockback(3.5, -push.x, -push.z); // knockback pushes away from (x, z) — pass the negated direction
                victim.push(0, 0.5, 0); // … and pop it into the air
            } else {
                victim.push(push.x * 0.08, 0, push.z * 0.08);
            }
            // This makes the changed velocity reach the client.
            victim.hurtMarked = true;
            Vec3 at = victim.getBoundingBox().getCenter();
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, at.x, at.y, at.z, 12, 0.3, 0.3, 0.3, 0.4);
            level.sendParticles(ModParticles.DUST.get(), at.x, at.y, at.z, 5, 0.2, 0.2, 0.2, 0.05);
            level.playSound(null, at.x, at.y, at.z, net.minecraft.sounds.SoundEvents.ANVIL_LAND,
                    SoundSource.PLAYERS, 0.8f, last ? 0.5f : 1.3f + player.getRandom().nextFloat() * 0.2f);
            level.playSound(null, at.x, at.y, at.z, net.minecraft.sounds.SoundEvents.IRON_GOLEM_DAMAGE,
                    SoundSource.PLAYERS, 0.7f, 0.7f);
            return;
        }

        // block path — every other blow (and the last) breaks a 3×3 face, if destruction is allowed
        if (state.hammerBlock == null || state.hammerFace == null) {
            // A block combo without its block or face ends at once.
            state.hammerLeft = 0;
            return;
        }
        Direction inward = state.hammerFace.getOpposite();
        // The pass centre moves from the struck block into the wall, against the hit face, by the
        // current depth.
        BlockPos centre = state.hammerBlock.relative(inward, state.hammerDepth);
        Vec3 centrePos = Vec3.atCenterOf(centre);
        level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                net.minecraft.core.particles.ParticleTypes.BLOCK, level.getBlockState(centre)),
                centrePos.x, centrePos.y, centrePos.z, 20, 0.6, 0.6, 0.6, 0.2);
        level.playSound(null, centrePos.x, centrePos.y, centrePos.z, net.minecraft.sounds.SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.7f, 1.4f + player.getRandom().nextFloat() * 0.2f);
        // hammerLeft is already decremented here, so blows 1 to 6 see 5, 4, 3, 2, 1, 0. Demolition
        // runs on blows 1, 3, 5 and 6, which gives four passes at depth 0, 1, 2 and 3.
        if (state.hammerLeft % 2 == 1 || last) {
            if (com.lorrira.combat.Destruction.allowed(level, player)) {
                // break a 3×3 face perpendicular to the punch direction
                Direction.Axis axis = inward.getAxis();
                for (int i = -1; i <= 1; i++) {
                    for (int j = -1; j <= 1; j++) {
                        // The two offsets span the plane perpendicular to the punch axis, giving
                        // the 3×3 face.
                        BlockPos pos = switch (axis) {
                            case X -> centre.offset(0, i, j);
                            case Y -> centre.offset(i, 0, j);
                            case Z -> centre.offset(i, j, 0);
                        };
                        com.lorrira.combat.Destruction.breakOne(level, pos, 4f, player, 0.4f);
                    }
                }
            }
            level.sendParticles(ModParticles.DUST.get(), centrePos.x, centrePos.y, centrePos.z, 14, 0.8, 0.8, 0.8, 0.05);
            // The depth advances after each such blow whether or not Destruction allowed any block
            // to break.
            state.hammerDepth++; // each demolition pass drives one block deeper along the punch axis
        }
    }

    /** Bosses, Hulkbusters and piloting players can't be clamped; other players only if they may be harmed */
    private static boolean clampable(ServerPlayer player, LivingEntity victim) {
        if (victim.getType().is(net.neoforged.neoforge.common.Tags.EntityTypes.BOSSES)
                || victim instanceof HulkbusterEntity
                || victim instanceof Player pilot && HulkbusterForm.isPiloting(pilot)) return false;
        return !(victim instanceof Player other) || player.canHarmPlayer(other);
    }

    private static void grab(ServerPlayer player, State state) {
        LivingEntity victim = inFront(player, reach(player));
        if (victim == null || !clampable(player, victim)) return;
        if (victim.isPassenger()) victim.stopRiding(); // a clamped rider comes off its mount
        state.clampId = victim.getId();
        state.clampTicks = 0;
        ServerLevel level = player.serverLevel();
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(), ModSounds.CLANK.get(),
                SoundSource.PLAYERS, 1.3f, 0.6f);
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(), ModSounds.ASSEMBLER_LOCK.get(),
                SoundSource.PLAYERS, 1.0f, 0.8f);
        fx(player, 0, victim.getId());
    }

    /** Lets go (and optionally throws the target along the look) */
    private static void release(ServerPlayer player, State state, boolean thrown) {
        Entity entity = player.serverLevel().getEntity(state.clampId);
        // The id is cleared and the cooldown started before the target is looked at. The clamp
        // therefore always ends, even if the target is gone, and an automatic release also costs
        // the cooldown.
        state.clampId = -1;
        state.clampReady = player.serverLevel().getGameTime() + CLAMP_COOLDOWN;
        fx(player, 0, -1);
        if (!thrown || !(entity instanceof LivingEntity victim) || !victim.isAlive()) return;
        // thrown along the look — the toss only moves the target, it deals no damage itself
        Vec3 look = player.getLookAngle();
        // The vertical speed is at least 0.35, so a throw aimed downwards still lifts. For
        // example, look.y = -1 gives -1.9, which becomes 0.35.
        victim.setDeltaMovement(look.x * 2.2, Math.max(0.35, look.y * 2.2 + 0.3), look.z * 2.2);
        victim.hurtMarked = true;
        player.swing(InteractionHand.MAIN_HAND, true);
        player.serverLevel().playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.2f, 0.6f);
    }

    private static void tickClamp(ServerPlayer player, State state) {
        if (state.clampId < 0) return;
        ServerLevel level = player.serverLevel();
        // ++clampTicks only runs when every earlier check passes. A hold therefore lasts
        // CLAMP_HOLD = 120 ticks and auto-releases on tick 121.
        if (!(level.getEntity(state.clampId) instanceof LivingEntity victim) || !victim.isAlive()
                || victim.level() != level || victim.distanceTo(player) > 10
                || ++state.clampTicks > CLAMP_HOLD) {
            release(player, state, false);
            return;
        }
        // hold the target ahead of the chest
        double scale = player.getScale();
        // Yaw only: the held target stays level whatever the pilot's pitch.
        Vec3 flat = Vec3.directionFromRotation(0, player.getYRot());
        Vec3 hold = player.position()
                .add(flat.scale(0.55 * scale + victim.getBbWidth() * 0.5 + 0.2))
                .add(0, player.getBbHeight() * 0.55 - victim.getBbHeight() * 0.5, 0);
        // Velocity and fall distance are cleared each tick, so being carried builds up no fall
        // damage.
        victim.setDeltaMovement(Vec3.ZERO);
        victim.fallDistance = 0;
        victim.teleportTo(hold.x, hold.y, hold.z); // re-pinned every tick
        // The 10-tick effects are renewed every tick, so they wear off about 10 ticks after
        // release. Amplifier 6 is level VII.
        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 6, false, false));
        victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 10, 4, false, false));
        if (victim instanceof Mob mob) mob.getNavigation().stop();
        // This fires at ticks 20, 40 … 120, so it deals at most six 2-point bruises per hold.
        if (state.clampTicks % 20 == 0 && victim.getHealth() > 4f) {
            victim.hurt(player.damageSources().mobAttack(player), 2f); // the grip bruises only above 4 health
            level.playSound(null, victim.getX(), victim.getY(), victim.getZ(), ModSounds.ASSEMBLER_SERVO.get(),
                    SoundSource.PLAYERS, 0.6f, 0.5f);
        }
    }

    /** Entity id the player currently holds in the clamp, or -1 */
    public static int clamped(Player player) {
        // A lookup here never creates state.
        State state = STATES.get(player.getUUID());
        return state == null ? -1 : state.clampId;
    }

    private static void gas(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(9)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Pulled back half a block along the look so the cloud sits in front of the struck face.
        Vec3 at = hit.getLocation().subtract(look.scale(0.5));
        // The one-element array is the cloud's mutable countdown, since record components are
        // final.
        CLOUDS.add(new Cloud(level, at, player.getUUID(), new int[]{GAS_TICKS}));
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.DISPENSER_LAUNCH, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.playSound(null, at.x, at.y, at.z, net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 1.5f, 0.5f);
        fx(player, 2, -1);
    }

    /** Server-side cloud simulation: billows and weakens whatever is inside it every 10 ticks */
    private static void tickClouds() {
        // An explicit iterator allows expired clouds to be removed mid-loop.
        Iterator<Cloud> it = CLOUDS.iterator();
        while (it.hasNext()) {
            Cloud cloud = it.next();
            // The counter is decremented before the check, so a cloud starting at 160 is active
            // for 159 ticks and is dropped on the tick it reaches 0.
            int left = --cloud.left()[0];
            if (left <= 0) {
                it.remove();
                continue;
            }
            ServerLevel level = cloud.level();
            // the cloud grows to its full radius over its first 20 ticks
            double radius = GAS_RADIUS * Math.min(1.0, (GAS_TICKS - left + 10) / 30.0);
            if (left % 2 == 0) {
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        cloud.at().x, cloud.at().y, cloud.at().z, 3, radius * 0.45, 0.5, radius * 0.45, 0.005);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                        cloud.at().x, cloud.at().y, cloud.at().z, 4, radius * 0.5, 0.6, radius * 0.5, 0.01);
            }
            // Effects are applied every 10 ticks and last 60, so anyone staying inside keeps them.
            if (left % 10 != 0) continue;
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(cloud.at(), cloud.at()).inflate(radius, 2.5, radius),
                    e -> e.isAlive() && !e.isSpectator() && e.distanceToSqr(cloud.at()) < radius * radius)) {
                // pilots and Hulkbusters are immune; a Hulk gets a stronger dose
                if (victim instanceof Player p && HulkbusterForm.isPiloting(p)) continue;
                if (victim instanceof HulkbusterEntity) continue;
                boolean hulk = victim instanceof Player p && com.lorrira.hulk.Hulk.isHulk(p);
                int amp = hulk ? 3 : 2;
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, amp));
                victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, amp));
                victim.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 60, 2));
                if (victim instanceof Player) {
                    victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0));
                    victim.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0));
                } else if (victim instanceof Mob mob) {
                    mob.setTarget(null); // lose the aggro and stop moving
                    mob.getNavigation().stop();
                }
            }
        }
    }

    // ---------- ticks / guard ----------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // get, not state(): players who never used a weapon are not tracked.
        State state = STATES.get(player.getUUID());
        if (state == null) return;
        if (HulkbusterForm.kind(player) == 0 || !player.isAlive()) {
            // suit gone or pilot dead: drop the clamped target and forget the state
            if (state.clampId >= 0) release(player, state, false);
            STATES.remove(player.getUUID());
            return;
        }
        long now = player.serverLevel().getGameTime();
        if (state.repulsor && now >= state.nextRepulsor) {
            state.nextRepulsor = now + REPULSOR_INTERVAL;
            repulsor(player, state);
        }
        tickHammer(player, state);
        tickClamp(player, state);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Clouds tick on the server tick, independent of their owner's presence.
        if (!CLOUDS.isEmpty()) tickClouds();
    }

    /**
     * Front guard: a pilot sneaking on the ground takes only {@link #GUARD_FACTOR} of damage coming from ahead.
     */
    @SubscribeEvent
    public static void onGuard(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isShiftKeyDown()
                || !player.onGround() || HulkbusterForm.kind(player) == 0) return;
        Vec3 from = event.getSource().getSourcePosition();
        if (from == null) return; // no direction known (environmental) — nothing to block
        Vec3 to = from.subtract(player.position()).multiply(1, 0, 1);
        Vec3 facing = Vec3.directionFromRotation(0, player.getYRot());
        // A dot product of 0.35 or more means within about 70° of the facing either side. A
        // zero-length offset (source at the player's feet) is not guarded.
        if (to.lengthSqr() < 1.0e-4 || to.normalize().dot(facing) < 0.35) return; // attacker behind/beside
        // For example, 20 incoming damage becomes 6.
        event.setAmount(event.getAmount() * GUARD_FACTOR);
        ServerLevel level = player.serverLevel();
        Vec3 spark = player.position().add(facing.scale(0.7 * player.getScale()))
                .add(0, player.getBbHeight() * 0.55, 0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                spark.x, spark.y, spark.z, 10, 0.4, 0.3, 0.4, 0.3);
        level.playSound(null, spark.x, spark.y, spark.z, net.minecraft.sounds.SoundEvents.ANVIL_PLACE,
                SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    private HulkbusterArsenal() {
    }
}
