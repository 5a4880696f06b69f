/*
 * The server keeps mode bits per player UUID in FLAGS; set() changes them and sends
 * IronSpiderPayload to trackers and the player. Clients store the received bits by entity id
 * through setClientFlags, and flags() picks the map by side. On each server player tick, the bits
 * are dropped and a zero is sent once the suit comes off; while it is worn, upkeep runs and, on
 * the strike interval, the nearest threat is hurt and a strike payload names the leg. Other
 * handlers cancel fall damage, halve fire damage, sync new watchers and forget flags on logout.
 */
package com.lorrira.nano;

import com.lorrira.network.IronSpiderPayload;
import com.lorrira.network.IronSpiderStrikePayload;
import com.lorrira.registry.ModParticles;
import com.lorrira.suit.SuitHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Iron Spider suit — server state. Tracks per-player mode flags (glide, parachute,
 * instant-kill, camouflage), syncs them to trackers, and drives the auto-striking
 * legs that hit the nearest threat within reach.
 */
@EventBusSubscriber(modid = "lorrira")
public final class IronSpider {
    /**
     * Each mode is a distinct power of two, so modes combine with OR and are tested with AND in
     * has().
     */
    public static final int GLIDE = 1;
    public static final int CHUTE = 2;
    public static final int KILL = 4;  // Karen's instant-kill leg profile
    public static final int CAMO = 8;  // adaptive camouflage

    /**
     * Reach inflates the player's bounding box, so the search area is a box rather than a sphere,
     * and its corners reach farther.
     */
    private static final double LEG_REACH = 3.5;
    private static final double KILL_REACH = 6.0;
    private static final int LEG_INTERVAL = 15;   // ~0.75s between strikes
    private static final int KILL_INTERVAL = 5;   // fast, deadly
    private static final float LEG_DAMAGE = 5f;   // 2.5 hearts
    private static final float KILL_DAMAGE = 9f;  // 4.5 hearts

    /**
     * The server keys by UUID, while the client keys by entity id because the payload carries only
     * the id.
     */
    private static final Map<UUID, Integer> FLAGS = new HashMap<>();
    private static final Map<Integer, Integer> CLIENT_FLAGS = new HashMap<>();

