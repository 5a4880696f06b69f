package com.lorrira;

import java.util.ArrayList;
import java.util.List;

import com.lorrira.registry.ModItems;
import com.lorrira.strange.Spell;
import com.lorrira.strange.StrangeServer;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Shared steps of the magic-area tests: robes, right-clicks through the game, keys, mobs. */
public final class MagicKit {
    /** The top of the stand-in's flat ground. */
    public static final int GROUND = -61;

    private MagicKit() {
    }

    /** Tunic, trousers and boots: what every cast needs. */
    public static void robe(ServerPlayer player) {
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.SORCERER_TUNIC.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.SORCERER_TROUSERS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.SORCERER_BOOTS.get()));
    }

    /** Teaches the spells in order (the last one learned is the one selected). */
    public static void learn(ServerPlayer player, Spell... spells) {
        for (Spell spell : spells) {
            StrangeServer.learn(player, spell);
        }
    }

    /** World generation runs the feature in every chunk of the square; returns the chunk origins where it placed something. */
    public static List<BlockPos> generate(ServerLevel level, Feature<NoneFeatureConfiguration> feature, int fromChunkX,
                                          int fromChunkZ, int chunks) {
        List<BlockPos> placed = new ArrayList<>();
        for (int cz = fromChunkZ; cz < fromChunkZ + chunks; cz++) {
            for (int cx = fromChunkX; cx < fromChunkX + chunks; cx++) {
                BlockPos origin = new BlockPos(cx << 4, 0, cz << 4);
                if (feature.place(NoneFeatureConfiguration.INSTANCE, level, level.getChunkSource().getGenerator(),
                        level.random, origin)) {
                    placed.add(origin);
                }
            }
        }
        return placed;
    }

    /** Puts the item in the main hand and right-clicks the air with it, as the server runs the click. */
    public static InteractionResult use(ServerPlayer player, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return player.gameMode.useItem(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** Right-clicks the top face of a block with whatever is in the main hand. */
    public static InteractionResult useOn(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        return player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(),
                InteractionHand.MAIN_HAND, hit);
    }

    /** Moves the player (server and client) and turns him to the given look. */
    public static void place(ServerPlayer player, double x, double y, double z, float yaw, float pitch) {
        player.teleportTo(player.serverLevel(), x, y, z, yaw, pitch);
    }

    /** Press, ticks held, release, two ticks for the release to land. */
    public static void tap(StandInGame.Session game, KeyMapping key, int held) {
        Play.press(key);
        game.tick(held);
        Play.release(key);
        game.tick(2);
    }

    /** The player strikes the mob down (heavy blows until it dies). */
    public static void slay(LivingEntity mob, ServerPlayer player) {
        for (int i = 0; i < 100 && mob.isAlive(); i++) {
            mob.invulnerableTime = 0;
            mob.hurt(player.damageSources().playerAttack(player), 500);
        }
    }
}
