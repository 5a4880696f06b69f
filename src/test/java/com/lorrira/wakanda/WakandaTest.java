/*
 * Starts one game session and checks two things: TerraBlender's overworld region list holds a
 * WakandaRegion, and the feature named by the wakanda_spire configured-feature JSON builds a
 * crowned column when placed at a fixed origin. After placing, the test climbs the column to find
 * its top, then checks height, crown, the block under the crown and one base block.
 */
package com.lorrira.wakanda;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.lorrira.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.fml.loading.StandInClassPath;
import terrablender.api.RegionType;
import terrablender.api.Regions;

class WakandaTest {
    /** HERO-41: the Wakanda region is handed to TerraBlender, and its spire feature raises a crowned needle. */
    @Test
    @SuppressWarnings("unchecked")
    void hero41_wakandaRegionIsRegisteredAndItsSpireStandsCrowned() {
        StandInGame.Session game = StandInGame.start("Hero41");
        try {
            assertTrue(Regions.get(RegionType.OVERWORLD).stream().anyMatch(r -> r instanceof WakandaRegion));
            var level = game.level();
            // The feature is taken from the JSON's type string, so the test places whatever
            // feature the data file names; orElseThrow fails the test if the file is not on the
            // classpath.
            String type = JsonParser.parseString(StandInClassPath.read(
                    "data/lorrira/worldgen/configured_feature/wakanda_spire.json").orElseThrow())
                    .getAsJsonObject().get("type").getAsString();
            // The cast is unchecked, hence the suppression on the method.
            var feature = (Feature<NoneFeatureConfiguration>) BuiltInRegistries.FEATURE.get(ResourceLocation.parse(type));
            BlockPos origin = new BlockPos(10, -60, 10);
            assertTrue(feature.place(NoneFeatureConfiguration.INSTANCE, level, level.getChunkSource().getGenerator(),
                    level.random, origin));

            // top starts one below the origin and the loop climbs while the block above is not
            // air, so it stops on the last non-air block: if blocks fill -60 through -47, then -46
            // is air and top ends at -47.
            int top = -61;
            while (!level.getBlockState(new BlockPos(10, top + 1, 10)).isAir()) top++;
            // Height counts from -60 to top inclusive, so -47 - -61 gives 14.
            assertTrue(top - -61 >= 14, "at least 14 blocks tall");
            assertTrue(level.getBlockState(new BlockPos(10, top, 10)).is(ModBlocks.VIBRANIUM_BLOCK.get()));
            assertTrue(level.getBlockState(new BlockPos(10, top - 1, 10)).is(Blocks.POLISHED_BLACKSTONE_BRICKS));
            // x 12 is two blocks east of the centre at base level; only that side of the base is
            // checked.
            assertTrue(level.getBlockState(new BlockPos(12, -60, 10)).is(Blocks.POLISHED_BLACKSTONE_BRICKS), "5-wide base");
        } finally {
            game.stop();
        }
    }
}
