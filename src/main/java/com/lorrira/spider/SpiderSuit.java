/*
 * Returns true only when every slot in SuitHelper.ARMOR_SLOTS holds a SpiderSuitItem; SpiderServer
 * gates its abilities, state and passives on this.
 */
package com.lorrira.spider;

import com.lorrira.item.SpiderSuitItem;
import com.lorrira.suit.SuitHelper;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

/** Checks whether a player wears the complete Spider Suit. */
public final class SpiderSuit {
    public static boolean isWearingFullSuit(Player player) {
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            // The first slot holding anything else, an empty one included, ends the check with
            // false.
            if (!(player.getItemBySlot(slot).getItem() instanceof SpiderSuitItem)) return false;
        }
        return true;
    }

    private SpiderSuit() {
    }
}
