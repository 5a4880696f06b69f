/*
 * Implements a power set built on metal detection. Three overloaded metal checks decide what
 * counts as metal for blocks, item stacks and entities, and the ability slots use them to grab and
 * throw metal, fire a fan of shards, raise a timed barrier and pull metal items out of a target's
 * hands. Per-player state lives in two static maps keyed by player UUID: the held entity's id and
 * the game tick when the barrier ends. grab fills the held entry, tick steers that entity every
 * tick until a release condition fails, and hurl or off clear it. A bus listener blocks nausea and
 * darkness for players HeroServer reports as Hero.MAGNETO.
 */
package com.lorrira.hero.magneto;

import com.lorrira.combat.Destruction;
import com.lorrira.gun.GunItem;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.ultron.UltronEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lorrira")
public class MagnetoPowers implements HeroPowers {
    private static final DustParticleOptions FIELD = new DustParticleOptions(new Vector3f(0.75f, 0.25f, 0.85f), 1);
    /**
     * Player UUID to the network id of the held entity, resolved in the player's current level on
     * each use. While an entry exists, grab refuses to start another hold.
     */
    private static final Map<UUID, Integer> HELD = new HashMap<>();
    /**
     * Game time, in ticks, at which each player's barrier ends. Expired entries stay until off
     * removes them; barrier compares against the current time instead.
     */
    private static final Map<UUID, Long> BARRIER_UNTIL = new HashMap<>();
    /**
     * Substrings matched anywhere in a registry path, so "iron_bars" matches through "iron".
     */
    private static final String[] METALS = {"iron", "gold", "copper", "chain", "anvil", "rail", "lantern", "cauldron",
            "hopper", "bell", "netherite", "lodestone", "steel", "titanium", "adamantium", "aluminium", "palladium", "uru"};

    public static boolean metal(BlockState state) {
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // Ore blocks are excluded even when the path also holds a metal word, so "iron_ore" is
        // rejected before the METALS loop sees "iron".
        if (path.contains("ore")) return false;
        for (String m : METALS) if (path.contains(m)) return true;
        return false;
    }

