/*
 * Tests the terrorist base structure: the squad it spawns, the standoff where a captive hands over
 * his weapons, the firefight that opening its cache starts, and that its barrels and spawns come
 * out the same however the base is generated. The base helper builds the structure at chunk (6, 0)
 * through Worldgen.build. It then collects terrorists within 16 blocks of the bounding-box centre,
 * leader first, and later tests place things relative to that leader.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lorrira.entity.TerroristEntity;
import com.lorrira.registry.ModGuns;
import com.lorrira.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class TerroristBaseTest {
    /** Builds the base in a cave and returns its squad, the leader first. */
    static List<TerroristEntity> base(StandInGame.Session game) {
        var start = Worldgen.build(game.level(), "terrorist_base", new ChunkPos(6, 0));
        assertTrue(start.isValid(), "a cave floor was found");
        // The entity list is copied into an ArrayList so it can be sorted in place.
        List<TerroristEntity> squad = new java.util.ArrayList<>(game.level().getEntitiesOfClass(TerroristEntity.class,
                new AABB(start.getBoundingBox().getCenter()).inflate(16)));
        // Comparing b before a puts leaders first. For a non-leader a and a leader b,
        // compare(true, false) gives 1, so b moves ahead.
        squad.sort((a, b) -> Boolean.compare(b.isLeader(), a.isLeader()));
        return squad;
    }

    @Test
    void legion15_captiveHandsOverHisWeaponsAndIsPardoned() {
        StandInGame.Session game = StandInGame.start("Legion15");
        try {
            var player = game.player();
            List<TerroristEntity> squad = base(game);
            assertEquals(5, squad.size());
            TerroristEntity leader = squad.get(0);
            assertTrue(leader.isLeader());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DEADPOOL_KATANA.get()));
            player.getInventory().add(new ItemStack(ModGuns.M1911A1.get()));
            BlockPos home = leader.blockPosition();

            // A spot 6.5 east and 8.5 south of the leader's block must bring him into HOSTAGE
            // within ten ticks, before the player closes in.
            player.teleportTo(home.getX() + 6.5, home.getY(), home.getZ() + 8.5);
            game.tick(10);
            assertEquals(TerroristEntity.HOSTAGE, leader.getState());

            player.teleportTo(leader.getX(), leader.getY(), leader.getZ() + 2);
            game.tick(3);
            assertEquals(TerroristEntity.DEMAND, leader.getState());
            // The handover is two steps: interacting with the leader, then dropping the pistol. 22
            // ticks later every squad member must be CLEARED.
            player.interactOn(leader, InteractionHand.MAIN_HAND);
            int slot = player.getInventory().findSlotMatchingItem(new ItemStack(ModGuns.M1911A1.get()));
            // findSlotMatchingItem locates the pistol's slot, removeItemNoUpdate takes its whole
            // stack out, and drop throws it into the world.
            player.drop(player.getInventory().removeItemNoUpdate(slot), false);
            game.tick(22);
            assertTrue(squad.stream().allMatch(t -> t.getState() == TerroristEntity.CLEARED), "pardoned");

            // 1000 damage kills the leader. The katana the player held must then be among the
            // items within 4 blocks of him.
            leader.hurt(game.level().damageSources().generic(), 1000f);
            game.tick(1);
            assertTrue(game.level().getEntitiesOfClass(ItemEntity.class, leader.getBoundingBox().inflate(4)).stream()
                    .anyMatch(e -> e.getItem().is(ModItems.DEADPOOL_KATANA.get())), "confiscated weapons drop");
        } finally {
            game.stop();
        }
    }

    @Test
    void legion15_openingTheCacheStartsAFirefight() {
        StandInGame.Session game = StandInGame.start("Legion15b");
        try {
            var player = game.player();
            List<TerroristEntity> squad = base(game);
            // The cache sits at a fixed offset from the leader. Home is five blocks south of him
            // and the cache is seven west and one north of home, so a leader at (10, y, 20) gives
            // home (10, y, 25) and cache (3, y, 24).
            BlockPos home = squad.get(0).blockPosition().south(5);
            BlockPos cache = home.offset(-7, 0, -1);
            assertTrue(game.level().getBlockState(cache).is(Blocks.CHEST));
            player.teleportTo(cache.getX() + 1.5, cache.getY(), cache.getZ() + 0.5);
            game.tick(1);

            // This is a right click on the chest's east face with an empty hand. The squad must
            // turn HOSTILE at once, before any tick runs.
            player.gameMode.useItemOn(player, game.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(cache), Direction.EAST, cache, false));
            assertTrue(squad.stream().allMatch(t -> t.getState() == TerroristEntity.HOSTILE));
            game.tick(60);
            assertTrue(player.getHealth() < player.getMaxHealth(), "AK47 bursts");

            // 80 blocks east of home, two ticks are enough for every member to drop its target.
            player.teleportTo(home.getX() + 80.5, home.getY(), home.getZ() + 0.5);
            game.tick(2);
            assertTrue(squad.stream().allMatch(t -> t.getTarget() == null), "a runaway is let go");
        } finally {
            game.stop();
        }
    }

    @Test
    void legion15_storeBarrelsAgreeWhicheverChunkBuildsThem() {
        StandInGame.Session game = StandInGame.start("Legion15c");
        try {
            var level = game.level();
            var start = Worldgen.build(level, "terrorist_base", new ChunkPos(6, 0));
            BoundingBox box = start.getBoundingBox();
            // The barrels placed by chunk-by-chunk generation are recorded and then removed, so
            // any barrel found afterwards comes only from the rerun below.
            Set<BlockPos> chunked = barrels(level, box);
            chunked.forEach(p -> level.removeBlock(p, false));

            // The first piece is post-processed again in one pass over the whole box, with the
            // chunk at its centre. The same set must come back, so barrel placement cannot depend
            // on which chunk builds it.
            start.getPieces().get(0).postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                    level.random, box, new ChunkPos(box.getCenter()), box.getCenter());
            assertEquals(barrels(level, box), chunked);
        } finally {
            game.stop();
        }
    }

    /**
     * Scans every block of the box, bounds included. immutable() is needed because betweenClosed
     * hands back one mutable position that it moves along.
     */
    private static Set<BlockPos> barrels(ServerLevel level, BoundingBox box) {
        Set<BlockPos> found = new HashSet<>();
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()),
                new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            if (level.getBlockState(p).is(Blocks.BARREL)) found.add(p.immutable());
        }
        return found;
    }

    @Test
    void noSquadMemberStartsInsideAStoreBarrel() {
        StandInGame.Session game = StandInGame.start("Legion15d");
        try {
            var level = game.level();
            for (int i = 0; i < 64; i++) {
                // 64 pieces go on an 8 by 8 grid, 32 blocks apart, from (100, 20, 100); i = 9
                // gives (132, 20, 132).
                BlockPos origin = new BlockPos(100 + 32 * (i % 8), 20, 100 + 32 * (i / 8));
                var piece = new com.lorrira.worldgen.TerroristBasePiece(origin);
                piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.random,
                        piece.getBoundingBox(), new ChunkPos(origin), origin);
            }
            // The last origin is at 324 on x and z, so the 400 by 40 by 400 box holds every
            // origin.
            for (TerroristEntity t : level.getEntitiesOfClass(TerroristEntity.class, new AABB(0, 0, 0, 400, 40, 400))) {
                assertFalse(level.getBlockState(t.blockPosition()).is(Blocks.BARREL), "in a barrel at " + t.blockPosition());
            }
        } finally {
            game.stop();
        }
    }
}
