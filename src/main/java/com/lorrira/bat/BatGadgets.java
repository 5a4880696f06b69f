/*
 * Runs the server side of the suit's gadgets: binding and cycling slots, firing the selected
 * gadget, and sending the loadout and cooldown to the client. use() checks the suit, the research
 * gate and the cooldown, then dispatches through fire(); only a fire that reports success stamps
 * the cooldown, notes an attack and resyncs. Three static collections hold runtime state: READY
 * holds cooldown expiry game times, DRONES holds each player's launched drone entity id, and GELS
 * holds armed gel charges that onServerTick counts down and detonates. Logout drops a player's
 * READY and DRONES entries, but gel charges outlive it.
 */
package com.lorrira.bat;

import com.lorrira.combat.Destruction;
import com.lorrira.network.BatPayloads;
import com.lorrira.registry.ModAttachments;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The server-side gadget executors. Every fire re-checks the research gate, charges cooldowns
 * and applies effects.
 */
@EventBusSubscriber(modid = "lorrira")
public final class BatGadgets {

    /**
     * Per player, the game time at which each gadget may fire again; a missing entry reads as 0,
     * so the gadget is ready.
     */
    private static final Map<UUID, EnumMap<Gadget, Long>> READY = new HashMap<>();
    /**
     * Entity id of each player's launched drone, validated again on every lookup by drone().
     */
    private static final Map<UUID, Integer> DRONES = new HashMap<>();
    /**
     * An armed gel charge; ticks is the countdown to detonation and owner is resolved again only
     * when it explodes, so a logged-out owner gives a null source.
     */
    private record Gel(ResourceKey<Level> dimension, BlockPos pos, int ticks, UUID owner) {}
    /**
     * Shared across all dimensions and players; only onServerTick removes entries.
     */
    private static final List<Gel> GELS = new ArrayList<>();

    private BatGadgets() {}

    public static BatLoadout loadout(ServerPlayer player) {
        return player.getData(ModAttachments.BAT_GEAR);
    }

    /**
     * Creative players skip the research check entirely.
     */
    private static boolean unlocked(ServerPlayer player, Gadget gadget) {
        return player.isCreative() || BatServer.has(player, gadget.node);
    }

    /** Bind a gadget to a slot; rejected silently if it is not researched yet. */
    public static void equip(ServerPlayer player, int slot, String gadgetId) {
        // The slot must lie within the suit's current slot count, not just under
        // BatLoadout.MAX_SLOTS.
        if (!BatSuit.isWearing(player) || slot < 0 || slot >= BatSuit.gadgetSlots(player)) return;
        Gadget gadget = Gadget.byId(gadgetId);
        // An empty id clears the slot with no research check; a non-empty id must resolve to a
        // gadget and be unlocked.
        if (!gadgetId.isEmpty() && (gadget == null || !unlocked(player, gadget))) return;
        loadout(player).set(slot, gadgetId);
        sync(player, false);
    }

    /**
     * Moves the selection to the next non-empty slot, wrapping around; if every slot is empty the
     * selection stays put, but the client is still synced.
     */
    public static void cycle(ServerPlayer player) {
        if (!BatSuit.isWearing(player)) return;
        BatLoadout loadout = loadout(player);
        int slots = BatSuit.gadgetSlots(player);
        for (int i = 1; i <= slots; i++) {
            // With 4 slots and slot 3 selected, i = 1 gives next = 0, so the search wraps to the
            // first slot.
            int next = (loadout.selected() + i) % slots;
            if (loadout.gadgetAt(next) != null) { loadout.select(next); break; }
        }
        sync(player, false);
    }

    public static void openArmoury(ServerPlayer player) {
        sync(player, true);
    }

    public static void sync(ServerPlayer player, boolean open) {
        BatLoadout loadout = loadout(player);
        Gadget selected = loadout.gadgetAt(loadout.selected());
        int cooldownPct = 0;
        if (selected != null) {
            // Remaining cooldown in ticks; zero or negative means ready.
            long left = readyAt(player, selected) - player.serverLevel().getGameTime();
            // With a 40 tick cooldown and 10 ticks left this gives 10 * 100 / 40 = 25; Math.max
            // guards a zero cooldown and Math.min caps the value at 100.
            cooldownPct = left <= 0 ? 0
                    : (int) Math.min(100, left * 100 / Math.max(1, selected.cooldown));
        }
        PacketDistributor.sendToPlayer(player,
                new BatPayloads.Gear(loadout.slots(), loadout.selected(),
                        BatSuit.gadgetSlots(player), BeyondServer.energy(player),
                        BeyondServer.isCloaked(player), BeyondServer.bladesOut(player),
                        cooldownPct, open));
    }

