package com.lorrira.wolverine;

import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Wolverine suit: a four-piece armour set whose passives activate while all four pieces are worn:
 *
 * <ul>
 *   <li><b>+3 attack damage</b>, applied to every hit.</li>
 *   <li><b>+0.5 knockback resistance.</b></li>
 *   <li><b>+8% movement speed and +4 blocks safe fall distance</b>, re-evaluated every 10 ticks.</li>
 *   <li><b>Claws:</b> toggled on the suit; with an empty main hand they add +7 attack damage and +0.6 attack
 *       speed, wear down the target's armour on each hit and break axe- and hoe-mineable blocks, wool and
 *       leaves faster. Holding an item retracts them.</li>
 *   <li><b>Second Wind:</b> at most once per cooldown a death is cancelled; the player is left at 2 hearts
 *       with resistance and regeneration, and a ravager roar plays.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "lorrira")
public final class WolverineSuit {

    private WolverineSuit() {}

    /** Ticks between two Second Wind saves. */
    public static final int SECOND_WIND_COOLDOWN = 20 * 60;

    /**
     * Every modifier ID gets the wolverine_ prefix, e.g. id("claws") gives
     * lorrira:wolverine_claws. STRENGTH and CLAWS both modify attack damage, so their IDs must
     * differ or one would block the other.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "wolverine_" + path);
    }

    private static final ResourceLocation STRENGTH = id("strength");
    private static final ResourceLocation SKELETON = id("skeleton");
    private static final ResourceLocation SPEED = id("speed");
    private static final ResourceLocation FALL = id("fall");
    private static final ResourceLocation CLAWS = id("claws");
    private static final ResourceLocation CLAW_SPEED = id("claw_speed");

    /**
     * Game time until which each player's Second Wind is spent. It lives only in this static map
     * and is not saved, so cooldowns reset when the server restarts.
     */
    private static final Map<UUID, Long> SECOND_WIND = new HashMap<>();

    /**
     * All four slots must hold the exact suit items. Losing any one turns every passive off.
     */
    public static boolean isWearing(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.WOLVERINE_COWL.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.WOLVERINE_SUIT.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.WOLVERINE_TROUSERS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(ModItems.WOLVERINE_BOOTS.get());
    }

    /** Claws deployed: the chest piece is the suit and carries the claws-out flag. */
    public static boolean clawsOut(LivingEntity entity) {
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        // An absent component counts as sheathed.
        return chest.is(ModItems.WOLVERINE_SUIT.get())
                && Boolean.TRUE.equals(chest.get(ModDataComponents.CLAWS_OUT.get()));
    }

    /** Claws deployed and usable: main hand empty and the full suit worn. */
    public static boolean clawsReady(Player player) {
        return clawsOut(player) && player.getMainHandItem().isEmpty() && isWearing(player);
    }

