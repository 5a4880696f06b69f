/*
 * Runs the server side of the mod's firearms. Client button events arrive through handleInput,
 * which records fire and aim state per player and starts, cancels or swaps reloads. The post-tick
 * handler then either advances the player's pending reload or, when none is pending, fires while
 * the fire flag is set. Two maps keyed by player UUID hold the shared state: INPUTS for button
 * state, trigger re-arming, dry-fire timing and minigun spin, and RELOADS for at most one active
 * reload per player, tied to the hotbar slot it began in. Both maps are cleared on logout.
 * Per-stack state lives in data components: ammo, last shot tick, loaded magazine id, grenade
 * count and reload timestamps.
 */
package com.lorrira.gun;

import com.lorrira.deadpool.DeadpoolSuit;
import com.lorrira.punisher.PunisherSuit;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side gun logic. The client sends only fire, aim and reload inputs; ammo,
 * dual wielding, magazines, reloads and projectiles are all handled here.
 *
 * Reload progress is stored on the gun stack as the RELOAD_START/RELOAD_END components
 * (game time ticks). All sounds are played server-side at the shooter, so players
 * nearby hear every shot and reload.
 */
@EventBusSubscriber(modid = "lorrira")
public final class GunServer {
    /**
     * Values for handleInput's type argument; any other value falls into the empty default branch
     * and is ignored.
     */
    public static final int FIRE = 0;
    public static final int AIM = 1;
    public static final int RELOAD = 2;

    /**
     * triggerReset starts true so the first press can fire; a shot clears it, and only releasing
     * the fire button sets it again. lastClick is the game tick of the last empty click, and spin
     * counts consecutive minigun spin-up ticks.
     */
    private static final class Input {
        boolean fire, aim;
        boolean triggerReset = true;
        long lastClick;
        int spin;
    }

    /**
     * start and end are game ticks, and a tube reload rewrites them for every shell. magIn and
     * bolt record which magazine reload sounds have already played, so each one plays once per
     * reload.
     */
    private static final class Reload {
        final int slot;
        long start, end;
        final boolean tube;
        boolean magIn, bolt;

        Reload(int slot, long start, long end, boolean tube) {
            this.slot = slot;
            this.start = start;
            this.end = end;
            this.tube = tube;
        }
    }

    /**
     * INPUTS entries are created lazily by handleInput; a RELOADS entry exists only while a reload
     * is running and blocks starting another.
     */
    private static final Map<UUID, Input> INPUTS = new HashMap<>();
    private static final Map<UUID, Reload> RELOADS = new HashMap<>();

    /**
     * spin is incremented before this check, so the 20th held tick is the first one that can reach
     * tryFire.
     */
    private static final int MINIGUN_SPINUP = 20;

    private GunServer() {
    }

    // ============================================================ Input

    public static void handleInput(ServerPlayer player, int type, boolean on) {
        // onPlayerTick only reads this map, so a player who has never sent input never fires.
        Input in = INPUTS.computeIfAbsent(player.getUUID(), u -> new Input());
        switch (type) {
            case FIRE -> {
                in.fire = on;
                // Releasing the trigger re-arms both semi-automatic fire and the once-per-pull
                // grenade launch.
                if (!on) in.triggerReset = true;
                // Tube-fed guns: firing cancels an in-progress shell-by-shell reload.
                Reload r = RELOADS.get(player.getUUID());
                // Only a press cancels, and the fire flag is already set, so the next tick finds
                // no reload pending and goes on to fire.
                if (on && r != null && r.tube) cancelReload(player, r);
            }
            // Aim only narrows the spread in tryFire; it gates nothing.
            case AIM -> in.aim = on;
            case RELOAD -> {
                // A key release does nothing here. The shift check reads the sneak state at the
                // moment of the press, and loading a grenade does not touch RELOADS.
                if (on)
                    // M203: reloading while sneaking loads a grenade instead of a magazine.
                    if (player.isShiftKeyDown() && player.getMainHandItem().getItem() instanceof GunItem gun
                            && gun.spec.special() == GunSpec.Special.M203) {
                        loadGrenade(player, player.getMainHandItem());
                    } else startReload(player);
            }
            default -> {
            }
        }
    }

