/*
 * Runs the server side of a four-piece armour set: three abilities that other code calls per
 * player (a fan of daggers, spawning a mirrored decoy, and swapping places with a decoy), plus
 * passive effects driven by events. Each ability's cooldown is kept in its own map from player
 * UUID to the game tick when the ability is next usable, and those entries are dropped on logout.
 * Decoys are never stored; they are found by scanning for owned clone entities around the player,
 * and both the decoy cap and the swap rely on that scan. The tick handler adds or removes the
 * speed and safe-fall modifiers whenever the suit's worn state changes, and the damage handler
 * sometimes cancels a hit.
 */
package com.lorrira.loki;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server side of the Loki suit: the magic daggers, the mirror decoy, the swap
 * with a decoy, and the suit's passives. Each player keeps at most three decoys.
 */
@EventBusSubscriber(modid = "lorrira")
public final class LokiServer {

    /**
     * Also shown to the player as the denominator of the decoy counter message.
     */
    public static final int MAX_DECOYS = 3;

    /**
     * Fixed modifier ids let the tick handler find, test and remove exactly its own modifiers.
     */
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "loki_speed");
    private static final ResourceLocation FALL_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "loki_fall");

    private static final Map<UUID, Long> DAGGER_READY = new HashMap<>();
    private static final Map<UUID, Long> DECOY_READY = new HashMap<>();
    private static final Map<UUID, Long> SWAP_READY = new HashMap<>();

    /**
     * Returns true and arms the cooldown in one step. With a cooldown of 160 used at tick 1000,
     * the ability is next ready at 1160. A missing entry reads as tick 0, so the first use always
     * passes. Creative players skip the check, but the new ready time is still recorded.
     */
    private static boolean ready(Map<UUID, Long> map, ServerPlayer player, int cooldown) {
        long now = player.level().getGameTime();
        boolean creative = player.isCreative();
        if (!creative && now < map.getOrDefault(player.getUUID(), 0L)) return false;
        map.put(player.getUUID(), now + cooldown);
        return true;
    }

    /**
     * Only clones inside the player's box grown by 160 blocks are counted, so decoys farther away
     * are ignored by both the cap and the swap.
     */
    public static List<LokiCloneEntity> decoysOf(ServerPlayer player) {
        List<LokiCloneEntity> mine = new ArrayList<>(player.serverLevel().getEntitiesOfClass(
                LokiCloneEntity.class, player.getBoundingBox().inflate(160.0),
                c -> c.mode() == 0 && player.getUUID().equals(c.ownerId())));
        // Oldest first, so the decoy cap removes the oldest clone.
        mine.sort(Comparator.comparingInt((LokiCloneEntity c) -> c.tickCount).reversed());
        return mine;
    }

    // ===== daggers of deception ================================================

    public static void daggers(ServerPlayer player) {
        // Suit check first, so a player without the full suit never starts the 160-tick cooldown.
        if (!LokiSuit.isWearing(player) || !ready(DAGGER_READY, player, 160)) return;
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        // Spawning 0.6 blocks ahead of the eye and slightly lower keeps the daggers clear of the
        // player's own hitbox.
        Vec3 from = player.getEyePosition().add(look.scale(0.6)).add(0.0, -0.15, 0.0);
        // Three daggers turned −7°, 0° and +7° about the vertical axis form a narrow horizontal
        // fan; zero inaccuracy keeps that spread exact.
        for (int i = -1; i <= 1; i++) {
            Vec3 dir = look.yRot((float) Math.toRadians(i * 7.0));
            MagicDaggerEntity dagger = new MagicDaggerEntity(level, player).damage(5.0F);
            dagger.setPos(from.x, from.y, from.z);
            dagger.shoot(dir.x, dir.y, dir.z, 2.2F, 0.0F);
            level.addFreshEntity(dagger);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.9F, 1.5F);
    }

    // ===== mirror decoy ========================================================

    public static void decoy(ServerPlayer player) {
        if (!LokiSuit.isWearing(player) || !ready(DECOY_READY, player, 50)) return;
        ServerLevel level = player.serverLevel();

        List<LokiCloneEntity> mine = decoysOf(player);
        // The cap is enforced before spawning: with 3 existing decoys the oldest is removed,
        // leaving 2, and the new one brings the count back to 3, which matches the size + 1 shown
        // in the message.
        while (mine.size() >= MAX_DECOYS) {
            mine.remove(0).vanish(level); // remove the oldest
        }
        LokiCloneEntity clone = ModEntities.LOKI_CLONE.get().create(level);
        if (clone == null) return;
        // An angle of yaw + 90° (or + 270°) in these cos/sin terms works out to the player's
        // facing axis, so the clone appears 2 blocks straight ahead or behind, chosen at random.
        double a = Math.toRadians(player.getYRot() + 90.0 + (player.getRandom().nextBoolean() ? 0.0 : 180.0));
        clone.moveTo(player.getX() + Math.cos(a) * 2.0, player.getY(), player.getZ() + Math.sin(a) * 2.0, player.getYRot(), 0F);
        // If the chosen spot collides with blocks, the clone falls back to the player's own
        // position.
        if (!level.noCollision(clone, clone.getBoundingBox())) {
            clone.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0F);
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Gear is copied, so the clone looks like the player without sharing its stacks; a
            // drop chance of 0 means killing it yields none of that gear.
            clone.setItemSlot(slot, player.getItemBySlot(slot).copy());
            clone.setDropChance(slot, 0.0F);
        }
        clone.setup(player, 0, 500);
        level.addFreshEntity(clone);

        level.sendParticles(ModParticles.GLIMMER.get(), player.getX(), player.getY() + 1, player.getZ(), 20, 0.4, 0.8, 0.4, 0.1);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0F, 1.2F);
        // Speed II for 50 ticks, without ambient or visible particles but with its icon shown.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 50, 1, false, false, true));
        player.displayClientMessage(Component.translatable("message.lorrira.loki.decoy", mine.size() + 1, MAX_DECOYS), true);
    }

    // ===== swap =================================================================

    public static void swap(ServerPlayer player) {
        if (!LokiSuit.isWearing(player)) return;
        List<LokiCloneEntity> mine = decoysOf(player);
        // Checked before ready() so that pressing with no decoy shows a message and costs nothing.
        if (mine.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.lorrira.loki.no_clone"), true);
            return;
        }
        if (!ready(SWAP_READY, player, 30)) return; // presses without a clone don't eat the cooldown

        // Target: the clone closest to the look direction, slightly favouring nearer ones.
        Vec3 look = player.getLookAngle();
        LokiCloneEntity best = null;
        // The lowest possible score is −1 − 64 × 0.002 = −1.128, so starting at −2 lets any clone
        // in range win.
        double bestScore = -2.0;
        for (LokiCloneEntity c : mine) {
            Vec3 to = c.position().add(0, 1, 0).subtract(player.getEyePosition());
            double dist = to.length();
            // The aim point is the clone's position raised one block to roughly chest height, and
            // clones closer than 0.5 or farther than 64 blocks are skipped.
            if (dist < 0.5 || dist > 64.0) continue;
            // The dot product of unit vectors is the cosine of the angle off the look direction,
            // minus 0.002 per block. A clone dead ahead at 10 blocks scores 0.98; one 60° off at 2
            // blocks scores 0.496.
            double score = to.normalize().dot(look) - dist * 0.002;
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        if (best == null) return;

        ServerLevel level = player.serverLevel();
        // Both positions are captured before either teleport, because once the player moves,
        // player.position() no longer holds the spot the clone must take.
        Vec3 mineFrom = player.position();
        Vec3 theirs = best.position();
        float yRot = player.getYRot();
        level.sendParticles(ModParticles.RIFT.get(), mineFrom.x, mineFrom.y + 1, mineFrom.z, 30, 0.3, 0.8, 0.3, 0.4);
        level.sendParticles(ModParticles.RIFT.get(), theirs.x, theirs.y + 1, theirs.z, 30, 0.3, 0.8, 0.3, 0.4);
        player.teleportTo(theirs.x, theirs.y, theirs.z);
        best.teleportTo(mineFrom.x, mineFrom.y, mineFrom.z); // the clone takes the player's old spot
        best.setYRot(yRot);
        level.playSound(null, mineFrom.x, mineFrom.y, mineFrom.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.4F);
        level.playSound(null, theirs.x, theirs.y, theirs.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.4F);
        // Clearing fall distance stops a swap from a high place from being fatal on landing.
        player.fallDistance = 0.0F;
        // Resistance II for 20 ticks, with no particles or icon, covers the moment of arrival.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20, 1, false, false, false));
    }

    // ===== passives: speed, safe fall, afterimage ==============================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean on = LokiSuit.isWearing(player);
        // Speed is +12% of the total value, and safe fall distance is +4 blocks; removing any suit
        // piece strips both on the next tick.
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID, 0.12, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, on);
        modifier(player, Attributes.SAFE_FALL_DISTANCE, FALL_ID, 4.0, AttributeModifier.Operation.ADD_VALUE, on);
    }

    /**
     * Adds the modifier only when it is missing and removes it only when present, so calling it
     * every tick changes nothing once the state matches. Transient modifiers are not saved with
     * the player; the tick handler adds them again after a reload.
     */
    private static void modifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id,
                                 double amount, AttributeModifier.Operation operation, boolean on) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        boolean has = instance.hasModifier(id);
        if (on && !has) instance.addTransientModifier(new AttributeModifier(id, amount, operation));
        else if (!on && has) instance.removeModifier(id);
    }

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Damage in the bypasses-invulnerability tag is never dodged.
        if (!LokiSuit.isWearing(player) || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // The dodge fires when the roll is below 0.125, a 1-in-8 chance per incoming hit.
        if (player.getRandom().nextFloat() >= 0.125f) return;

        // Cancelling the incoming-damage event negates the hit completely.
        event.setCanceled(true);
        player.serverLevel().sendParticles(ModParticles.GLIMMER.get(), player.getX(), player.getY() + 1, player.getZ(), 14, 0.4, 0.8, 0.4, 0.1);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8F, 1.6F);
        player.displayClientMessage(Component.translatable("message.lorrira.loki.afterimage"), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the three entries keeps the maps from growing with past players, and a player
        // who logs back in starts with every cooldown ready.
        UUID id = event.getEntity().getUUID();
        DAGGER_READY.remove(id);
        DECOY_READY.remove(id);
        SWAP_READY.remove(id);
    }

    private LokiServer() {
    }
}
