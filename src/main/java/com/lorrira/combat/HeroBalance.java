/*
 * Scales damage that players take by a factor chosen from their hero form, and gives empty-handed
 * Panther and Flash wearers a flat punch bonus. The damage listener skips non-players, unblockable
 * and fall damage, and anyone with a tiered suit; for the rest it multiplies the amount by the
 * factor from the resistance table. The tick listener runs on the server every 10 ticks and keeps
 * one transient attack-damage modifier, keyed by PUNCH, in step with the player's suit and main
 * hand.
 */
package com.lorrira.combat;

import com.lorrira.ant.AntSuit;
import com.lorrira.bat.BatSuit;
import com.lorrira.cap.CapSuit;
import com.lorrira.flash.FlashSuit;
import com.lorrira.groot.Groot;
import com.lorrira.hulk.Hulk;
import com.lorrira.loki.LokiSuit;
import com.lorrira.nano.IronSpider;
import com.lorrira.panther.PantherSuit;
import com.lorrira.spider.SpiderSuit;
import com.lorrira.strange.StrangeServer;
import com.lorrira.suit.SuitHelper;
import com.lorrira.thor.ThorSuit;
import com.lorrira.venom.VenomServer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lorrira")
public final class HeroBalance {
    /**
     * Returns the first matching form's damage multiplier, checked top to bottom, so a player who
     * fits several forms gets the earlier one and reordering the checks changes results. For
     * example, a Hulk keeps 0.25 of each hit, so 20 damage becomes 5.
     */
    public static float resistance(Player p) {
        if (Hulk.isHulk(p)) {
            return 0.25f;   // the strongest hide in the game
        }
        if (Groot.isGroot(p)) {
            return 0.5f;
        }
        // Heavy armour.
        if (VenomServer.isVenom(p) || IronSpider.isWearing(p)) {
            return 0.35f;
        }
        if (ThorSuit.isWorthy(p) || PantherSuit.isWearing(p)) {
            return 0.35f;
        }
        // Lightly armoured.
        if (SpiderSuit.isWearingFullSuit(p) || CapSuit.isWearingFullSuit(p)) {
            return 0.5f;
        }
        if (BatSuit.isBeyond(p)) {
            return 0.45f;
        }
        if (BatSuit.isBatsuit(p)) {
            return 0.55f;
        }
        // Light suits.
        if (AntSuit.isWearing(p) || FlashSuit.isWearing(p) || LokiSuit.isWearing(p)) {
            return 0.6f;
        }
        // Mystic robes.
        if (StrangeServer.wearsRobes(p)) {
            return 0.65f;
        }
        return 1f;          // no hero form, no protection
    }

    /**
     * LOW priority runs after normal-priority listeners, so the scaling applies to whatever amount
     * they leave.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player p)
                // Unblockable and fall damage pass through unchanged.
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || event.getSource().is(DamageTypeTags.IS_FALL)) {
            return;
        }
        // Players in a tiered suit are left alone here.
        if (SuitHelper.getWornTier(p) != null) {
            return;
        }
        float r = resistance(p);
        // A factor of 1 means no form matched, and the amount is left untouched.
        if (r < 1f) {
            event.setAmount(event.getAmount() * r);
        }
    }

    /** Empty-handed Panther and Flash punches get a flat attack damage bonus. */
    private static final ResourceLocation PUNCH = ResourceLocation.fromNamespaceAndPath("lorrira", "hero_punch");

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        // Only every tenth server tick, so the bonus can trail a change of held item or suit by up
        // to 10 ticks.
        if (p.level().isClientSide || p.tickCount % 10 != 0) {
            return;
        }
        AttributeInstance attack = p.getAttribute(Attributes.ATTACK_DAMAGE);
        // With no attack-damage attribute, there is nothing to attach the modifier to.
        if (attack == null) {
            return;
        }
        // Panther is checked first, so a player matching both gets 9, not 6.
        double bonus = PantherSuit.isWearing(p) ? 9.0 : FlashSuit.isWearing(p) ? 6.0 : 0.0;
        boolean on = bonus > 0 && p.getMainHandItem().isEmpty();
        // Only touch the modifier when it actually changes.
        AttributeModifier cur = attack.getModifier(PUNCH);
        // Adds or replaces the modifier only when the amount differs; switching from Flash (6) to
        // Panther (9) replaces it. A transient modifier is not saved with the player.
        if (on && (cur == null || cur.amount() != bonus)) {
            attack.addOrUpdateTransientModifier(new AttributeModifier(PUNCH, bonus, AttributeModifier.Operation.ADD_VALUE));
        } else if (!on && cur != null) {
            attack.removeModifier(PUNCH);
        }
    }

    private HeroBalance() {
    }
}
