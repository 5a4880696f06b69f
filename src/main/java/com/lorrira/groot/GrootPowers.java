/*
 * Runs the Groot abilities on the server. Each player power first calls ready, which checks and
 * spends that power's slot in READY, then acts through the shared helpers. strike and dome take
 * any LivingEntity as the user, and friendly decides who they spare or help. bridge only queues a
 * Bridge record; onServerTick then grows it a few segments at a time and drops it when done.
 * forget discards a player's cooldown slots.
 */
package com.lorrira.groot;

import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModParticles;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Groot abilities.
 *
 * The player powers each have a per-player cooldown. The strike and the dome
 * can also be used by any living entity, such as a GrootEntity.
 */
@EventBusSubscriber(modid = "lorrira")
public final class GrootPowers {

    /**
     * These values index both COOLDOWN and each player's slot array, so they must stay 0 to
     * COOLDOWN.length - 1 in the same order.
     */
    public static final int STRIKE = 0;  // branch strike
    public static final int GRAB = 1;  // the pull
    public static final int DOME = 2;  // wall of bark
    public static final int SPORES = 3;  // area debuff
    public static final int GROW = 4;  // grow whatever is near
    public static final int BRIDGE = 5;  // a bark bridge growing outward

    /**
     * Cooldowns in game ticks, one per power constant; for example, DOME waits 600 ticks.
     */
    private static final int[] COOLDOWN = {24, 16, 600, 400, 160, 240};
    /**
     * Maps each player UUID to the game time at which each power may next be used. An entry is
     * created on first use and removed only by forget.
     */
    private static final Map<UUID, long[]> READY = new HashMap<>();

    /**
     * Checks and spends in one call. If the slot has passed, it is moved to now plus the cooldown
     * and true is returned; otherwise nothing changes. For example, DOME used at tick 1000 sets
     * its slot to 1600, so tick 1599 is refused and tick 1600 passes. New arrays start at zero, so
     * a first use passes.
     */
    private static boolean ready(ServerPlayer player, int power) {
        long[] slots = READY.computeIfAbsent(player.getUUID(), k -> new long[COOLDOWN.length]);
        long now = player.serverLevel().getGameTime();
        if (now < slots[power]) return false;
        slots[power] = now + COOLDOWN[power];
        return true;
    }

    /**
     * The master is a GrootEntity's owner, which may be null, or else the user itself. Friendly
     * means the user, the master, anything owned by the master's UUID, or a player the master may
     * not harm. With a null master, only the user itself is friendly.
     */
    static boolean friendly(LivingEntity groot, LivingEntity other) {
        LivingEntity master = groot instanceof GrootEntity g ? g.getOwner() : groot;
        if (other == groot || other == master) return true;
        if (other instanceof OwnableEntity owned && master != null
            && master.getUUID().equals(owned.getOwnerUUID())) return true;
        if (other instanceof Player o && master instanceof Player m) return !m.canHarmPlayer(o);
        return false;
    }

    /**
     * Attributes the damage to the user, as a player attack for players and as a mob attack
     * otherwise.
     */
    private static DamageSource source(LivingEntity groot) {
        return groot instanceof Player p ? groot.damageSources().playerAttack(p)
            : groot.damageSources().mobAttack(groot);
    }

    /** Strikes from the user's hand toward the target. */
    public static void strikeAt(LivingEntity groot, LivingEntity target) {
        Vec3 from = BranchEntity.hand(groot, 1.0F);
        Vec3 aim = target.getBoundingBox().getCenter().subtract(from).normalize();
        // Non-player users get fixed values: 11 blocks of range, 11 damage, and up to 2 targets
        // pierced.
        strike(groot, from, aim, 11.0, 11.0F, 2);
    }

