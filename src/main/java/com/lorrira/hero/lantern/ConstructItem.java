package com.lorrira.hero.lantern;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

/**
 * Behaviour shared by every green construct: it exists only in a Green Lantern's main
 * or off hand. Anywhere else, including on the ground, it vanishes.
 */
@EventBusSubscriber(modid = "lorrira")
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

    /**
     * Items in a chest or any other container never tick, so a construct left there vanishes
     * as the container closes.
     */
    @SubscribeEvent
    public static void onClose(PlayerContainerEvent.Close event) {
        for (Slot slot : event.getContainer().slots) {
            if (!(slot.container instanceof Inventory) && LanternPowers.isConstruct(slot.getItem())) {
                slot.set(ItemStack.EMPTY);
            }
        }
    }

    /** Call from onEntityItemUpdate: a loose construct cannot linger on the ground. */
    public static boolean entityTick(ItemEntity entity) {
        // Returning true skips the normal item-entity update, so the dropped construct never ticks
        // or gets picked up, on either side.
        if (!entity.level().isClientSide) entity.discard();
        return true;
    }
}
