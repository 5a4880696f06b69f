/*
 * Maps the hero's ability slots to bow controls and only acts on activation, never on release.
 * Slot 0 cycles the trick type stored on the held bow and keeps the multi-shot bit. Slot 1 removes
 * the player's own grapple arrows within 50 blocks, whether or not a bow is held. Slot 3 flips the
 * multi-shot bit. Other slots do nothing.
 */
package com.lorrira.hero.arrow;

import com.lorrira.hero.HeroPowers;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** Slot 0 — cycle trick mode, slot 1 — release grapples, slot 3 — toggle multi-shot. */
public class GreenArrowPowers implements HeroPowers {
    @Override
    public void ability(ServerPlayer player, int slot, boolean active) {
        if (!active) return;
        ItemStack bow = bow(player);
        switch (slot) {
            case 0 -> {
                if (bow.isEmpty()) return;
                int mode = GreenArrowBowItem.mode(bow);
                int type = mode & 0x0F;
                // Next type (0..4), skipping types you have no ammo for.
                for (int i = 0; i < TrickArrowEntity.NAMES.length; i++) {
                    // The loop advances at most NAMES.length steps and always stops at NORMAL, so
                    // it ends within one full cycle. For example, from explosive with no electric
                    // ammo but some smoke ammo, it steps to electric, skips it, and stops on
                    // smoke.
                    type = (type + 1) % TrickArrowEntity.NAMES.length;
                    if (type == TrickArrowEntity.NORMAL || player.isCreative()
                            || player.getInventory().countItem(GreenArrowBowItem.ammoFor(type)) > 0) break;
                }
                // Only the low four bits are replaced, so switching the trick keeps multi-shot on
                // or off as it was.
                bow.set(ModDataComponents.ARROW_MODE.get(), (mode & 0x10) | type);
                player.displayClientMessage(Component.translatable("message.lorrira.green_arrow.selected",
                        Component.translatable("tooltip.lorrira.trick_arrow." + TrickArrowEntity.NAMES[type] + ".name")), true);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.7F, 1.4F);
            }
            case 1 -> {
                // Release your own grapples nearby.
                for (TrickArrowEntity a : player.level().getEntitiesOfClass(TrickArrowEntity.class,
                        new AABB(player.blockPosition()).inflate(50.0),
                        e -> e.getOwner() == player && e.trickType() == TrickArrowEntity.GRAPPLE)) {
                    a.discard();
                }
            }
            case 3 -> {
                if (bow.isEmpty()) return;
                // XOR with 0x10 flips multi-shot and leaves the type bits untouched.
                int mode = GreenArrowBowItem.mode(bow) ^ 0x10;
                bow.set(ModDataComponents.ARROW_MODE.get(), mode);
                player.displayClientMessage(Component.translatable(
                        (mode & 0x10) != 0 ? "message.lorrira.green_arrow.multi_on"
                                : "message.lorrira.green_arrow.multi_off"), true);
            }
        }
    }

    private static ItemStack bow(ServerPlayer player) {
        // Hands are checked in enum order, so a bow in the main hand wins over one in the offhand.
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(ModItems.GREEN_ARROW_BOW.get())) return player.getItemInHand(hand);
        }
        return ItemStack.EMPTY;
    }
}
