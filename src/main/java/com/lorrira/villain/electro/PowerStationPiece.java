/*
 * Builds a fenced power-station square around a fixed origin during world generation, one chunk at
 * a time. postProcess flattens and paves a 25-by-25 square, clears the space above it and rings it
 * with iron bars. It then places three transformers, a central pylon, a control booth with a loot
 * chest, and a dormant Electro at the pylon's centre. Each write is checked against the box handed
 * to postProcess, so each chunk's call places only its own share. The origin is the only state,
 * saved under OX, OY and OZ so a reloaded piece rebuilds the same layout.
 */
package com.lorrira.villain.electro;

import com.lorrira.registry.ModEntities;
import com.lorrira.worldgen.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The Power Station's single handcrafted piece: a flattened, fenced square with transformers,
 * a lattice pylon, a control booth and a dormant Electro. Every block is placed only inside the
 * given BoundingBox, so the piece is chunk-safe no matter how the square straddles chunks.
 */
public class PowerStationPiece extends StructurePiece {

    /**
     * Half-width of the square: floor and fence run from -R to R, so R = 12 gives a 25-block side.
     */
    private static final int R = 12;
    /**
     * Loot table attached to the booth chest in hut.
     */
    private static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("lorrira", "chests/power_station"));

    /**
     * Surface block the layout is offset from; relative y 0 is the floor layer.
     */
    private final BlockPos origin;

    public PowerStationPiece(BlockPos origin) {
        // The box is one block wider than the fence on every side and spans y-7 to y+12, enclosing
        // the deepest stone fill at -6 and the pylon rod at +10.
        super(ModStructures.POWER_STATION_PIECE.get(), 0,
                new BoundingBox(origin.getX() - R - 1, origin.getY() - 7, origin.getZ() - R - 1,
                        origin.getX() + R + 1, origin.getY() + 12, origin.getZ() + R + 1));
        this.origin = origin;
    }

    public PowerStationPiece(CompoundTag tag) {
        super(ModStructures.POWER_STATION_PIECE.get(), tag);
        // The keys must match those written in addAdditionalSaveData; the superclass constructor
        // reads the rest of the piece data from the same tag.
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // Only the origin is stored; every block is recomputed from it when postProcess runs, so
        // layout changes also affect saved pieces whose chunks are not yet decorated.
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
    }

    /** Deterministic per-tile texture so the floor isn't one flat colour. */
    private static int hash(int x, int z) {
        // Mixes both coordinates into one int; masking off the sign bit keeps the result
        // non-negative, so % 5 always yields 0 to 4.
        int h = x * 73856093 ^ z * 19349663 ^ 0x1b873593;
        h ^= h >>> 13;
        return h & 0x7fffffff;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random, BoundingBox box,
                            ChunkPos chunkPos, BlockPos pivot) {
        // Seeded from the origin rather than the per-chunk random, so every chunk's call draws the
        // same sequence.
        RandomSource rng = RandomSource.create(origin.asLong());

        for (int x = -R; x <= R; x++) {
            for (int z = -R; z <= R; z++) {
                // Fill air and fluid under the floor with stone, down to solid ground
                // (at most 6 blocks deep).
                for (int y = -1; y >= -6; y--) {
                    BlockPos p = at(x, y, z);
                    if (!box.isInside(p)) break; // stay chunk-safe: never write outside the box
                    BlockState s = level.getBlockState(p);
                    // A solid, dry block ends the fill, so stone only plugs gaps between floor and
                    // ground; air or any fluid is replaced, and with six empty blocks below a tile
                    // the fill stops at y-6 and anything lower stays open.
                    if (!s.isAir() && s.getFluidState().isEmpty()) break;
                    // Flag 2 sends the change to clients without neighbour updates.
                    level.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
                }
                // Three-wide paved cross through the origin: x = 1, z = 9 is path, x = 2, z = 9 is
                // not; other tiles become cobblestone where hash % 5 is 0 and gravel otherwise.
                boolean path = Math.abs(x) <= 1 || Math.abs(z) <= 1;
                set(level, box, x, 0, z, path ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                        : hash(x, z) % 5 == 0 ? Blocks.COBBLESTONE.defaultBlockState()
                        : Blocks.GRAVEL.defaultBlockState());
                // Clear the space above the floor.
                for (int y = 1; y <= 11; y++) set(level, box, x, y, z, Blocks.AIR.defaultBlockState());
            }
        }

        // Single fence ring marking the site edge, with a +Z gate.
        for (int i = -R; i <= R; i++) {
            for (int y = 1; y <= 2; y++) {
                // Skipping |i| <= 1 on the +Z side leaves a three-block gate gap at x -1..1; the
                // other sides are unbroken, and corners written by two sides are then overwritten
                // by the posts below.
                if (Math.abs(i) > 1) set(level, box, i, y, R, fence(true));
                set(level, box, i, y, -R, fence(true));
                set(level, box, -R, y, i, fence(false));
                set(level, box, R, y, i, fence(false));
            }
        }
        // Three-high posts at the four corners and at x = ±2 on the gate side, flanking the gap
        // and standing one block above the two-high fence.
        for (int[] c : new int[][]{{-R, -R}, {R, -R}, {-R, R}, {R, R}, {-2, R}, {2, R}}) {
            for (int y = 1; y <= 3; y++) set(level, box, c[0], y, c[1], Blocks.POLISHED_ANDESITE.defaultBlockState());
        }
        // (x & 1) is 0 only for x = 0, since -1 & 1 is 1, so the threshold reads black, yellow,
        // black.
        for (int x = -1; x <= 1; x++) { // yellow/black hazard threshold at the gate
            set(level, box, x, 0, R, ((x & 1) == 0
                    ? Blocks.YELLOW_CONCRETE : Blocks.BLACK_CONCRETE).defaultBlockState());
        }

        // The fourth diagonal spot, (7, -7), is left out because the booth covers x 4..10, z
        // -11..-5.
        for (int[] t : new int[][]{{-7, -7}, {7, 7}, {-7, 7}}) transformer(level, box, t[0], t[1]);
        pylon(level, box);
        hut(level, box, rng);
        spawnElectro(level, box);
    }

    /**
     * Bars join along the run: east and west for a line parallel to X, north and south for one
     * parallel to Z; pylon reuses this for its rings.
     */
    private static BlockState fence(boolean alongX) {
        return Blocks.IRON_BARS.defaultBlockState()
                .setValue(BlockStateProperties.EAST, alongX).setValue(BlockStateProperties.WEST, alongX)
                .setValue(BlockStateProperties.NORTH, !alongX).setValue(BlockStateProperties.SOUTH, !alongX);
    }

    /**
     * 3x3 block centred on (cx, cz): smooth stone at y1, copper at y2 and y3 in a checkerboard by
     * parity of x + z, a slab lid at y4, then rods on two diagonal corners and the centre.
     */
    private void transformer(WorldGenLevel level, BoundingBox box, int cx, int cz) {
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                set(level, box, x, 1, z, Blocks.SMOOTH_STONE.defaultBlockState());
                BlockState body = ((x + z) & 1) == 0
                        ? Blocks.WEATHERED_COPPER.defaultBlockState() : Blocks.EXPOSED_CUT_COPPER.defaultBlockState();
                set(level, box, x, 2, z, body);
                set(level, box, x, 3, z, body);
                set(level, box, x, 4, z, Blocks.CUT_COPPER_SLAB.defaultBlockState());
            }
        }
        set(level, box, cx - 1, 5, cz - 1, Blocks.LIGHTNING_ROD.defaultBlockState());
        set(level, box, cx + 1, 5, cz + 1, Blocks.LIGHTNING_ROD.defaultBlockState());
        set(level, box, cx, 5, cz, Blocks.LIGHTNING_ROD.defaultBlockState());
        set(level, box, cx, 2, cz + 2, Blocks.IRON_TRAPDOOR.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                .setValue(BlockStateProperties.OPEN, true));
    }

    /**
     * Four bar legs at (±2, ±2) rise to y9, tied by bar rings at y5 and y9; a chain hangs from the
     * copper cap to a lantern at y6, and the floor tile at the centre becomes copper, just below
     * where spawnElectro places the entity.
     */
    private void pylon(WorldGenLevel level, BoundingBox box) {
        BlockState bars = Blocks.IRON_BARS.defaultBlockState();
        for (int[] leg : new int[][]{{-2, -2}, {2, -2}, {-2, 2}, {2, 2}}) {
            for (int y = 1; y <= 9; y++) set(level, box, leg[0], y, leg[1], bars);
        }
        for (int i = -2; i <= 2; i++) {
            for (int y : new int[]{5, 9}) {
                set(level, box, i, y, -2, fence(true));
                set(level, box, i, y, 2, fence(true));
                set(level, box, -2, y, i, fence(false));
                set(level, box, 2, y, i, fence(false));
            }
        }
        set(level, box, 0, 9, 0, Blocks.COPPER_BLOCK.defaultBlockState());
        set(level, box, 0, 10, 0, Blocks.LIGHTNING_ROD.defaultBlockState());
        set(level, box, 0, 8, 0, Blocks.CHAIN.defaultBlockState());
        set(level, box, 0, 7, 0, Blocks.CHAIN.defaultBlockState());
        set(level, box, 0, 6, 0, Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true));
        set(level, box, 0, 0, 0, Blocks.WAXED_OXIDIZED_COPPER.defaultBlockState());
    }

    private void hut(WorldGenLevel level, BoundingBox box, RandomSource rng) {
        // 7x7 control booth in the north-east part of the square.
        for (int x = 4; x <= 10; x++) {
            for (int z = -11; z <= -5; z++) {
                // Edge tiles become wall and the inner 5x5 is cleared; glass goes at y2 where x is
                // 7 or z is -8, the middle of each wall, and the doorway later removes the west
                // pane at (4, 2, -8).
                boolean wall = x == 4 || x == 10 || z == -11 || z == -5;
                set(level, box, x, 0, z, Blocks.POLISHED_ANDESITE.defaultBlockState());
                for (int y = 1; y <= 3; y++) {
                    BlockState s = wall
                            ? ((y == 2 && (x == 7 || z == -8)) ? Blocks.GLASS_PANE.defaultBlockState()
                            : Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState()) : Blocks.AIR.defaultBlockState();
                    set(level, box, x, y, z, s);
                }
                set(level, box, x, 4, z, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
            }
        }
        set(level, box, 4, 1, -8, Blocks.AIR.defaultBlockState()); // doorway
        set(level, box, 4, 2, -8, Blocks.AIR.defaultBlockState());

        set(level, box, 7, 3, -8, Blocks.REDSTONE_LAMP.defaultBlockState().setValue(BlockStateProperties.LIT, true));
        set(level, box, 7, 4, -8, Blocks.REDSTONE_BLOCK.defaultBlockState());

        set(level, box, 9, 1, -10, Blocks.CHEST.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        BlockPos chest = at(9, 1, -10);
        // The seed is drawn before the box check, so the draw happens in every chunk's call, not
        // only in the one holding the chest.
        long seed = rng.nextLong();
        // The chest's block entity exists only in the chunk that placed it, so the loot table is
        // attached only when the chest position is inside this box.
        if (box.isInside(chest)) {
            RandomizableContainer.setBlockEntityLootTable(level, RandomSource.create(seed), chest, LOOT);
        }

        set(level, box, 9, 1, -6, Blocks.LECTERN.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));

        set(level, box, 5, 1, -10, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
        set(level, box, 6, 1, -10, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());

        // Levers at z -10, -8 and -6 on x = 9, beside the east wall: above the chest, mid-way, and
        // above the lectern.
        for (int z = -10; z <= -6; z += 2) {
            set(level, box, 9, 2, z, Blocks.LEVER.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        }
    }

    private void spawnElectro(WorldGenLevel level, BoundingBox box) {
        BlockPos pos = at(0, 1, 0);
        // Only the call whose box holds (0, 1, 0) goes on, so the Electro is added by that chunk
        // rather than once per chunk.
        if (!box.isInside(pos)) return;
        ElectroEntity electro = (ElectroEntity) ((EntityType<?>) ModEntities.ELECTRO.get()).create(level.getLevel());
        if (electro == null) return;
        // Centres the entity on the block with yaw and pitch 0.
        electro.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        electro.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        // Dormancy is set after finalizeSpawn and before the entity enters the level.
        electro.setDormant(true);
        level.addFreshEntityWithPassengers(electro);
    }

    /**
     * Offsets are added with no rotation or mirroring, so the layout always faces the same way.
     */
    private BlockPos at(int dx, int dy, int dz) {
        return new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
    }

    /**
     * Every block write in the piece except the stone fill goes through here; positions outside
     * the box are dropped silently.
     */
    private void set(WorldGenLevel level, BoundingBox box, int dx, int dy, int dz, BlockState state) {
        BlockPos pos = at(dx, dy, dz);
        if (box.isInside(pos)) level.setBlock(pos, state, 2);
    }
}
