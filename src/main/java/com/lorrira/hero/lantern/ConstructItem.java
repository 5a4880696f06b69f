package com.lorrira.hero.lantern;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Behaviour shared by every green construct: it exists only in a Green Lantern's main
 * or off hand. Anywhere else, including on the ground, it vanishes.
 */
public final class ConstructItem {

    private ConstructItem() {}

    /** Call from inventoryTick of any construct item. */
    public static void tick(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        // Only the server deletes the stack; the client sees the result through sync.
        if (level.isClientSide) return;
        // "selected" covers only the held hotbar slot. The off hand is matched by stack identity,
        // so an equal copy elsewhere does not count.
        boolean lanternOwned = holder instanceof Player player
                && HeroServer.is(player, Hero.GREEN_LANTERN)
                && (selected || player.getOffhandItem() == stack);
        // A count of zero empties the stack, which removes the construct from the inventory.
        if (!lanternOwned) stack.setCount(0);
    }

    /** Call from onEntityItemUpdate: a loose construct cannot linger on the ground. */
    public static boolean entityTick(ItemEntity entity) {
        // Returning true skips the normal item-entity update, so the dropped construct never ticks
        // or gets picked up, on either side.
        if (!entity.level().isClientSide) entity.discard();
        return true;
    }
}
