/*
 * Keeps a short rolling trail of each server player's dimension, position, look direction and
 * health, and uses it to cast Time Reversal, which draws the trail backwards in particles and
 * returns the player to its oldest point. Player ticks add a snapshot every fourth tick, but only
 * for players who know the spell. Logout and dimension change drop the trail, and a successful
 * cast clears it, so a new trail must build up before the next cast. The file also casts Mystic
 * Barrage, which replaces the caster's sigils with four new ones.
 */
package com.lorrira.strange;

import com.lorrira.accessory.Accessories;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModSounds;
import com.lorrira.strange.boss.DormammuEntity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lorrira")
public final class AdvancedSpells {
    private AdvancedSpells() {}

    /**
     * One snapshot every 4 ticks with at most 26 kept gives a trail of about 104 ticks, roughly
     * 5.2 seconds at 20 ticks per second.
     */
    private static final int SNAPSHOT_EVERY = 4;
    private static final int SNAPSHOTS = 26;
    /**
     * Green dust of size 1.2, used for both the trail and the arrival burst.
     */
    private static final DustParticleOptions TIME_GREEN =
            new DustParticleOptions(new Vector3f(0.3f, 1f, 0.45f), 1.2f);

    /**
     * The dimension is stored so the cast can stop walking the trail at the first point recorded
     * in another world.
     */
    private record Snapshot(ResourceKey<Level> dimension, Vec3 pos, float yaw, float pitch, float health) {}

    /**
     * Per-player deques with the oldest snapshot at the head and the newest at the tail.
     */
    private static final Map<UUID, ArrayDeque<Snapshot>> HISTORY = new HashMap<>();

    /**
     * Searches the main inventory list, then the offhand, then the accessory slots, and returns
     * true on the first match. Armour slots are not part of the searched list.
     */
    public static boolean hasEye(Player player) {
        for (ItemStack s : player.getInventory().items) {
            if (s.is(ModItems.EYE_OF_AGAMOTTO.get())) return true;
        }
        return player.getOffhandItem().is(ModItems.EYE_OF_AGAMOTTO.get())
                || Accessories.has(player, ModItems.EYE_OF_AGAMOTTO.get());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side ticks are ignored, so trails exist only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Players who don't know the spell stop gaining snapshots, but a trail they already have
        // is kept.
        if (player.tickCount % SNAPSHOT_EVERY != 0
                || !StrangeServer.data(player).knows(Spell.TIME_REVERSAL)) return;

        ArrayDeque<Snapshot> history = HISTORY.computeIfAbsent(player.getUUID(), uuid -> new ArrayDeque<>());
        // Appends the newest state, then trims from the head so no more than SNAPSHOTS entries
        // remain.
        history.addLast(new Snapshot(player.level().dimension(), player.position(),
                player.getYRot(), player.getXRot(), player.getHealth()));
        while (history.size() > SNAPSHOTS) history.removeFirst();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the trail so nothing is kept for a player who is no longer online.
        HISTORY.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Drops the trail because its points belong to the world the player just left.
        HISTORY.remove(event.getEntity().getUUID());
    }

    static void castTimeReversal(ServerPlayer player, SorceryData data) {
        Spell spell = Spell.TIME_REVERSAL;
        if (!data.knows(spell)) return;

        if (!hasEye(player)) {
            player.displayClientMessage(Component.translatable("message.lorrira.strange.need_eye"), true);
            return;
        }

        ArrayDeque<Snapshot> history = HISTORY.get(player.getUUID());
        // At least three snapshots are required, meaning the player has been sampled over at least
        // 8 ticks. The cast is also refused while the player is projecting.
        if (history == null || history.size() < 3 || AstralProjection.isAstral(player)) {
            player.displayClientMessage(Component.translatable("message.lorrira.time.nothing"), true);
            return;
        }
        // The checks come in a fixed order: known, eye, trail, ready, then spend. A failed payment
        // returns before any cooldown is set.
        if (!StrangeServer.ready(player, spell)) return;

        int level = data.level(spell);
        if (!StrangeServer.spend(player, data, spell.cost * Spell.costScale(level))) return;
        StrangeServer.cooldown(player, spell, level);

        ServerLevel world = player.serverLevel();
        // The loop walks from newest to oldest and stops at the first snapshot from another
        // dimension. oldest therefore ends on the earliest point of the unbroken same-world run,
        // and last is the point the previous segment ended at.
        Snapshot oldest = history.peekFirst();
        Vec3 last = player.position();

        Iterator<Snapshot> it = history.descendingIterator();
        while (it.hasNext()) {
            Snapshot snap = it.next();
            if (!snap.dimension().equals(world.dimension())) break;
            for (int s = 0; s < 4; s++) {
                // Four points per segment at fractions 0, 0.25, 0.5 and 0.75, raised one block.
                // For example, from x=0 to x=4 at y=64 they fall at x=0, 1, 2 and 3, with y=65.
                Vec3 point = last.lerp(snap.pos(), s / 4.0).add(0, 1, 0);
                world.sendParticles(TIME_GREEN, point.x, point.y, point.z, 2, 0.1, 0.3, 0.1, 0);
            }
            last = snap.pos();
            oldest = snap;
        }
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SPELL_TIME.get(), SoundSource.PLAYERS, 1f, 1f);

