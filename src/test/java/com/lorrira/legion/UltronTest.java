/*
 * Tests Ultron: what his facility holds, his phased fight, and that reloading him mid-fight ends
 * his hover. The first test builds the facility at chunk (8, 8) through Worldgen.build and counts
 * what lies within 40 blocks of its centre. It then wakes him by moving the player 10 blocks off
 * and fights him through the shield phase to his death. The second test spawns him directly and
 * copies him through NBT.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.registry.ModEntities;
import com.lorrira.ultron.UltronEntity;
import com.lorrira.ultron.UltronSentryEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.StandInGame;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

class UltronTest {
    @Test
    void legion14_facilityHoldsADormantUltronWhoWakesAndFightsInPhases() {
        StandInGame.Session game = StandInGame.start("Legion14");
        try {
            var level = game.level();
            var player = game.player();
            var start = Worldgen.build(level, "ultron_facility", new ChunkPos(8, 8));
            assertTrue(start.isValid());
            AABB site = new AABB(start.getBoundingBox().getCenter()).inflate(40);
            List<UltronEntity> ultrons = level.getEntitiesOfClass(UltronEntity.class, site);
            assertEquals(1, ultrons.size());
            UltronEntity ultron = ultrons.get(0);
            assertTrue(ultron.isDormant());
            assertEquals(6, level.getEntitiesOfClass(UltronSentryEntity.class, site).size());
            var box = start.getBoundingBox();
            boolean loot = false;
            for (BlockPos p : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()),
                    new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
                // Only a chest holding something sets the flag; an empty one does not count.
                if (level.getBlockEntity(p) instanceof ChestBlockEntity chest && !chest.isEmpty()) loot = true;
            }
            assertTrue(loot, "loot chests");

            player.teleportTo(ultron.getX(), ultron.getY(), ultron.getZ() + 10);
            game.tick(12);
            assertFalse(ultron.isDormant());
            assertEquals(player, ultron.getTarget());

            // A 150 hit must carry him into phase 2. Two ticks later he is shielded and three
            // sentries stand within 5 blocks of him.
            ultron.hurt(level.damageSources().playerAttack(player), 150f);
            game.tick(2);
            assertTrue(ultron.isShielded(), "phase 2 shield");
            List<UltronSentryEntity> guards = level.getEntitiesOfClass(UltronSentryEntity.class, ultron.getBoundingBox().inflate(5));
            assertEquals(3, guards.size());
            // All three guards are killed; 12 ticks later the shield must be down.
            guards.forEach(g -> g.hurt(level.damageSources().playerAttack(player), 1000f));
            game.tick(12);
            assertFalse(ultron.isShielded(), "the shield falls with its guards");

            ultron.hurt(level.damageSources().playerAttack(player), 1000f);
            game.tick(21);
            assertTrue(ultron.isRemoved());
            // XP already collected by the player is added to orbs still on the ground, so the
            // check holds whether or not the orbs have been picked up.
            int xp = player.totalExperience + level.getEntitiesOfClass(ExperienceOrb.class, site).stream()
                    .mapToInt(ExperienceOrb::getValue).sum();
            assertTrue(xp >= 400, "Ultron's 400 xp (plus his guards')");
        } finally {
            game.stop();
        }
    }

    @Test
    void legion14_ultronReloadedInPhaseTwoDoesNotFloatForever() {
        StandInGame.Session game = StandInGame.start("Legion14b");
        try {
            var level = game.level();
            var player = game.player();
            UltronEntity ultron = ModEntities.ULTRON.get().create(level);
            ultron.moveTo(player.getX() + 6, player.getY(), player.getZ(), 0, 0);
            level.addFreshEntity(ultron);
            // The loop waits up to 60 ticks for him to target the player, which makes the phase-2
            // hit below count as a player attack in a fight.
            for (int i = 0; i < 60 && ultron.getTarget() == null; i++) game.tick(1);
            assertEquals(player, ultron.getTarget());
            ultron.hurt(level.damageSources().playerAttack(player), 150f);
            game.tick(5);
            assertTrue(ultron.isNoGravity(), "hovering in phase 2");

            UltronEntity reloaded = ModEntities.ULTRON.get().create(level);
            // saveWithoutId writes his state to a tag and load reads it into a fresh entity. The
            // original is discarded before the copy is added, so only one Ultron stands in the
            // level.
            reloaded.load(ultron.saveWithoutId(new CompoundTag()));
            ultron.discard();
            level.addFreshEntity(reloaded);
            game.tick(60);
            // 60 ticks on, the copy must be on the ground, so no-gravity saved in phase 2 is not
            // left on for good.
            assertTrue(reloaded.onGround(), "back on the ground after the reload");
        } finally {
            game.stop();
        }
    }
}
