/*
 * Runs the Sanctum Altar rituals: perform takes the item type of each stack on the altar, compares
 * that list against four fixed recipes regardless of order, and runs the first that fits. Each
 * ritual checks its conditions before altar.clear, so a refused ritual returns with the items
 * still laid. Outcomes drop a sling ring, spawn the Mystical Guardian, start the mirror trial or
 * summon Dormammu, with flare and fizzle supplying the success and failure effects.
 */
package com.lorrira.strange.altar;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.strange.MirrorDimension;
import com.lorrira.strange.boss.DormammuEntity;
import com.lorrira.strange.boss.MysticalGuardianEntity;
import com.lorrira.strange.boss.SorcererBossEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The rituals performed at a Sanctum Altar, keyed on exactly what has been laid on it. The altar clears
 * only when a ritual actually takes hold, so a bad setup never eats the offering.
 */
public final class SanctumRituals {

    /** Resolves the altar's current contents and performs the matching ritual, if any. */
    public static void perform(ServerLevel level, BlockPos pos, SanctumAltarBlockEntity altar, ServerPlayer player) {
        // Only item types are kept, so a stack's count plays no part in matching.
        List<Item> laid = new ArrayList<>();
        for (ItemStack stack : altar.items()) laid.add(stack.getItem());
        // Centre of the block directly above the altar, where the effects and the ring appear.
        Vec3 top = Vec3.atBottomCenterOf(pos).add(0, 1, 0);

        if (matches(laid, Items.GOLD_INGOT, Items.ENDER_PEARL, Items.ENDER_PEARL, Items.ECHO_SHARD)) {
            altar.clear();
            flare(level, top, true);
            level.playSound(null, pos, ModSounds.SPELL_PORTAL.get(), SoundSource.BLOCKS, 1f, 1.2f);
            ItemEntity ring = new ItemEntity(level, top.x, top.y + 0.3, top.z, new ItemStack(ModItems.SLING_RING.get()));
            ring.setDeltaMovement(0, 0.2, 0);
            level.addFreshEntity(ring);
            player.displayClientMessage(Component.translatable("message.lorrira.ritual.sling_ring"), true);
        } else if (matches(laid, ModItems.SANCTUM_RELIC.get())) {
            // Only works at night, or in dimensions without skylight.
            if (level.isDay() && level.dimensionType().hasSkyLight()) {
                // Refused in daylight only where the dimension has a skylight; returning before
                // clear keeps the relic on the altar.
                fizzle(level, top);
                player.displayClientMessage(Component.translatable("message.lorrira.ritual.night"), true);
                return;
            }
            // This check comes after the night check, so by day the player sees the night message
            // even with a boss nearby.
            if (bossNear(level, pos)) {
                player.displayClientMessage(Component.translatable("message.lorrira.ritual.busy"), true);
                return;
            }
            altar.clear();
            awakenGuardian(level, pos, player);
        } else if (matches(laid, ModItems.MIRROR_SHARD.get())) {
            // Inside the mirror dimension the shard only fizzles and stays on the altar, with no
            // message.
            if (MirrorDimension.isMirror(level)) {
                fizzle(level, top);
                return;
            }
            altar.clear();
            flare(level, top, false);
            MirrorDimension.startTrial(player);
        } else if (matches(laid, ModItems.DARK_SIGIL.get())) {
            // Refused while another boss is already near the altar.
            if (bossNear(level, pos)) {
                player.displayClientMessage(Component.translatable("message.lorrira.ritual.busy"), true);
                return;
            }
            altar.clear();
            summonDormammu(level, pos, player);
        } else {
            // Any other set fizzles; the message tells an empty altar apart from a wrong offering.
            fizzle(level, top);
            player.displayClientMessage(Component.translatable(
                    altar.isEmpty() ? "message.lorrira.ritual.empty"
                            : "message.lorrira.ritual.nothing"), true);
        }
    }

    private static boolean bossNear(ServerLevel level, BlockPos pos) {
        // Looks for any SorcererBossEntity in a box spanning the altar block grown by 48 blocks on
        // every side.
        return !level.getEntitiesOfClass(SorcererBossEntity.class,
                new AABB(pos).inflate(48.0)).isEmpty();
    }