    // ============================================================ Server tick

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The tick event runs on both logical sides; this check keeps all of the logic on the
        // server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        ServerLevel level = player.serverLevel();
        // Every stored timestamp (LAST_SHOT, reload start and end, lastClick) is compared against
        // this tick counter.
        long now = level.getGameTime();

        ItemStack held = player.getMainHandItem();
        Input in = INPUTS.get(id);
        Reload reload = RELOADS.get(id);

        // A pending reload uses up the whole tick, so the player cannot fire until it finishes or
        // is cancelled.
        if (reload != null) {
            // Comparing the selected slot catches a swap to another gun in a different slot, so
            // the reload is cancelled rather than applied to the wrong gun.
            if (held.getItem() instanceof GunItem gun && player.getInventory().selected == reload.slot)
                tickReload(player, level, held, gun, reload, now);
            else cancelReload(player, reload);
            return;
        }
        // Holding no gun resets spin, so a minigun must spin up again after switching back to it.
        if (in == null || !(held.getItem() instanceof GunItem gun)) {
            if (in != null) in.spin = 0;
            return;
        }

        // Minigun: the trigger must be held for a spin-up before it starts firing.
        if (gun.spec.special() == GunSpec.Special.MINIGUN) {
            // An empty minigun resets spin and falls through to tryFire, which plays the empty
            // click and may start a reload.
            if (in.fire && GunItem.getAmmo(held) > 0) {
                // The start-up tone plays only on the first spin tick.
                if (in.spin == 0) level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.8f, 2.0f);
                in.spin++;
                // The slowness lasts 5 ticks and is renewed every held tick, so it wears off
                // shortly after the trigger is released.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 2, false, false));
                // The whirr plays on spin ticks 4, 8, 12 and so on.
                if (in.spin % 4 == 0)
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.MINECART_RIDING, SoundSource.PLAYERS, 0.4f, 2.0f);
                if (in.spin < MINIGUN_SPINUP) return;
            } else {
                in.spin = 0;
            }
        }

        // tryFire applies its own fire-delay and trigger checks, so calling it on every held tick
        // is expected.
        if (in.fire) tryFire(player, level, held, gun, in, now);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A returning player starts with fresh input state and no pending reload.
        INPUTS.remove(event.getEntity().getUUID());
        RELOADS.remove(event.getEntity().getUUID());
    }

    // ============================================================ Shooting

    private static void tryFire(ServerPlayer player, ServerLevel level, ItemStack stack, GunItem gun,
                                Input in, long now) {
        GunSpec s = gun.spec;
        // fireDelay is measured in game ticks since LAST_SHOT; a stack that never fired can fire at once.
        if (now - stack.getOrDefault(ModDataComponents.LAST_SHOT.get(), now - s.fireDelay()) < s.fireDelay()) return;
        // Semi-automatic guns need the trigger re-armed; automatic guns skip this check.
        if (!s.auto() && !in.triggerReset) return;

        // M203: holding shift + the fire button launches the loaded grenade instead, once per pull
        // even on an automatic gun (an empty launcher clicks once).
        if (s.special() == GunSpec.Special.M203 && player.isShiftKeyDown()) {
            // For a semi-automatic gun the check above already returns on held ticks. For an
            // automatic gun, clearing the flag here is what stops a second grenade.
            if (in.triggerReset) fireGrenade(player, level, stack, now);
            in.triggerReset = false;
            return;
        }

        int ammo = GunItem.getAmmo(stack);
        if (ammo <= 0) {
            // While the trigger is held on an empty gun, the click repeats at most every 10 ticks,
            // for example at 200, 210 and 220.
            if (now - in.lastClick >= 10) {
                in.lastClick = now;
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.8f);
                // startReload refuses again on its own if a reload is pending, the gun is full or
                // no ammo source exists.
                if (s.feed() != GunSpec.Feed.DISPOSABLE) startReload(player);
            }
            return;
        }
        // The flag is cleared only after the ammo check, so dry clicks do not use up a
        // semi-automatic trigger pull.
        in.triggerReset = false;
        RandomSource rnd = player.getRandom();

        // Rockets skip spread, pellets and the offhand gun; fireRocket empties the launcher and
        // may use up the stack.
        if (s.special() == GunSpec.Special.ROCKET) {
            fireRocket(player, level, stack, gun);
            stack.set(ModDataComponents.LAST_SHOT.get(), now);
            return;
        }

        // Example: base spread 4 while aiming a non-sniper gun gives 1.4; a PunisherSuit wearer
        // gets 0.98; moving raises it to 1.666, and being airborne doubles it to 3.332. Aiming a
        // sniper cuts the spread to 1% of its base.
        double spread = s.spread() * (in.aim ? (s.special() == GunSpec.Special.SNIPER ? 0.01 : 0.35) : 1.0)
                * (PunisherSuit.isWearing(player) ? 0.7 : 1.0);
        // A squared horizontal speed of 0.005 is about 0.07 blocks per tick.
        if (player.getDeltaMovement().horizontalDistanceSqr() > 0.005) spread *= 1.7;
        if (!player.onGround()) spread *= 2.0;

        // A pellets value of 0 or less still fires one projectile.
        int pellets = Math.max(1, s.pellets());
        for (int i = 0; i < pellets; i++) {
            // Multi-pellet guns keep at least 70% of their base spread. With base 6, aiming gives
            // 2.1, but the pellets use 4.2.
            double sp = pellets > 1 ? Math.max(spread, s.spread() * 0.7) : spread;
            // Yaw and pitch each get an independent uniform offset in degrees, between -sp and
            // +sp.
            float yaw = player.getYRot() + (float) ((rnd.nextDouble() - 0.5) * 2.0 * sp);
            float pitch = player.getXRot() + (float) ((rnd.nextDouble() - 0.5) * 2.0 * sp);
            Vec3 dir = Vec3.directionFromRotation(pitch, yaw);
            // The bullet starts 0.7 blocks along the shot direction and 0.1 below eye level.
            Vec3 from = player.getEyePosition().add(dir.scale(0.7)).subtract(0, 0.1, 0);
            BulletEntity bullet = new BulletEntity(level, player, s.damage());
            bullet.setPos(from);
            bullet.setDeltaMovement(dir.scale(s.bulletSpeed()));
            level.addFreshEntity(bullet);
        }
        // One round is used per shot, however many pellets it fires.
        GunItem.setAmmo(stack, ammo - 1);
        stack.set(ModDataComponents.LAST_SHOT.get(), now);

        // Dual-wielded handguns fire their second gun together with the main hand.
        fireOffhand(player, level, gun, spread, now);

        // A 12-gauge gun plays at 2.0, a 9 mm gun at 1.2 and every other calibre at 1.6.
        float volume = s.calibre() == Calibre.GAUGE_12 ? 2.0f : (s.calibre() == Calibre.NINE_MM ? 1.2f : 1.6f);
        shotSound(level, player.getX(), player.getY(), player.getZ(), rnd, SoundSource.PLAYERS, volume);
        // Tube-fed and 12-gauge guns add a pump sound after the shot.
        if (s.feed() == GunSpec.Feed.TUBE || s.calibre() == Calibre.GAUGE_12)
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PISTON_CONTRACT, SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    /** Deadpool suit: a matching semi-automatic, single-projectile gun in the offhand fires alongside the main hand. */
    private static boolean dualWield(ServerPlayer player, GunItem gun) {
        // Both guns must share the same spec id. The offhand bullet then uses the main gun's
        // damage and speed.
        return DeadpoolSuit.isWearing(player) && !gun.spec.auto() && gun.spec.pellets() <= 1
                && player.getOffhandItem().getItem() instanceof GunItem other
                && other.spec.id().equals(gun.spec.id());
    }

    /** Second pistol in the offhand: a slightly wider cone, fired from the left side. */
    private static void fireOffhand(ServerPlayer player, ServerLevel level, GunItem gun,
                                    double spread, long now) {
        if (!dualWield(player, gun)) return;
        ItemStack off = player.getOffhandItem();
        // An empty offhand gun stays silent, and the main-hand shot is unaffected; the next reload
        // refills it.
        int ammo = GunItem.getAmmo(off);
        if (ammo <= 0) return;
        RandomSource rnd = player.getRandom();
        // The cone is 30% wider: a spread of 1.0 allows up to 1.3 degrees each way.
        float yaw = player.getYRot() + (float) ((rnd.nextDouble() - 0.5) * 2.0 * spread * 1.3);
        float pitch = player.getXRot() + (float) ((rnd.nextDouble() - 0.5) * 2.0 * spread * 1.3);
        Vec3 dir = Vec3.directionFromRotation(pitch, yaw);
        // Crossing the shot direction with straight up gives a horizontal vector to the player's
        // right, and scaling it by -0.35 moves the spawn point to the left. A shot aimed straight
        // up or down gives a near-zero vector, which is not normalized.
        Vec3 side = dir.cross(new Vec3(0, 1, 0));
        side = side.lengthSqr() < 1e-6 ? Vec3.ZERO : side.normalize().scale(-0.35);
        Vec3 from = player.getEyePosition().add(dir.scale(0.7)).add(side).subtract(0, 0.15, 0);
        BulletEntity bullet = new BulletEntity(level, player, gun.spec.damage());
        bullet.setPos(from);
        bullet.setDeltaMovement(dir.scale(gun.spec.bulletSpeed()));
        level.addFreshEntity(bullet);
        GunItem.setAmmo(off, ammo - 1);
        // Only the main-hand LAST_SHOT gates firing; the offhand stamp is just kept in step.
        off.set(ModDataComponents.LAST_SHOT.get(), now);
        player.swing(InteractionHand.OFF_HAND, true);
        // The occasional side remark.
        DeadpoolSuit.quip(player, 8, 1800);
    }

    private static void fireGrenade(ServerPlayer player, ServerLevel level, ItemStack stack, long now) {
        // GRENADE holds 0 or 1: loadGrenade sets it to 1 and a launch clears it.
        int loaded = stack.getOrDefault(ModDataComponents.GRENADE.get(), 0);
        if (loaded <= 0) {
            player.displayClientMessage(Component.translatable("message.lorrira.m203.empty"), true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.4f);
            return;
        }
        stack.set(ModDataComponents.GRENADE.get(), 0);
        ExplosiveProjectile grenade = new ExplosiveProjectile(level, player, 1);
        // In Minecraft a lower pitch points higher, so the grenade flies 4 degrees above the view
        // at speed 1.6 with 0.5 inaccuracy.
        grenade.shootFromRotation(player, player.getXRot() - 4.0f, player.getYRot(), 0, 1.6f, 0.5f);
        level.addFreshEntity(grenade);
        // Stamping LAST_SHOT makes the rifle's fireDelay apply after a grenade too.
        stack.set(ModDataComponents.LAST_SHOT.get(), now);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1.2f, 0.6f);
    }

    private static void fireRocket(ServerPlayer player, ServerLevel level, ItemStack stack, GunItem gun) {
        ExplosiveProjectile rocket = new ExplosiveProjectile(level, player, 2);
        // The rocket spawns one block in front of the eyes, along the look direction.
        rocket.setPos(player.getEyePosition().add(player.getLookAngle().scale(1.0)));
        rocket.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, gun.spec.bulletSpeed(), 0.3f);
        level.addFreshEntity(rocket);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.PLAYERS, 2.0f, 0.5f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.6f, 1.6f);
        // The smoke appears 1.5 blocks behind the player at about head height.
        Vec3 back = player.position().add(player.getLookAngle().scale(-1.5)).add(0, 1.4, 0);
        level.sendParticles(ModParticles.SMOKE.get(), back.x, back.y, back.z, 20, 0.4, 0.3, 0.4, 0.05);
        // The launcher is emptied, and outside creative mode the stack shrinks by one.
        GunItem.setAmmo(stack, 0);
        if (!player.getAbilities().instabuild) stack.shrink(1);
    }

    /** Two-layer gunshot: a firework crack plus a quiet, high-pitched thunder tail. */
    public static void shotSound(ServerLevel level, double x, double y, double z,
                                 RandomSource rnd, SoundSource source, float volume) {
        // The crack's pitch is random, from 1.7 up to 1.95.
        level.playSound(null, x, y, z, SoundEvents.FIREWORK_ROCKET_BLAST, source,
                volume, 1.7f + rnd.nextFloat() * 0.25f);
        // The thunder tail plays at 12% of the volume, so 2.0 becomes 0.24.
        level.playSound(null, x, y, z, SoundEvents.LIGHTNING_BOLT_THUNDER, source,
                volume * 0.12f, 2.0f);
    }

    // ============================================================ Reloading

    private static int findBestMag(Inventory inv, GunSpec spec) {
        // Returns -1 when no accepted magazine holds a round, since the comparison is strictly
        // greater than a starting value of 0. On a tie, the lowest slot index wins.
        int best = -1, bestRounds = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof MagazineItem m && spec.accepts(m.type)) {
                int r = MagazineItem.getRounds(s);
                if (r > bestRounds) {
                    bestRounds = r;
                    best = i;
                }
            }
        }
        return best;
    }

    private static int reloadTime(ServerPlayer player, GunItem gun) {
        // Punisher suit: 70% reload time; never below 4 ticks.
        return Math.max(4, Math.round(gun.spec.reloadTicks() * (PunisherSuit.isWearing(player) ? 0.7f : 1.0f)));
    }

    private static void startReload(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        // A second press during a reload does not restart the timer.
        if (!(stack.getItem() instanceof GunItem gun) || RELOADS.containsKey(player.getUUID())) return;
        GunSpec s = gun.spec;
        // True when the dual-wielded offhand gun is not full, which lets a full main-hand gun
        // still start a reload.
        boolean offhandEmpty = dualWield(player, gun) && GunItem.getAmmo(player.getOffhandItem()) < s.magSize();
        if (s.feed() == GunSpec.Feed.DISPOSABLE || (GunItem.getAmmo(stack) >= s.magSize() && !offhandEmpty)) return;
        Inventory inv = player.getInventory();
        boolean tube = s.feed() == GunSpec.Feed.TUBE;
        // A tube gun needs at least one loose shell of its calibre; a magazine gun needs an
        // accepted magazine holding at least one round.
        if (tube ? inv.countItem(s.calibre().item()) <= 0 : findBestMag(inv, s) < 0) {
            player.displayClientMessage(Component.translatable(tube
                    ? "message.lorrira.no_shells" : "message.lorrira.no_magazines"), true);
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        int dur = reloadTime(player, gun);
        // The slot is recorded so that onPlayerTick and cancelReload act on the gun that started
        // the reload.
        RELOADS.put(player.getUUID(), new Reload(inv.selected, now, now + dur, tube));
        stack.set(ModDataComponents.RELOAD_START.get(), now);
        stack.set(ModDataComponents.RELOAD_END.get(), now + dur);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.PLAYERS, 0.5f, 1.9f);
    }

    private static void tickReload(ServerPlayer player, ServerLevel level, ItemStack stack, GunItem gun,
                                   Reload reload, long now) {
        if (reload.tube) {
            // Tube feed: one shell is loaded each time the timer runs out.
            if (now < reload.end) return;
            Inventory inv = player.getInventory();
            Item shell = gun.spec.calibre().item();
            // The shell is taken from the first slot holding one. If shells ran out during the
            // timer, the ammo stays the same and the check below ends the reload.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                if (s.is(shell)) {
                    s.shrink(1);
                    GunItem.setAmmo(stack, GunItem.getAmmo(stack) + 1);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 0.4f, 2.0f);
                    break;
                }
            }
            // Example: a 6-round tube holding 4, with 5 shells on hand, loads two shells, each
            // after its own full reload time, and then ends.
            if (GunItem.getAmmo(stack) < gun.spec.magSize() && inv.countItem(shell) > 0) {
                int dur = reloadTime(player, gun);
                reload.start = now;
                reload.end = now + dur;
                stack.set(ModDataComponents.RELOAD_START.get(), now);
                stack.set(ModDataComponents.RELOAD_END.get(), now + dur);
            } else {
                RELOADS.remove(player.getUUID());
                stack.remove(ModDataComponents.RELOAD_START.get());
                stack.remove(ModDataComponents.RELOAD_END.get());
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.PISTON_CONTRACT, SoundSource.PLAYERS, 0.5f, 1.6f);
            }
            return;
        }
        // Magazine guns: play the insert and bolt sounds at fixed points of the reload.
        float progress = (float) (now - reload.start) / Math.max(1, reload.end - reload.start);
        if (!reload.magIn && progress >= 0.55f) {
            reload.magIn = true;
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 0.5f, 1.7f);
        }
        if (!reload.bolt && progress >= 0.80f) {
            reload.bolt = true;
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 0.3f, 2.0f);
        }
        if (now >= reload.end) finishReload(player, stack, gun);
    }

    private static void finishReload(ServerPlayer player, ItemStack gunStack, GunItem gun) {
        // The reload state is removed before loading, so a magazine that is missing still ends the
        // reload.
        RELOADS.remove(player.getUUID());
        gunStack.remove(ModDataComponents.RELOAD_START.get());
        gunStack.remove(ModDataComponents.RELOAD_END.get());
        // The main-hand gun may already be full when the reload was started only for the offhand
        // gun.
        if (GunItem.getAmmo(gunStack) < gun.spec.magSize()) loadMagazine(player, gunStack, gun);
        // The offhand gun then takes the best magazine left after the main hand took its pick.
        if (dualWield(player, gun) && GunItem.getAmmo(player.getOffhandItem()) < gun.spec.magSize())
            loadMagazine(player, player.getOffhandItem(), gun);
    }

    private static void loadMagazine(ServerPlayer player, ItemStack gunStack, GunItem gun) {
        Inventory inv = player.getInventory();
        // With no usable magazine left, the gun keeps its rounds and the reload time is simply
        // spent.
        int index = findBestMag(inv, gun.spec);
        if (index < 0) return;
        ItemStack mags = inv.getItem(index);
        int rounds = MagazineItem.getRounds(mags);
        Item newMag = mags.getItem();
        int oldRounds = GunItem.getAmmo(gunStack);
        // Both the old rounds and the old magazine id are read before the stack is overwritten.
        ResourceLocation oldMagId = gunStack.get(ModDataComponents.LOADED_MAG.get());
        mags.shrink(1);
        // The whole magazine is used, and the gun receives at most magSize rounds from it.
        GunItem.setAmmo(gunStack, Math.min(rounds, gun.spec.magSize()));
        gunStack.set(ModDataComponents.LOADED_MAG.get(),
                BuiltInRegistries.ITEM.getKey(newMag));

        // The old magazine goes into the inventory with its remaining rounds.
        Item backItem = oldMagId != null ? BuiltInRegistries.ITEM.get(oldMagId) : null;
        // With no recorded magazine, any remaining rounds go back in a magazine of the new type.
        // With no recorded magazine and zero rounds, nothing is returned.
        if (!(backItem instanceof MagazineItem) && oldRounds > 0) backItem = newMag;
        if (backItem instanceof MagazineItem) {
            ItemStack back = new ItemStack(backItem);
            back.set(ModDataComponents.AMMO.get(), oldRounds);
            // If the inventory has no room, the magazine is dropped at the player.
            if (!inv.add(back)) player.drop(back, false);
        }
    }

    private static void cancelReload(ServerPlayer player, Reload reload) {
        RELOADS.remove(player.getUUID());
        // Uses the recorded slot rather than the current main hand, so the components are removed
        // from the gun that was actually reloading.
        ItemStack stack = player.getInventory().getItem(reload.slot);
        stack.remove(ModDataComponents.RELOAD_START.get());
        stack.remove(ModDataComponents.RELOAD_END.get());
    }

    // ============================================================ Grenade launcher

    private static void loadGrenade(ServerPlayer player, ItemStack stack) {
        // A launcher already holding a grenade ignores the press silently.
        if (stack.getOrDefault(ModDataComponents.GRENADE.get(), 0) > 0) return;
        Inventory inv = player.getInventory();
        Item round = Calibre.GRENADE_40.item();
        // The grenade is taken from the first slot holding the round.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(round)) {
                s.shrink(1);
                stack.set(ModDataComponents.GRENADE.get(), 1);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 0.7f, 0.8f);
                player.displayClientMessage(Component.translatable("message.lorrira.m203.loaded"), true);
                return;
            }
        }
        // This message is reached only when no slot holds a grenade round.
        player.displayClientMessage(Component.translatable("message.lorrira.m203.no_rounds"), true);
    }
}