    public static boolean isWearing(Player player) {
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            if (!(player.getItemBySlot(slot).getItem() instanceof IronSpiderSuitItem)) return false;
        }
        return true;
    }

    public static int flags(Player player) {
        return player.level().isClientSide
                ? CLIENT_FLAGS.getOrDefault(player.getId(), 0)
                : FLAGS.getOrDefault(player.getUUID(), 0);
    }

    /**
     * The suit check comes first, so any stored bits read false while the suit is off.
     */
    public static boolean has(Player player, int flag) {
        return isWearing(player) && (flags(player) & flag) != 0;
    }

    public static void setClientFlags(int entityId, int flags) {
        // A zero removes the entry instead of storing it; flags() already returns 0 for missing
        // ids.
        if (flags == 0) CLIENT_FLAGS.remove(entityId);
        else CLIENT_FLAGS.put(entityId, flags);
    }

    private static void set(ServerPlayer player, int flag, boolean on) {
        int before = FLAGS.getOrDefault(player.getUUID(), 0);
        // Example: before = 5 (GLIDE|KILL), and clearing KILL gives 5 & ~4 = 1.
        int after = on ? before | flag : before & ~flag;
        // Unchanged bits send no packet, so repeated calls with the same state cost nothing.
        if (after == before) return;
        if (after == 0) FLAGS.remove(player.getUUID());
        else FLAGS.put(player.getUUID(), after);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new IronSpiderPayload(player.getId(), after));
    }

    /**
     * Turning a mode on requires the suit, while turning it off always goes through.
     */
    public static void setGliding(ServerPlayer player, boolean on) {
        set(player, GLIDE, on && isWearing(player));
    }

    public static void setParachute(ServerPlayer player, boolean on) {
        // The old bit is read before set() runs, so the sound and message play only on an
        // off-to-on change.
        boolean was = (FLAGS.getOrDefault(player.getUUID(), 0) & CHUTE) != 0;
        set(player, CHUTE, on && isWearing(player));
        if (on && !was && isWearing(player)) {
            player.level().playSound(null, player.getX(), player.getY() + 2, player.getZ(),
                    SoundEvents.ARMOR_EQUIP_ELYTRA.value(), SoundSource.PLAYERS, 1.2f, 0.8f);
            karen(player, "chute");
        }
    }

    /** Toggles Karen's instant-kill leg profile. */
    public static void toggleInstantKill(ServerPlayer player) {
        if (!isWearing(player)) return;
        // The mode turns on when its bit is currently clear, which makes each call a toggle.
        boolean on = (FLAGS.getOrDefault(player.getUUID(), 0) & KILL) == 0;
        set(player, KILL, on);
        player.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                on ? SoundEvents.ARMOR_EQUIP_NETHERITE.value() : SoundEvents.ARMOR_EQUIP_IRON.value(),
                SoundSource.PLAYERS, 1f, on ? 0.7f : 1.2f);
        karen(player, on ? "kill_on" : "kill_off");
    }

    /** Toggles adaptive camouflage. */
    public static void toggleCamo(ServerPlayer player) {
        if (!isWearing(player)) return;
        boolean on = (FLAGS.getOrDefault(player.getUUID(), 0) & CAMO) == 0;
        set(player, CAMO, on);
        karen(player, on ? "camo_on" : "camo_off");
    }

    public static void karen(ServerPlayer player, String line) {
        // The message uses the action-bar overlay, and the translation key is the fixed prefix
        // plus the given line.
        player.displayClientMessage(Component.translatable("message.lorrira.karen." + line), true);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean wearing = isWearing(player);
        if (!wearing) {
            // Once the entry is removed, containsKey is false on later ticks, so the zero packet
            // goes out only once.
            if (FLAGS.containsKey(player.getUUID())) {
                FLAGS.remove(player.getUUID());
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new IronSpiderPayload(player.getId(), 0));
            }
            return;
        }

        // Suit upkeep: slow air refill underwater, no freezing, poison/wither/hunger cleansed.
        if (player.isUnderWater() && player.getAirSupply() < player.getMaxAirSupply() && player.tickCount % 32 != 0) {
            player.setAirSupply(player.getAirSupply() + 1); // negate drowning slowly
        }
        // Freezing is reset on every tick the suit is worn.
        player.setTicksFrozen(0);
        if (player.hasEffect(MobEffects.POISON)) player.removeEffect(MobEffects.POISON);
        if (player.hasEffect(MobEffects.WITHER)) player.removeEffect(MobEffects.WITHER);
        if (player.hasEffect(MobEffects.HUNGER)) player.removeEffect(MobEffects.HUNGER);

        // Leg strikes: hit the nearest visible threat within reach.
        boolean kill = (FLAGS.getOrDefault(player.getUUID(), 0) & KILL) != 0;
        int interval = kill ? KILL_INTERVAL : LEG_INTERVAL;
        // Strikes happen every 5 ticks in KILL mode and every 15 otherwise; spectators still get
        // upkeep but never strike.
        if (player.tickCount % interval != 0 || player.isSpectator()) return;
        ServerLevel level = player.serverLevel();
        double reach = kill ? KILL_REACH : LEG_REACH;
        // Candidates must be alive, not the player, a threat, in line of sight and not a no-AI
        // mob.
        List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach),
                e -> e != player && e.isAlive() && isThreat(player, e) && player.hasLineOfSight(e)
                        && !(e instanceof Mob m && m.isNoAi()));
        if (near.isEmpty()) return;
        // Sorting by squared distance puts the nearest target first; the sort is stable, so ties
        // keep their query order.
        near.sort((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)));
        LivingEntity target = near.getFirst();
        // A player-attack source credits the hit to the wearer.
        target.hurt(level.damageSources().playerAttack(player), kill ? KILL_DAMAGE : LEG_DAMAGE);

        Vec3 to = target.getBoundingBox().getCenter();
        Vec3 rel = to.subtract(player.position());
        double yaw = Math.toRadians(player.yBodyRot);
        // rightness projects the offset onto (-cos yaw, -sin yaw), which is perpendicular to the
        // body's facing. Example: with yaw 0 and rel.x = -2, rightness is 2, so the target counts
        // as on the right.
        double rightness = rel.x * -Math.cos(yaw) + rel.z * -Math.sin(yaw);
        // Targets more than 0.8 above the feet always use an upper leg; otherwise upper and lower
        // alternate by tick parity. Both intervals are odd, so that parity changes between
        // strikes.
        boolean upper = rel.y > 0.8 || player.tickCount % 2 == 0;
        // The leg index runs from 0 to 3: +1 for the right side and +2 for a lower leg. Example:
        // right and lower gives 3.
        int leg = (rightness < 0 ? 0 : 1) + (upper ? 0 : 2);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new IronSpiderStrikePayload(player.getId(), target.getId(), leg));
        level.sendParticles(ModParticles.SPARK.get(), to.x, to.y, to.z,
                kill ? 10 : 6, 0.2, 0.2, 0.2, 0.1);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.7f, kill ? 1.2f : 1.5f);
    }

    private static boolean isThreat(ServerPlayer player, LivingEntity e) {
        if (e instanceof Player p) {
            // Players count only if they can be harmed, are not in creative or spectator mode, and
            // one of the two hit the other within the last 200 ticks.
            return player.canHarmPlayer(p) && !p.isCreative() && !p.isSpectator()
                    && (p.getLastHurtMob() == player && p.tickCount - p.getLastHurtMobTimestamp() < 200
                    || player.getLastHurtByMob() == p && player.tickCount - player.getLastHurtByMobTimestamp() < 200);
        }
        // Any Enemy counts, as does any other mob currently targeting this player.
        return e instanceof Enemy
                || (e instanceof Mob m && m.getTarget() == player);
    }

    /** No fall damage while the suit is worn. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player && isWearing(player)) {
            // A multiplier of 0 reduces fall damage to nothing.
            event.setDamageMultiplier(0f);
        }
    }

    /** Fire damage is halved while the suit is worn. */
    @SubscribeEvent
    public static void onHeat(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Player player && isWearing(player)
                && event.getSource().is(DamageTypeTags.IS_FIRE)) {
            event.setAmount(event.getAmount() * 0.5f);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer watcher) {
            // A new watcher gets the current flags. Zero is sent too so the client drops any
            // flags kept from an earlier tracking period.
            int f = FLAGS.getOrDefault(target.getUUID(), 0);
            PacketDistributor.sendToPlayer(watcher, new IronSpiderPayload(target.getId(), f));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the server map is cleared here; client entries go away when a zero payload arrives.
        FLAGS.remove(event.getEntity().getUUID());
    }

    private IronSpider() {}
}
