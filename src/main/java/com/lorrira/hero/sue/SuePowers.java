/*
 * Runs the Invisible Woman hero's server-side powers: ability() handles key presses by slot,
 * tick() charges upkeep and applies ongoing effects for one player, off() clears a player's force
 * field, and two event handlers block damage and mob targeting. State is shared statically across
 * all players: BUBBLE holds players whose force field is up, and CAGED holds frozen entities.
 * Invisibility is stored on the worn chestplate's HERO_TOGGLE component, so invisible() reads it
 * from the item rather than from a field. Which abilities hold and which fire once depends on the
 * slot: slot 1 follows press and release, and the other slots fire once per press.
 */
package com.lorrira.hero.sue;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lorrira")
public class SuePowers implements HeroPowers {

    /**
     * Light-blue RGB colour used for every dust particle these powers emit.
     */
    public static final Vector3f FORCE = new Vector3f(0.6f, 0.85f, 1.0f);
    /**
     * 120 ticks is six seconds at the standard 20 ticks per second.
     */
    private static final int CAGE_TICKS = 120;

    /**
     * UUIDs of players holding the force field; onHurt and tick both read it.
     */
    private static final Set<UUID> BUBBLE = new HashSet<>();
    /**
     * Keyed by entity id, and stored as doubles so the expiry game time fits in the same array as
     * the anchor position.
     */
    private static final Map<Integer, double[]> CAGED = new HashMap<>(); // id -> until, x, y, z

    /**
     * True only when the chest slot holds this hero's chestplate and the toggle is exactly TRUE; a
     * missing component counts as off.
     */
    public static boolean invisible(LivingEntity e) {
        ItemStack chest = e.getItemBySlot(EquipmentSlot.CHEST);
        return chest.is(ModItems.heroPiece(Hero.INVISIBLE_WOMAN, ArmorItem.Type.CHESTPLATE))
                && Boolean.TRUE.equals(chest.get(ModDataComponents.HERO_TOGGLE.get()));
    }

