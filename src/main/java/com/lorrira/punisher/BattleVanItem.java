/*
 * Turns a click on a block's top face into a placed battle van. useOn takes the van's facing from
 * the player and its anchor from the clicked block, checks the whole layout with
 * BattleVan.canPlace, and on the server calls BattleVan.place with any locker contents carried on
 * the stack before using up the item. appendHoverText reads the same container component, sized as
 * lockers times locker slots, to list up to five stored stacks.
 */
package com.lorrira.punisher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Deploys the van on top of the clicked block, facing the way the player looks. */
public class BattleVanItem extends Item {

    public BattleVanItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Only the top face is accepted, and a player is required because the van's facing comes
        // from their look direction.
        if (context.getClickedFace() != Direction.UP || player == null) {
            return InteractionResult.PASS;
        }

        Direction front = player.getDirection();
        // The anchor is one above the clicked block, shifted one to the left
        // of the front.
        Direction right = front.getClockWise();
        // relative(right, -1) steps one block counter-clockwise of front; facing north, right is
        // east, so the anchor sits one block west, and the four-wide layout then spans from that
        // column to two east of the clicked one.
        BlockPos anchor = context.getClickedPos().above().relative(right, -1);

        // The check runs on both sides so the client also returns FAIL, but the message is sent
        // only from the server.
        if (!BattleVan.canPlace(level, anchor, front)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.lorrira.battle_van.no_space"), true);
            }
            return InteractionResult.FAIL;
        }

        if (!level.isClientSide) {
            // A fresh item has no container component, so this passes null and the lockers start
            // empty.
            BattleVan.place(level, anchor, front, context.getItemInHand().get(DataComponents.CONTAINER));
            level.playSound(null, anchor, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 1.0F, 0.6F);
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.lorrira.battle_van")
                .withStyle(ChatFormatting.GRAY));

        ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        if (contents == null) {
            return;
        }
        // Read every locker slot; the first few filled ones are listed.
        NonNullList<ItemStack> stored = NonNullList.withSize(
                BattleVan.LOCKERS * BattleVan.LOCKER_SLOTS, ItemStack.EMPTY);
        contents.copyInto(stored);

        int total = 0;
        int shown = 0;
        for (ItemStack s : stored) {
            if (s.isEmpty()) {
                continue;
            }
            total++;
            // Counts filled slots, not item totals; with 8 filled slots, 5 lines are listed and
            // the line below reports 3 more.
            if (shown < 5) {
                shown++;
                tooltip.add(Component.translatable("tooltip.lorrira.battle_van.item",
                        s.getHoverName(), s.getCount()).withStyle(ChatFormatting.GRAY));
            }
        }
        if (total > shown) {
            tooltip.add(Component.translatable("tooltip.lorrira.battle_van.more", total - shown)
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