    /** Deploys or sheathes the claws; deploying needs an empty main hand. */
    public static void toggleClaws(ServerPlayer player) {
        // Without the full set the toggle does nothing, with no message or sound.
        if (!isWearing(player)) {
            return;
        }
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // The state being switched to, not the current one.
        boolean out = !clawsOut(player);
        if (out && !player.getMainHandItem().isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("message.lorrira.wolverine.hands_full"), true);
            return;
        }
        if (out) {
            chest.set(ModDataComponents.CLAWS_OUT.get(), true);
        } else {
            // Sheathing removes the component rather than storing false.
            chest.remove(ModDataComponents.CLAWS_OUT.get());
        }
        // With a null player the sound goes to everyone nearby, including this player.
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                out ? SoundEvents.TRIDENT_HIT : SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS,
                1.0F, out ? 1.7F : 1.4F);
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE.value(), SoundSource.PLAYERS, 0.8F, out ? 1.9F : 1.5F);
    }

    /**
     * Adds only when missing and removes only when present, so it can run every tick. Transient
     * modifiers are not saved, and onTick puts them back after a reload.
     */
    private static void modifier(Player player, Holder<Attribute> attribute, ResourceLocation id,
                                 double amount, AttributeModifier.Operation op, boolean on) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        if (on && !instance.hasModifier(id)) {
            instance.addTransientModifier(new AttributeModifier(id, amount, op));
        } else if (!on && instance.hasModifier(id)) {
            instance.removeModifier(id);
        }
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        boolean on = isWearing(player);
        // Holding an item in the main hand retracts the claws.
        if (clawsOut(player) && !player.getMainHandItem().isEmpty()) {
            // Clears the flag as well, so the claws stay sheathed after the hand empties again
            // until toggled.
            player.getItemBySlot(EquipmentSlot.CHEST).remove(ModDataComponents.CLAWS_OUT.get());
        }
        // Claw modifiers update every tick, so picking up an item removes the bonus before the
        // next swing.
        boolean claws = clawsReady(player);
        modifier(player, Attributes.ATTACK_DAMAGE, CLAWS, 7.0, AttributeModifier.Operation.ADD_VALUE, claws);
        modifier(player, Attributes.ATTACK_SPEED, CLAW_SPEED, 0.6,
                AttributeModifier.Operation.ADD_VALUE, claws);
        // Set bonuses change only on every tenth tick, so removing a piece can leave them active
        // for up to 9 more ticks.
        if (player.tickCount % 10 != 0) {
            return;
        }
        modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH, 3.0, AttributeModifier.Operation.ADD_VALUE, on);
        modifier(player, Attributes.KNOCKBACK_RESISTANCE, SKELETON, 0.5,
                AttributeModifier.Operation.ADD_VALUE, on);
        // Multiplies the final speed by 1.08, e.g. a total of 0.1 becomes 0.108.
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED, 0.08,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, on);
        modifier(player, Attributes.SAFE_FALL_DISTANCE, FALL, 4.0, AttributeModifier.Operation.ADD_VALUE, on);
    }

    /** Claw hits take three points of durability from each damageable armour piece the target wears. */
    @SubscribeEvent
    public static void onClawHit(LivingIncomingDamageEvent event) {
        // Only direct player melee with ready claws counts. Projectiles and other damage types are
        // skipped.
        if (!(event.getSource().getDirectEntity() instanceof Player player)
                || !event.getSource().is(DamageTypes.PLAYER_ATTACK) || !clawsReady(player)) {
            return;
        }
        LivingEntity target = event.getEntity();
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            ItemStack armour = target.getItemBySlot(slot);
            if (!armour.isEmpty() && armour.isDamageableItem()) {
                // The slot is passed so a piece that breaks is reported for that slot.
                armour.hurtAndBreak(3, target, slot);
            }
        }
        // Crit particles sent from the server so nearby players see them.
        if (target.level() instanceof ServerLevel level) {
            // Spawned at 60% of the target's height, e.g. 1.08 blocks up on a 1.8-block-tall
            // target.
            level.sendParticles(ParticleTypes.CRIT, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 6, 0.3, 0.3, 0.3, 0.2);
        }
    }

    /** Claws break axe- and hoe-mineable blocks, wool and leaves eight times faster. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!clawsReady(event.getEntity())) {
            return;
        }
        BlockState state = event.getState();
        if (state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.MINEABLE_WITH_HOE)
                || state.is(BlockTags.WOOL) || state.is(BlockTags.LEAVES)) {
            // Based on the original speed, so a change made to the new speed by an earlier handler
            // is replaced, not multiplied.
            event.setNewSpeed(event.getOriginalSpeed() * 8.0F);
        }
    }

    /** Second Wind: briefly deny death, at most once per minute. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Damage that bypasses invulnerability, such as the void or /kill, is never survived.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isWearing(player)
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        // A player with no entry reads as 0, so the first save is always available.
        if (now < SECOND_WIND.getOrDefault(player.getUUID(), 0L)) {
            return;
        }
        // 1200 ticks: a save at tick 5000 allows the next from tick 6200.
        SECOND_WIND.put(player.getUUID(), now + SECOND_WIND_COOLDOWN);
        // Cancelling alone leaves health at or below zero, so it is set right after.
        event.setCanceled(true);
        player.setHealth(4.0F); // 2 hearts
        // Amplifier 2 is level III: Resistance III for 3 seconds, then Regeneration III for 5
        // seconds.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 2));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 2));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.8F, 1.3F);
        player.displayClientMessage(
                Component.translatable("message.lorrira.wolverine.second_wind"), true);
    }
}
