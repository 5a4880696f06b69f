/*
 * Provides the planting items and the twig name storage that link dead and replanted creatures.
 * One Seed class serves both the seed and the twig: a flag decides whether the stored name is read
 * back, used for the new entity and shown in the tooltip. twig writes a name into the item's
 * custom data when the entity dies, and nameOf reads it back when planting or showing a tooltip.
 */
package com.lorrira.groot;

import com.lorrira.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Seed and twig items that plant Groot; a twig remembers his name. */
public final class GrootItems {

    /** Plants a baby Groot on dirt or farmland; a twig brings back a reborn, named Groot. */
    public static class Seed extends Item {

        /**
         * True for the twig item, which carries a name and marks the sprout reborn; false for the
         * plain seed.
         */
        private final boolean twig;

        public Seed(Properties properties, boolean twig) {
            super(properties);
            this.twig = twig;
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            BlockPos pos = context.getClickedPos();
            BlockState soil = context.getLevel().getBlockState(pos);
            // Planting needs the top face of a dirt-tagged block or farmland, and a replaceable
            // block above it.
            if (context.getClickedFace() != Direction.UP
                    || !(soil.is(BlockTags.DIRT) || soil.is(Blocks.FARMLAND))
                    || !context.getLevel().getBlockState(pos.above()).canBeReplaced()) {
                // The hint goes to the action bar, only on the server and only when a player did
                // the click.
                if (!context.getLevel().isClientSide && context.getPlayer() != null) {
                    context.getPlayer().displayClientMessage(
                            Component.translatable("message.lorrira.groot.needs_soil"), true);
                }
                return InteractionResult.FAIL;
            }
            if (context.getLevel() instanceof ServerLevel level) {
                ItemStack stack = context.getItemInHand();
                // Spawns a baby at the centre of the block above the soil, tamed to the clicking
                // player, if any.
                GrootEntity groot = GrootEntity.sprout(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                        context.getPlayer(), twig ? nameOf(stack) : null, GrootEntity.BABY);
                if (groot != null && twig) {
                    groot.markReborn();
                }
                // Without a player, or outside creative mode, one item is used up.
                if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }
            // Also reached on the client after the soil checks, where nothing is spawned.
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            Component name = twig ? nameOf(stack) : null;
            if (name != null) {
                tooltip.add(Component.translatable("tooltip.lorrira.groot_twig.name", name)
                        .withStyle(ChatFormatting.GREEN));
            }
            tooltip.add(Component.translatable(twig ? "tooltip.lorrira.groot_twig" : "tooltip.lorrira.flora_colossus_seed")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    public static ItemStack twig(@Nullable Component name) {
        ItemStack stack = new ItemStack(ModItems.GROOT_TWIG.get());
        if (name != null) {
            CompoundTag tag = new CompoundTag();
            // Stores only the plain text of the name, so any styling is lost when it is read back.
            tag.putString("GrootName", name.getString());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    static @Nullable Component nameOf(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        // A missing key reads as an empty string, which maps to null below, as does an empty
        // stored name.
        String name = data.copyTag().getString("GrootName");
        return name.isEmpty() ? null : Component.literal(name);
    }

    /**
     * Holds only static members and nested classes, so instances are not needed.
     */
    private GrootItems() {
    }
}
