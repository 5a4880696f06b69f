package com.lorrira.suit;

import com.lorrira.registry.ModParticles;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Forearm Blades: while out and the main hand is empty, melee hits deal
 * bonus damage, show a slash effect and cleave nearby mobs.
 *
 * <p>The out/retracted state lives in the chestplate's custom data.
 */
@EventBusSubscriber(modid = "lorrira")
public final class ForearmBlades {

    /** Bonus damage on a bladed strike. */
    private static final float BONUS = 7.0f;
    /** Set while the cleave hits land, so they don't re-enter onHit and cleave back. */
    private static boolean cleaving;

    private ForearmBlades() {}

    /** Whether the blades on this chestplate are out. */
    public static boolean out(ItemStack chest) {
        CustomData data = chest.get(DataComponents.CUSTOM_DATA);
        // Missing custom data or key reads as retracted.
        return data != null && data.copyTag().getBoolean("BladesOut");
    }

    /** The worn suit has blades, they are out, and the player is bare-handed. */
    public static boolean active(Player player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        return tier != null && tier.hasForearmBlades()
                && out(player.getItemBySlot(EquipmentSlot.CHEST))
                && player.getMainHandItem().isEmpty();
    }

    /** Deploy or retract the worn blades. */
    public static void toggle(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasForearmBlades()) return;
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Flips the stored state. The state travels with the chestplate stack.
        boolean nowOut = !out(chest);
        CustomData.update(DataComponents.CUSTOM_DATA, chest,
                tag -> tag.putBoolean("BladesOut", nowOut));
        player.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                nowOut ? SoundEvents.ARMOR_EQUIP_NETHERITE.value() : SoundEvents.ARMOR_EQUIP_IRON.value(),
                SoundSource.PLAYERS, 1.0f, nowOut ? 1.5f : 1.1f);
    }

    /** Melee from the deployed blades: bonus damage, blade-slash FX and a
     *  small cleave sweep around the struck target. */
    @SubscribeEvent
    public static void onHit(LivingIncomingDamageEvent event) {
        if (cleaving || !Jackhammers.isSwing(event)) return;
        // Both the direct and the causing entity must be this player, with player-attack damage,
        // and the damage must land a swing. That limits the bonus to bare-handed melee and leaves
        // out projectiles and suit weapons.
        if (!(event.getSource().getDirectEntity() instanceof Player player)) return;
        if (event.getSource().getEntity() != player
                || !event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        if (!active(player)) return;

        // A flat +7 on the incoming amount, whatever the base hit.
        event.setAmount(event.getAmount() + BONUS);
        LivingEntity target = event.getEntity();
        // Effects need a server level. The bonus above is applied either way.
        if (!(player.level() instanceof ServerLevel level)) return;
        level.sendParticles(ModParticles.SLASH.get(), target.getX(), target.getY(0.5), target.getZ(),
                1, 0, 0, 0, 0);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 1.3f);

        // Cleave: hit other non-allied mobs close to the target.
        cleaving = true;
        try {
            for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                    target.getBoundingBox().inflate(1.0),
                    e -> e != target && e != player && !e.isAlliedTo(player) && !(e instanceof Player))) {
                // A fixed 3.5, not scaled by the main hit.
                other.hurt(level.damageSources().playerAttack(player), 3.5f);
            }
        } finally {
            cleaving = false;
        }
    }
}
