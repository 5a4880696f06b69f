package com.lorrira.hulk;

import com.lorrira.registry.ModEffects;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Gamma serum. Taken in the full Banner suit, it brings out the Hulk for the first time; once in
 * form, the toggle key attunes the suit (HulkServer.toggleForm) so the form can come and go.
 * Without the suit, or already in form, nothing happens.
 */
public class GammaSerumItem extends Item {

    public GammaSerumItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!Hulk.wearsBannerSuit(player) || player.hasEffect(ModEffects.HULK)) {
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide) {
            // Same form as the toggle gives: FORM_TICKS long, icon shown, no particles, then
            // health filled to the raised maximum.
            player.addEffect(new MobEffectInstance(ModEffects.HULK, Hulk.FORM_TICKS, 0, false, false, true));
            player.setHealth(player.getMaxHealth());
            if (!player.getAbilities().instabuild) stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
