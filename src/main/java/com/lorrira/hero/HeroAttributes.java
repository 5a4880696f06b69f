package com.lorrira.hero;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/** Attribute modifiers, swapped in and out as a hero changes. Every mod here is transient,
 *  so it is not saved with the player. */
public final class HeroAttributes {

    /** Add, remove or leave alone one modifier. */
    public static void set(Player player, Holder<Attribute> attr, ResourceLocation id,
                           double amount, AttributeModifier.Operation op, boolean on) {
        AttributeInstance a = player.getAttribute(attr);
        if (a == null) return; // attribute not present on this player
        // The check is by id, so calling this every tick adds the modifier only once. Amount and
        // op count only when adding, so a new amount needs a remove first.
        if (on && !a.hasModifier(id)) a.addTransientModifier(new AttributeModifier(id, amount, op));
        else if (!on && a.hasModifier(id)) a.removeModifier(id);
    }

    /**
     * Amount and op are ignored when switching off.
     */
    public static void remove(Player player, Holder<Attribute> attr, ResourceLocation id) {
        set(player, attr, id, 0, AttributeModifier.Operation.ADD_VALUE, false);
    }

    private HeroAttributes() {}
}
