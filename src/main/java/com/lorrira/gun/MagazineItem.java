/*
 * Magazine item that holds rounds of one calibre, keeping the count in the AMMO data component and
 * reading it through getRounds, which treats a missing component as a full magazine. On the
 * server, use empties the whole count into the player's inventory as calibre rounds when sneaking.
 * Otherwise it pulls matching rounds slot by slot until the magazine reaches capacity or the
 * rounds run out. The item bar and the tooltip read the same count, so any change to AMMO shows in
 * both.
 */
package com.lorrira.gun;

import com.lorrira.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A magazine. Stores rounds of a single calibre; the count lives in the AMMO component.
 *  Right-click loads rounds from your inventory, shift-right-click unloads to it. */
public class MagazineItem extends Item {

    public final String type;   // same key as used by the "fits" tooltip
    /**
     * Maximum rounds, also the count reported while the stack has no AMMO component, and the size
     * at which stacking drops to one.
     */
    public final int capacity;
    public final Calibre calibre;

    public MagazineItem(Properties properties, String type, int capacity, Calibre calibre) {
        // Capacity 30 gives a stack size of 8, and capacity 100 gives 1.
        super(properties.stacksTo(capacity >= 100 ? 1 : 8)); // magazines of 100+ rounds don't stack
        this.type = type;
        this.capacity = capacity;
        this.calibre = calibre;
    }

    public static int getRounds(ItemStack stack) {
        // A stack without AMMO reads as full for a magazine (its capacity) and as 0 for any other
        // item, so a newly made magazine starts loaded.
        int capacity = stack.getItem() instanceof MagazineItem m ? m.capacity : 0;
        return stack.getOrDefault(ModDataComponents.AMMO.get(), capacity);
    }

    /** Tops the magazine up from matching rounds in the inventory, or unloads it when sneaking.
     *  Only works on a single magazine, not a stack. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        // Item components belong to the whole stack, so loading a stack of several magazines would
        // give all of them one shared AMMO value; only a lone magazine is handled.
        if (stack.getCount() > 1) {
            player.displayClientMessage(Component.translatable("message.lorrira.magazine.one_at_a_time"), true);
            return InteractionResultHolder.fail(stack);
        }

        Inventory inv = player.getInventory();
        int rounds = getRounds(stack);

        // Shift-click unloads to inventory, dropping whatever doesn't fit.
        if (player.isShiftKeyDown()) {
            if (rounds <= 0) return InteractionResultHolder.fail(stack);
            ItemStack out = new ItemStack(calibre.item(), rounds);
            // The count is cleared before the rounds go to the inventory, so the magazine reads
            // empty even when part of the output ends up dropped.
            stack.set(ModDataComponents.AMMO.get(), 0);
            if (!inv.add(out)) player.drop(out, false);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 0.6f, 1.6f);
            return InteractionResultHolder.consume(stack);
        }
        // Example: capacity 30 with 12 rounds wants 18. A slot of 10 gives 10, the next slot of 64
        // gives 8 and keeps 56, and the loop stops.
        int want = capacity - rounds;
        int loaded = 0;
        for (int i = 0; i < inv.getContainerSize() && loaded < want; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(calibre.item())) {
                int n = Math.min(want - loaded, s.getCount());
                s.shrink(n);
                loaded += n;
            }
        }
        // If nothing moved, either the magazine was already full or no slot held the calibre's
        // round; the message picks between the two and names the calibre.
        if (loaded == 0) {
            player.displayClientMessage(Component.translatable(
                    rounds >= capacity ? "message.lorrira.magazine.full"
                                       : "message.lorrira.magazine.no_rounds",
                    Component.translatable("calibre.lorrira." + calibre.itemId)), true);
            return InteractionResultHolder.fail(stack);
        }
        // The new value is a total, the old count plus what was taken from the inventory.
        stack.set(ModDataComponents.AMMO.get(), rounds + loaded);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.6f, 1.8f);
        return InteractionResultHolder.consume(stack);
    }

    // ---- item-bar: shown while the magazine is not full ----
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return getRounds(stack) < capacity;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales the count to the 13-pixel bar: 12 of 30 rounds gives 13 × 0.4 = 5.2, which rounds
        // to 5.
        return Math.round(13.0f * getRounds(stack) / capacity);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0xFFC24A;
    }

    // ---- tooltips ----
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                java.util.List<Component> tooltip, TooltipFlag flag) {
        // Lines in order: rounds over capacity, calibre name, the type-specific fits line, then
        // the use hint.
        tooltip.add(Component.translatable("tooltip.lorrira.rounds",
                        getRounds(stack), capacity).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.lorrira.gun.calibre",
                Component.translatable("calibre.lorrira." + calibre.itemId)).withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.lorrira.magazine.fits." + type)
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.lorrira.magazine.use")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