    /**
     * The branch strike: a ray that stops at the first solid block and hits
     * up to {@code pierce} non-friendly entities along it, nearest first.
     */
    public static void strike(LivingEntity groot, Vec3 from, Vec3 aim,
                              double range, float damage, int pierce) {
        // On a client level the strike does nothing.
        if (!(groot.level() instanceof ServerLevel level)) return;

        Vec3 to = from.add(aim.scale(range));
        BlockHitResult wall = level.clip(new ClipContext(from, to,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, groot));
        // The ray is cut short at the first colliding block, so entities behind a wall are never
        // hit.
        if (wall.getType() != HitResult.Type.MISS) to = wall.getLocation();
        // This copy exists because to is reassigned and the lambdas below can only capture
        // effectively final locals.
        Vec3 end = to;

        // The box is a coarse filter. An entity counts only if its bounding box, grown by 0.35,
        // actually intersects the from–end segment.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
            new AABB(from, end).inflate(1.0),
            e -> e.isAlive() && !e.isSpectator() && !friendly(groot, e)
                && e.getBoundingBox().inflate(0.35).clip(from, end).isPresent());
        // Nearest to the start first, so pierce limits the strike to the closest targets.
        targets.sort(Comparator.comparingDouble(e -> e.distanceToSqr(from)));

