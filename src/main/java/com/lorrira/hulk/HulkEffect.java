/*
 * Defines the Hulk form as a beneficial mob effect whose constructor registers thirteen attribute
 * modifiers, each under its own lorrira id. Because the stats exist only as these modifiers, they
 * apply while the effect is active and are dropped when it ends. The scale modifier's id is public
 * because other code checks for it to tell whether an entity is in form.
 */
package com.lorrira.hulk;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Hulk form. All of its strength, size, toughness and mobility lives in
 * attribute modifiers, so everything goes away when the effect ends.
 */
public class HulkEffect extends MobEffect {

    /**
     * Hulk.isHulk checks the SCALE attribute for a modifier with this exact id, so changing it
     * also changes how form detection and the suit's texture swap behave.
     */
    public static final ResourceLocation SCALE_ID = id("hulk_scale");

    public HulkEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x4CAF3C);
        // ADD_MULTIPLIED_BASE adds 0.40 times the base value, so a base scale of 1.0 becomes 1.4.
        addAttributeModifier(Attributes.SCALE, SCALE_ID, 0.40,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        addAttributeModifier(Attributes.ATTACK_DAMAGE, id("hulk_strength"), 37.0,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.ATTACK_KNOCKBACK, id("hulk_knockback"), 1.5,
                AttributeModifier.Operation.ADD_VALUE);
        // With a player's usual base of 20, max health becomes 40. toggleForm then fills health to
        // this new maximum after adding the effect.
        addAttributeModifier(Attributes.MAX_HEALTH, id("hulk_health"), 20.0,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.ARMOR, id("hulk_hide"), 12.0,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.ARMOR_TOUGHNESS, id("hulk_toughness"), 8.0,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, id("hulk_mass"), 0.8,
                AttributeModifier.Operation.ADD_VALUE);
        // ADD_MULTIPLIED_TOTAL is applied after the other operations and multiplies the total by
        // 1.2. For example, a speed of 0.1 becomes 0.12.
        addAttributeModifier(Attributes.MOVEMENT_SPEED, id("hulk_speed"), 0.2,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addAttributeModifier(Attributes.JUMP_STRENGTH, id("hulk_jump"), 0.45,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.STEP_HEIGHT, id("hulk_step"), 0.6,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.SAFE_FALL_DISTANCE, id("hulk_fall"), 20.0,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.ENTITY_INTERACTION_RANGE, id("hulk_reach"), 1.0,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.BLOCK_INTERACTION_RANGE, id("hulk_block_reach"), 1.0,
                AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Every modifier needs a distinct id in the lorrira namespace, so that each one can be added
     * and removed on its own.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", path);
    }
}
