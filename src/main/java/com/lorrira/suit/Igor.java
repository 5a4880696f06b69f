/*
 * Keeps four attribute modifiers (scale, entity reach, block reach and step height) on a player
 * only while the worn tier is MARK_38. Each row of FRAME gives an attribute, a modifier id, an
 * amount and an operation. Every fifth tick, tick walks all rows: it adds missing modifiers,
 * replaces those whose amount differs, and removes them when another tier is worn. The modifiers
 * are added as transient, so the game does not save them and tick reapplies them.
 */
package com.lorrira.suit;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Mark 38 frame modifiers: larger scale, longer reach and higher step height.
 * The modifiers are present only while the Mark 38 is worn.
 */
public final class Igor {
    // Attribute, modifier id, amount, operation.
    private static final Object[][] FRAME = {
            { Attributes.SCALE, id("scale"), 0.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE },
            { Attributes.ENTITY_INTERACTION_RANGE, id("reach"), 0.75,
                    AttributeModifier.Operation.ADD_VALUE },
            { Attributes.BLOCK_INTERACTION_RANGE, id("block_reach"), 0.75,
                    AttributeModifier.Operation.ADD_VALUE },
            { Attributes.STEP_HEIGHT, id("step"), 0.4,
                    AttributeModifier.Operation.ADD_VALUE },
    };

    /**
     * For example, "scale" becomes lorrira:igor_scale. A fixed id lets tick find and remove its
     * own modifier.
     */
    private static ResourceLocation id(String key) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "igor_" + key);
    }

    public static void tick(ServerPlayer player, SuitTier tier) {
        // Changes take effect up to four ticks late.
        if (player.tickCount % 5 != 0) return;
        boolean on = tier == SuitTier.MARK_38;
        for (Object[] row : FRAME) {
            AttributeInstance attr = player.getAttribute((Holder<Attribute>) row[0]);
            // Attributes the player does not have are skipped.
            if (attr == null) continue;
            ResourceLocation id = (ResourceLocation) row[1];
            AttributeModifier mod = attr.getModifier(id);
            // The amount from the table is unboxed for the comparison, and the old modifier is
            // removed first so the add below can put in the current amount.
            if (on && mod != null && mod.amount() != (double) row[2]) {
                attr.removeModifier(id);           // amount differs from the table
                mod = null;
            }
            if (on && mod == null) {
                attr.addTransientModifier(new AttributeModifier(id, (double) row[2],
                        (AttributeModifier.Operation) row[3]));
            } else if (!on && attr.hasModifier(id)) {
                attr.removeModifier(id);
            }
        }
    }

    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private Igor() {}
}
