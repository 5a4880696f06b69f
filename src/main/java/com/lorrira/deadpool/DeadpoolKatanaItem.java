/*
 * Implements a netherite-tier sword with two suit-only abilities. Using it while
 * DeadpoolSuit.isWearing holds makes the server dash the player forward: it damages living
 * entities along a wall-clipped line, draws particles, teleports the player and starts a cooldown.
 * A main-hand hit while both hands hold the katana queues an entry in the static FOLLOW_UPS list.
 * onServerTick counts each entry down and then, if conditions still hold, strikes the same target
 * with the off hand. The list is shared by all players and is only read and written from hurtEnemy
 * and the tick handler.
 */
package com.lorrira.deadpool;

import com.lorrira.registry.ModItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Deadpool's katana. With the suit on, using it dashes forward along a
 * wall-checked line and damages everything in the path; when both hands
 * hold a katana, each main-hand hit is followed by a delayed off-hand hit.
 */
@EventBusSubscriber(modid = "lorrira")
public class DeadpoolKatanaItem extends SwordItem {

    public DeadpoolKatanaItem(Item.Properties props) {
        // The tier, an extra damage of 4 and an attack speed change of -2.0 together set the
        // item's attack attribute modifiers.
        super(Tiers.NETHERITE, props.attributes(SwordItem.createAttributes(
                Tiers.NETHERITE, 4, -2.0F)));
    }

    /** Dash cooldown, in ticks. */
    public static final int DASH_COOLDOWN = 50;

    /** Both katanas drawn. */
    public static boolean dualWielding(Player player) {
        return player.getMainHandItem().is(ModItems.DEADPOOL_KATANA.get())
                && player.getOffhandItem().is(ModItems.DEADPOOL_KATANA.get());
    }

    // ── cross-slash: the off-hand lands a delayed echo ─────────────────

    private record FollowUp(ServerPlayer player, LivingEntity target,
                            float damage, int[] delay) {}

    /** A second hit in the same tick would be swallowed by the invulnerability
     *  window, so the off-hand hit lands a few ticks later and resets the
     *  target's invulnerable time first. Processed every server tick. */
    private static final List<FollowUp> FOLLOW_UPS = new ArrayList<>();

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Comparing by reference limits queuing to the stack in the main hand, so one hit queues
        // at most one follow-up.
        if (attacker instanceof ServerPlayer player
                && DeadpoolSuit.isWearing(player)
                && dualWielding(player)
                && player.getMainHandItem() == stack) {
            // Uses the current attack damage attribute, including any suit bonus. For example, an
            // attribute of 10 gives a follow-up of 6.0.
            float dmg = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.6F;
            // The one-element array is a mutable counter inside the immutable record. Starting at
            // 4, it reaches 0 on the fourth server tick after the hit.
            FOLLOW_UPS.add(new FollowUp(player, target, dmg, new int[]{4}));
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    // ── use: release the dash ──────────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without the full suit there is no dash, swing or cooldown.
        if (!DeadpoolSuit.isWearing(player)) return InteractionResultHolder.pass(stack);

        // The dash, cooldown and quip run only on the logical server. The client still swings and
        // reports success.
        if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
            dash(sl, sp);
            sp.getCooldowns().addCooldown(this, DASH_COOLDOWN);
            // Quip kind 7, which can repeat at most once every 600 ticks.
            DeadpoolSuit.quip(sp, 7, 600);
        }
        player.swing(hand, true);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private static final double DASH_RANGE = 6.0;

    private static void dash(ServerLevel level, ServerPlayer player) {
        // For example, a look of (0.6, -0.8, 0) becomes (0.6, -0.2, 0) after the clamp and about
        // (0.95, -0.32, 0) after normalizing.
        Vec3 dir = player.getLookAngle();
        // Clamp the vertical component so the dash stays mostly horizontal.
        dir = new Vec3(dir.x, Math.max(-0.2, Math.min(0.25, dir.y)), dir.z)
                .normalize();
        // The ray starts 0.6 above the feet. The teleport subtracts the same 0.6, so the feet land
        // on the path's end.
        Vec3 eye = player.position().add(0, 0.6, 0);

        // 1. The line: stop short of whatever wall is in the way.
        BlockHitResult wall = level.clip(new ClipContext(
                eye, eye.add(dir.scale(DASH_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Stops 0.6 short of a hit wall and never goes below zero. A wall 4 blocks away gives a
        // reach of 3.4, and a wall 0.3 away gives 0.
        double reach = wall.getType() == HitResult.Type.MISS
                ? DASH_RANGE
                : Math.max(0, eye.distanceTo(wall.getLocation()) - 0.6);
        Vec3 dest = eye.add(dir.scale(reach));

        // 2. Damage everything inside the dash path.
        float dmg = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.2f;
        // A coarse box around the whole segment for the entity query. Line-of-path precision comes
        // from the per-entity clip below.
        AABB box = new AABB(eye, dest).inflate(1.2);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive() && !e.isSpectator())) {
            if (e instanceof Player other && !player.canHarmPlayer(other)) continue;
            // The entity is hit only if the segment passes within its bounding box widened by 0.8.
            // Each entity is hurt at most once per dash.
            if (e.getBoundingBox().inflate(0.8).clip(eye, dest).isPresent()) {
                e.hurt(player.damageSources().playerAttack(player), dmg);
                Vec3 at = e.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        at.x, at.y, at.z, 1, 0, 0, 0, 0);
            }
        }

        // 3. Leave a crimson line behind, along the whole path.
        for (int i = 0; i <= 8; i++) {
            // Nine points at eighths of the reach, both ends included. With a reach of 0, all of
            // them sit at the eye.
            Vec3 p = eye.add(dir.scale(reach * i / 8.0));
            level.sendParticles(new DustParticleOptions(
                    new Vector3f(0.8f, 0.05f, 0.05f), 1.2f),
                    p.x, p.y + 0.4, p.z, 3, 0.15, 0.3, 0.15, 0);
        }

        // 4. Teleport to the destination.
        player.teleportTo(dest.x, dest.y - 0.6, dest.z);
        // Clears the fall distance built up before the dash, so landing from it does no fall
        // damage.
        player.fallDistance = 0;
        // Plays after the teleport, so both sounds come from the destination.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2f, 1.4f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 0.5f, 2.0f);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<FollowUp> it = FOLLOW_UPS.iterator();
        while (it.hasNext()) {
            FollowUp f = it.next();
            // Pre-decrement: the entry waits while the counter stays above zero.
            if (--f.delay()[0] > 0) continue;
            // Removed before the checks, so a failed check drops the follow-up instead of retrying
            // it.
            it.remove();
            if (!f.player().isAlive() || !f.target().isAlive()
                    || f.target().distanceTo(f.player()) > 5) continue;
            if (!dualWielding(f.player())) continue; // sheathed in the meantime

            f.player().swing(InteractionHand.OFF_HAND, true);
            // Without this reset, the target's invulnerability window from the main-hand hit could
            // swallow this damage.
            f.target().invulnerableTime = 0;
            f.target().hurt(f.player().damageSources().playerAttack(f.player()), f.damage());
            Vec3 at = f.target().getBoundingBox().getCenter();
            ((ServerLevel) f.player().level()).sendParticles(ParticleTypes.SWEEP_ATTACK,
                    at.x, at.y, at.z, 1, 0, 0, 0, 0);
            f.player().level().playSound(null, at.x, at.y, at.z,
                    SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.8f, 1.3f);
        }
    }
}
