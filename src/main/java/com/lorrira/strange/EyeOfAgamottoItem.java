/*
 * An item that teaches spells through StrangeServer.learn when used on the server. Creative
 * players get three spells, other players get two only if their sorcery data already knows some
 * spell, and anyone else gets a message instead. It also always shows the enchantment glint and
 * adds two tooltip lines.
 */
package com.lorrira.strange;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Eye of Agamotto. Used by a player who already knows a spell, it teaches Time Reversal and
 * Astral Projection; players who know none are turned away. Creative players also learn the
 * Mirror Dimension.
 */
public class EyeOfAgamottoItem extends Item {
    public EyeOfAgamottoItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // Checking instabuild first lets creative players bypass the knowsAny requirement.
            if (serverPlayer.getAbilities().instabuild) {
                StrangeServer.learn(serverPlayer, Spell.MIRROR_DIMENSION);
                StrangeServer.learn(serverPlayer, Spell.TIME_REVERSAL);
                StrangeServer.learn(serverPlayer, Spell.ASTRAL_PROJECTION);
            } else if (!StrangeServer.data(serverPlayer).knowsAny()) {
                serverPlayer.displayClientMessage(
                        Component.translatable("message.lorrira.eye.unworthy"), true);
            } else {
                StrangeServer.learn(serverPlayer, Spell.TIME_REVERSAL);
                StrangeServer.learn(serverPlayer, Spell.ASTRAL_PROJECTION);
            }
        }
        // Reports success even when the player is turned away, and hands back the held stack
        // without shrinking it.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Always draws the enchantment glint, whatever the stack holds.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.lorrira.eye")
                .withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.translatable("tooltip.lorrira.eye.use")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