        player.teleportTo(world, oldest.pos().x, oldest.pos().y, oldest.pos().z, oldest.yaw(), oldest.pitch());
        // Velocity is zeroed and hurtMarked is set so the motion change reaches the client. Fall
        // distance is reset so the jump back causes no fall damage.
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.fallDistance = 0;
        player.clearFire();
        // Health never drops: it takes the higher of current and recorded health, adds 2 per level
        // above 1, and caps at maximum. For example, at level 3 with current 8, recorded 14 and
        // maximum 20, the result is 14 + 4 = 18.
        player.setHealth(Math.min(player.getMaxHealth(), Math.max(player.getHealth(), oldest.health()) + 2f * (level - 1)));

        // At level 3 and above, living non-player entities within 4 blocks that are not allied are
        // pushed back and slowed.
        if (level >= 3) {
            List<LivingEntity> near = world.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(4), e -> e != player && e.isAlive()
                            && !e.isAlliedTo(player) && !(e instanceof Player));
            for (LivingEntity enemy : near) {
                // The player has already been teleported, so the push points away from the arrival
                // point. It is 1.2 horizontally plus a fixed 0.4 upward. The slowness is amplifier
                // 1 for 60 ticks.
                Vec3 push = enemy.position().subtract(player.position()).normalize().scale(1.2);
                enemy.push(push.x, 0.4, push.z);
                enemy.hurtMarked = true;
                enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            }
        }
        if (level >= 4) {
            // Level 4 and above strips poison, wither, weakness and slowness.
            player.removeEffect(MobEffects.POISON);
            player.removeEffect(MobEffects.WITHER);
            player.removeEffect(MobEffects.WEAKNESS);
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
        // Level 5 grants resistance at amplifier 1 for 100 ticks.
        if (level >= 5) player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 1));

        world.playSound(null, oldest.pos().x, oldest.pos().y, oldest.pos().z,
                ModSounds.SPELL_TIME.get(), SoundSource.PLAYERS, 1f, 1.4f);
        world.sendParticles(TIME_GREEN, oldest.pos().x, oldest.pos().y + 1, oldest.pos().z,
                30 + 15 * level, 0.5, 0.9, 0.5, 0);
        // Ring of green light around the arrival point, wider at higher levels.
        for (int i = 0; i < 12 * level; i++) {
            // The ring has 12 points per level at radius 1 + 0.4 × level. For example, level 5
            // gives 60 points at radius 3.
            double ang = (i / (12.0 * level)) * Math.PI * 2;
            world.sendParticles(TIME_GREEN, oldest.pos().x + Math.cos(ang) * (1.0 + 0.4 * level),
                    oldest.pos().y + 0.2, oldest.pos().z + Math.sin(ang) * (1.0 + 0.4 * level), 1, 0, 0.1, 0, 0);
        }
        // Clearing the trail means the next cast needs at least three fresh snapshots.
        history.clear();
        StrangeServer.gainXp(player, spell, 4);
        StrangeServer.sync(player);

        // The boss hook runs last, after teleport, healing and effects are done.
        DormammuEntity.onTimeReversal(player);
    }

    static void castBarrage(ServerPlayer player, SorceryData data) {
        Spell spell = Spell.MYSTIC_BARRAGE;
        // Unlike Time Reversal, no eye is needed, but the spell is still refused while projecting.
        if (!data.knows(spell) || AstralProjection.isAstral(player)) return;
        if (!StrangeServer.ready(player, spell)) return;
        int level = data.level(spell);
        if (!StrangeServer.spend(player, data, spell.cost * Spell.costScale(level))) return;
        StrangeServer.cooldown(player, spell, level);

        ServerLevel world = player.serverLevel();
        // The caster's existing sigils are dismissed first, so repeated casts replace them instead
        // of adding to them.
        MysticSigilEntity.dismissAll(player);
        // Lifetime starts from 240 ticks and damage from 6; both are scaled by mastery level. Each
        // of the four sigils gets its index 0 to 3.
        int life = Math.round(240 * Spell.durationScale(level));
        float damage = 6f * Spell.power(level);
        for (int i = 0; i < 4; i++) {
            world.addFreshEntity(new MysticSigilEntity(world, player, i, life, damage).withMastery(level));
        }
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SPELL_BARRAGE.get(), SoundSource.PLAYERS, 1.2f, 1f);
        StrangeServer.gainXp(player, spell, 5);
        StrangeServer.sync(player);
    }
}
