/*
 * Turns a player carrying the bolt item into the Shazam hero and back again. sayTheWord saves each
 * worn armour piece into a list in the player's persistent data and equips the hero pieces.
 * changeBack runs from ability slot 5, or from a death while that list exists; it strips the hero
 * pieces and re-equips or hands back the saved items. While transformed, ability fires aimed and
 * area lightning, and tick keeps strength and speed modifiers applied. The event handlers cancel
 * lightning damage, cut witch-resisted damage and refuse three effects.
 */
package com.lorrira.hero.shazam;

import com.lorrira.accessory.Accessories;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModEffects;
import com.lorrira.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Saying the word while carrying the bolt stashes the worn armour and puts on the hero suit.
 * Changing back (ability slot 5, or on death) removes the suit and restores the stashed armour.
 */
@EventBusSubscriber(modid = "lorrira")
public class ShazamPowers implements HeroPowers {

    /**
     * Key of the stashed-armour list in persistent data. onDeath uses its presence to tell that a
     * transformed player needs changing back, and changeBack deletes it.
     */
    private static final String STASH = "lorrira_shazam_stash";
    private static final ResourceLocation STRENGTH = ResourceLocation.fromNamespaceAndPath("lorrira", "shazam_strength");
    private static final ResourceLocation SPEED = ResourceLocation.fromNamespaceAndPath("lorrira", "shazam_speed");
    /**
     * SLOTS and TYPES are parallel arrays: index i pairs an equipment slot with the hero armour
     * type for it, and that index is what each stash entry stores as "Slot".
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static final ArmorItem.Type[] TYPES = {
            ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};

    /**
     * Spawns a lightning bolt at a point, credited to the player. With visual set, the bolt is
     * shown but deals no damage and lights no fire, which is how flash stays harmless.
     */
    private static void bolt(ServerLevel level, Vec3 at, ServerPlayer cause, boolean visual) {
        var b = EntityType.LIGHTNING_BOLT.create(level);
        if (b == null) return;
        b.moveTo(at.x, at.y, at.z);
        b.setCause(cause);
        b.setVisualOnly(visual);
        level.addFreshEntity(b);
    }

    /**
     * True if the bolt item is anywhere in the inventory or in an accessory slot.
     */
    private static boolean carriesBolt(Player p) {
        return p.getInventory().countItem(ModItems.SHAZAM_BOLT.get()) > 0
                || Accessories.has(p, ModItems.SHAZAM_BOLT.get());
    }

    public static void sayTheWord(ServerPlayer player) {
        if (HeroServer.is(player, Hero.SHAZAM)) return;
        if (!carriesBolt(player)) return;
        ServerLevel level = player.serverLevel();
        ListTag stash = new ListTag();
        // Every slot gets a stash entry, but "Item" is written only for a non-empty slot. For
        // example, a player wearing only a helmet yields four entries, one of them with an Item,
        // and all four slots end up holding hero pieces.
        for (int i = 0; i < 4; i++) {
            ItemStack worn = player.getItemBySlot(SLOTS[i]);
            CompoundTag s = new CompoundTag();
            s.putInt("Slot", i);
            if (!worn.isEmpty()) s.put("Item", worn.save(level.registryAccess()));
            stash.add(s);
            player.setItemSlot(SLOTS[i], new ItemStack(ModItems.heroPiece(Hero.SHAZAM, TYPES[i])));
        }
        player.getPersistentData().put(STASH, stash);
        // Slot 5 is the slot ability routes to changeBack, so this cooldown applies to changing
        // back.
        HeroServer.cooldown(player, 5, 30);
        flash(level, player, "SHAZAM!");
    }

    private static void changeBack(ServerPlayer player, boolean quiet) {
        ServerLevel level = player.serverLevel();
        // Type 10 is the NBT compound type. With no stash the list is empty, so only the suit
        // removal below has any effect.
        ListTag stash = player.getPersistentData().getList(STASH, 10);
        for (int i = 0; i < 4; i++) { // remove only the hero armour pieces
            // Anything else worn in these slots is left in place, which the restore loop below has
            // to work around.
            if (player.getItemBySlot(SLOTS[i]).is(ModItems.heroPiece(Hero.SHAZAM, TYPES[i]))) {
                player.setItemSlot(SLOTS[i], ItemStack.EMPTY);
            }
        }
        // Entries without "Item" stood for empty slots and are skipped. This runs after the suit
        // is removed, so a slot the suit held is free again.
        for (int i = 0; i < stash.size(); i++) {
            CompoundTag s = stash.getCompound(i);
            if (!s.contains("Item")) continue;
            ItemStack back = ItemStack.parseOptional(level.registryAccess(), s.getCompound("Item"));
            EquipmentSlot slot = SLOTS[s.getInt("Slot")];
            // A stashed item goes back into its slot only if that slot is free. Otherwise it goes
            // into the inventory, and if that is full it is dropped at the player.
            if (player.getItemBySlot(slot).isEmpty()) player.setItemSlot(slot, back);
            else if (!player.getInventory().add(back)) player.drop(back, false);
        }
        // Removing the key here keeps onDeath from restoring the same armour a second time.
        player.getPersistentData().remove(STASH);
        // Deaths pass quiet, so no flash plays then.
        if (!quiet) flash(level, player, "SHAZAM!");
    }