    private static long readyAt(ServerPlayer player, Gadget gadget) {
        EnumMap<Gadget, Long> map = READY.get(player.getUUID());
        Long t = map == null ? null : map.get(gadget);
        return t == null ? 0 : t;
    }

    /** Fire the selected gadget — or, for a deployed drone, toggle piloting. */
    public static void use(ServerPlayer player) {
        if (!BatSuit.isWearing(player)) return;
        BatLoadout loadout = loadout(player);
        // The stored selection may exceed a smaller slot count on the current suit, so it is
        // clamped to the last usable slot here.
        Gadget gadget = loadout.gadgetAt(Math.min(loadout.selected(), BatSuit.gadgetSlots(player) - 1));
        if (gadget == null) {
            player.displayClientMessage(Component.translatable("message.lorrira.bat.no_gadget"), true);
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        if (!unlocked(player, gadget)) {
            player.displayClientMessage(Component.translatable(
                    "message.lorrira.bat.not_researched",
                    Component.translatable(gadget.node.nameKey())), true);
            return;
        }
        // A deployed drone toggles piloting without checking or charging the cooldown.
        if (gadget == Gadget.SURVEILLANCE_DRONE) {
            SurveillanceDroneEntity drone = drone(player);
            if (drone != null) {
                drone.setPiloted(!drone.piloted());
                return;
            }
        }
        // Checked only after the drone toggle above, so piloting is never blocked by cooldown.
        if (now < readyAt(player, gadget)) return;

        // Cooldown, attack note and resync follow only on a true result, so a failed aim costs
        // nothing.
        boolean fired = fire(player, level, gadget);
        if (fired) {
            READY.computeIfAbsent(player.getUUID(), u -> new EnumMap<>(Gadget.class))
                    .put(gadget, now + gadget.cooldown);
            BeyondServer.noteAttack(player);
            sync(player, false);
        }
    }

    /**
     * Returns false only for claw, line or gel misses and for a drone toggle; every other case,
     * including grapple, reports success regardless of its outcome.
     */
    private static boolean fire(ServerPlayer player, ServerLevel level, Gadget gadget) {
        switch (gadget) {
            case BATARANG -> throwBat(player, level, ModItems.BATARANG.get().getDefaultInstance(), 0f, 2.2f);
            case ANGULAR_BATARANG -> {
                throwBat(player, level, ModItems.BATARANG.get().getDefaultInstance(), -6f, 2.6f);
                // Two batarangs fanned 6 degrees either side of the look direction.
                throwBat(player, level, ModItems.BATARANG.get().getDefaultInstance(), 6f, 2.6f);
            }
            case ELECTRIC_BATARANG ->
                    throwBat(player, level, ModItems.SHOCK_BATARANG.get().getDefaultInstance(), 0f, 2.4f);
            case EXPLOSIVE_BATARANG ->
                    throwBat(player, level, ModItems.EXPLOSIVE_BATARANG.get().getDefaultInstance(), 0f, 2.0f);
            case SMOKE_PELLET ->
                    throwBat(player, level, ModItems.SMOKE_PELLET.get().getDefaultInstance(), 0f, 1.1f);
            case GRAPPLING_LAUNCHER -> BatServer.grapple(player);
            case SONIC_DISC -> sonic(player, level);
            case CLAW_HOOK -> { return claw(player, level); }
            case LINE_LAUNCHER -> { return line(player, level); }
            case GEL_APPLICATOR -> { return gel(player, level); }
            case WRIST_COMPUTER -> scan(player, level);
            case SURVEILLANCE_DRONE -> {
                SurveillanceDroneEntity drone = drone(player);
                // Toggling here returns false, so a toggle never charges a cooldown.
                if (drone != null) { drone.setPiloted(!drone.piloted()); return false; }
                // Stores the new entity's id so later uses find it through drone().
                DRONES.put(player.getUUID(), SurveillanceDroneEntity.launch(player).getId());
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.PLAYERS, 1f, 1.6f);
                player.displayClientMessage(Component.translatable("message.lorrira.bat.drone_up"), true);
            }
            default -> {}
        }
        return true;
    }

