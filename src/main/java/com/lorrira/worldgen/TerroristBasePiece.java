package com.lorrira.worldgen;

import com.lorrira.entity.TerroristEntity;
import com.lorrira.registry.ModEntities;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A terrorist base carved into the cave it is placed in.
 *
 * The cavity is computed per column from a deterministic dome profile
 * (see {@link #ceiling}), then floored, furnished and populated.
 * Origin is the floor block of the center column (one below the carved
 * air); every terrorist spawned here gets the block above it as home.
 */
public class TerroristBasePiece extends StructurePiece {
    /**
     * Widest possible dome edge is 9.4 blocks, so a radius of 10 keeps every carved column inside
     * the bounding box.
     */
    private static final int RADIUS = 10;
    private static final ResourceKey<LootTable> CACHE_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("lorrira", "chests/terrorist_cache"));

    private final BlockPos origin;

    public TerroristBasePiece(BlockPos origin) {
        // Vertical extent: -3 covers the stone patch at dy -1, and +9 covers the 7-block dome
        // peak.
        super(ModStructures.TERRORIST_BASE_PIECE.get(), 0, new BoundingBox(
                origin.getX() - RADIUS, origin.getY() - 3, origin.getZ() - RADIUS,
                origin.getX() + RADIUS, origin.getY() + 9, origin.getZ() + RADIUS));
        this.origin = origin;
    }

    public TerroristBasePiece(CompoundTag tag) {
        super(ModStructures.TERRORIST_BASE_PIECE.get(), tag);
        // Keys must match addAdditionalSaveData; the bounding box is restored by the super
        // constructor.
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
    }

    /** Deterministic non-negative hash of a horizontal offset. */
    private static int hash(int dx, int dz) {
        // Multiplication binds tighter than XOR, and int overflow wraps, so this stays
        // deterministic.
        int h = dx * 73856093 ^ dz * 19349663 ^ 0x5bd1e995;
        h ^= h >>> 13;
        // Clearing the sign bit keeps the later % results non-negative.
        return h & Integer.MAX_VALUE;
    }

    /**
     * Carved headroom above the origin floor at horizontal offset (dx, dz);
     * -1 = outside the room. Dome from 7 blocks in the middle down to 3 at
     * the wobbly edge.
     */
    private static int ceiling(int dx, int dz) {
        double dist = Math.sqrt(dx * dx + dz * dz);
        // dx / 2 truncates toward zero, so -1, 0 and 1 share one hash and the edge wobbles in
        // coarse steps. The edge ranges from 8.0 (hash % 8 = 0) to 9.4 (hash % 8 = 7).
        double edge = 8.0 + (hash(dx / 2, dz / 2) % 8) / 7.0 * 1.4;
        if (dist > edge) return -1;
        double t = dist / edge;
        // Example: dist 5 and edge 8 give t = 0.625 and 3 + round(0.609 * 4) = 5. Inside the room
        // the result is never below 3.
        return 3 + (int) Math.round((1.0 - t * t) * 4.0);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Fixed seed from the origin, independent of which chunk is being generated.
        RandomSource rng = RandomSource.create(origin.asLong());
        BlockState air = Blocks.AIR.defaultBlockState();
        int fy = origin.getY();

        // Pass 1 — carve the bowl and put a mixed floor under it.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int h = ceiling(dx, dz);
                // Headroom of 3 to 7 means inside the room; -1 means skip the column.
                if (h < 0) continue;
                set(level, box, dx, 0, dz, floorBlock(dx, dz));
                // Fill air directly below the floor with stone.
                if (isAirAt(level, box, dx, -1, dz)) {
                    set(level, box, dx, -1, dz, Blocks.STONE.defaultBlockState());
                }
                // Carves dy 1..h only; the block at h + 1 is left as it was and forms the ceiling.
                for (int dy = 1; dy <= h; dy++) set(level, box, dx, dy, dz, air);
            }
        }

        // Pass 2 — clear and floor the prison cell on the +x side.
        for (int dx = 5; dx <= 9; dx++) {
            // The cell reaches dx 9, where the dome edge may already have ended, so it is cleared
            // 4 high regardless of the dome. dx 10 is never carved and serves as the back wall.
            for (int dz = -2; dz <= 2; dz++) {
                set(level, box, dx, 0, dz, floorBlock(dx, dz));
                for (int dy = 1; dy <= 4; dy++) set(level, box, dx, dy, dz, air);
            }
        }

        // Pass 3 — floor decorations.
        // Assembly hall rug in the -z part, checkered red and brown.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -8; dz <= -4; dz++) {
                // Any non-negative headroom is at least 3, so this only tests that the column is
                // in the room. (dx + dz) & 1 gives parity for negative sums too: -5 & 1 = 1.
                if (ceiling(dx, dz) >= 2) {
                    set(level, box, dx, 1, dz, ((dx + dz) & 1) == 0
                            ? Blocks.RED_CARPET.defaultBlockState()
                            : Blocks.BROWN_CARPET.defaultBlockState());
                }
            }
        }

        // Command corner: planning table, lectern, barrel and a lantern overhead.
        set(level, box, 0, 1, -7, Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        set(level, box, -2, 1, -7, Blocks.LECTERN.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        set(level, box, 2, 1, -7, Blocks.BARREL.defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP));
        set(level, box, 0, 2, -7, Blocks.LANTERN.defaultBlockState());

        // Supply cache: two chests and three barrels against the -x wall,
        // filled from the cache loot table.
        for (int dz = -2; dz <= 2; dz++) {
            // dx is -7; at most sqrt(49 + 4) ≈ 7.3 from the center, always inside the smallest
            // edge of 8.
            BlockPos pos = new BlockPos(origin.getX() - (RADIUS - 3), fy + 1, origin.getZ() + dz);
            BlockState state = dz < 0
                    ? Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST)
                    : Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP);
            // The seed is drawn for every container, inside this call's box or not, so rng stays in
            // step for the passes below whichever chunk is being built.
            long seed = rng.nextLong();
            // Placed directly because the loot table needs the position; both writes happen only
            // for this call's box.
            if (box.isInside(pos)) {
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                RandomizableContainer.setBlockEntityLootTable(level, RandomSource.create(seed), pos, CACHE_LOOT);
            }
        }

        // Sleep area: campfire and hay bales in the +x/+z part.
        set(level, box, 3, 1, 4, Blocks.CAMPFIRE.defaultBlockState());
        set(level, box, 5, 1, 4, Blocks.HAY_BLOCK.defaultBlockState());
        set(level, box, 3, 1, 6, Blocks.HAY_BLOCK.defaultBlockState());

        // Iron bars around the prison cell; connections come from the planned
        // bar set so every bar links to its neighbours.
        Set<Long> bars = new HashSet<>();
        // Door gap: on the front wall at dz 0, dy 1 and 2 stay open, with one bar above them.
        for (int dz = -2; dz <= 2; dz++)
            for (int dy = 1; dy <= 3; dy++)
                if (dz != 0 || dy > 2) // door gap
                    bars.add(key(5, dy, dz));
        // Side walls at dz ±2; the back is the uncarved rock at dx 10.
        for (int dx = 6; dx <= 9; dx++)
            for (int dy = 1; dy <= 3; dy++) { bars.add(key(dx, dy, -2)); bars.add(key(dx, dy, 2)); }
        for (int dx = 5; dx <= 9; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int dy = 1; dy <= 3; dy++) {
                    // Bars link only to other planned bars, so bars at the door gap and the back
                    // stay unlinked on that side.
                    if (!bars.contains(key(dx, dy, dz))) continue;
                    set(level, box, dx, dy, dz, Blocks.IRON_BARS.defaultBlockState()
                            .setValue(BlockStateProperties.NORTH, bars.contains(key(dx, dy, dz - 1)))
                            .setValue(BlockStateProperties.SOUTH, bars.contains(key(dx, dy, dz + 1)))
                            .setValue(BlockStateProperties.WEST, bars.contains(key(dx - 1, dy, dz)))
                            .setValue(BlockStateProperties.EAST, bars.contains(key(dx + 1, dy, dz))));
                }

        // Workshop: anvil beside a blast furnace, crafting table, iron stash.
        set(level, box, 7, 1, -1, Blocks.ANVIL.defaultBlockState());
        set(level, box, 8, 1, 1, Blocks.BLAST_FURNACE.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        set(level, box, 7, 1, 1, Blocks.CRAFTING_TABLE.defaultBlockState());
        set(level, box, 8, 1, -1, Blocks.IRON_BLOCK.defaultBlockState());
        set(level, box, 8, 2, -1, Blocks.IRON_BLOCK.defaultBlockState());

        // Hanging lantern in the prison cell.
        set(level, box, 7, 4, 0, Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true));

        // Pass 4 — hanging lanterns at the ceiling where there is headroom.
        int[][] lanterns = {{-4, -4}, {4, -4}, {-4, 4}, {-5, 0}, {0, 3}};
        for (int[] l : lanterns) {
            // h is the topmost carved block, so the lantern hangs from the first block above the
            // cavity.
            int h = ceiling(l[0], l[1]);
            if (h >= 2) {
                set(level, box, l[0], h, l[1],
                        Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true));
            }
        }

        // Pass 5 — stores: a few barrels around the room, kept out of the
        // prison and the command corner.
        for (int i = 0; i < 7; i++) {
            // Radius 5.5 to 7.5 before rounding keeps barrels between the center and the edge.
            double angle = rng.nextDouble() * Math.PI * 2;
            double radius = 5.5 + rng.nextDouble() * 2.0;
            int dx = (int) Math.round(Math.cos(angle) * radius);
            int dz = (int) Math.round(Math.sin(angle) * radius);
            // The air check stops barrels from replacing carpet or earlier furniture, and it fails
            // outside the box. dx ≥ 4 with |dz| ≤ 3 covers the cell front and the workshop; dz ≤
            // -6 covers the command corner.
            if (ceiling(dx, dz) >= 2 && isAirAt(level, box, dx, 1, dz)
                    && !(dx >= 4 && dz >= -3 && dz <= 3) && !(dz <= -6)
                    && !(dx == -3 && dz == 5) && !(dx == 2 && dz == 6)) {
                set(level, box, dx, 1, dz, Blocks.BARREL.defaultBlockState()
                        .setValue(BlockStateProperties.FACING, Direction.UP));
            }
        }

        // Five terrorists with their role and facing; the first gets role 1,
        // the others role 0.
        spawn(level, box, 0, -5, 1, 0f);
        // Yaw 0 faces +z, 90 faces -x, 180 faces -z and 270 faces +x, so the first three face the
        // room center.
        spawn(level, box, -4, 0, 0, 270f);
        spawn(level, box, 4, -1, 0, 90f);
        spawn(level, box, -3, 5, 0, 200f);
        spawn(level, box, 2, 6, 0, 160f);
    }

    /** Mottled dirt palette for the floor — flat dirt reads fake. */
    private BlockState floorBlock(int dx, int dz) {
        // Five buckets: coarse dirt takes 2 of 5, and each other block takes 1 of 5.
        return switch (hash(dx, dz) % 5) {
            case 0, 1 -> Blocks.COARSE_DIRT.defaultBlockState();
            case 2 -> Blocks.GRAVEL.defaultBlockState();
            case 3 -> Blocks.PACKED_MUD.defaultBlockState();
            default -> Blocks.DIRT.defaultBlockState();
        };
    }

    private static long key(int dx, int dy, int dz) {
        // Each offset + 32 takes a 10-bit field, so offsets from -32 to 991 pack without overlap.
        return ((long) (dx + 32) << 20) | ((long) (dy + 32) << 10) | (dz + 32);
    }

    private void set(WorldGenLevel level, BoundingBox box, int dx, int dy, int dz, BlockState state) {
        BlockPos pos = new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
        // Only positions inside the given box are written, so each call touches just its own part.
        if (box.isInside(pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    private boolean isAirAt(WorldGenLevel level, BoundingBox box, int dx, int dy, int dz) {
        BlockPos pos = new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
        // Positions outside the box count as not air.
        return box.isInside(pos) && level.getBlockState(pos).isAir();
    }

    private void spawn(WorldGenLevel level, BoundingBox box, int dx, int dz, int role, float yaw) {
        BlockPos pos = new BlockPos(origin.getX() + dx, origin.getY() + 1, origin.getZ() + dz);
        // Only the call whose box holds the spawn block adds the entity, so each one is added
        // once.
        if (!box.isInside(pos)) return;
        // Entities need the full level rather than the generation view; a null result skips the
        // spawn.
        TerroristEntity terrorist = ModEntities.TERRORIST.get().create(level.getLevel());
        if (terrorist == null) return;
        // +0.5 centers the entity on the block.
        terrorist.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0);
        terrorist.setRole(role);
        // All spawns share one home: the carved air above the origin floor.
        terrorist.setHome(origin.above());
        terrorist.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(terrorist);
    }
}
