package com.lorrira.asgard;

import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/** Asgard's shared materials, build helpers and block-entity dressing. */
final class AsgardBuilds {
    private AsgardBuilds() {}

    /**
     * Clients are told of each change, but neighbours get no block updates while generated blocks
     * go in.
     */
    private static final int FLAGS = Block.UPDATE_CLIENTS;

    private static BlockState bricks() {
        return ModBlocks.GOLDEN_BRICKS.get().defaultBlockState();
    }

    static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, FLAGS);
    }

    /**
     * A hollow cylinder of golden bricks with chiseled quartz bands, glass and glowstone windows
     * on the axes and a smooth quartz cap.
     */
    static void tower(WorldGenLevel level, RandomSource random, int cx, int y0, int cz,
                      int rad, int height) {
        BlockState wall = bricks();
        BlockState band = Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        // Squared radii with slack keep the ring round. For rad 4, outer 19.36 and inner 9.61 make
        // d from 10 to 19 wall and d below 10 hollow. For rad 2, only the centre and its four
        // neighbours stay hollow.
        double outer = (rad + 0.4D) * (rad + 0.4D);
        double inner = (rad - 0.9D) * (rad - 0.9D);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = 0; y < height; y++) {
            for (int dx = -rad; dx <= rad; dx++) {
                for (int dz = -rad; dz <= rad; dz++) {
                    double d = dx * dx + dz * dz;
                    if (d > outer) continue;
                    p.set(cx + dx, y0 + y, cz + dz);
                    if (d >= inner) {
                        // Every fifth layer (y % 5 == 4) is a quartz band. Layers with y % 5 == 2
                        // get windows on the four axis columns, one in three of them glowstone.
                        BlockState state = y % 5 == 4 ? band : wall;
                        boolean axis = dx == 0 || dz == 0;
                        if (y % 5 == 2 && axis && rad >= 2) {
                            state = random.nextInt(3) == 0
                                    ? Blocks.GLOWSTONE.defaultBlockState()
                                    : Blocks.GLASS.defaultBlockState();
                        }
                        // Door slit at the base, facing south.
                        if (y >= 0 && y <= 1 && dz == rad && dx == 0 && rad >= 2 && y0 > 0) {
                            state = air;
                        }
                        set(level, p, state);
                    } else {
                        set(level, p, air); // keep it hollow
                    }
                }
            }
        }
        // Cap deck on top.
        for (int dx = -rad; dx <= rad; dx++) {
            for (int dz = -rad; dz <= rad; dz++) {
                if (dx * dx + dz * dz <= outer) {
                    set(level, p.set(cx + dx, y0 + height, cz + dz),
                            Blocks.SMOOTH_QUARTZ.defaultBlockState());
                }
            }
        }
    }

    /** Three stacked towers of shrinking radius. Returns the y of the topmost end rod. */
    static int spire(WorldGenLevel level, RandomSource random, int cx, int y0, int cz, int height) {
        // The minimums make the three towers total at least 15 layers whatever height is asked.
        // Height 40 gives 16, 12 and 12; height 10 gives 6, 5 and 4.
        int h1 = Math.max(6, height * 4 / 10);
        int h2 = Math.max(5, height * 3 / 10);
        int h3 = Math.max(4, height - h1 - h2);
        tower(level, random, cx, y0, cz, 4, h1);
        // Each tower starts directly on the cap of the one below.
        tower(level, random, cx, y0 + h1 + 1, cz, 3, h2);
        tower(level, random, cx, y0 + h1 + h2 + 2, cz, 2, h3);
        // The gold block sits one above the top tower's cap. For height 40 that is y0 + 43, and
        // the returned rod top is y0 + 48.
        int top = y0 + h1 + h2 + h3 + 3;
        set(level, new BlockPos(cx, top, cz), Blocks.GOLD_BLOCK.defaultBlockState());
        for (int i = 1; i <= 5; i++) {
            set(level, new BlockPos(cx, top + i, cz), Blocks.END_ROD.defaultBlockState());
        }
        return top + 5;
    }

    /** A tower topped with a gold block and an end rod. */
    static void turret(WorldGenLevel level, RandomSource random, int cx, int y0, int cz,
                       int rad, int height) {
        // The gold block goes one above the cap at y0 + height, with the rod above it.
        tower(level, random, cx, y0, cz, rad, height);
        set(level, new BlockPos(cx, y0 + height + 1, cz), Blocks.GOLD_BLOCK.defaultBlockState());
        set(level, new BlockPos(cx, y0 + height + 2, cz), Blocks.END_ROD.defaultBlockState());
    }

    /**
     * One Einherjar observatory: hollow glass dome with quartz ribs (open to the south) on a round
     * floor, with a gold pedestal in the middle, a loot chest and two einherjar.
     */
    static void observatory(WorldGenLevel level, RandomSource random, int cx, int y0, int cz) {
        // With R 7, the floor keeps columns up to 7.5 from the centre, with a rim from 5.8 out.
        // The dome shell holds blocks 6.1 to 7.5 from the floor centre.
        final int R = 7;
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // Floor: smooth quartz inside a golden-brick rim, with the dome above it.
        for (int dx = -R; dx <= R; dx++) {
            for (int dz = -R; dz <= R; dz++) {
                double flat = Math.sqrt(dx * dx + dz * dz);
                if (flat > R + 0.5D) continue;
                set(level, p.set(cx + dx, y0, cz + dz),
                        flat >= R - 1.2D ? bricks() : Blocks.SMOOTH_QUARTZ.defaultBlockState());
                for (int dy = 1; dy <= R; dy++) {
                    double dist = Math.sqrt(dx * dx + dz * dz + dy * dy);
                    if (dist > R + 0.5D) continue;
                    BlockState state = air;
                    if (dist >= R - 0.9D) { // hollow glass shell, struts every 4th block
                        // Java's % can give negative results, but == 0 still holds for sums like
                        // -4. So ribs fall on both sides of the centre.
                        boolean rib = (dx + dz + dy) % 4 == 0;
                        state = rib ? Blocks.QUARTZ_BLOCK.defaultBlockState()
                                : Blocks.GLASS.defaultBlockState();
                        // Only shell blocks are cut, leaving a three-wide, three-high opening on
                        // the south side.
                        if (dy <= 3 && dz > 0 && Math.abs(dx) <= 1) state = air; // door, south
                    }
                    set(level, p.set(cx + dx, y0 + dy, cz + dz), state);
                }
            }
        }

        // Pedestal in the center: golden bricks under a gold block.
        set(level, new BlockPos(cx, y0 + 1, cz), bricks());
        set(level, new BlockPos(cx, y0 + 2, cz), Blocks.GOLD_BLOCK.defaultBlockState());
        // These are placed after the dome, so the fourth rod (dz -4, dy 6, about 7.2 from the
        // centre) replaces a shell block.
        for (int i = 1; i <= 4; i++) {
            set(level, new BlockPos(cx, y0 + 2 + i, cz - i),
                    Blocks.END_ROD.defaultBlockState()); // end rods slanting up to the north
        }
        // An amethyst block above the north side of the dome.
        set(level, new BlockPos(cx, y0 + 7, cz - 5), Blocks.AMETHYST_BLOCK.defaultBlockState());

        // Loot chest and two einherjar.
        BlockPos chest = new BlockPos(cx + 3, y0 + 1, cz + 2);
        set(level, chest, Blocks.CHEST.defaultBlockState());
        // Must come after placing the chest, since the loot table is stored on its block entity.
        RandomizableContainer.setBlockEntityLootTable(level, random, chest,
                loot("chests/bifrost_observatory"));
        for (int i = 0; i < 2; i++) {
            // The mobs stand on the floor at x offsets -3 and +3 and z -2, centred in their
            // blocks.
            spawn(level, ModEntities.EINHERJAR.get(), cx + (i == 0 ? -3 : 3) + 0.5D,
                    y0 + 1, cz - 2 + 0.5D, random);
        }
    }

    /**
     * Paths go under the lorrira namespace, so "chests/bifrost_observatory" becomes
     * lorrira:chests/bifrost_observatory.
     */
    static ResourceKey<LootTable> loot(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("lorrira", path));
    }

    static void spawn(WorldGenLevel level, EntityType<? extends Mob> type, double x, double y, double z,
                      RandomSource random) {
        Mob mob = type.create(level.getLevel());
        // A type that yields no entity is skipped without spawning.
        if (mob == null) {
            return;
        }
        mob.moveTo(x, y, z, random.nextFloat() * 360.0F, 0.0F);
        // Uses the STRUCTURE spawn type and no group data. Persistence keeps the mob from
        // despawning when no player is near.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.STRUCTURE, null);
        mob.setPersistenceRequired();
        // Adds the mob together with any passengers it carries.
        level.addFreshEntityWithPassengers(mob);
    }
}
