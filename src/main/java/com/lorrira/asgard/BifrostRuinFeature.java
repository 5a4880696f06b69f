/*
 * Places a ruined circular platform with a gold ring, quartz pillars, braziers, a loot chest and a
 * guardian mob. A hash of the world seed and the 64x64-chunk region picks one anchor chunk per
 * region, or none, and only a placement whose origin lies in that chunk continues. Seven surface
 * probes then decide whether the site is flat and dry enough and set the floor height. The floor
 * height is reused by every later build step.
 */
package com.lorrira.asgard;

import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;
import com.lorrira.worldgen.WorldgenUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Ruínas douradas de Bifrost espalhadas pelo mundo.
 * Determinística por região.
 */
public class BifrostRuinFeature extends Feature<NoneFeatureConfiguration> {
    public BifrostRuinFeature() { super(NoneFeatureConfiguration.CODEC); }

    private static int surfaceY(WorldGenLevel level, int x, int z) {
        // WORLD_SURFACE_WG gives the height just above the highest non-air block, fluids included,
        // so surface - 1 is the topmost block, which may be water or lava.
        return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();

        // No máximo uma ruína por região de 64x64 chunks, em cerca de metade das regiões
        int chunkX = origin.getX() >> 4;
        int chunkZ = origin.getZ() >> 4;
        // floorDiv keeps negative chunks in the right region: chunk -1 gives region -1, where
        // plain division would give 0 and merge two regions.
        int regionX = Math.floorDiv(chunkX, 64);
        int regionZ = Math.floorDiv(chunkZ, 64);
        long hash = level.getSeed() ^ (regionX * 341873128712L) ^ (regionZ * 132897987541L) ^ 0x2545F4914F6CDD1DL;
        hash ^= hash >>> 33;
        hash *= -49064778989728563L;
        hash ^= hash >>> 29;
        hash *= -4265267296055464877L;
        hash ^= hash >>> 32;
        // The low bit of the mixed hash decides whether the region gets a ruin, so roughly half
        // are skipped.
        if ((hash & 1) == 0) return false;
        // The mask gives 0..65535 and % 64 reduces it to 0..63, so each anchor always falls inside
        // its own region; X and Z draw on different hash bits.
        int anchorX = regionX * 64 + (int) ((hash >>> 8) & 0xFFFF) % 64;
        int anchorZ = regionZ * 64 + (int) ((hash >>> 24) & 0xFFFF) % 64;
        if (chunkX != anchorX || chunkZ != anchorZ) return false;

        // Plataforma 17x17 — recusa terreno com fluido sob algum ponto sondado,
        // desnível maior que 6 blocos entre as sondas ou sem 14 blocos livres
        // acima do piso até o limite de altura do mundo.
        final int R = 8;
        int floorY0 = Integer.MAX_VALUE;
        int floorY1 = Integer.MIN_VALUE;
        // The probes are the centre, four points 8 blocks out on the axes and two diagonal points
        // at (6,6) and (-6,-6).
        for (int[] off : new int[][] {{0, 0}, {R, 0}, {-R, 0}, {0, R}, {0, -R}, {6, 6}, {-6, -6}}) {
            int px = origin.getX() + off[0];
            int pz = origin.getZ() + off[1];
            int surface = surfaceY(level, px, pz);
            if (!level.getFluidState(new BlockPos(px, surface - 1, pz)).isEmpty()) return false;
            floorY0 = Math.min(floorY0, surface);
            floorY1 = Math.max(floorY1, surface);
        }
        // Surfaces of 70 and 75 pass with a spread of 5; 70 and 77 fail with a spread of 7.
        if (floorY1 - floorY0 > 6) return false;
        // The floor sits on the highest probe, so lower ground gets filled below it instead of the
        // platform being buried.
        int baseY = floorY1;
        if (baseY + 14 >= level.getMaxBuildHeight()) return false;

        BlockState gold = ModBlocks.GOLDEN_BRICKS.get().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        for (int dx = -R; dx <= R; dx++) {
            for (int dz = -R; dz <= R; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Only cells within 8.4 of the centre are built, which gives a disc about 17 wide.
                if (d > R + 0.4) continue;
                BlockState top;
                // The ring covers distances 4 to 5; the centre covers d <= 1.6, so (1,1) at 1.41
                // is chiseled and (2,0) at 2 is random.
                if (d >= 4 && d <= 5) top = gold;                          // borda dourada
                else if (d <= 1.6) top = Blocks.CHISELED_STONE_BRICKS.defaultBlockState(); // centro
                else {
                    // The roll gives 55% plain, 25% cracked and 20% mossy bricks, and is only
                    // drawn for cells outside the ring and centre.
                    int roll = random.nextInt(100);
                    top = roll < 55 ? Blocks.STONE_BRICKS.defaultBlockState()
                        : roll < 80 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                        : Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
                }
                // Preenche o desnível abaixo do piso para a ruína caber em terreno acidentado.
                int surface = surfaceY(level, origin.getX() + dx, origin.getZ() + dz);
                // With a surface at 72 and a floor at 75, bricks fill 71..74. If the cell's
                // surface is at or above the floor, only floorY - 1 is filled.
                int fillStart = Math.min(surface, baseY) - 1;
                for (int y = fillStart; y < baseY; y++) {
                    AsgardBuilds.set(level, m.set(origin.getX() + dx, y, origin.getZ() + dz), Blocks.STONE_BRICKS.defaultBlockState());
                }
                AsgardBuilds.set(level, m.set(origin.getX() + dx, baseY, origin.getZ() + dz), top);
                // Nine air blocks above every cell clear terrain that rises above the floor within
                // the disc.
                for (int y = 1; y <= 9; y++) AsgardBuilds.set(level, m.set(origin.getX() + dx, baseY + y, origin.getZ() + dz), air);
            }
        }

        // Colunas de quartz no perímetro
        for (int i = 0; i < 8; i++) {
            double ang = Math.PI * 2 * i / 8;
            // Radius 6.5 rounds to points such as (7,0) and (5,5), inside the disc but outside the
            // gold ring.
            int px = origin.getX() + (int) Math.round(Math.cos(ang) * 6.5);
            int pz = origin.getZ() + (int) Math.round(Math.sin(ang) * 6.5);
            // Pillars are 2 to 7 blocks tall, and one in three gets an amethyst cap.
            int h = 2 + random.nextInt(6);
            for (int y = 1; y <= h; y++) AsgardBuilds.set(level, m.set(px, baseY + y, pz), Blocks.QUARTZ_PILLAR.defaultBlockState());
            if (random.nextInt(3) == 0) AsgardBuilds.set(level, m.set(px, baseY + h + 1, pz), Blocks.AMETHYST_BLOCK.defaultBlockState());
        }

        // Braseiros de Bifrost (3) + baú no centro
        BlockState brz = ModBlocks.BIFROST_BLOCK.get().defaultBlockState();
        // (-3,-3) gets a two-block stack and (3,-3) a single block, both standing on the gold ring
        // at distance 4.24.
        AsgardBuilds.set(level, m.set(origin.getX() - 3, baseY + 1, origin.getZ() - 3), brz);
        AsgardBuilds.set(level, m.set(origin.getX() - 3, baseY + 2, origin.getZ() - 3), brz);
        AsgardBuilds.set(level, m.set(origin.getX() + 3, baseY + 1, origin.getZ() - 3), brz);

        BlockPos chestPos = new BlockPos(origin.getX(), baseY + 1, origin.getZ());
        AsgardBuilds.set(level, chestPos, Blocks.CHEST.defaultBlockState());
        // The chest must already be placed so that its block entity exists to receive the loot
        // table.
        RandomizableContainer.setBlockEntityLootTable(level, random, chestPos, AsgardBuilds.loot("chests/bifrost_ruin"));

        // Guardião no centro da ruína.
        AsgardBuilds.spawn(level, ModEntities.BIFROST_GUARDIAN.get(),
            origin.getX() + 0.5, baseY + 3, origin.getZ() + 0.5, random);
        // The plant clearing covers radius 10, from two below the lowest probed surface up to 18
        // above the floor.
        WorldgenUtil.clearLoosePlants(level, origin.getX(), origin.getZ(), R + 2, floorY0 - 2, baseY + 18);
        return true;
    }
}