    private static void throwBat(ServerPlayer player, ServerLevel level, ItemStack stack,
                                 float yawOffset, float speed) {
        BatarangEntity bat = new BatarangEntity(level, player, stack);
        bat.markGadget();
        // Yaw offset spreads multi-throws; the final 0.4 is the launch inaccuracy.
        bat.shootFromRotation(player, player.getXRot(), player.getYRot() + yawOffset, 0f, speed, 0.4f);
        level.addFreshEntity(bat);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.6f, 1.5f);
    }

    @Nullable
    private static LivingEntity lookTarget(ServerPlayer player, ServerLevel level, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, end).inflate(1.5), c -> c != player && c.isAlive())) {
            // Inflating by 0.4 makes small or fast targets easier to hit.
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.4).clip(eye, end);
            if (hit.isPresent()) {
                double d = eye.distanceToSqr(hit.get());
                if (d < bestDist) { bestDist = d; best = e; }
            }
        }
        return best;
    }

    private static void streak(ServerLevel level, Vec3 from, Vec3 to,
                               ParticleOptions particle) {
        // Two particles per block of distance, at least 4 steps: 10 blocks gives 20 steps and 21
        // particles.
        int steps = (int) Math.max(4, from.distanceTo(to) * 2);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.lerp(to, i / (double) steps);
            level.sendParticles(particle, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
    }

    private static void sonic(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle();
        Vec3 origin = player.getEyePosition();
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1f, 1.5f);
        // Shockwave particles along the look direction.
        for (int i = 1; i <= 8; i++) {
            Vec3 p = origin.add(look.scale(i));
            level.sendParticles(ModParticles.SHOCKWAVE.get(), p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        // The 9-block box is a coarse filter; the distance and cone checks below give the real
        // shape.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(9), c -> c != player && c.isAlive())) {
            Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(origin);
            if (to.length() > 9) continue;
            // A dot product of 0.65 or more with the look vector keeps targets within roughly 49
            // degrees of the aim.
            if (to.normalize().dot(look) < 0.65) continue; // outside the wave
            e.hurt(level.damageSources().sonicBoom(player), 4.0f);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
            e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
            // Mobs hit by the wave lose their current target.
            if (e instanceof Mob mob) mob.setTarget(null);
        }
    }

    private static boolean claw(ServerPlayer player, ServerLevel level) {
        LivingEntity target = lookTarget(player, level, 24);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.lorrira.bat.no_target"), true);
            return false;
        }
        Vec3 hand = player.getEyePosition().add(0, -0.4, 0);
        streak(level, hand, target.position().add(0, target.getBbHeight() * 0.5, 0), ModParticles.SPARK.get());
        // Velocity toward the player at 1.7 blocks per tick plus a 0.35 upward lift so the target
        // clears the ground.
        Vec3 pull = player.position().subtract(target.position()).normalize().scale(1.7)
                .add(0, 0.35, 0);
        target.setDeltaMovement(pull);
        // Flags the entity so the new velocity is sent to clients.
        target.hurtMarked = true;
        target.hurt(level.damageSources().playerAttack(player), 2.0f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1f, 0.8f);
        return true;
    }

    /** True when the gadget sits in one of the player's unlocked slots. */
    public static boolean equipped(ServerPlayer player, Gadget gadget) {
        BatLoadout loadout = loadout(player);
        // Only slots within the suit's current count count as equipped.
        for (int i = 0; i < BatSuit.gadgetSlots(player); i++) {
            if (loadout.gadgetAt(i) == gadget) return true;
        }
        return false;
    }

    private static boolean line(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(48)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Requires a solid block within 48 blocks and at least 4 blocks away, so a line is never
        // anchored at point-blank range.
        if (hit.getType() != HitResult.Type.BLOCK || hit.getLocation().distanceTo(eye) < 4) {
            player.displayClientMessage(Component.translatable("message.lorrira.bat.no_anchor"), true);
            return false;
        }
        // Nudged 0.1 out along the hit face's normal so the anchor sits just outside the block.
        Vec3 anchor = hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(0.1));
        // The line starts a quarter block above the player's head.
        Vec3 start = player.position().add(0, player.getBbHeight() + 0.25, 0);
        ZiplineEntity.fire(level, player, start, anchor);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1f, 0.7f);
        return true;
    }

    private static boolean gel(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        // Gel reaches only 6 blocks, far shorter than the line launcher.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(6)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(Component.translatable("message.lorrira.bat.no_anchor"), true);
            return false;
        }
        // Fuse of 50 server ticks, counted down in onServerTick.
        GELS.add(new Gel(level.dimension(), hit.getBlockPos(), 50, player.getUUID()));
        Vec3 at = hit.getLocation();
        level.sendParticles(ModParticles.TOXIC.get(), at.x, at.y, at.z, 20, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 1f, 0.8f);
        player.displayClientMessage(Component.translatable("message.lorrira.bat.gel_set"), true);
        return true;
    }

    private static void scan(ServerPlayer player, ServerLevel level) {
        int hostiles = 0;
        int others = 0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(28), c -> c != player && c.isAlive())) {
            // Glowing for 160 ticks with its particles hidden.
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 160, 0, false, false));
            // Targets are split into Enemy implementors and everything else for the message.
            if (e instanceof Enemy) hostiles++;
            else others++;
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.8f, 1.8f);
        player.displayClientMessage(Component.translatable(
                "message.lorrira.bat.scan", hostiles, others), true);
    }

    // ------------------------------------------------------------------ ticking

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
    }

    @Nullable
    public static SurveillanceDroneEntity drone(ServerPlayer player) {
        Integer id = DRONES.get(player.getUUID());
        // The id is looked up only in the player's current level, and the drone must still be
        // alive and owned by this player.
        if (id != null && player.serverLevel().getEntity(id) instanceof SurveillanceDroneEntity drone
                && drone.isAlive() && drone.ownedBy(player)) return drone;
        // Any failed lookup drops the stale entry, so callers can treat null as no drone deployed.
        DRONES.remove(player.getUUID());
        return null;
    }

    /** Steer the piloted drone with the given movement and rotation inputs. */
    public static void droneControl(ServerPlayer player, float forward, float strafe,
                                    float vertical, float yaw, float pitch) {
        SurveillanceDroneEntity drone = drone(player);
        // Inputs are ignored unless the drone is actively piloted.
        if (drone != null && drone.piloted()) {
            drone.control(forward, strafe, vertical, yaw, pitch);
        }
    }

    /** Any hit on the player while piloting throws them back into their own body. */
    @SubscribeEvent
    public static void onOwnerHurt(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SurveillanceDroneEntity drone = drone(player);
            // Fires after any damage is applied, ending piloting.
            if (drone != null && drone.piloted()) drone.setPiloted(false);
        }
    }

    /** Gel charges: each one keeps beeping until it detonates. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<Gel> it = GELS.iterator();
        while (it.hasNext()) {
            Gel charge = it.next();
            ServerLevel level = event.getServer().getLevel(charge.dimension());
            // Charges in a level that no longer loads are discarded without exploding.
            if (level == null) { it.remove(); continue; }
            int ticks = charge.ticks() - 1;
            // The fuse starts at 50, so detonation comes on the 50th tick after placement.
            if (ticks <= 0) {
                it.remove();
                Entity owner = level.getServer().getPlayerList().getPlayer(charge.owner());
                level.explode(owner, charge.pos().getX() + 0.5, charge.pos().getY() + 0.5,
                        charge.pos().getZ() + 0.5, 2.4f, Destruction.blast(level, owner));
            } else {
                // Every 10 ticks the charge beeps; pitch is 1 + (50 - ticks) / 40, so 1.25 at 40
                // ticks and 2.0 at 10, rising toward detonation.
                if (ticks % 10 == 0) {
                    level.sendParticles(ModParticles.TOXIC.get(), charge.pos().getX() + 0.5,
                            charge.pos().getY() + 0.5, charge.pos().getZ() + 0.5, 6, 0.4, 0.4, 0.4, 0.02);
                    level.playSound(null, charge.pos(), SoundEvents.NOTE_BLOCK_HAT.value(),
                            SoundSource.BLOCKS, 1f, 1f + (50 - ticks) / 40.0f);
                }
                // Records are immutable, so the countdown is stored by replacing the entry; set
                // does not invalidate the iterator because it does not change the list's size.
                GELS.set(GELS.indexOf(charge),
                        new Gel(charge.dimension(), charge.pos(), ticks, charge.owner()));
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player, false);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing here resets the player's gadget cooldowns on their next login.
        READY.remove(event.getEntity().getUUID());
        DRONES.remove(event.getEntity().getUUID());
    }
}
