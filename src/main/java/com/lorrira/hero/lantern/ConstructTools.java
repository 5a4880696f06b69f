/*
 * Declares the six construct tools, each a subclass of the matching vanilla tool. The five tiered
 * ones use the netherite tier and their own attack attributes, and shears take the tool component
 * instead. Every class sends its inventory tick to ConstructItem.tick, which empties the stack
 * unless a Green Lantern holds it in the selected slot or the off hand. Dropped copies go to
 * ConstructItem.entityTick, which discards them on the server, and all six always render with the
 * enchantment glint.
 */
package com.lorrira.hero.lantern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;

/**
 * Every tool a Lantern can wish up. They always glint, and they vanish as soon as
 * they leave a Green Lantern's hand.
 */
public final class ConstructTools {

    /**
     * Only a holder for the nested classes; it is never instantiated.
     */
    private ConstructTools() {}

    public static class Sword extends SwordItem {
        public Sword(Properties props) {
            // createAttributes adds the tier's bonus of 4 to the given 5 on top of the player's
            // base 1, so the sword hits for 10. Its speed is 4 - 2.2 = 1.8.
            super(Tiers.NETHERITE, props.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 5, -2.2f)));
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Runs on every inventory tick; the shared check returns at once on the client, so the
            // stack is only emptied server side.
            ConstructItem.tick(stack, level, entity, slot, selected);
        }

        @Override
        public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
            // Returning true skips the rest of the item entity's update, and the server has
            // discarded it by then.
            return ConstructItem.entityTick(entity);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            // The glint is forced whether or not the stack has enchantments.
            return true;
        }
    }

    public static class Pick extends PickaxeItem {
        public Pick(Properties props) {
            // Damage 1 + 1 + 4 = 6, speed 4 - 2.8 = 1.2.
            super(Tiers.NETHERITE, props.attributes(PickaxeItem.createAttributes(Tiers.NETHERITE, 1.0f, -2.8f)));
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            ConstructItem.tick(stack, level, entity, slot, selected);
        }

        @Override
        public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
            return ConstructItem.entityTick(entity);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            return true;
        }
    }

    public static class Axe extends AxeItem {
        public Axe(Properties props) {
            // Damage 1 + 5 + 4 = 10, speed 4 - 3.0 = 1.0.
            super(Tiers.NETHERITE, props.attributes(AxeItem.createAttributes(Tiers.NETHERITE, 5.0f, -3.0f)));
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            ConstructItem.tick(stack, level, entity, slot, selected);
        }

        @Override
        public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
            return ConstructItem.entityTick(entity);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            return true;
        }
    }

    public static class Shovel extends ShovelItem {
        public Shovel(Properties props) {
            // Damage 1 + 1.5 + 4 = 6.5, speed 1.0.
            super(Tiers.NETHERITE, props.attributes(ShovelItem.createAttributes(Tiers.NETHERITE, 1.5f, -3.0f)));
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            ConstructItem.tick(stack, level, entity, slot, selected);
        }

        @Override
        public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
            return ConstructItem.entityTick(entity);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            return true;
        }
    }

    public static class Hoe extends HoeItem {
        public Hoe(Properties props) {
            // The -4 cancels the tier's +4 bonus, leaving the bare 1 damage, while speed stays at
            // the base 4.0.
            super(Tiers.NETHERITE, props.attributes(HoeItem.createAttributes(Tiers.NETHERITE, -4.0f, 0.0f)));
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            ConstructItem.tick(stack, level, entity, slot, selected);
        }

        @Override
        public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
            return ConstructItem.entityTick(entity);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            return true;
        }
    }

    public static class Shears extends ShearsItem {
        public Shears(Properties props) {
            // Shears have no tier, so their mining behaviour comes from the standard shears tool
            // component set on the properties.
            super(props.component(DataComponents.TOOL, ShearsItem.createToolProperties()));
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            ConstructItem.tick(stack, level, entity, slot, selected);
        }

        @Override
        public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
            return ConstructItem.entityTick(entity);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            return true;
        }
    }
}
