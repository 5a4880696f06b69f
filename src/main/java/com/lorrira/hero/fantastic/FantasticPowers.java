/*
 * Implements the four abilities, passive reach and damage handling of one hero, all run on the
 * server. ability dispatches on the slot number, spends energy and then sets a per-slot cooldown.
 * tick runs per player: it keeps the reach bonuses applied and counts down two static per-player
 * tick maps, STRETCHING and COMPRESSED. Slots 0, 1 and 2 fill those maps; tick clears each entry
 * when its count runs out, and off clears both at once. Two static event handlers read COMPRESSED
 * and the hero check to cancel incoming hits and fall damage.
 */
package com.lorrira.hero.fantastic;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModBlocks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** The stretchable genius: reach, grabs, compression, an elastic wall and safe falls. */
@EventBusSubscriber(modid = "lorrira")
public class FantasticPowers implements HeroPowers {

    /**
     * Builds "lorrira:fantastic_<s>", e.g. id("reach") gives lorrira:fantastic_reach. Each
     * modifier gets its own id so it can be set or removed without touching the others.
     */
    private static ResourceLocation id(String s) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "fantastic_" + s);
    }

    /**
     * Fixed ids for the three attribute modifiers this class adds; off removes all three, so a
     * modifier added under a new id must also be removed there.
     */
    private static final ResourceLocation REACH = id("reach");
    private static final ResourceLocation BLOCK_REACH = id("block_reach");
    private static final ResourceLocation SQUASH = id("squash");

    /** Ticks an "arm" is stretched toward the look target. */
    private static final Map<UUID, Integer> STRETCHING = new HashMap<>();
    /** Ticks remaining compressed. */
    private static final Map<UUID, Integer> COMPRESSED = new HashMap<>();

    /**
     * Shared by slots 0 and 1: the beam state goes to 7 and the stretch count to 6, and tick
     * returns the beam state to 0 on its sixth call after this one.
     */
    private static void stretch(ServerPlayer player) {
        HeroBeams.set(player, 7);
        STRETCHING.put(player.getUUID(), 6);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.0f, 1.4f);
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean active) {
        // Key releases and slots that are not ready do nothing.
        if (!active || !HeroServer.ready(player, slot)) return;
        ServerLevel level = player.serverLevel();
        switch (slot) {
            case 0 -> {   // Stretching Strike
                // When spend returns false the ability returns before the cooldown is set, so a
                // failed attempt costs no cooldown.
                if (!HeroServer.spend(player, 10.0f)) return;
                stretch(player);
                // The 16-block trace may miss; energy is still spent and the cooldown still set.
                LivingEntity target = HeroBeams.hitEntity(HeroBeams.trace(player, 16.0));
                if (target != null) {
                    target.hurt(player.damageSources().playerAttack(player), 7.0f);
                    // Knockback follows the look direction, with only its horizontal part scaled
                    // by 1.2 and a fixed 0.3 upward.
                    Vec3 away = player.getLookAngle().scale(1.2);
                    target.push(away.x, 0.3, away.z);
                    // Marks the velocity change so the server sends it to the client.
                    target.hurtMarked = true;
                }
                HeroServer.cooldown(player, 0, 12);
            }
            case 1 -> {   // Pull! — yank the target (or a loose item along the line of sight) to hand
                if (!HeroServer.spend(player, 25.0f)) return;
                stretch(player);
                Entity target = HeroBeams.hitEntity(HeroBeams.trace(player, 16.0));
                // Falls back to loose items only when no entity was hit. The box from the eye to
                // the look end, grown by 1.5, narrows the search; each item's box, grown by 0.8,
                // must then cross the ray. The first such item the query returns is taken, and it
                // need not be the nearest.
                if (target == null) {
                    Vec3 from = player.getEyePosition();
                    Vec3 end = from.add(player.getLookAngle().scale(16));
                    for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                            new AABB(from, end).inflate(1.5))) {
                        if (item.getBoundingBox().inflate(0.8)
                                .clip(from, end).isPresent()) {
                            target = item;
                            break;
                        }
                    }
                }
                // Other players are only pulled when this player may harm them.
                if (target != null && !(target instanceof Player other && !player.canHarmPlayer(other))) {
                    // Vector from the target to the player's feet; a quarter of it becomes the
                    // velocity.
                    Vec3 toPlayer = player.position().subtract(target.position());
                    // Example: a target 8 blocks away on level ground gets 2.0 toward the player
                    // plus 0.35 upward, so farther targets are thrown harder.
                    target.setDeltaMovement(toPlayer.scale(0.25).add(0, 0.35, 0));
                    target.hurtMarked = true;
                }
                HeroServer.cooldown(player, 1, 40);
            }
            case 2 -> {   // Incredible Shrink
                if (!HeroServer.spend(player, 60.0f)) return;
                // The 60-tick count both sets how long the shrink lasts and, through onHurt, marks
                // the player as evasive.
                COMPRESSED.put(player.getUUID(), 60);
                // ADD_MULTIPLIED_BASE with -0.55 on a base scale of 1.0 gives 0.45 when no other
                // modifiers apply.
                HeroAttributes.set(player, Attributes.SCALE, SQUASH, -0.55,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE, true);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0f, 1.2f);
                HeroServer.cooldown(player, 2, 200);
            }
            case 3 -> {   // Stretchable Safehouse — an elastic wall in front of the player
                if (!HeroServer.spend(player, 80.0f)) return;
                // The wall is placed relative to the horizontal facing, and its width runs along
                // the clockwise side.
                Direction facing = player.getDirection();
                Direction side = facing.getClockWise();
                BlockPos base = player.blockPosition().relative(facing, 2);
                // Gives 5 columns from -2 to 2 around the block 2 ahead, each 3 high from foot
                // level, for up to 15 blocks.
                for (int w = -2; w <= 2; w++) {
                    for (int h = 0; h < 3; h++) {
                        BlockPos pos = base.relative(side, w).above(h);
                        // Only replaceable blocks such as air are overwritten, so a wall against
                        // terrain has gaps; energy is spent even if nothing is placed.
                        if (level.getBlockState(pos).canBeReplaced()) {
                            level.setBlockAndUpdate(pos, ModBlocks.ELASTIC_BARRIER.get().defaultBlockState());
                        }
                    }
                }
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 1.2f, 0.8f);
                HeroServer.cooldown(player, 3, 160);
            }
        }
    }

    @Override
    public void tick(ServerPlayer player) {
        // Both bonuses are set on every tick call, and only off removes them.
        HeroAttributes.set(player, Attributes.ENTITY_INTERACTION_RANGE, REACH, 6.0,
                AttributeModifier.Operation.ADD_VALUE, true);
        HeroAttributes.set(player, Attributes.BLOCK_INTERACTION_RANGE, BLOCK_REACH, 4.5,
                AttributeModifier.Operation.ADD_VALUE, true);

        UUID uuid = player.getUUID();
        Integer stretching = STRETCHING.get(uuid);
        if (stretching != null) {
            // The count drops by 1 per call and the entry is cleared at 1, so a start value of 6
            // is cleared on the sixth call.
            if (stretching <= 1) {
                STRETCHING.remove(uuid);
                HeroBeams.set(player, 0);
            } else {
                STRETCHING.put(uuid, stretching - 1);
            }
        }

        // The same countdown for the shrink: 60 lasts 60 calls, after which the scale modifier is
        // removed.
        Integer compressed = COMPRESSED.get(uuid);
        if (compressed != null) {
            if (compressed <= 1) {
                COMPRESSED.remove(uuid);
                HeroAttributes.remove(player, Attributes.SCALE, SQUASH);
            } else {
                COMPRESSED.put(uuid, compressed - 1);
            }
        }
    }

    @Override
    public void off(ServerPlayer player) {
        // Removes every modifier and timer this class sets, so no reach, shrink or beam state
        // stays after the powers end.
        HeroAttributes.remove(player, Attributes.ENTITY_INTERACTION_RANGE, REACH);
        HeroAttributes.remove(player, Attributes.BLOCK_INTERACTION_RANGE, BLOCK_REACH);
        HeroAttributes.remove(player, Attributes.SCALE, SQUASH);
        STRETCHING.remove(player.getUUID());
        COMPRESSED.remove(player.getUUID());
        HeroBeams.set(player, 0);
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Cancels only for this hero while COMPRESSED has an entry. Projectiles are always
        // cancelled, other damage with a 70% chance, and damage tagged as bypassing
        // invulnerability never.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!HeroServer.is(player, Hero.MISTER_FANTASTIC)) return;
        if (COMPRESSED.containsKey(player.getUUID())
                && (event.getSource().is(DamageTypeTags.IS_PROJECTILE) || player.getRandom().nextFloat() < 0.7f)
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setCanceled(true);   // compressed: projectiles always miss, other hits usually do
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!HeroServer.is(player, Hero.MISTER_FANTASTIC)) return;
        // Falls over 4 blocks bounce unless the player sneaks; upward speed is 0.08 per block,
        // capped at 1.2. Example: 10 blocks gives 0.8, and from 15 blocks up it stays 1.2.
        // Horizontal speed is kept.
        if (event.getDistance() > 4 && !player.isShiftKeyDown()) {
            // Falling toward the ground converted into a launch back skyward.
            player.setDeltaMovement(player.getDeltaMovement().x, Math.min(1.2, event.getDistance() * 0.08),
                    player.getDeltaMovement().z);
            player.hurtMarked = true;
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.0f, 0.8f);
        }
        // Fall damage is zeroed for this hero on every fall, bounced or not.
        event.setDamageMultiplier(0.0f);
    }
}