    /**
     * Only the chestplate flag changes here; the entity's own invisible flag is set by tick()
     * while the flag stays on.
     */
    private static void setInvisible(ServerPlayer p, boolean on) {
        ItemStack chest = p.getItemBySlot(EquipmentSlot.CHEST);
        if (on) {
            chest.set(ModDataComponents.HERO_TOGGLE.get(), true);
            // Mobs already locked onto her from farther than 2 blocks drop her
            for (Mob m : p.serverLevel().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32),
                    mob -> mob.getTarget() == p && mob.distanceToSqr(p) > 4)) m.setTarget(null);
        } else {
            chest.remove(ModDataComponents.HERO_TOGGLE.get());
            // A potion-based invisibility is kept rather than cleared.
            p.setInvisible(p.hasEffect(MobEffects.INVISIBILITY));
        }
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8F, on ? 1.4F : 0.9F);
        // Passing true shows the text on the action bar instead of in chat.
        p.displayClientMessage(Component.translatable(on
                ? "message.lorrira.sue.invisible" : "message.lorrira.sue.visible"), true);
    }

    /**
     * Speed 0 keeps the dust still; spread applies equally on all three axes.
     */
    private static void motes(ServerLevel level, Vec3 at, int n, double spread) {
        level.sendParticles(new DustParticleOptions(FORCE, 1.0f), at.x, at.y, at.z, n, spread, spread, spread, 0);
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean active) {
        ServerLevel level = player.serverLevel();
        // Returns before the ready check below, so the force field has no cooldown and only needs
        // more than 10 energy to start.
        if (slot == 1) { // Force field: hold (state here, upkeep in tick)
            if (active && HeroServer.energy(player) > 10) {
                BUBBLE.add(player.getUUID());
                HeroBeams.set(player, 9);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7F, 1.8F);
            } else if (!active && BUBBLE.remove(player.getUUID())) {
                HeroBeams.set(player, 0);
            }
            return;
        }
        // All other slots fire once on press, and only when their cooldown allows.
        if (!active || !HeroServer.ready(player, slot)) return;
        switch (slot) {
            case 0 -> { // Invisible laser: no beam entity, just a momentary line of force + the hit
                // Energy is spent before tracing, so a miss still costs 20.
                if (!HeroServer.spend(player, 20)) return;
                HitResult hit = HeroBeams.trace(player, 24);
                Vec3 eye = player.getEyePosition();
                Vec3 end = hit.getLocation();
                // One mote every 1.5 blocks from 1 block out; for a 7-block hit that is d = 1,
                // 2.5, 4, 5.5.
                for (double d = 1.0; d < eye.distanceTo(end); d += 1.5)
                    motes(level, eye.add(end.subtract(eye).normalize().scale(d)), 1, 0.05);
                LivingEntity t = HeroBeams.hitEntity(hit);
                if (t != null) {
                    // Clearing the invulnerability window lets the hit land even just after other
                    // damage.
                    t.invulnerableTime = 0;
                    t.hurt(player.damageSources().playerAttack(player), 10);
                    Vec3 push = player.getLookAngle().scale(2.5);
                    // Looking level gives 0.5 upward; looking straight up gives 0.5 + 2.5 × 0.3 =
                    // 1.25.
                    t.setDeltaMovement(push.x, 0.5 + push.y * 0.3, push.z);
                    // Marks the velocity change so it is sent to clients.
                    t.hurtMarked = true;
                }
                motes(level, end, 12, 0.4);
                level.playSound(null, end.x, end.y, end.z,
                        SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.0F, 1.2F);
                HeroServer.cooldown(player, 0, 12);
            }
            case 2 -> { // Hold: freeze a target in place, released on timeout
                LivingEntity t = HeroBeams.hitEntity(HeroBeams.trace(player, 24));
                // Energy is charged only once a target is found, unlike the laser.
                if (t != null && HeroServer.spend(player, 120)) {
                    // Casting on an already-held entity replaces its entry, resetting both the
                    // timer and the anchor to where it stands now.
                    CAGED.put(t.getId(), new double[]{level.getGameTime() + CAGE_TICKS, t.getX(), t.getY(), t.getZ()});
                    level.playSound(null, t.getX(), t.getY(), t.getZ(),
                            SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.6F);
                    HeroServer.cooldown(player, 2, 300);
                }
            }
            case 3 -> { // Pressure burst
                LivingEntity t = HeroBeams.hitEntity(HeroBeams.trace(player, 16));
                if (t != null && HeroServer.spend(player, 40)) {
                    t.invulnerableTime = 0;
                    t.hurt(player.damageSources().indirectMagic(player, player), 16);
                    motes(level, t.getBoundingBox().getCenter(), 20, 0.2);
                    level.playSound(null, t.getX(), t.getY(), t.getZ(),
                            SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.2F, 1.6F);
                    HeroServer.cooldown(player, 3, 40);
                }
            }
            case 4 -> { // Make a target invisible
                LivingEntity t = HeroBeams.hitEntity(HeroBeams.trace(player, 16));
                if (t != null && HeroServer.spend(player, 60)) {
                    // 600 ticks is 30 seconds; particles are hidden but the effect icon is shown.
                    t.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 600, 0, false, false, true));
                    level.playSound(null, t.getX(), t.getY(), t.getZ(),
                            SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8F, 1.2F);
                    HeroServer.cooldown(player, 4, 200);
                }
            }
            case 5 -> { // Invisibility toggle
                if (invisible(player)) setInvisible(player, false);
                else if (HeroServer.energy(player) > 10 || player.isCreative()) setInvisible(player, true);
                // The cooldown applies even when the toggle was refused.
                HeroServer.cooldown(player, 5, 10);
            }
        }
    }

    @Override
    public void tick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        UUID id = player.getUUID();
        // Invisibility: costs a trickle while active, auto-off when dry
        if (invisible(player)) {
            // Set every tick so the flag holds while the chestplate toggle is on.
            player.setInvisible(true);
            // Parsed as (spend fails) or (under 0.2 left), each only outside creative; the drain
            // is 0.15 per tick, or whatever remains if less.
            if (!player.isCreative() && !HeroServer.spend(player, Math.min(0.15F, HeroServer.energy(player)))
                    || HeroServer.energy(player) < 0.2F && !player.isCreative()) {
                setInvisible(player, false);
            }
        }
        // Force field: shove + upkeep
        if (BUBBLE.contains(id)) {
            // Upkeep is 0.5 energy per tick; if it can't be paid, the field drops the same way as
            // on release.
            if (!player.isCreative() && !HeroServer.spend(player, 0.5F)) {
                BUBBLE.remove(id);
                HeroBeams.set(player, 0);
            } else {
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(1.2), o -> o != player)) {
                    // Only the x and z of the unit vector are used, so an entity above or below
                    // gets less sideways shove; one at the exact same position gets none.
                    Vec3 push = e.position().subtract(player.position()).normalize().scale(0.5);
                    e.setDeltaMovement(push.x, 0.2, push.z);
                    e.hurtMarked = true;
                }
            }
        }
        // Held targets
        long now = level.getGameTime();
        // Runs in every Sue player's tick, so each call walks all held entities, not just this
        // player's.
        Iterator<Map.Entry<Integer, double[]>> it = CAGED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, double[]> cage = it.next();
            Entity e = level.getEntity(cage.getKey());
            double[] pos = cage.getValue();
            // An id not found in this player's level is left in the map for a later tick.
            if (e == null) continue;
            if (now >= pos[0] || !e.isAlive()) { it.remove(); continue; }
            // Re-anchoring each tick cancels any movement since the last one.
            e.teleportTo(pos[1], pos[2], pos[3]);
            e.setDeltaMovement(Vec3.ZERO);
            e.hurtMarked = true;
            // Stopping the path keeps a mob from moving toward its old goal between ticks.
            if (e instanceof Mob m) m.getNavigation().stop();
            if (now % 3 == 0) { // force-sphere around the held one
                // A 0.6 × 1.95 entity gets 1.95 × 0.75 + 0.3 = 1.7625.
                double radius = Math.max(e.getBbWidth(), e.getBbHeight()) * 0.75 + 0.3;
                for (int i = 0; i < 10; i++) {
                    double theta = level.random.nextDouble() * Math.PI * 2;
                    // Taking acos of a uniform value in [-1, 1] spreads points evenly over the
                    // sphere instead of bunching them at the poles.
                    double phi = Math.acos(level.random.nextDouble() * 2 - 1);
                    level.sendParticles(new DustParticleOptions(FORCE, 0.8f),
                            e.getX() + Math.sin(phi) * Math.cos(theta) * radius,
                            e.getY() + e.getBbHeight() / 2 + Math.cos(phi) * radius,
                            e.getZ() + Math.sin(phi) * Math.sin(theta) * radius, 1, 0, 0, 0, 0);
                }
            }
        }
    }

    @Override
    public void off(ServerPlayer player) {
        BUBBLE.remove(player.getUUID());
        HeroBeams.set(player, 0);
        // The chestplate toggle is left as is, so invisible() may still report true afterwards.
        if (!player.hasEffect(MobEffects.INVISIBILITY)) player.setInvisible(false);
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Only players holding the field who are currently this hero qualify; damage that bypasses
        // invulnerability is never blocked.
        if (!(event.getEntity() instanceof ServerPlayer p)
                || !BUBBLE.contains(p.getUUID()) || !HeroServer.is(p, Hero.INVISIBLE_WOMAN)
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // Costs 3 energy per damage point, capped at what is left: 4 damage costs 12, and with 5
        // left it tries 5. Creative players still spend, but are protected either way.
        if (HeroServer.spend(p, Math.min(HeroServer.energy(p), event.getAmount() * 3))
                || p.isCreative()) {
            event.setCanceled(true);
            motes(p.serverLevel(), p.position().add(0, 1, 0), 8, 0.8);
        }
    }

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewAboutToBeSetTarget() instanceof Player p) || !invisible(p)) return;
        // Squared distance 4 means 2 blocks: mobs closer than that may still target her, matching
        // the drop rule in setInvisible.
        if (event.getEntity().distanceToSqr(p) > 4) event.setCanceled(true);
    }
}
