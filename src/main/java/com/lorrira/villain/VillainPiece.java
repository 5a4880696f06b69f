/*
 * Generates a lair structure piece around a fixed origin. postProcess runs once for each chunk the
 * piece overlaps and only writes blocks inside that chunk's box. It fills footings, lays the pad
 * floor, clears the space above it and then hands off to the subclass's build. Because build gets
 * a random source seeded from the origin, and container draws its seed before its box check, every
 * chunk pass replays the same sequence and the parts line up across chunk borders. The helpers
 * take offsets from origin and skip positions outside the box.
 */
package com.lorrira.villain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Shared base for the villain lairs. Each lair sits on a square pad: air and fluid below the
 * pad are filled with dirt footings up to six blocks deep, the floor is laid, and the space
 * above is cleared before the lair itself is built.
 */
public abstract class VillainPiece extends StructurePiece {

    protected final BlockPos origin;   // floor level of the pad
    private final int radius;
    private final int height;          // clear interior height

    protected VillainPiece(StructurePieceType type, BlockPos origin, int radius, int height) {
        // The box reaches one block past the pad on each side, seven below the floor for footings
        // and two above the clear height; e.g. radius 5 and height 8 give x and z spans of 13 and
        // y from origin-7 to origin+10.
        super(type, 0, new BoundingBox(
                origin.getX() - radius - 1, origin.getY() - 7, origin.getZ() - radius - 1,
                origin.getX() + radius + 1, origin.getY() + height + 2, origin.getZ() + radius + 1));
        this.origin = origin;
        this.radius = radius;
        this.height = height;
    }

    protected VillainPiece(StructurePieceType type, CompoundTag tag, int radius, int height) {
        super(type, tag);
        // Radius and height are not in the tag, so the subclass's loading constructor must pass
        // the same values it generated with.
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
        this.radius = radius;
        this.height = height;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
    }

    protected static ResourceKey<LootTable> loot(String path) {
        // Gives the id lorrira:chests/<path>.
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("lorrira", "chests/" + path));
    }

    /** Deterministic per-block hash, the same on every worldgen pass. */
    protected static int hash(int x, int y, int z) {
        // Mixes the three coordinates so neighbouring blocks give unrelated values; the final mask
        // clears the sign bit, so the result is never negative and callers can take a modulo of it
        // directly.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791 ^ 0x6a09e667;
        h = (h ^ (h >>> 13)) * 0x5bd1e995;
        h = h ^ (h >>> 15);
        return h & 0x7fffffff;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random, BoundingBox box,
                            ChunkPos chunkPos, BlockPos pivot) {
        // Fill footings under the pad, then lay the floor and clear the space above it.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Digs down at most six blocks and stops at the first solid block, so footings
                // only fill gaps under the pad; leaving this chunk's box ends the column too.
                for (int dy = -1; dy >= -6; dy--) {
                    BlockPos bp = at(dx, dy, dz);
                    if (!box.isInside(bp)) break;
                    BlockState s = level.getBlockState(bp);
                    // Fluid counts as a gap, so a pad over water gets dirt beneath it.
                    if (s.isAir() || !s.getFluidState().isEmpty()) {
                        level.setBlock(bp, Blocks.DIRT.defaultBlockState(), 2); // footing
                    } else {
                        break; // solid ground reached
                    }
                }
                set(level, box, dx, 0, dz, ground(dx, dz));
                for (int dy = 1; dy <= height; dy++) {
                    set(level, box, dx, dy, dz, Blocks.AIR.defaultBlockState());
                }
            }
        }
        // Seeding from the origin instead of using the passed random gives build the same values
        // on every chunk pass.
        build(level, box, RandomSource.create(origin.asLong()));
    }

    /** Floor block at the given pad offset. */
    protected BlockState ground(int dx, int dz) {
        // Subclasses can override this to vary the floor by offset, for example with hash.
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    protected abstract void build(WorldGenLevel level, BoundingBox box, RandomSource random);

    // ------------------------------------------------------------ block help

    protected BlockPos at(int dx, int dy, int dz) {
        return new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
    }

    /**
     * Flag 2 sends the change to clients without neighbour updates; positions outside this chunk's
     * box are left for the pass that owns them.
     */
    protected void set(WorldGenLevel level, BoundingBox box, int dx, int dy, int dz, BlockState state) {
        BlockPos pos = at(dx, dy, dz);
        if (box.isInside(pos)) {
            level.setBlock(pos, state, 2);
        }
    }

    protected void fill(WorldGenLevel level, BoundingBox box,
                        int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        // Corners are sorted, so they may be given in either order.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    set(level, box, x, y, z, state);
                }
            }
        }
    }

    /** Hollow shell with floor, walls and roof. */
    protected void shell(WorldGenLevel level, BoundingBox box,
                         int x1, int y1, int z1, int x2, int y2, int z2,
                         BlockState wall, BlockState floor, BlockState roof) {
        // Unlike fill, corners must run low to high or nothing is placed; floor and roof cover the
        // whole rectangle including edges, walls take the edge columns between them, and the
        // inside is cleared.
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                for (int y = y1; y <= y2; y++) {
                    boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
                    BlockState state = y == y1 ? floor
                            : y == y2 ? roof
                            : edge ? wall : Blocks.AIR.defaultBlockState();
                    set(level, box, x, y, z, state);
                }
            }
        }
    }

    /** A seeded container; the seed is drawn before the box check so every chunk pass sees the same sequence. */
    protected void container(WorldGenLevel level, BoundingBox box, int dx, int dy, int dz,
                             BlockState state, ResourceKey<LootTable> table, RandomSource random) {
        // Drawing the seed before the box check keeps the random sequence identical on every pass,
        // so a container gets the same loot seed whichever chunk places it.
        long seed = random.nextLong();
        BlockPos pos = at(dx, dy, dz);
        if (box.isInside(pos)) {
            level.setBlock(pos, state, 2);
            RandomizableContainer.setBlockEntityLootTable(level, RandomSource.create(seed), pos, table);
        }
    }

    protected void spawnBoss(WorldGenLevel level, BoundingBox box, EntityType<? extends VillainBoss> type,
                             int dx, int dy, int dz, float yRot) {
        BlockPos pos = at(dx, dy, dz);
        // Only the chunk pass containing the spawn position adds the boss, so each lair spawns it
        // once.
        if (!box.isInside(pos)) {
            return;
        }
        VillainBoss boss = type.create(level.getLevel());
        // type.create can return null, and then no boss is spawned.
        if (boss == null) {
            return;
        }
        // Centres the boss on the block, facing yRot.
        boss.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
        boss.setYHeadRot(yRot);
        boss.setYBodyRot(yRot);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        boss.setDormant(true); // wakes when a player comes near
        level.addFreshEntityWithPassengers(boss);
    }
}
