/*
 * Handles the hero's bow: a draw is released into one or more arrows, and the trick mode comes
 * from an integer stored on the bow stack. That integer keeps the arrow type in its low four bits
 * and the multi-shot flag in bit 0x10, which mode, type and multi decode. releaseUsing picks ammo
 * with find, using ammoFor for the current type and falling back to plain arrows. With the hero
 * active and multi-shot on, it asks targets for nearby victims and lead for an aim vector for each
 * one. It then spawns the arrows, wears the bow and uses up one ammo item.
 */
package com.lorrira.hero.arrow;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The hero's bow. Draw it like a normal bow and the arrow follows the trick
 * mode stored on the bow. Multi-shot mode aims extra shots at up to three
 * targets near the crosshair.
 */
public class GreenArrowBowItem extends BowItem {
    public GreenArrowBowItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns the packed mode, or 0 (plain arrows, multi-shot off) when the stack has no stored
     * value; for example 0x12 means type 2 with multi-shot on.
     */
    public static int mode(ItemStack bow) {
        return bow.getOrDefault(ModDataComponents.ARROW_MODE.get(), 0);
    }

    public static int type(ItemStack bow) {
        return mode(bow) & 0x0F;
    }

    public static boolean multi(ItemStack bow) {
        return (mode(bow) & 0x10) != 0;
    }

    /**
     * Maps a trick type to the item it uses up; any value without a case, including NORMAL, falls
     * back to vanilla arrows.
     */
    public static Item ammoFor(int type) {
        return switch (type) {
            case TrickArrowEntity.EXPLOSIVE -> ModItems.EXPLOSIVE_ARROW.get();
            case TrickArrowEntity.ELECTRIC -> ModItems.ELECTRIC_ARROW.get();
            case TrickArrowEntity.SMOKE -> ModItems.SMOKE_ARROW.get();
            case TrickArrowEntity.GRAPPLE -> ModItems.GRAPPLE_ARROW.get();
            default -> Items.ARROW;
        };
    }

    /**
     * Checks the offhand first, then inventory slots in index order, and returns the live stack
     * itself so that a later shrink takes the item out of the inventory.
     */
    private static ItemStack find(Player player, Item item) {
        if (player.getOffhandItem().is(item)) return player.getOffhandItem();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) return s;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void releaseUsing(ItemStack bow, Level level, LivingEntity shooter, int timeLeft) {
        if (!(shooter instanceof Player player)) return;

        // For a vanilla bow, getPowerForTime rises with the ticks held and is capped at 1.0 for a
        // full draw, so a quick tap below 0.1 fires nothing.
        int charge = this.getUseDuration(bow, shooter) - timeLeft;
        float power = getPowerForTime(charge);
        if (power < 0.1f) return;

        boolean creative = player.getAbilities().instabuild;
        ItemStack ammo = find(player, ammoFor(type(bow)));
        // Without ammo for the selected trick the bow falls back to plain arrows, so the stored
        // mode does not block shooting.
        if (ammo.isEmpty()) ammo = find(player, Items.ARROW);
        if (ammo.isEmpty() && !creative) return;

        // A creative player with no ammo shoots a freshly made stack of the mode's item; that
        // stack is never shrunk, because the shrink below checks the original empty ammo.
        ItemStack shot = ammo.isEmpty() ? new ItemStack(ammoFor(type(bow))) : ammo;
        boolean suit = HeroServer.is(player, Hero.GREEN_ARROW);

        if (level instanceof ServerLevel server) {
            ArrowItem arrowItem = shot.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;

            // Multi-shot: up to 3 targets near the crosshair (suit feature).
            List<Vec3> aims = new ArrayList<>();
            if (suit && multi(bow)) {
                // The lead speed matches the suited shot speed below, so the predicted flight time
                // agrees with the real arrow.
                for (LivingEntity t : targets(player)) aims.add(lead(player, t, power * 3.0F * 1.35F));
            }
            if (aims.isEmpty()) aims.add(null); // null = shoot where you look

            for (int i = 0; i < aims.size(); i++) {
                AbstractArrow arrow = arrowItem.createArrow(server, shot, player, bow);
                // A full draw gives 3.0, or 4.05 with the suit; the suit also removes the random
                // spread (inaccuracy 0 instead of 1).
                float speed = power * 3.0F * (suit ? 1.35F : 1.0F);
                Vec3 aim = aims.get(i);
                if (aim == null) {
                    arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, speed, suit ? 0.0F : 1.0F);
                } else {
                    arrow.shoot(aim.x, aim.y, aim.z, speed, 0.0F);
                }
                // The suit lowers the critical threshold from a full draw to any power above 0.8.
                if (power >= 1.0F || (suit && power > 0.8F)) arrow.setCritArrow(true);
                if (suit) arrow.setBaseDamage(arrow.getBaseDamage() * 1.5);
                // Only the first shot is a real pickup; extras can't be picked up.
                if (creative || i > 0) arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
                server.addFreshEntity(arrow);
            }

            // The bow loses one durability and one ammo item per release, however many arrows
            // multi-shot spawned.
            bow.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
            if (!creative && !ammo.isEmpty()) ammo.shrink(1);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_SHOOT,
                SoundSource.PLAYERS, 1.0F, 1.0F / (level.getRandom().nextFloat() * 0.4F + 1.2F) + power * 0.5F);
        player.awardStat(Stats.ITEM_USED.get(this));
    }

    /**
     * Up to three living entities within 30 degrees of the crosshair and in
     * line of sight, nearest first.
     */
    private static List<LivingEntity> targets(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The search box runs 40 blocks along the look direction, padded by 12 on each side. A dot
        // product above 0.866, the cosine of 30 degrees, keeps only entities whose centre lies
        // inside that cone.
        List<LivingEntity> found = new ArrayList<>(player.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye.add(look.scale(40.0))).inflate(12.0),
                e -> e != player && e.isAlive() && !e.isSpectator()
                        && player.hasLineOfSight(e)
                        && e.getBoundingBox().getCenter().subtract(eye).normalize().dot(look) > 0.866));
        found.sort((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)));
        return found.subList(0, Math.min(3, found.size()));
    }

    /** Aim vector leading the target slightly (gravity compensated). */
    private static Vec3 lead(Player player, LivingEntity t, float speed) {
        Vec3 from = player.getEyePosition();
        Vec3 c = t.getBoundingBox().getCenter();
        // Flight time in ticks is distance over speed, with speed floored at 0.5 so that a weak
        // draw cannot make it blow up.
        double ticks = from.distanceTo(c) / Math.max(0.5, speed);
        // The target's current motion is projected over that time, and the aim is raised by 0.025
        // per tick squared; at 20 blocks and speed 4.05 that is about 4.9 ticks and 0.61 blocks of
        // lift.
        Vec3 at = c.add(t.getDeltaMovement().scale(ticks)).add(0.0, 0.025 * ticks * ticks, 0.0);
        return at.subtract(from);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The type indexes TrickArrowEntity.NAMES directly, so a stored type must lie within 0..4
        // for the tooltip to resolve.
        tooltip.add(Component.translatable("tooltip.lorrira.green_arrow_bow.mode",
                Component.translatable("tooltip.lorrira.trick_arrow." + TrickArrowEntity.NAMES[type(stack)] + ".name"))
                .withStyle(ChatFormatting.GREEN));
        if (multi(stack)) {
            tooltip.add(Component.translatable("tooltip.lorrira.green_arrow_bow.multi")
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