    /**
     * Shows the change: a harmless visual bolt on the player, a thunder sound sent to everyone
     * nearby, and the word in bold gold on the action bar.
     */
    private static void flash(ServerLevel level, ServerPlayer player, String word) {
        bolt(level, player.position(), player, true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.5F, 1.0F);
        player.displayClientMessage(Component.literal(word)
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean down) {
        // Only key presses act, and only when HeroServer.ready allows that slot. Each case then
        // charges energy through spend, and sets its cooldown only if that charge succeeded.
        if (!down || !HeroServer.ready(player, slot)) return;
        ServerLevel level = player.serverLevel();
        switch (slot) {
            case 0 -> {
                if (HeroServer.spend(player, 30)) {
                    // The bolt lands at the trace's location and does real damage, because visual
                    // is false here.
                    var hit = HeroBeams.trace(player, 48); // same sight as the beam
                    bolt(level, hit.getLocation(), player, false);
                    HeroServer.cooldown(player, 0, 20);
                }
            }
            case 1 -> { // thunderclap volley: nearby enemies first, the rest land randomly around the player
                if (HeroServer.spend(player, 120)) {
                    var foes = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(10),
                            e -> e instanceof Enemy && e.isAlive());
                    // Eight bolts are spawned. The first min(8, foes) hit enemies within 10 blocks
                    // in list order, and the rest land up to 8 blocks off in x and z at the
                    // player's height. With 3 foes, 3 bolts strike them and 5 scatter, and onHurt
                    // shields the player from those that land close.
                    for (int i = 0; i < 8; i++) {
                        Vec3 at = i < foes.size() ? foes.get(i).position() : player.position()
                                .add((player.getRandom().nextDouble() - 0.5) * 16, 0,
                                        (player.getRandom().nextDouble() - 0.5) * 16);
                        bolt(level, at, player, false);
                    }
                    HeroServer.cooldown(player, 1, 300);
                }
            }
            case 5 -> changeBack(player, false);
            default -> {}
        }
    }

    @Override
    public void tick(ServerPlayer player) {
        // Applied every tick with fixed ids: +9 attack damage added flat, and movement speed
        // raised by 30% of its total, so a 0.1 base becomes 0.13.
        HeroAttributes.set(player, Attributes.ATTACK_DAMAGE, STRENGTH, 9,
                AttributeModifier.Operation.ADD_VALUE, true);
        HeroAttributes.set(player, Attributes.MOVEMENT_SPEED, SPEED, 0.3,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, true);
    }

    @Override
    public void off(ServerPlayer player) {
        // Reuses the STRENGTH and SPEED ids so these calls target the modifiers tick set, passing
        // 0 and false instead.
        HeroAttributes.set(player, Attributes.ATTACK_DAMAGE, STRENGTH, 0,
                AttributeModifier.Operation.ADD_VALUE, false);
        HeroAttributes.set(player, Attributes.MOVEMENT_SPEED, SPEED, 0,
                AttributeModifier.Operation.ADD_VALUE, false);
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player p) || !HeroServer.is(p, Hero.SHAZAM)) return;
        // Any lightning is cancelled outright, including this hero's own bolts. Witch-resisted
        // damage keeps 25%, so a hit of 8 becomes 2.
        if (event.getSource().is(DamageTypeTags.IS_LIGHTNING)) {
            event.setCanceled(true);
        } else if (event.getSource().is(DamageTypeTags.WITCH_RESISTANT_TO)) {
            // damage types witches resist are cut to a quarter
            event.setAmount(event.getAmount() * 0.25F);
        }
    }

    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player p) || !HeroServer.is(p, Hero.SHAZAM)) return;
        var e = event.getEffectInstance().getEffect().value();
        // Returning DO_NOT_APPLY refuses BOUND, wither and poison before they take hold.
        if (e == ModEffects.BOUND.get()
                || e == MobEffects.WITHER.value() || e == MobEffects.POISON.value()) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Only players who still have a stash are changed back, quietly, so the suit comes off and
        // the stashed armour is restored during the death event.
        if (!p.getPersistentData().contains(STASH)) return;
        changeBack(p, true);
    }
}
