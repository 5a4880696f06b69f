/*
 * Gives a player a rock form that is nothing more than the ROCK set of attribute modifiers, and
 * the scale modifier's presence is the flag that rock() reads everywhere. Ability slot 5 switches
 * forms through clobber and flesh; in rock form slots 0 to 2 fire the haymaker, the shockwave or
 * the ground pound, and each sets its own cooldown. tick refills energy in human form and drains
 * it in rock form. It reverts when spending fails, or by chance once the game time stored in SINCE
 * is more than 1200 ticks old. The static event handlers act only while rock() is true: they cut
 * or cancel damage, crush or fumble block use, and let a bare hand mine pickaxe blocks.
 */
package com.lorrira.hero.thing;

import com.lorrira.combat.Destruction;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.hulk.HulkServer;
import com.lorrira.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The Thing: a human form that recharges energy, and a rock form toggled by the special
 * ability that drains energy every tick. Rock form is larger, stronger and tougher, mines
 * pickaxe blocks bare-handed, and sometimes crushes fiddly blocks or fumbles menus.
 * After a minute in rock form there is a small random chance each tick to revert.
 */
@EventBusSubscriber(modid = "lorrira")
public class ThingPowers implements HeroPowers {
    /**
     * The scale modifier's id doubles as the form marker that rock() checks, so removing it makes
     * the player count as human even if other modifiers linger.
     */
    public static final ResourceLocation SCALE = id("scale");

    /**
     * Energy spent each tick in rock form: 60 energy at 0.05 lasts 1200 ticks when nothing refills
     * it.
     */
    private static final float PER_TICK = 0.05f;
    /**
     * Minimum energy needed to transform outside creative; clobber does not spend it, and the
     * per-tick drain does that afterwards.
     */
    private static final float TO_CHANGE = 60f;

    /**
     * Game time at which each player entered rock form, keyed by UUID and shared across all
     * players; flesh and off remove the entry.
     */
    private static final Map<UUID, Long> SINCE = new HashMap<>();

    private record Mod(Holder<Attribute> attr, ResourceLocation id, double amount, AttributeModifier.Operation op) {}

    /**
     * Applied and removed as one unit by setRock. For example, scale ADD_MULTIPLIED_BASE 0.4 turns
     * a base of 1.0 into 1.4, while speed ADD_MULTIPLIED_TOTAL -0.05 multiplies the final speed by
     * 0.95.
     */
    private static final Mod[] ROCK = {
        new Mod(Attributes.SCALE, SCALE, 0.4, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
        new Mod(Attributes.ATTACK_DAMAGE, id("strength"), 34, AttributeModifier.Operation.ADD_VALUE),
        new Mod(Attributes.ATTACK_KNOCKBACK, id("knockback"), 1.5, AttributeModifier.Operation.ADD_VALUE),
        new Mod(Attributes.MAX_HEALTH, id("health"), 20, AttributeModifier.Operation.ADD_VALUE),
        new Mod(Attributes.ARMOR, id("hide"), 14, AttributeModifier.Operation.ADD_VALUE),
        new Mod(Attributes.ARMOR_TOUGHNESS, id("toughness"), 10, AttributeModifier.Operation.ADD_VALUE),
        new Mod(Attributes.KNOCKBACK_RESISTANCE, id("mass"), 0.9, AttributeModifier.Operation.ADD_VALUE),
        new Mod(Attributes.MOVEMENT_SPEED, id("heavy"), -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
        new Mod(Attributes.STEP_HEIGHT, id("step"), 0.6, AttributeModifier.Operation.ADD_VALUE),
        new Mod(Attributes.SAFE_FALL_DISTANCE, id("fall"), 12, AttributeModifier.Operation.ADD_VALUE),
        new Mod(Attributes.ENTITY_INTERACTION_RANGE, id("reach"), 1.0, AttributeModifier.Operation.ADD_VALUE),
        new Mod(Attributes.BLOCK_INTERACTION_RANGE, id("block_reach"), 1.0, AttributeModifier.Operation.ADD_VALUE),
    };

    /**
     * Builds modifier ids under the lorrira namespace with a thing_ prefix, so "strength" becomes
     * lorrira:thing_strength.
     */
    private static ResourceLocation id(String s) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "thing_" + s);
    }

    /**
     * An entity with no scale attribute has a null instance and counts as human.
     */
    public static boolean rock(LivingEntity e) {
        AttributeInstance scale = e.getAttribute(Attributes.SCALE);
        return scale != null && scale.hasModifier(SCALE);
    }

