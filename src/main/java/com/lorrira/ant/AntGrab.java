package com.lorrira.ant;

import com.lorrira.LorriRa;
import com.lorrira.combat.Destruction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A grown Ant-Man can pick up living entities with a bare hand.
 *
 * <p>Right-click an entity — or reach down towards one — to pick it up. While held the victim is
 * anchored in front of the holder and weakened. Right-clicking again hurls it; with Shift held it is
 * set down instead.</p>
 */
@EventBusSubscriber(modid = LorriRa.MOD_ID)
public final class AntGrab {
    /** uuid of holder -> entity id of the carried mob */
    private static final Map<UUID, Integer> HELD = new HashMap<>();
    /** entity id of a held player -> consecutive ticks spent crouching, for the struggle-out check */
    private static final Map<Integer, Integer> STRUGGLE = new HashMap<>();
    /** thrown entity id -> ticks in flight + thrower */
    private static final Map<Integer, Thrown> THROWN = new HashMap<>();

    /**
     * ticks counts server ticks since release. damage is the full impact damage fixed at release.
     */
    private record Thrown(UUID by, int ticks, float damage) {
    }

    /**
     * At 20 ticks per second, 60 ticks is 3 seconds.
     */
    private static final int STRUGGLE_TICKS = 60; // 3s of crouch to break free

    /** Only a suited Ant-Man at stage 5 or above can grab. */
    private static boolean big(ServerPlayer p) {
        return AntSuit.isWearing(p) && AntManServer.stage(p) >= 5;
    }

    /** Bosses, riders, mounts and already-held entities can never be grabbed. */
    private static boolean grabbable(ServerPlayer holder, LivingEntity e) {
        // Excluding already-held entities keeps each entity on at most one holder.
        if (e == holder || !e.isAlive()
                || e instanceof EnderDragon || e instanceof WitherBoss || e instanceof Warden
                || e.isPassenger() || e.isVehicle() || isHeld(e)) {
            return false;
        }
        if (e.getType().is(Tags.EntityTypes.BOSSES)) {
            return false;
        }
        if (e instanceof Player other) {
            // canHarmPlayer applies the server's PvP and team rules to player grabs.
            if (!holder.canHarmPlayer(other) || other.isCreative() || other.isSpectator()) {
                return false;
            }
        }
        if (AntManServer.stage(holder) >= 6) {
            return true; // the colossal stage lifts anything left
        }
        // Below colossal only roughly person-sized entities fit, and a resized player taller than
        // 2 blocks is out of reach.
        return e.getBbHeight() <= 2.9f && e.getBbWidth() <= 1.5f
                && (!(e instanceof Player p) || !AntManServer.isResized(p) || e.getBbHeight() <= 2.0f);
    }

    public static boolean isHeld(Entity e) {
        // This scans every holder's entry, so it is linear in the number of holders.
        return HELD.containsValue(e.getId());
    }

