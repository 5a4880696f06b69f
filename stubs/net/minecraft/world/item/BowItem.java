// Stand-in for Minecraft's BowItem (not the real game): drawn while held in use, fires an arrow on release by draw time.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }

    /** Draw strength 0..1 after the given number of ticks. */
    public static float getPowerForTime(int charge) {
        float f = charge / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    /** Starts drawing when the player has an arrow (or is in creative). */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        if (!player.getAbilities().instabuild && findAmmo(player).isEmpty()) return InteractionResultHolder.fail(bow);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(bow);
    }

    /**
     * Unlike the game's bow, this stub plays no shooting sound and ignores enchantments such as
     * Infinity, Power, Punch, Flame and Multishot, so a survival shot always uses one arrow and
     * only one arrow flies.
     */
    @Override
    public void releaseUsing(ItemStack bow, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player)) return;
        float power = getPowerForTime(getUseDuration(bow, user) - timeLeft);
        if (power < 0.1F) return;
        ItemStack ammo = findAmmo(player);
        boolean creative = player.getAbilities().instabuild;
        if (ammo.isEmpty() && !creative) return;
        ItemStack shot = ammo.isEmpty() ? new ItemStack(Items.ARROW) : ammo;
        if (level instanceof ServerLevel server) {
            ArrowItem arrowItem = shot.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
            AbstractArrow arrow = arrowItem.createArrow(server, shot, player, bow);
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
            if (power >= 1.0F) arrow.setCritArrow(true);
            if (creative) arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            server.addFreshEntity(arrow);
            bow.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
            if (!creative) ammo.shrink(1);
        }
    }

    /** Arrows in the off hand first, then the inventory in slot order. */
    private static ItemStack findAmmo(Player player) {
        if (player.getOffhandItem().getItem() instanceof ArrowItem) return player.getOffhandItem();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof ArrowItem) return stack;
        }
        return ItemStack.EMPTY;
    }
}