    /**
     * Passes the on flag to HeroAttributes.set for every ROCK entry. Turning off removes the +20
     * max health, so health above the new maximum is clamped: a player at 40 of 40 drops to 20.
     */
    private static void setRock(ServerPlayer p, boolean on) {
        for (Mod m : ROCK) HeroAttributes.set(p, m.attr, m.id, m.amount, m.op, on);
        if (!on && p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth());
    }

    /**
     * Shows the translated key in the action bar (the true overlay flag) in bold gold.
     */
    private static void title(ServerPlayer p, String key) {
        p.displayClientMessage(Component.translatable(key)
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
    }

    /**
     * The modifiers go on before the heal, so getMaxHealth already includes the +20 and the player
     * ends at the raised maximum.
     */
    private static void clobber(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        setRock(p, true);
        p.setHealth(p.getMaxHealth()); // full heal on transforming
        SINCE.put(p.getUUID(), level.getGameTime());
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.TERRACOTTA.defaultBlockState()),
            p.getX(), p.getY() + 1.2, p.getZ(), 80, 0.6, 1.0, 0.6, 0.2);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.5f, 0.5f);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.8f, 1.1f);
        title(p, "message.lorrira.thing.clobber");
    }

    /**
     * why picks the message key suffix ("back", "revert" or "flicker"). The slot 5 cooldown of 200
     * delays the next transformation whichever way the reversion came about.
     */
    private static void flesh(ServerPlayer p, String why) {
        ServerLevel level = p.serverLevel();
        setRock(p, false);
        SINCE.remove(p.getUUID());
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.TERRACOTTA.defaultBlockState()),
            p.getX(), p.getY() + 1.0, p.getZ(), 50, 0.5, 0.9, 0.5, 0.15);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.GRAVEL_BREAK, SoundSource.PLAYERS, 1.2f, 0.7f);
        p.displayClientMessage(Component.translatable("message.lorrira.thing." + why), true);
        HeroServer.cooldown(p, 5, 200);
    }

    // ------------------------------------------------------------------ HeroPowers

    @Override
    public float baseRegen() { return 0f; }

    @Override
    public boolean canFly(ServerPlayer player) { return false; }

    /**
     * Key releases (active false) are ignored. Slot 5 reverts with no check, and it transforms
     * only when the slot is ready and energy is at least 60 or the player is in creative. Both
     * refusals show the same not_ready message. Other slots need rock form first, then a ready
     * slot.
     */
    @Override
    public void ability(ServerPlayer player, int slot, boolean active) {
        if (!active) return;
        boolean rock = rock(player);
        if (slot == 5) {
            if (rock) {
                flesh(player, "back");
            } else if (!HeroServer.ready(player, 5)) {
                player.displayClientMessage(Component.translatable("message.lorrira.thing.not_ready"), true);
            } else if (HeroServer.energy(player) >= TO_CHANGE || player.isCreative()) {
                clobber(player);
            } else {
                player.displayClientMessage(Component.translatable("message.lorrira.thing.not_ready"), true);
            }
            return;
        }
        if (!rock) {
            player.displayClientMessage(Component.translatable("message.lorrira.thing.human"), true);
            return;
        }
        if (!HeroServer.ready(player, slot)) return;
        switch (slot) {
            case 0 -> haymaker(player);
            case 1 -> {
                HulkServer.shockwave(player);
                HeroServer.cooldown(player, 1, 100);
            }
            case 2 -> {
                // When the player is airborne nothing happens and no cooldown is set.
                if (player.onGround()) groundPound(player);
            }
            default -> {}
        }
    }

    /**
     * Picks the nearest living entity whose centre is within 6 blocks of the eye and within about
     * 41 degrees of the look direction (dot above 0.75). The search box runs 6 blocks along the
     * look, widened by 1.5. The slot 0 cooldown of 60 is set even on a miss.
     */
    private static void haymaker(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        LivingEntity best = null;
        double bestD = 6.0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye.add(look.scale(6))).inflate(1.5),
                e -> e != player && e.isAlive() && !e.isSpectator())) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            // bestD starts at the 6-block limit and shrinks with each accepted candidate, so only
            // a strictly closer one replaces the current best.
            if (to.length() < bestD && to.normalize().dot(look) > 0.75) { best = e; bestD = to.length(); }
        }
        player.swing(InteractionHand.MAIN_HAND, true);
        HeroServer.cooldown(player, 0, 60);
        if (best == null) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1f, 0.5f);
            return;
        }
        // invulnerableTime is reset before the hit so that hurt is not blocked by the target's
        // invulnerability window from a recent hit.
        best.invulnerableTime = 0; // the haymaker lands whatever else just hit him
        // Deals 1.3 times current attack damage; with the +34 from ROCK on a player's base of 1,
        // that is 35 × 1.3 = 45.5.
        best.hurt(player.damageSources().playerAttack(player), (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.3f);
        // Horizontal launch is three times the look vector; lift is 0.8 plus 1.5 times only the
        // upward part of the look, so aiming down never lowers it below 0.8.
        best.setDeltaMovement(look.x * 3.0, 0.8 + Math.max(0, look.y) * 1.5, look.z * 3.0);
        // hurtMarked makes the server send the new velocity to the client.
        best.hurtMarked = true;
        Vec3 at = best.getBoundingBox().getCenter();
        level.sendParticles(ModParticles.SHOCKWAVE.get(), at.x, at.y, at.z, 1, 0, 0, 0, 0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.2f, 0.6f);
    }

    /**
     * Falloff k runs from 1 at the centre to 0.4 at r = 6. At d = 3, k = 1 - 0.6 × 0.5 = 0.7,
     * giving 9.8 damage, push 0.98 and lift 0.63. The box reaches 2 blocks up and down, and the
     * horizontal distance check trims its corners to a circle.
     */
    private static void groundPound(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        double r = 6.0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(r, 2, r), e -> e != player && e.isAlive() && !e.isSpectator())) {
            Vec3 to = e.position().subtract(player.position());
            double d = to.horizontalDistance();
            if (d > r) continue;
            float k = (float) (1 - 0.6 * (d / r));
            e.hurt(player.damageSources().playerAttack(player), 14f * k);
            // Within 0.1 blocks the offset is too short to normalize, so an entity almost straight
            // above or below gets lift only.
            Vec3 push = d < 0.1 ? Vec3.ZERO : new Vec3(to.x, 0, to.z).normalize().scale(1.4 * k);
            e.setDeltaMovement(push.x, 0.9 * k, push.z);
            e.hurtMarked = true;
        }
        // Rings at 1.5, 3, 4.5 and 6 blocks across 24 directions make 96 sends of 2 particles,
        // textured by the block underfoot or dirt over air.
        BlockState under = level.getBlockState(player.blockPosition().below());
        for (int i = 0; i < 24; i++) {
            double a = i / 24.0 * Math.PI * 2;
            for (double d = 1.5; d <= r; d += 1.5)
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under.isAir() ? Blocks.DIRT.defaultBlockState() : under),
                    player.getX() + Math.cos(a) * d, player.getY() + 0.1, player.getZ() + Math.sin(a) * d, 2, 0.2, 0.1, 0.2, 0.15);
        }
        level.sendParticles(ModParticles.SHOCKWAVE.get(), player.getX(), player.getY() + 0.2, player.getZ(), 1, 0, 0, 0, 0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 0.6f);
        // The crater is centred one block below the player's feet.
        Destruction.crater(level, player.position().add(0, -1, 0), 2.2, 0.35f, player);
        HeroServer.cooldown(player, 2, 160);
    }

    /**
     * The drain runs before the flicker roll, and a failed spend reverts at once; creative skips
     * both the drain and the flicker.
     */
    @Override
    public void tick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!rock(player)) {
            // In human form energy refills from empty to full over 1200 ticks.
            HeroServer.addEnergy(player, Hero.THING.maxEnergy / 1200f, Hero.THING);
            return;
        }
        // The clock: one energy per 20 ticks while in rock form.
        if (!player.isCreative() && !HeroServer.spend(player, PER_TICK)) {
            flesh(player, "revert");
            return;
        }
        // A player with no SINCE entry gets the current time stored, so since starts at 0 and the
        // 1200-tick grace begins from then.
        long since = level.getGameTime() - SINCE.computeIfAbsent(player.getUUID(), k -> level.getGameTime());
        // Past 1200 ticks each tick has a 1 in 9000 chance, so reversion comes on average about
        // 9000 ticks later.
        if (since > 1200 && !player.isCreative() && player.getRandom().nextInt(9000) == 0) {
            flesh(player, "flicker");
            return;
        }
        // Every 40 ticks, a player with saturation below 1 is topped up through FoodData.eat.
        if (player.tickCount % 40 == 0 && player.getFoodData().getSaturationLevel() < 1.0F)
            player.getFoodData().eat(1, 0.5F);
        // Sprinting on the ground kicks up particles of the block below every fourth tick; air
        // gives none.
        if (player.isSprinting() && player.onGround() && player.tickCount % 4 == 0) {
            BlockState under = level.getBlockState(player.blockPosition().below());
            if (!under.isAir())
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    player.getX(), player.getY(), player.getZ(), 4, 0.3, 0.05, 0.3, 0.1);
        }
    }

    /**
     * Strips the modifiers and clears SINCE with no particles, message or cooldown, unlike flesh.
     */
    @Override
    public void off(ServerPlayer player) {
        if (rock(player)) setRock(player, false);
        SINCE.remove(player.getUUID());
    }

    // ------------------------------------------------------------------ damage + fumbling

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Only server players in rock form are affected. Damage that bypasses invulnerability
        // passes untouched, and only the first matching branch applies.
        if (!(event.getEntity() instanceof ServerPlayer p) || !rock(p)) return;
        DamageSource src = event.getSource();
        if (src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // Lava is checked before the fire branch, so it is halved rather than cancelled.
        if (src.is(DamageTypes.LAVA)) event.setAmount(event.getAmount() * 0.5f);
        else if (src.is(DamageTypeTags.IS_FIRE) || src.is(DamageTypeTags.IS_FREEZING)) {
            // Fire and freezing damage is cancelled outright, and the burning and freeze counters
            // are cleared so they do not keep ticking.
            event.setCanceled(true);
            p.clearFire();
            p.setTicksFrozen(0);
        } else if (src.is(DamageTypeTags.IS_PROJECTILE)) event.setAmount(event.getAmount() * 0.2f);
        else if (src.is(DamageTypeTags.IS_EXPLOSION)) event.setAmount(event.getAmount() * 0.35f);
        else if (src.getEntity() != null && src.getDirectEntity() == src.getEntity())
            event.setAmount(event.getAmount() * 0.5f); // direct hits from an attacker
    }

    /** In rock form, fiddly blocks are sometimes crushed and menu blocks sometimes fumbled. */
    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        Player p = event.getEntity();
        // Runs on the server only, in rock form, outside creative. A fiddly block is destroyed
        // with its drops 33% of the time. Fiddly blocks never fall to the 25% fumble roll, which
        // only other blocks with a menu get.
        if (p.level().isClientSide() || !rock(p) || p.isCreative()) return;
        ServerLevel level = (ServerLevel) p.level();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        Block b = state.getBlock();
        boolean fiddly = b instanceof ButtonBlock || b instanceof LeverBlock || b instanceof DoorBlock
            || b instanceof TrapDoorBlock || b instanceof FenceGateBlock || b instanceof DiodeBlock
            || b instanceof NoteBlock;
        if (fiddly && p.getRandom().nextFloat() < 0.33f) {
            level.destroyBlock(pos, true, p);
            p.displayClientMessage(Component.translatable("message.lorrira.thing.crushed"), true);
            event.setCanceled(true);
        } else if (!fiddly && state.getMenuProvider(level, pos) != null
                && p.getRandom().nextFloat() < 0.25f) {
            // Blocks with menus fail to open a quarter of the time.
            level.playSound(null, pos, SoundEvents.STONE_HIT, SoundSource.PLAYERS, 1f, 0.7f);
            p.displayClientMessage(Component.translatable("message.lorrira.thing.fumble"), true);
            event.setCanceled(true);
        }
    }

    /** Bare-handed rock form mines pickaxe blocks eight times faster. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Speed is multiplied by 8 only when the main hand is empty and the block carries the
        // pickaxe tag.
        if (rock(event.getEntity()) && event.getEntity().getMainHandItem().isEmpty()
                && event.getState().is(BlockTags.MINEABLE_WITH_PICKAXE))
            event.setNewSpeed(event.getNewSpeed() * 8f);
    }

    /**
     * Marks a bare hand in rock form as able to harvest pickaxe-tagged blocks, so breaking them
     * gives drops and not just faster mining.
     */
    @SubscribeEvent
    public static void onHarvest(PlayerEvent.HarvestCheck event) {
        if (rock(event.getEntity()) && event.getEntity().getMainHandItem().isEmpty()
                && event.getTargetBlock().is(BlockTags.MINEABLE_WITH_PICKAXE))
            event.setCanHarvest(true);
    }
}