        int struck = 0;
        for (LivingEntity t : targets) {
            // The count is checked before incrementing, so pierce 3 hits the first three targets
            // and pierce 0 hits none.
            if (struck++ >= pierce) break;
            t.hurt(source(groot), damage);
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2));
            t.push(aim.x * 0.4, 0.15, aim.z * 0.4);
            // This flag makes the push reach the client.
            t.hurtMarked = true;
            level.sendParticles(ModParticles.SPARK.get(),
                t.getX(), t.getY() + t.getBbHeight() * 0.5, t.getZ(), 6, 0.2, 0.2, 0.2, 0.1);
        }

        // Draw the branch out to where the strike stopped.
        BranchEntity.shoot(level, groot, end);
        level.playSound(null, groot.getX(), groot.getY(), groot.getZ(),
            SoundEvents.BAMBOO_BREAK, SoundSource.PLAYERS, 1.2F, 0.6F);
        if (wall.getType() != HitResult.Type.MISS) {
            level.playSound(null, end.x, end.y, end.z, SoundEvents.WOOD_HIT, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
    }

    /** Strike, or grab while sneaking. */
    public static void branch(ServerPlayer player) {
        // Sneaking routes to grab, which checks the GRAB cooldown only, leaving STRIKE unspent.
        if (player.isShiftKeyDown()) { grab(player); return; }
        if (!ready(player, STRIKE)) return;
        strike(player, player.getEyePosition(), player.getLookAngle(), 14.0, 13.0F, 3);
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Pulls the first living entity in sight toward the player, or pulls the
     * player toward the block in sight.
     */
    private static void grab(ServerPlayer player) {
        if (!ready(player, GRAB)) return;
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The grab reaches 18 blocks.
        Vec3 end = eye.add(look.scale(18.0));

        BlockHitResult wall = level.clip(new ClipContext(eye, end,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 land = wall.getType() == HitResult.Type.MISS ? end : wall.getLocation();

        // The entity search stops at the block hit, so only entities before it can be pulled.
        var reach = ProjectileUtil.getEntityHitResult(level, player, eye, land,
            new AABB(eye, land).inflate(1.0),
            e -> e instanceof LivingEntity && e.isPickable() && !e.isSpectator(), 0.3F);

        if (reach != null && reach.getEntity() instanceof LivingEntity t) {
            Vec3 pull = player.position().subtract(t.position());
            // The pull speed is 0.22 per block of distance, capped at 2.0, plus a 0.35 lift. At 5
            // blocks that gives 1.1; at 12 blocks it would be 2.64 and is capped to 2.0.
            t.setDeltaMovement(pull.normalize().scale(Math.min(2.0, pull.length() * 0.22)).add(0, 0.35, 0));
            t.hurtMarked = true;
            BranchEntity.shoot(level, player, t.getBoundingBox().getCenter());
        } else if (wall.getType() != HitResult.Type.MISS) {
            Vec3 pull = land.subtract(player.position());
            // The player is launched toward the hit point at 0.24 per block, capped at 2.4. Fall
            // distance is then reset so the landing does not carry earlier falling.
            player.setDeltaMovement(pull.normalize().scale(Math.min(2.4, pull.length() * 0.24)).add(0, 0.30, 0));
            player.hurtMarked = true;
            player.resetFallDistance();
            BranchEntity.shoot(level, player, land);
        } else {
            // On a full miss only the branch is drawn, but the GRAB cooldown has already been
            // spent.
            BranchEntity.shoot(level, player, land);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BAMBOO_PLACE, SoundSource.PLAYERS, 1.2F, 0.5F);
    }

    /**
     * Bark dome.
     *
     * Every block is a timed GrowthBlock, so it goes away on its own.
     * Friendly entities inside gain resistance and regeneration.
     */
    public static void domePower(ServerPlayer player) {
        // Other users call dome directly and skip the cooldown.
        if (ready(player, DOME)) dome(player.serverLevel(), player.position(), player);
    }

    public static void dome(ServerLevel level, Vec3 centre, LivingEntity user) {
        BlockPos feet = BlockPos.containing(centre).above();
        int r = 4;
        // Scans a 9×6×9 box that starts one block below feet. Only blocks whose centres lie 2.7 to
        // 3.6 from feet's centre get bark. A block 3 away becomes bark, while one 2 away is
        // skipped and stays open inside. The low cut-off leaves the dome without a floor.
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-r, -1, -r), feet.offset(r, r, r))) {
            double d = Math.sqrt(p.distToCenterSqr(Vec3.atCenterOf(feet)));
            if (d < 2.7 || d > 3.6) continue;
            GrowthBlock.grow(level, p.immutable(), ModBlocks.GROOT_BARK.get(),
                200 + level.random.nextInt(20));   // ~10s, then it lets go
        }

        // Buffs reach friendly entities within a box extending 3 blocks (r - 1) each way from
        // centre.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre, centre).inflate(r - 1.0), e -> e.isAlive() && friendly(user, e))) {
            e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1));
            e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 1));
        }

        level.sendParticles(ModParticles.SPORE.get(), centre.x, centre.y + 1.5, centre.z, 40, 1.5, 1.2, 1.5, 0.01);
        level.playSound(null, centre.x, centre.y, centre.z,
            SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.6F, 0.5F);
        level.playSound(null, centre.x, centre.y, centre.z,
            SoundEvents.BIG_DRIPLEAF_PLACE, SoundSource.PLAYERS, 1.4F, 0.6F);

        for (ServerPlayer near : level.players()) {
            // This compares squared distances, so the message reaches players within 24 blocks.
            if (near.distanceToSqr(centre) < 24 * 24) {
                near.sendSystemMessage(Component.literal("<")
                    .append(user.getDisplayName()).append("> We are Groot."));
            }
        }
    }

    /**
     * Spores: slow, weaken and mark nearby hostiles, and scatter temporary
     * spore lights around the player.
     */
    public static void spores(ServerPlayer player) {
        if (!ready(player, SPORES)) return;
        ServerLevel level = player.serverLevel();
        Vec3 at = player.position();
        level.sendParticles(ModParticles.SPORE.get(), at.x, at.y + 1.5, at.z, 160, 4.0, 2.0, 4.0, 0.01);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SPORE_BLOSSOM_BREAK, SoundSource.PLAYERS, 1.4F, 0.6F);

        // Only hostiles are affected: Enemy types, or mobs currently targeting this player, never
        // friendly ones.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(7.0),
                e -> e.isAlive() && !friendly(player, e)
                    && (e instanceof Enemy || (e instanceof Mob m && m.getTarget() == player)))) {
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 5));
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 240, 0));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1));
        }

        // Makes up to 40 random tries and stops after 8 lights. Positions are within ±5
        // horizontally and 1 to 4 blocks up. A light counts only if the spot was air and grow
        // returned true.
        int placed = 0;
        for (int i = 0; i < 40 && placed < 8; i++) {
            BlockPos q = BlockPos.containing(at.x + level.random.nextInt(11) - 5,
                at.y + 1 + level.random.nextInt(4), at.z + level.random.nextInt(11) - 5);
            if (level.getBlockState(q).isAir() && GrowthBlock.grow(level, q,
                    ModBlocks.SPORE_LIGHT.get(), 1200 + level.random.nextInt(200))) placed++;
        }
    }

    /**
     * Growth: bonemeal whatever grows around the block in sight (saplings,
     * crops etc...).
     */
    public static void growth(ServerPlayer player) {
        if (!ready(player, GROW)) return;
        ServerLevel level = player.serverLevel();

        Vec3 eye = player.getEyePosition();
        // OUTLINE lets the ray stop on plants without collision shapes, such as crops and
        // saplings.
        var hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(10.0)),
            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // On a miss, growth centres on the player's own block.
        BlockPos c = hit.getType() == HitResult.Type.MISS ? player.blockPosition() : hit.getBlockPos();

        int grown = 0;
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-4, -2, -4), c.offset(4, 2, 4))) {
            BlockState s = level.getBlockState(q);
            if (!(s.getBlock() instanceof BonemealableBlock)) continue;
            // Grass is bonemealed only when it is the aimed block.
            if (s.is(Blocks.GRASS_BLOCK) && !q.equals(c)) continue;   // grass only at the aimed block
            BlockPos at = q.immutable();
            // Saplings get four applications and other blocks two. grown counts each bonemealable
            // block visited, whether or not it changed.
            for (int i = 0; i < (s.getBlock() instanceof SaplingBlock ? 4 : 2); i++) {
                BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), level, at);
            }
            level.sendParticles(ModParticles.GLIMMER.get(),
                at.getX() + 0.5, at.getY() + 0.8, at.getZ() + 0.5, 3, 0.3, 0.3, 0.3, 0.02);
            grown++;
        }
        level.playSound(null, c, SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 1.2F, 0.7F);
        if (grown == 0) player.displayClientMessage(
            Component.translatable("message.lorrira.groot.nothing_to_grow"), true);
    }

    /** A bark bridge growing outward from in front of the player. */
    private record Bridge(ResourceKey<Level> dim, Vec3 start, Vec3 step, Vec3 side,
                          UUID owner, int length, int[] done) { }
    /**
     * Bridges still growing. done is a one-element array so the counter can change inside the
     * immutable record.
     */
    private static final List<Bridge> BRIDGES = new ArrayList<>();

    public static void bridge(ServerPlayer player) {
        if (!ready(player, BRIDGE)) return;
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // When looking almost straight up or down there is no horizontal direction, so nothing is
        // queued, though the cooldown is already spent.
        if (flat.lengthSqr() < 1.0E-4) return;
        flat = flat.normalize();
        // The slope follows the gaze, capped.
        double rise = Math.max(-0.6, Math.min(0.6, look.y));
        Vec3 step = new Vec3(flat.x, rise, flat.z);
        // The bridge starts 1.2 blocks ahead of the player and 0.5 below their feet. side is flat
        // rotated a quarter turn, giving the width direction. The bridge is 22 segments long.
        BRIDGES.add(new Bridge(player.level().dimension(),
            player.position().add(flat.scale(1.2)).add(0, -0.5, 0),
            step, new Vec3(-flat.z, 0, flat.x), player.getUUID(),
            22, new int[]{0}));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.ROOTED_DIRT_PLACE, SoundSource.PLAYERS, 1.4F, 0.6F);
    }

    /** Each bridge grows outward two steps a tick until it reaches its length. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<Bridge> it = BRIDGES.iterator();
        while (it.hasNext()) {
            Bridge b = it.next();
            ServerLevel level = event.getServer().getLevel(b.dim());
            // A bridge is dropped when its dimension is gone, or on the tick after its last
            // segment.
            if (level == null || b.done()[0] >= b.length()) { it.remove(); continue; }
            // At two segments a tick, a 22-segment bridge grows over 11 ticks.
            for (int k = 0; k < 2 && b.done()[0] < b.length(); k++) {
                int i = b.done()[0]++;
                Vec3 c = b.start().add(b.step().scale(i));
                // For example, segment 0 lasts 600 ticks and segment 21 lasts 663.
                int life = 600 + i * 3;   // later segments last a little longer
                // Each segment is three blocks wide: the centre line and one block to each side.
                for (int side = -1; side <= 1; side++) {
                    BlockPos at = BlockPos.containing(c.add(b.side().scale(side)));
                    GrowthBlock.grow(level, at, ModBlocks.GROOT_BARK.get(), life);
                }
                // Effects play on every third segment, with pitch rising 0.02 per segment.
                if (i % 3 == 0) {
                    level.sendParticles(ModParticles.GLIMMER.get(), c.x, c.y + 0.6, c.z, 2, 0.4, 0.1, 0.4, 0.01);
                    level.playSound(null, c.x, c.y, c.z, SoundEvents.WOOD_PLACE, SoundSource.PLAYERS, 0.6F, 0.7F + i * 0.02F);
                }
            }
        }
    }

    public static void forget(Entity player) {
        // After this, every power is ready again for that UUID.
        READY.remove(player.getUUID());
    }

    private GrootPowers() { }
}
