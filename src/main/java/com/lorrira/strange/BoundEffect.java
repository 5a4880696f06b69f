/*
 * A harmful mob effect that pins its target by reducing movement speed, flying speed and jump
 * strength to zero.
 */
package com.lorrira.strange;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Crimson Bands — the affected entity cannot walk, fly or jump. */
public class BoundEffect extends MobEffect {
    /**
     * Names the movement-speed modifier; the flying and jump modifiers use their own ids below.
     */
    public static final ResourceLocation SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("lorrira", "crimson_bands");

    public BoundEffect() {
        // 0xC81E28 is the effect's red colour.
        super(MobEffectCategory.HARMFUL, 0xC81E28);
        // ADD_MULTIPLIED_TOTAL with −1.0 multiplies the final value by (1 − 1) = 0. For example, a
        // speed of 0.1 becomes 0, whatever other modifiers apply.
        this.addAttributeModifier(Attributes.MOVEMENT_SPEED, SPEED_ID, -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        this.addAttributeModifier(Attributes.FLYING_SPEED,
                ResourceLocation.fromNamespaceAndPath("lorrira", "crimson_bands_fly"), -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        this.addAttributeModifier(Attributes.JUMP_STRENGTH,
                ResourceLocation.fromNamespaceAndPath("lorrira", "crimson_bands_jump"), -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
}
