package com.lorrira.suit;

import com.lorrira.item.SuitArmorItem;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.legion.HulkbusterMk2Entity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Suit-set queries: which suit pieces a player wears, and whether they form one
 * full set of a single tier.
 */
public final class SuitHelper {

    private SuitHelper() {
    }

    /**
     * Slot order is head, chest, legs, feet.
     */
    public static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** The suit tier of {@code stack}, or null for non-suit items. */
    public static @Nullable SuitTier tierOf(ItemStack stack) {
        return stack.getItem() instanceof SuitArmorItem piece ? piece.tier() : null;
    }

    public static boolean isSuitPiece(ItemStack stack) {
        return tierOf(stack) != null;
    }

    /**
     * Counts suit pieces of any tier, mixed or not.
     */
    public static int countSuitPieces(Player player) {
        int count = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            if (isSuitPiece(player.getItemBySlot(slot))) count++;
        }
        return count;
    }

    /** The movement-speed penalty this player is owed by their worn set. */
    public static double speedPenalty(Player player) {
        // Sums every worn piece's own tier penalty, so partial and mixed sets are penalised too.
        double total = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            SuitTier tier = tierOf(player.getItemBySlot(slot));
            if (tier != null) total += tier.speedPenaltyPerPiece();
        }
        return total;
    }

    /** The tier of a full four-piece set of one tier, the Mark 48 while in the
     *  Hulkbuster, or null. */
    public static @Nullable SuitTier getWornTier(Player player) {
        /* Hulkbuster form kind 1 wears no suit; kind 2, or riding a Mk2
         * Hulkbuster, counts as the Mark 48. */
        if (HulkbusterForm.kind(player) == 1) return null;
        // Checked after the kind-1 test, so kind 1 wins even while riding a Mk2.
        if (player.getVehicle() instanceof HulkbusterMk2Entity
                || HulkbusterForm.kind(player) == 2)
            return SuitTier.MARK_48;
        SuitTier tier = null;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            SuitTier t = SuitHelper.tierOf(player.getItemBySlot(slot));
            // Any empty or non-suit slot, or a second tier, means no set. All four slots must hold
            // the same tier.
            if (t == null || (tier != null && t != tier)) {
                return null;
            }
            tier = t;
        }
        return tier;
    }
}
