package com.lorrira.flash;

import com.lorrira.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;

/** Shared Flash suit helpers and tuning values. */
public final class FlashSuit {
    /**
     * Fixed ids let the same modifier be found, replaced and removed on each tick.
     */
    public static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "flash_speed");
    public static final ResourceLocation STEP_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "flash_step");

    /** Scale of the speed boost: boost = MAX_BOOST · level^1.5. */
    public static final double MAX_BOOST = 9.0;

    /** Speed level threshold for water effects. */
    public static final float WATER_LEVEL = 0.3f;
    /** Speed level at which the sonic boom plays. */
    public static final float SUPERSONIC_LEVEL = 0.9f;

    /** Speed level at which the Speed Force burst plays. */
    public static final float SPEED_FORCE_LEVEL = 2.4f;

    /** Speed level ceiling per gear; index = gear (0 = off). */
    public static final float[] GEAR_CAP = {0f, 1.0f, 1.8f, 2.6f};

    /**
     * All four pieces are required. Any other item in any slot counts as not wearing the suit.
     */
    public static boolean isWearing(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is((Item) ModItems.FLASH_HELMET.get())
                && entity.getItemBySlot(EquipmentSlot.CHEST).is((Item) ModItems.FLASH_CHESTPLATE.get())
                && entity.getItemBySlot(EquipmentSlot.LEGS).is((Item) ModItems.FLASH_LEGGINGS.get())
                && entity.getItemBySlot(EquipmentSlot.FEET).is((Item) ModItems.FLASH_BOOTS.get());
    }

    /** Movement-speed multiplier for a given level: 9·l^1.5. */
    public static double boostFor(float level) {
        // Level 1 gives 9, 1.8 gives about 21.7, and 2.6 gives about 37.7.
        return MAX_BOOST * Math.pow(level, 1.5);
    }

    /** Inverse of {@link #boostFor}: reads the level back from the applied speed modifier,
     *  capped at the top gear ceiling. */
    public static float levelOf(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return 0f;
        AttributeModifier modifier = speed.getModifier(SPEED_ID);
        if (modifier == null) return 0f;
        // The exponent 2/3 undoes the 1.5 power. max(0, …) keeps pow from getting a negative base.
        // Since the modifier is rewritten only after a 0.02 drift, the result can trail the true
        // level slightly. Below level 0.02 there is no modifier, so this returns 0.
        return (float) Math.min(GEAR_CAP[3], Math.pow(Math.max(0, modifier.amount()) / MAX_BOOST, 2.0 / 3.0));
    }

    private FlashSuit() {}
}
