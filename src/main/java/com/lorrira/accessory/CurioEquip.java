package com.lorrira.accessory;

import com.lorrira.LorriRa;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Right-click with an accessory in hand to put it on, without opening the curios screen.
 */
@EventBusSubscriber(modid = LorriRa.MOD_ID)
public final class CurioEquip {
    /** The Curios slot types this gesture fills, in the order they are tried. */
    private static final String[] SLOTS = {"bracelet", "ring", "necklace"};

    /** The Curios item tag that admits an item into the given slot type. */
    private static TagKey<Item> tag(String slot) {
        // For example, slot "ring" gives the tag curios:ring.
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", slot));
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();

        // Only this mod's non-armour items, and only when not already worn.
        if (held.isEmpty()
                || held.getItem() instanceof ArmorItem
                || player.isSpectator()
                || !held.getItem().builtInRegistryHolder().key().location().getNamespace().equals(LorriRa.MOD_ID)
                || Accessories.has(player, held.getItem())) {
            return;
        }

        // Order matters: the first slot type whose tag matches and that has a free slot takes the
        // item. Later types are not tried.
        for (String slot : SLOTS) {
            if (held.is(tag(slot)) && equip(player, held, slot)) {
                event.setCanceled(true);
                // Cancelling on both sides stops the item's own use action. sidedSuccess swings
                // the arm on the client only.
                event.setCancellationResult(InteractionResult.sidedSuccess(player.level().isClientSide));
                return;
            }
        }
    }

    /** @return whether the stack was accepted — which is to say, whether a slot of this type had room */
    private static boolean equip(Player player, ItemStack held, String slot) {
        // A one-element array lets the lambda report back, since a captured local must be
        // effectively final.
        boolean[] done = {false};

        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            ICurioStacksHandler type = handler.getCurios().get(slot);
            if (type == null) {
                return;
            }
            IDynamicStackHandler stacks = type.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                if (!stacks.getStackInSlot(i).isEmpty()) {
                    continue;
                }
                // The client only reports success so both sides cancel alike. The inventory change
                // and sound happen on the server alone.
                if (!player.level().isClientSide) {
                    // split(1) moves one item into the slot and shrinks the held stack by one.
                    stacks.setStackInSlot(i, held.split(1));
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 0.8f, 1.2f);
                }
                done[0] = true;
                // This returns from the lambda only, after filling the first empty slot.
                return;
            }
        });

        // False when the player has no Curios inventory, lacks this slot type, or every slot of it
        // is full.
        return done[0];
    }

    private CurioEquip() {
    }
}