    private static boolean matches(List<Item> laid, Item... wanted) {
        // Order-blind multiset check: each wanted item removes one matching entry from a copy of
        // the laid list. Example: pearl, ingot, shard, pearl matches the ring recipe, but ingot,
        // pearl, shard, shard fails when the second pearl finds none left.
        if (laid.size() != wanted.length) return false;
        List<Item> left = new ArrayList<>(laid);
        for (Item item : wanted) if (!left.remove(item)) return false;
        return true;
    }

    /** Spawns the Mystical Guardian above the altar, facing and targeting the player. */
    public static void awakenGuardian(ServerLevel level, BlockPos pos, Player player) {
        MysticalGuardianEntity guardian = ModEntities.MYSTICAL_GUARDIAN.get().create(level);
        // If the entity type yields no instance, nothing spawns and no effects or messages follow.
        if (guardian == null) return;
        Vec3 at = Vec3.atBottomCenterOf(pos).add(0, 2, 0);
        // The player's yaw plus 180 degrees turns the guardian back toward a player who is facing
        // the altar.
        guardian.moveTo(at.x, at.y, at.z, player.getYRot() + 180f, 0f);
        guardian.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        guardian.setTarget(player);
        level.addFreshEntity(guardian);

        flare(level, at, true);
        level.playSound(null, pos, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 2f, 0.6f);
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.5f, 0.5f);
        // Players within 32 blocks of the guardian's box get the announcement in chat rather than
        // the action bar.
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, guardian.getBoundingBox().inflate(32))) {
            p.displayClientMessage(Component.translatable("message.lorrira.ritual.guardian"), false);
        }
    }

    /** Dormammu appears six blocks from the altar, opposite the direction the summoner is looking. */
    private static void summonDormammu(ServerLevel level, BlockPos pos, ServerPlayer player) {
        DormammuEntity dormammu = ModEntities.DORMAMMU.get().create(level);
        if (dormammu == null) return;
        Vec3 look = player.getLookAngle();
        // Takes the horizontal part of the look vector, reverses it, scales it to six blocks and
        // lifts it one block. Example: looking along +z gives an offset of (0, 0, -6), so Dormammu
        // lands six blocks on the -z side of the altar, one block up.
        Vec3 at = Vec3.atBottomCenterOf(pos).add(new Vec3(-look.x, 0, -look.z).normalize().scale(6)).add(0, 1, 0);
        dormammu.moveTo(at.x, at.y, at.z, player.getYRot() + 180f, 0f);
        dormammu.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        dormammu.setTarget(player);
        level.addFreshEntity(dormammu);

        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(at);
            // Visual only, so the bolt gives the flash without the damage or fire of a real
            // strike.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        level.sendParticles(ModParticles.MYSTIC.get(), at.x, at.y + 2, at.z, 200, 1.5, 2.5, 1.5, 0.15);
        level.sendParticles(ModParticles.SMOKE.get(), at.x, at.y + 2, at.z, 120, 2.0, 3.0, 2.0, 0.05);
        level.playSound(null, pos, ModSounds.DORMAMMU_ROAR.get(), SoundSource.HOSTILE, 4f, 0.6f);
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, dormammu.getBoundingBox().inflate(48))) {
            p.displayClientMessage(Component.translatable("message.lorrira.ritual.dormammu"), false);
        }
    }

    private static void flare(ServerLevel level, Vec3 at, boolean gold) {
        // gold picks the mystic particle over the rift particle; the rune burst and enchanting
        // sound are shared by both.
        level.sendParticles(gold ? ModParticles.MYSTIC.get() : ModParticles.RIFT.get(),
                at.x, at.y, at.z, 60, 0.4, 0.6, 0.4, 0.12);
        level.sendParticles(ModParticles.RUNE.get(), at.x, at.y, at.z, 80, 1, 1, 1, 0.8);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.BLOCKS, 1.2f, 0.7f);
    }

    private static void fizzle(ServerLevel level, Vec3 at) {
        level.sendParticles(ModParticles.SMOKE.get(), at.x, at.y, at.z, 20, 0.3, 0.2, 0.3, 0.02);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRE_EXTINGUISH,
                SoundSource.BLOCKS, 0.6f, 1.4f);
    }

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SanctumRituals() {}
}