    /**
     * Tools and armor are decided only by tier or material, so a stone pickaxe returns false
     * without reaching the name check. Other items fall back to the METALS substrings and then
     * GunItem. The ore exclusion used for blocks does not apply here.
     */
    public static boolean metal(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof TieredItem t) return t.getTier() == Tiers.IRON || t.getTier() == Tiers.GOLD || t.getTier() == Tiers.NETHERITE;
        if (item instanceof ArmorItem a) return a.getMaterial().is(ArmorMaterials.IRON) || a.getMaterial().is(ArmorMaterials.GOLD)
                || a.getMaterial().is(ArmorMaterials.CHAIN) || a.getMaterial().is(ArmorMaterials.NETHERITE);
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        for (String m : METALS) if (path.contains(m)) return true;
        return item instanceof GunItem;
    }

    /**
     * Only the four armor slots are checked for living entities, not the hands. Any entity type
     * not listed returns false.
     */
    public static boolean metal(Entity e) {
        if (e instanceof IronGolem || e instanceof AbstractMinecart) return true;
        if (e instanceof ItemEntity item) return metal(item.getItem());
        if (e instanceof LivingEntity l) {
            for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                if (metal(l.getItemBySlot(s))) return true;
            return l instanceof UltronEntity;
        }
        return false;
    }

    public static boolean barrier(Player p) {
        Long until = BARRIER_UNTIL.get(p.getUUID());
        // Active strictly before the stored tick: started at tick 1000, the barrier ends at 1120
        // and is active through 1119.
        return until != null && p.level().getGameTime() < until;
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean active) {
        ServerLevel level = player.serverLevel();
        // Slot 0 acts on both press and release: press grabs, release hurls. The other slots act
        // only on press.
        switch (slot) {
            case 0 -> {
                if (active) grab(level, player); else hurl(level, player);
            }
            case 1 -> {
                // Short-circuit order means energy is spent only when the slot is ready.
                if (active && HeroServer.ready(player, 1) && HeroServer.spend(player, 25)) {
                    Vec3 look = player.getLookAngle();
                    // Five shards at yaw offsets of -12, -6, 0, 6 and 12 degrees around the look
                    // direction, each with speed 2.6 and inaccuracy 1.0.
                    for (int i = -2; i <= 2; i++) {
                        MetalShardEntity shard = new MetalShardEntity(level, player);
                        shard.shootFromRotation(player, player.getXRot(), player.getYRot() + i * 6.0f, 0, 2.6f, 1.0f);
                        level.addFreshEntity(shard);
                    }
                    level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.2f, 0.6f);
                    HeroServer.cooldown(player, 1, 15);
                }
            }
            case 2 -> {
                if (active && HeroServer.ready(player, 2) && HeroServer.spend(player, 120)) {
                    // Game time counts ticks, so the barrier lasts 120 ticks from activation.
                    BARRIER_UNTIL.put(player.getUUID(), level.getGameTime() + 120);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 1f, 0.7f);
                    HeroServer.cooldown(player, 2, 400);
                }
            }
            case 3 -> {
                // No cost up front; disarm charges per hand it actually empties.
                if (active && HeroServer.ready(player, 3)) disarm(level, player);
            }
        }
    }

    private static void grab(ServerLevel level, ServerPlayer player) {
        // The 10 energy is spent before any target is found, so a grab that finds nothing still
        // costs energy.
        if (HELD.containsKey(player.getUUID()) || !HeroServer.spend(player, 10)) return;
        HitResult hit = HeroBeams.trace(player, 24);
        // A direct beam hit counts only if the entity itself is metal.
        Entity target = hit instanceof EntityHitResult e && metal(e.getEntity()) ? e.getEntity() : null;
        if (target == null) {
            // Fall back to any metal entity close to the line of sight
            Vec3 eye = player.getEyePosition(), look = player.getLookAngle();
            // The search box spans the eye to 20 blocks ahead, padded by 2. A candidate is taken
            // only if the look ray crosses its box grown by 0.8, and the first such entity
            // returned wins, not necessarily the nearest.
            for (Entity e : level.getEntities(player, new AABB(eye, eye.add(look.scale(20))).inflate(2), MagnetoPowers::metal)) {
                if (e.getBoundingBox().inflate(0.8).clip(eye, eye.add(look.scale(20))).isPresent()) {
                    target = e;
                    break;
                }
            }
        }
        if (target == null && hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = b.getBlockPos();
            BlockState state = level.getBlockState(pos);
            // A destroy speed below zero marks an unbreakable block, so such blocks are never
            // lifted.
            if (metal(state) && state.getDestroySpeed(level, pos) >= 0 && Destruction.allowed(level, player)) {
                // fall swaps the block in the world for a falling entity. Turning gravity off
                // keeps it hovering until tick steers it. It damages what it lands on at 2 per
                // block fallen, capped at 40.
                FallingBlockEntity block = FallingBlockEntity.fall(level, pos, state);
                block.setNoGravity(true);
                block.setHurtsEntities(2.0f, 40);
                target = block;
            }
        }
        if (target != null) {
            HELD.put(player.getUUID(), target.getId());
            level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.PLAYERS, 0.8f, 1.6f);
        }
    }

    private static void hurl(ServerLevel level, ServerPlayer player) {
        // The entry is removed before the lookup, so a despawned or unloaded entity still frees
        // the slot for a new grab.
        Integer id = HELD.remove(player.getUUID());
        Entity e = id == null ? null : level.getEntity(id);
        if (e == null) return;
        Vec3 look = player.getLookAngle();
        e.setNoGravity(false);
        e.setDeltaMovement(look.scale(2.4));
        // Flags the entity so the new velocity is sent to clients this tick.
        e.hurtMarked = true;
        level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.2f, 0.5f);
    }

    private static void disarm(ServerLevel level, ServerPlayer player) {
        HitResult hit = HeroBeams.trace(player, 20);
        LivingEntity t = HeroBeams.hitEntity(hit);
        // Players are skipped when the game's harm rules, such as team settings, forbid this
        // player from hurting them.
        if (t == null || t instanceof Player other && !player.canHarmPlayer(other)) return;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = t.getItemInHand(hand);
            // Each hand is checked independently, costing 40 per metal item taken. If energy runs
            // out after the first hand, the second item stays.
            if (!held.isEmpty() && metal(held) && HeroServer.spend(player, 40)) {
                t.setItemInHand(hand, ItemStack.EMPTY);
                ItemEntity flying = new ItemEntity(level, t.getX(), t.getEyeY(), t.getZ(), held);
                // Unit vector from target to caster times 0.9, plus 0.3 upward, so the item arcs
                // toward the caster.
                flying.setDeltaMovement(player.position().subtract(t.position()).normalize().scale(0.9).add(0, 0.3, 0));
                flying.setPickUpDelay(10);
                level.addFreshEntity(flying);
                level.playSound(null, t.getX(), t.getY(), t.getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1f, 0.6f);
                HeroServer.cooldown(player, 3, 100);
            }
        }
    }

    @Override
    public void tick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Integer id = HELD.get(player.getUUID());
        if (id != null) {
            Entity e = level.getEntity(id);
            // The hold ends if the entity is gone or dead, farther than 32 blocks, or the player
            // cannot pay 0.3 energy this tick. Gravity is restored on release.
            if (e == null || !e.isAlive() || e.distanceTo(player) > 32 || !HeroServer.spend(player, 0.3f)) {
                HELD.remove(player.getUUID());
                if (e != null) e.setNoGravity(false);
            } else {
                // Aim point sits 4 blocks plus the entity's width ahead of the eyes, lowered by
                // half its height so its middle lines up with the sight line.
                Vec3 hold = player.getEyePosition().add(player.getLookAngle().scale(4 + e.getBbWidth()))
                        .subtract(0, e.getBbHeight() / 2, 0);
                Vec3 to = hold.subtract(e.position());
                // Velocity is 35 percent of the remaining gap each tick. A 10-block gap gives 3.5
                // blocks per tick, shrinking as it closes in.
                e.setDeltaMovement(to.scale(0.35));
                // Clearing fall distance stops the carried entity from building up fall damage.
                e.fallDistance = 0;
                if (e instanceof FallingBlockEntity fb) {
                    // Resetting the falling block's age counter keeps it from timing out and being
                    // removed while held.
                    fb.time = 1;
                    fb.setNoGravity(true);
                } else if (!(e instanceof Player)) {
                    e.setNoGravity(true);
                }
                e.hurtMarked = true;
                if (player.tickCount % 3 == 0)
                    level.sendParticles(FIELD, e.getX(), e.getY() + e.getBbHeight() / 2, e.getZ(), 3, e.getBbWidth() * 0.6, e.getBbHeight() * 0.5, e.getBbWidth() * 0.6, 0);
            }
        }
        if (barrier(player)) {
            // Projectiles within 3.5 blocks have their velocity reversed and are re-owned by the
            // player. The owner filter then excludes them, so each is reflected once, not flipped
            // back every tick.
            for (Projectile p : level.getEntitiesOfClass(Projectile.class, player.getBoundingBox().inflate(3.5), p -> p.getOwner() != player)) {
                p.setDeltaMovement(p.getDeltaMovement().scale(-1));
                p.setOwner(player);
                p.hurtMarked = true;
            }
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(2.5), e -> e != player)) {
                // Outward push of 0.5 horizontally with a fixed 0.2 lift. An entity at exactly the
                // player's position normalizes to zero and gets only the lift.
                Vec3 push = e.position().subtract(player.position()).normalize().scale(0.5);
                e.setDeltaMovement(push.x, 0.2, push.z);
                e.hurtMarked = true;
            }
            // Every second tick, eight particles land at random angles on a ring of radius 2.5, at
            // heights up to 2.2 above the feet.
            if (player.tickCount % 2 == 0)
                for (int i = 0; i < 8; i++) {
                    double a = player.getRandom().nextDouble() * Math.PI * 2;
                    level.sendParticles(FIELD, player.getX() + Math.cos(a) * 2.5, player.getY() + player.getRandom().nextDouble() * 2.2, player.getZ() + Math.sin(a) * 2.5, 1, 0, 0, 0, 0);
                }
        }
        if (player.getAbilities().flying && player.tickCount % 4 == 0)
            level.sendParticles(FIELD, player.getX(), player.getY(), player.getZ(), 2, 0.3, 0.1, 0.3, 0);
    }

    @Override
    public void off(ServerPlayer player) {
        Integer id = HELD.remove(player.getUUID());
        Entity e = id == null ? null : player.serverLevel().getEntity(id);
        if (e != null) e.setNoGravity(false);
        BARRIER_UNTIL.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        // Only nausea and darkness are blocked, and only for players whose hero is Hero.MAGNETO;
        // all other effects apply as usual.
        if (event.getEntity() instanceof Player p && HeroServer.is(p, Hero.MAGNETO)) {
            MobEffect e = event.getEffectInstance().getEffect().value();
            if (e == MobEffects.CONFUSION.value() || e == MobEffects.DARKNESS.value())
                event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }
}