    /** Interact with an entity: grab it, or — already holding someone — let go of them. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getHand() != InteractionHand.MAIN_HAND || !player.getMainHandItem().isEmpty()
                || !big(player)) {
            return;
        }
        if (HELD.containsKey(player.getUUID())) {
            // Shift sets the entity down; otherwise it is thrown.
            release(player, !player.isShiftKeyDown());
        } else if (event.getTarget() instanceof LivingEntity target && grabbable(player, target)) {
            grab(player, target);
        } else {
            // Returning without cancelling leaves the normal entity interaction to proceed.
            return;
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /** Interact with a block: let go of a held entity, or reach down for a nearby one. */
    @SubscribeEvent
    public static void onClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getHand() != InteractionHand.MAIN_HAND || !player.getMainHandItem().isEmpty()) {
            return;
        }
        boolean done;
        // Releasing does not require big(). Only reachDown checks it.
        if (HELD.containsKey(player.getUUID())) {
            release(player, !player.isShiftKeyDown());
            done = true;
        } else {
            done = reachDown(player);
        }
        if (done) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /** Right-click into the air: let go of a held entity, or reach down for a nearby one. */
    public static void clickAir(ServerPlayer player) {
        if (!player.getMainHandItem().isEmpty()) {
            return;
        }
        if (HELD.containsKey(player.getUUID())) {
            release(player, !player.isShiftKeyDown());
        } else {
            reachDown(player);
        }
    }

    /** Pick up the grabbable entity within reach that lies most nearly along your gaze. */
    private static boolean reachDown(ServerPlayer player) {
        if (!big(player)) {
            return false;
        }
        // With a base interaction range of 3, reach is 4 blocks.
        double reach = player.entityInteractionRange() + 1.0;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        LivingEntity best = null;
        double bestScore = -1;
        // Forgiving "aim assist": pick the entity whose centre is most nearly along your gaze,
        // within a narrow cone — no need to point at a pixel.
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(reach), e -> grabbable(player, e))) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            double dist = to.length();
            // Entities closer than 0.5 are skipped, which also keeps normalize() away from a
            // near-zero vector.
            if (dist > reach || dist < 0.5) {
                continue;
            }
            double aim = to.normalize().dot(look);
            // A dot product above 0.965 means the centre lies within about 15° of the gaze. The
            // most aligned entity wins, not the nearest.
            if (aim > 0.965 && aim > bestScore) {
                bestScore = aim;
                best = e;
            }
        }
        if (best == null) {
            return false;
        }
        grab(player, best);
        return true;
    }

    private static void grab(ServerPlayer player, LivingEntity target) {
        // HELD is keyed by holder, so each holder carries at most one entity.
        HELD.put(player.getUUID(), target.getId());
        if (target instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
        player.swing(InteractionHand.MAIN_HAND, true);
        player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 1.0f, 0.6f);
        if (target instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("message.lorrira.ant.grabbed"), true);
        }
    }

    /** Where the held entity sits: in front of the holder, slightly to the right, at about chest height. */
    private static Vec3 holdPoint(ServerPlayer holder, Entity held) {
        // For example, a 3.6-block-tall holder gives scale 2.0.
        double scale = holder.getBbHeight() / 1.8; // relative to a normal 1.8-block-tall player
        Vec3 look = holder.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal direction. The zero vector then
        // places the held entity straight over the holder instead of normalizing noise.
        flat = flat.lengthSqr() < 1.0e-4 ? Vec3.ZERO : flat.normalize();
        // This is the horizontal perpendicular to the facing direction, to the holder's right.
        Vec3 right = new Vec3(-flat.z, 0, flat.x);

        // Example for a 1.8-tall holder carrying a 0.6-wide, 1.8-tall entity: forward 0.85, side
        // 0.25, and a height offset of 0.99 − 0.9 = 0.09.
        double forward = 0.55 * scale + held.getBbWidth() * 0.5;
        double side = 0.25 * scale;
        return holder.position().add(flat.scale(forward)).add(right.scale(side))
                .add(0.0, holder.getBbHeight() * 0.55 - held.getBbHeight() * 0.5, 0.0);
    }

    /** Release a held mob. @param hurl true = throw it forward; false = just set them down. */
    public static void release(ServerPlayer player, boolean hurl) {
        // The entry is removed first, so a repeated or nested release finds nothing and returns.
        Integer id = HELD.remove(player.getUUID());
        if (id == null) {
            return;
        }
        Entity e = player.serverLevel().getEntity(id);
        // The struggle count is cleared even when the entity no longer exists.
        STRUGGLE.remove(id);
        if (!(e instanceof LivingEntity held) || !held.isAlive()) {
            return;
        }
        boolean colossal = AntManServer.stage(player) >= 6;
        if (!hurl) {
            // hurtMarked makes the server send the new velocity to clients.
            held.setDeltaMovement(0, -0.1, 0);
            held.hurtMarked = true;
            return;
        }
        Vec3 look = player.getLookAngle();
        double speed = colossal ? 3.4 : 2.2;
        // For example, a level look at stage 5 gives 2.2 blocks per tick forward plus a 0.35 lift.
        held.setDeltaMovement(look.x * speed, look.y * speed + 0.35, look.z * speed);
        held.hurtMarked = true;
        // Clearing the fall distance stops the fall accumulated while carried from counting on
        // landing.
        held.fallDistance = 0;
        // Only the colossal 26 exceeds the crater threshold of 20 used on impact.
        THROWN.put(held.getId(), new Thrown(player.getUUID(), 0, colossal ? 26f : 14f));
        player.swing(InteractionHand.MAIN_HAND, true);
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.4f, 0.5f);
    }

    /** Pin each held mob in front of its holder, or drop it when the hold can no longer be kept. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Integer id = HELD.get(player.getUUID());
        if (id == null) {
            return;
        }
        Entity e = player.serverLevel().getEntity(id);
        // Drop distance scales with the holder: 5.4 blocks for a 1.8-tall holder.
        if (!(e instanceof LivingEntity held) || !held.isAlive() || !player.isAlive()
                || !big(player) || held.level() != player.level()
                || held.distanceTo(player) > player.getBbHeight() * 3.0) {
            release(player, false);
            return;
        }
        if (held instanceof ServerPlayer sp) {
            // Held players can crouch to wriggle free after 3 seconds.
            int s = sp.isShiftKeyDown() ? STRUGGLE.merge(sp.getId(), 1, Integer::sum) : 0;
            if (!sp.isShiftKeyDown()) {
                STRUGGLE.remove(sp.getId());
            }
            if (s >= STRUGGLE_TICKS) {
                release(player, false);
                sp.displayClientMessage(Component.translatable("message.lorrira.ant.struggled_free"), true);
                return;
            }
        }
        Vec3 at = holdPoint(player, held);
        if (held instanceof ServerPlayer sp) {
            // A held player is moved through its connection so the client takes the position.
            // Other entities use teleportTo.
            sp.connection.teleport(at.x, at.y, at.z, sp.getYRot(), sp.getXRot());
        } else {
            held.teleportTo(at.x, at.y, at.z);
        }
        held.setDeltaMovement(Vec3.ZERO);
        held.fallDistance = 0;
        held.hurtMarked = true;
        // Weakness amplifier 9 for 10 ticks is renewed every tick, so it lapses half a second
        // after release. The two false flags hide its particles and icon.
        held.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 10, 9, false, false));
        if (held instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }

    /**
     * Thrown mobs take and deal damage on impact; a heavy throw into a wall also leaves a crater.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (THROWN.isEmpty()) {
            return;
        }
        var it = THROWN.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Thrown t = en.getValue();
            Entity found = null;
            // If the thrower is offline, found stays null and the entry is dropped.
            ServerPlayer thrower = event.getServer().getPlayerList().getPlayer(t.by());
            if (thrower != null) {
                found = thrower.serverLevel().getEntity(en.getKey());
            }
            // t holds the value before this tick's increment. Tracking ends after about 80 ticks
            // (4 s) even without an impact.
            if (!(found instanceof LivingEntity e) || !e.isAlive() || t.ticks() > 80) {
                it.remove();
                continue;
            }
            en.setValue(new Thrown(t.by(), t.ticks() + 1, t.damage()));
            // Ticks 0 and 1 are skipped.
            if (t.ticks() < 2) {
                continue; // let it leave the hand before impacts are checked
            }
            ServerLevel level = thrower.serverLevel();
            // Only the first living entity within 0.3 blocks is struck.
            LivingEntity struck = level.getEntitiesOfClass(LivingEntity.class,
                            e.getBoundingBox().inflate(0.3),
                            o -> o != e && o != thrower && o.isAlive() && !o.isSpectator())
                    .stream().findFirst().orElse(null);
            boolean collided = struck != null || e.horizontalCollision || e.onGround();
            if (!collided) {
                continue;
            }
            float speed = (float) e.getDeltaMovement().length();
            // Damage scales with speed and caps at full from 0.6 upward. For example, a 14 throw
            // at speed 0.3 deals 14 × 0.7 = 9.8.
            float dmg = t.damage() * Math.min(1.0f, 0.4f + speed);
            e.hurt(thrower.damageSources().playerAttack(thrower), dmg);
            if (struck != null) {
                struck.hurt(thrower.damageSources().playerAttack(thrower), dmg);
                Vec3 push = e.getDeltaMovement().normalize();
                struck.push(push.x, 0.4, push.z);
                struck.hurtMarked = true;
            }
            level.playSound(null, e.getX(), e.getY(), e.getZ(),
                    SoundEvents.GENERIC_BIG_FALL, SoundSource.PLAYERS, 1.2f, 0.7f);
            if (e.horizontalCollision && t.damage() > 20) {
                Destruction.crater(level, e.getBoundingBox().getCenter()
                        .add(e.getDeltaMovement().normalize()), 1.2, 2.0f, thrower);
            }
            // Each throw resolves at most one impact.
            it.remove();
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            release(p, false);
            // This also removes the departing player from any holder who was carrying them.
            HELD.values().removeIf(v -> v == p.getId());
        }
    }

    private AntGrab() {
    }
}
