/*
 * A firearm item whose fixed numbers are copied out of a GunSpec at construction, while its
 * current ammunition lives in the stack's AMMO data component and is read and written through
 * getAmmo and setAmmo. The item skips the re-equip animation when only its data changes, and it
 * never attacks blocks. Its tooltip is built from the spec's calibre, feed, fire mode and special,
 * plus the stack's ammo and its M203 grenade count.
 */
package com.lorrira.gun;

import com.lorrira.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class GunItem extends Item {
    /**
     * The whole spec is kept for feed, calibre, fire mode and special, which appendHoverText reads
     * directly.
     */
    public final GunSpec spec;

    // copied from the spec
    public final float damage;
    public final int fireDelay;
    public final int magSize;
    public final int reloadTicks;
    public final float bulletSpeed;
    public final float spread;

    public GunItem(Properties properties, GunSpec spec) {
        super(properties);
        this.spec = spec;
        this.damage = spec.damage();
        this.fireDelay = spec.fireDelay();
        this.magSize = spec.magSize();
        this.reloadTicks = spec.reloadTicks();
        this.bulletSpeed = spec.bulletSpeed();
        this.spread = spec.spread();
    }

    public static int getAmmo(ItemStack stack) {
        // A disposable weapon without an ammo component counts as loaded with its one round.
        if (stack.getItem() instanceof GunItem gun && gun.spec.feed() == GunSpec.Feed.DISPOSABLE) {
            return stack.getOrDefault(ModDataComponents.AMMO.get(), 1);
        }
        // Any other gun without the component reads as empty.
        return stack.getOrDefault(ModDataComponents.AMMO.get(), 0);
    }

    public static void setAmmo(ItemStack stack, int ammo) {
        // Negative counts are clamped, so setAmmo(stack, -3) stores 0; nothing here caps the value
        // at magSize.
        stack.set(ModDataComponents.AMMO.get(), Math.max(0, ammo));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Ammo changes must not replay the equip animation
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }

    @Override
    // Guns never reset mining progress and never break blocks.
    public boolean shouldCauseBlockBreakReset(ItemStack oldStack, ItemStack newStack) { return false; }
    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) { return false; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The calibre name is its own translation, keyed by the Calibre's itemId.
        tooltip.add(Component.translatable("tooltip.lorrira.gun.calibre",
                Component.translatable("calibre.lorrira." + spec.calibre().itemId))
            .withStyle(ChatFormatting.DARK_GRAY));
        if (spec.feed() == GunSpec.Feed.DISPOSABLE) {
            // A disposable weapon only shows whether it is loaded or spent.
            tooltip.add(Component.translatable(getAmmo(stack) > 0
                    ? "tooltip.lorrira.gun.loaded" : "tooltip.lorrira.gun.spent")
                .withStyle(ChatFormatting.GRAY));
        } else {
            // Shows the current count against magSize, for example 12 of 30.
            tooltip.add(Component.translatable("tooltip.lorrira.ammo",
                    getAmmo(stack), magSize).withStyle(ChatFormatting.GRAY));
        }
        // Fire mode: automatic wins; otherwise a tube feed reads as pump action and everything
        // else as semi-automatic.
        tooltip.add(Component.translatable(spec.auto() ? "tooltip.lorrira.gun.auto"
            : spec.feed() == GunSpec.Feed.TUBE ? "tooltip.lorrira.gun.pump"
            : "tooltip.lorrira.gun.semi").withStyle(ChatFormatting.DARK_GRAY));
        if (spec.special() == GunSpec.Special.M203) {
            // Only M203-fitted guns show the grenade line; a stack without the GRENADE component
            // counts as 0 and is shown as empty.
            int g = stack.getOrDefault(ModDataComponents.GRENADE.get(), 0);
            tooltip.add(Component.translatable(g > 0 ? "tooltip.lorrira.gun.m203_loaded"
                : "tooltip.lorrira.gun.m203_empty").withStyle(ChatFormatting.GOLD));
        }
    }
}
