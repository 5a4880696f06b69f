/*
 * Item that, when used on the server, passes each spell it was built with to StrangeServer.learn
 * and takes one book from the stack only if some call reported true and the player is not in
 * creative mode. It always renders with the enchantment glint and lists every held spell as a gold
 * tooltip line.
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
 * A spellbook that teaches one or more spells when used. Using it teaches every spell it holds and, if
 * anything new was learned, consumes one book (unless creative); it glows like an enchanted item.
 */
public class SpellbookItem extends Item {
    private final Spell[] spells;

    public SpellbookItem(Properties properties, Spell... spells) {
        super(properties);
        this.spells = spells;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            boolean learnedAny = false;
            // The non-short-circuit |= means every spell is still taught after an earlier one has
            // already returned true.
            for (Spell spell : spells) learnedAny |= StrangeServer.learn(sp, spell);
            if (learnedAny && !player.getAbilities().instabuild) stack.shrink(1);
        }
        // Returned on both sides, so the client also treats the use as a success.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        for (Spell spell : spells) {
            tooltip.add(Component.translatable("tooltip.lorrira.spellbook", Component.translatable(spell.translationKey()))
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
