/*
 * Tests two structures over the deep ground from Worldgen: a meteorite crater feature placed by
 * hand and a ruined sanctum built by structure generation. The crater test reads the feature type
 * from its configured-feature data file, looks it up in the feature registry and places it at
 * surface height. It then checks the core, the carved bowl and the ore mix. The sanctum test
 * checks the altar and that its guardian appears only once the player comes near.
 */
package com.lorrira.legion;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.lorrira.Play;
import com.lorrira.registry.ModBlocks;
import com.lorrira.strange.boss.MysticalGuardianEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInClassPath;

class WorldgenTest {
    @Test
    @SuppressWarnings("unchecked")
    void legion16_meteoriteCraterCarvesABowlWithVibraniumAndRadioactiveCore() {
        StandInGame.Session game = StandInGame.start("Legion16");
        try {
            var level = game.level();
            Play.layGround(level, Worldgen.deepGround(), 80, -16, 112, 16, -30);
            String type = JsonParser.parseString(StandInClassPath.read(
                    "data/lorrira/worldgen/configured_feature/meteorite_crater.json").orElseThrow())
                    .getAsJsonObject().get("type").getAsString();
            // The unchecked cast, which @SuppressWarnings covers, treats the registered feature as
            // taking no configuration, matching NoneFeatureConfiguration.INSTANCE below.
            var feature = (Feature<NoneFeatureConfiguration>) BuiltInRegistries.FEATURE.get(ResourceLocation.parse(type));
            BlockPos centre = new BlockPos(96, Worldgen.SURFACE, 0);
            // place returns false when it puts nothing down, so this assertion also shows the
            // feature ran at the centre.
            assertTrue(feature.place(NoneFeatureConfiguration.INSTANCE, level, level.getChunkSource().getGenerator(),
                    level.random, centre));

            // The radioactive core lies five blocks under the centre, and the block just below the
            // centre must be air.
            assertTrue(level.getBlockState(centre.below(5)).is(ModBlocks.RADIOACTIVE_BLOCK.get()), "core 5 deep");
            assertTrue(level.getBlockState(centre.below()).isAir(), "the bowl is carved");
            int vibranium = 0, blackstone = 0;
            // The scan covers x 80..112, y -30 up to the surface, and z -16..16 around the centre
            // at x 96, z 0. Both vibranium ore and blackstone must turn up at least once.
            for (BlockPos p : BlockPos.betweenClosed(80, -30, -16, 112, Worldgen.SURFACE, 16)) {
                if (level.getBlockState(p).is(ModBlocks.VIBRANIUM_ORE.get())) vibranium++;
                if (level.getBlockState(p).is(Blocks.BLACKSTONE)) blackstone++;
            }
            assertTrue(vibranium > 0 && blackstone > 0);
        } finally {
            game.stop();
        }
    }

    @Test
    void legion17_ruinedSanctumStandsOnTheSurfaceWithASleepingGuardian() {
        StandInGame.Session game = StandInGame.start("Legion17");
        try {
            var level = game.level();
            var start = Worldgen.build(level, "ruined_sanctum", new ChunkPos(6, 0));
            assertTrue(start.isValid());
            // The altar is looked for one block above the middle block of chunk (6, 0) at surface
            // height.
            BlockPos centre = new ChunkPos(6, 0).getMiddleBlockPosition(Worldgen.SURFACE);
            assertTrue(level.getBlockState(centre.above()).is(ModBlocks.SANCTUM_ALTAR.get()));
            AABB site = new AABB(centre).inflate(16);
            game.tick(20);
            // After 20 ticks with no player near, no guardian has appeared.
            assertTrue(level.getEntitiesOfClass(MysticalGuardianEntity.class, site).isEmpty(), "asleep");

            // The player is put six blocks south of the altar, one block above the surface, close
            // enough to wake the guardian.
            game.player().teleportTo(centre.getX() + 0.5, centre.getY() + 1, centre.getZ() + 6.5);
            game.tick(20);
            assertEquals(1, level.getEntitiesOfClass(MysticalGuardianEntity.class, site).size(), "woken by the visitor");
        } finally {
            game.stop();
        }
    }
}
