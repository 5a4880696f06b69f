/*
 * Two tests check that radioactive shards cause Wither: one with shards carried by the player, one
 * with shards in a chest two blocks west. Each test starts its own named session, runs 80 ticks
 * and stops the session in a finally block, so a failed assertion still shuts the game down.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class RadiationTest {
    @Test
    void legion13_carriedShardsBringRadiationSickness() {
        StandInGame.Session game = StandInGame.start("Legion13");
        try {
            var player = game.player();
            player.getInventory().add(new ItemStack(ModItems.RADIOACTIVE_SHARD.get(), 8));
            game.tick(80);
            assertTrue(player.hasEffect(MobEffects.WITHER));
            // The amplifier counts from zero, so 1 is Wither II, the level the message ties to a
            // stack of eight.
            assertEquals(1, player.getEffect(MobEffects.WITHER).getAmplifier(), "eight shards: Wither II");
        } finally {
            game.stop();
        }
    }

    @Test
    void legion13_shardsInANearbyChestLeak() {
        StandInGame.Session game = StandInGame.start("Legion13b");
        try {
            var player = game.player();
            var level = game.level();
            BlockPos chestPos = player.blockPosition().west(2);
            level.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
            ((Container) level.getBlockEntity(chestPos)).setItem(0, new ItemStack(ModItems.RADIOACTIVE_SHARD.get(), 20));
            game.tick(80);
            assertTrue(player.hasEffect(MobEffects.WITHER), "the chest leaks");
        } finally {
            game.stop();
        }
    }
}
