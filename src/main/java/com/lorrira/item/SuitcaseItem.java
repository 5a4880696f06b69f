/*
 * Carries up to four armor pieces in its CONTAINER data component and, on use, equips them all at
 * once. pack and contents are the write and read sides of that component, in the slot order of
 * SuitHelper.ARMOR_SLOTS. The use handler checks every needed slot before changing any, then puts
 * the pieces on and spends one suitcase.
 */
package com.lorrira.item;

import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * The Mark V Suitcase: suit pieces packed into a single item.
 *
 * Using it puts the packed pieces into their armor slots and consumes the
 * suitcase. It is refused if any slot a packed piece needs is already occupied,
 * so the pack is never wasted.
 */
public class SuitcaseItem extends Item {
    public SuitcaseItem(Properties properties) {
        super(properties);
    }

    /** A suitcase packed with the given pieces, in {@link SuitHelper#ARMOR_SLOTS} order. */
    public static ItemStack pack(List<ItemStack> pieces) {
        // The result is always a Mark 5 suitcase whatever pieces are given; fromItems keeps list
        // order, so index i maps to ARMOR_SLOTS[i].
        ItemStack stack = new ItemStack(ModItems.MARK_5_SUITCASE.get());
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(pieces));
        return stack;
    }

    private static NonNullList<ItemStack> contents(ItemStack stack) {
        // Always four slots, one per armor slot; a stack without the component reads as four empty
        // pieces.
        NonNullList<ItemStack> pieces = NonNullList.withSize(4, ItemStack.EMPTY);
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            container.copyInto(pieces);
        }
        return pieces;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client returns success unchanged; equipping and consuming happen only on the server.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.success(stack);
        }
        NonNullList<ItemStack> pieces = contents(stack);
        // Never spend the pack over a suit already worn.
        boolean any = false;
        // All four slots are checked before anything is equipped, so a blocked slot leaves both
        // the player and the pack unchanged. Only slots the pack fills are checked, so a pack with
        // just boots works over a worn helmet.
        for (int slot = 0; slot < 4; slot++) {
            if (!pieces.get(slot).isEmpty()) {
                any = true;
                if (!player.getItemBySlot(SuitHelper.ARMOR_SLOTS[slot]).isEmpty()) {
                    serverPlayer.displayClientMessage(Component.translatable("message.lorrira.suitcase.armor_on"), true);
                    return InteractionResultHolder.fail(stack);
                }
            }
        }
        // A pack with no pieces is refused rather than spent for nothing.
        if (!any) {
            serverPlayer.displayClientMessage(Component.translatable("message.lorrira.suitcase.empty"), true);
            return InteractionResultHolder.fail(stack);
        }
        for (int slot = 0; slot < 4; slot++) {
            if (!pieces.get(slot).isEmpty()) {
                // copy() gives each worn piece its own stack, separate from the list read out of
                // the component.
                player.setItemSlot(SuitHelper.ARMOR_SLOTS[slot], pieces.get(slot).copy());
            }
        }
        ServerLevel server = serverPlayer.serverLevel();
        server.playSound(null, player.getX(), player.getY() + 1.0, player.getZ(), ModSounds.SUITCASE_UNPACK.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        // Thirty particles at chest height, spread 0.35 horizontally and 0.7 vertically.
        server.sendParticles(ModParticles.ELECTRIC.get(), player.getX(), player.getY() + 1.0, player.getZ(), 30,
                0.35, 0.7, 0.35, 0.15);
        // Only one suitcase is spent, even if the hand holds a stack of them.
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int count = 0;
        // Counts the non-empty pieces, so the tooltip shows a number from 0 to 4.
        for (ItemStack piece : contents(stack)) {
            if (!piece.isEmpty()) {
                count++;
            }
        }
        tooltip.add(Component.translatable("tooltip.lorrira.suitcase.pieces", count).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.lorrira.suitcase.use").withStyle(ChatFormatting.DARK_GRAY));
    }
}
