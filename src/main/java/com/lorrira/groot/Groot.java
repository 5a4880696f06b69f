package com.lorrira.groot;

import com.lorrira.hulk.Hulk;
import com.lorrira.registry.ModParticles;
import com.lorrira.venom.VenomServer;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Groot form for players. Bonding with a Groot entity adds scale, health and other
 * attribute modifiers to the player ({@link #isGroot}); separating removes them and
 * sprouts the Groot back beside the player. On death the form is shed and a twig drops.
 */
@EventBusSubscriber(modid = "lorrira")
public final class Groot {
    private Groot() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "groot_" + path);
    }

    private static final ResourceLocation SCALE_ID = id("scale");
    private static final ResourceLocation PUNCH_ID = id("punch");

    /**
     * Each row holds the attribute, the modifier id and the amount, all added as ADD_VALUE. The
     * scale row's id must equal SCALE_ID, because isGroot tests only that modifier.
     */
    private static final Object[][] FORM = {
            {Attributes.SCALE, id("scale"), 0.5},
            {Attributes.MAX_HEALTH, id("health"), 20.0},
            {Attributes.ARMOR, id("armor"), 8.0},
            {Attributes.ARMOR_TOUGHNESS, id("toughness"), 4.0},
            {Attributes.KNOCKBACK_RESISTANCE, id("knockback"), 0.6},
            // Extra reach despite the smaller body.
            {Attributes.ENTITY_INTERACTION_RANGE, id("reach"), 1.5},
            {Attributes.BLOCK_INTERACTION_RANGE, id("block_reach"), 1.0},
            {Attributes.STEP_HEIGHT, id("step"), 0.5},
    };

    private static final String NAME_KEY = "lorrira_groot_name";

    public static boolean isGroot(LivingEntity entity) {
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        return scale != null && scale.hasModifier(SCALE_ID);
    }

    private static void apply(Player player, boolean on) {
        for (Object[] entry : FORM) {
            AttributeInstance attribute = player.getAttribute((Holder<net.minecraft.world.entity.ai.attributes.Attribute>) entry[0]);
            if (attribute == null) continue;
            // The old modifier is removed first, so applying the form again replaces it instead of
            // adding a second one with the same id.
            attribute.removeModifier((ResourceLocation) entry[1]);
            if (on) attribute.addPermanentModifier(new AttributeModifier((ResourceLocation) entry[1], (double) entry[2], AttributeModifier.Operation.ADD_VALUE));
        }
        // Leaving the form also drops the bare-hand punch modifier.
        AttributeInstance punch = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // Only removal happens here; the tick handler adds the punch modifier.
        if (!on) {
            if (punch != null) punch.removeModifier(PUNCH_ID);
        }
        // Leaving the form lowers max health by 20, so current health is clamped down to the new
        // maximum.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    /** Bond the Groot entity to the player: the player takes the form and the entity is removed. */
    public static void bond(ServerPlayer player, GrootEntity sprout) {
        // A player already in the form is left as is.
        if (isGroot(player)) return;
        // Bonding requires all armour slots to be empty.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!player.getItemBySlot(slot).isEmpty()) {
                player.displayClientMessage(Component.translatable("message.lorrira.groot.armor_off"), true);
                return;
            }
        }
        // The Groot form can't stack with the Hulk or Venom forms.
        if (Hulk.isHulk(player) || VenomServer.isVenom(player)) {
            player.displayClientMessage(Component.translatable("message.lorrira.groot.already_other"), true);
            return;
        }
        GrootSpeech.say(player, sprout, GrootSpeech.pick(sprout.getRandom(), GrootSpeech.BOND));
        // The sprout's name stays with him — recalled on separating — so a named bond
        // survives the merge.
        player.getPersistentData().putString(NAME_KEY,
                sprout.hasCustomName() ? sprout.getCustomName().getString() : "");
        apply(player, true);
        // Health is filled to the raised maximum, which apply has just set.
        player.setHealth(player.getMaxHealth());
        ServerLevel level = player.serverLevel();
        level.sendParticles(ModParticles.GLIMMER.get(),
                sprout.getX(), sprout.getY() + 1.4, sprout.getZ(), 40, 0.6, 1.0, 0.6, 0.05);
        level.sendParticles(ModParticles.SPORE.get(),
                player.getX(), player.getY() + 1.4, player.getZ(), 40, 0.6, 1.0, 0.6, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ROOTED_DIRT_BREAK,
                SoundSource.PLAYERS, 1.4F, 0.6F);
        // The sprout is discarded last, because the particles above use its position.
        sprout.discard();
        player.displayClientMessage(Component.translatable("message.lorrira.groot.bonded"), true);
    }

    /** Separate from the player: end the form and sprout the Groot back beside him. */
    public static void separate(ServerPlayer player) {
        if (!isGroot(player)) return;
        // The form is removed before the sprout appears, even if sprouting returns null.
        apply(player, false);
        String name = player.getPersistentData().getString(NAME_KEY);
        player.getPersistentData().remove(NAME_KEY);
        GrootEntity returned = GrootEntity.sprout(player.serverLevel(), player.getX(), player.getY(),
                player.getZ(), player, name.isEmpty() ? null : Component.literal(name),
                2);
        // sprout can return null. The form is still ended, but nothing is said.
        if (returned != null) GrootSpeech.say(player, returned,
                GrootSpeech.pick(returned.getRandom(), GrootSpeech.SEPARATE));
    }

    /** Heal slowly in sunlight or rain, and keep the bare-hand punch in step with the main hand. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isGroot(player)) return;
        // Heals 1 health every 30 ticks, only while below maximum and only in daylight under open
        // sky or when wet.
        if (player.tickCount % 30 == 0 && player.getHealth() < player.getMaxHealth()) {
            // The sky is checked from two blocks above the feet, at about head height.
            boolean sunny = player.level().isDay() && player.level().canSeeSky(player.blockPosition().above(2));
            if (sunny || player.isInWaterRainOrBubble()) player.heal(1f);
        }
        // Bare-hand punch: +9 attack damage while the main hand is empty.
        if (player.tickCount % 10 == 0) {
            AttributeInstance punch = player.getAttribute(Attributes.ATTACK_DAMAGE);
            if (punch != null) {
                boolean bare = player.getMainHandItem().isEmpty();
                if (bare && !punch.hasModifier(PUNCH_ID)) {
                    punch.addOrUpdateTransientModifier(new AttributeModifier(PUNCH_ID, 9.0, AttributeModifier.Operation.ADD_VALUE));
                } else if (!bare && punch.hasModifier(PUNCH_ID)) {
                    punch.removeModifier(PUNCH_ID);
                }
            }
        }
    }

    /** Wood: hurt worst by fire, softest of falls. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || !isGroot(player)) return;
        // Fire damage is doubled and fall damage halved, for example a fall of 4 becomes 2. The
        // fire check comes first.
        if (event.getSource().is(DamageTypeTags.IS_FIRE)) event.setAmount(event.getAmount() * 2f);
        else if (event.getSource().is(DamageTypeTags.IS_FALL)) event.setAmount(event.getAmount() * 0.5f);
    }

    /** On death in Groot form, drop a twig carrying the Groot's name and shed the form. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isGroot(player)) return;
        String name = player.getPersistentData().getString(NAME_KEY);
        player.getPersistentData().remove(NAME_KEY);
        // The twig drops at the death spot, and the name is cleared before the form is shed.
        player.spawnAtLocation(GrootItems.twig(name.isEmpty() ? null : Component.literal(name)));
        apply(player, false); // shed the form
    }

    /** Strip the form from the respawned body after a death, and forget the original's power state. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The form is stripped only for death clones; power state is forgotten on every clone.
        if (event.isWasDeath()) apply(event.getEntity(), false);
        GrootPowers.forget(event.getOriginal());
    }

    /** Block hand swapping while in Groot form. */
    @SubscribeEvent
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        // Cancelling stops the main-hand/off-hand swap.
        if (isGroot(event.getEntity())) event.setCanceled(true);
    }

    /** Translate his chat into tree: other players see the filtered speech; players in
     *  Groot form see what he actually said. */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        if (!isGroot(sender)) return;
        // The normal broadcast is cancelled, and each player is sent a copy below.
        event.setCanceled(true);
        String raw = event.getRawText();
        String heard = GrootSpeech.filter(raw);
        for (ServerPlayer listener : sender.server.getPlayerList().getPlayers()) {
            listener.sendSystemMessage(Component.translatable("chat.type.text",
                    sender.getDisplayName(), isGroot(listener) ? raw : heard));
        }
        // The server console always gets the raw text, tagged with "(Groot)".
        sender.server.sendSystemMessage(Component.literal("<" + sender.getName().getString() + " (Groot)> " + raw));
    }
}
