package com.lorrira.asgard;

import com.lorrira.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Asgard lives in its own dimension. */
public final class Asgard {
    /**
     * Key of the Asgard level. isAsgard compares against it and destination looks the level up by
     * it.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("lorrira", "asgard"));

    private static final int PLATFORM_Y = 80;

    private Asgard() {}

    public static boolean isAsgard(Level level) {
        return level.dimension().equals(DIMENSION);
    }

    /** Where an entity entering/leaving the portal at {@code portalPos} in {@code from} is sent. */
    public static DimensionTransition destination(ServerLevel from, Entity entity, BlockPos portalPos) {
        // Every portal inside Asgard leads back out, whatever dimension the traveller first came
        // from.
        if (isAsgard(from)) {
            return home(from, entity, portalPos);
        }

        ServerLevel asgard = from.getServer().getLevel(DIMENSION);
        // With no level under DIMENSION on this server, null is returned and no transition is
        // built.
        if (asgard == null) {
            return null;
        }

        // Prefer landing in front of the bifrost portal at the nearest observatory; remember where
        // the traveller came from so the way back leads home. Otherwise use a platform.
        BlockPos arrival = observatoryArrival(asgard, portalPos);
        if (arrival != null) {
            // This link is keyed by the traveller's UUID and keeps the block they stood on before
            // leaving. home() reads it first.
            BifrostLinks.get(asgard).putTraveller(
                    entity.getUUID(), from.dimension().location(), entity.blockPosition());
            // Yaw -90: facing east.
            return new DimensionTransition(asgard, Vec3.atBottomCenterOf(arrival),
                    Vec3.ZERO, -90.0F, 0.0F, DimensionTransition.DO_NOTHING);
        }

        // Same x and z as the entry portal, with no scaling and a fixed height. A portal at (120,
        // 64, -35) gives a platform centre at (120, 80, -35).
        BlockPos platform = new BlockPos(portalPos.getX(), PLATFORM_Y, portalPos.getZ());

        // findPortal only looks in loaded chunks, so the chunks its box covers are loaded first. It
        // returns the platform centre rather than the portal block, so an existing platform is
        // reused as is.
        for (int sx : new int[] {-6, 6}) {
            for (int sz : new int[] {-6, 6}) {
                asgard.getChunkAt(platform.offset(sx, 0, sz));
            }
        }
        BlockPos portal = findPortal(asgard, platform);
        if (portal == null) {
            // Loads or generates the chunk so the platform is written into it before the traveller
            // arrives.
            asgard.getChunkAt(platform);
            buildPlatform(asgard, platform);
            // Only a newly built platform gets a position link. nearest() in home() finds it for
            // travellers without a link of their own.
            BifrostLinks.get(asgard).put(platform, from.dimension().location(), entity.blockPosition());
            portal = platform;
        }

        Vec3 spot = Vec3.atBottomCenterOf(platformSpot(portal));
        // Lands on the platform centre, one above the floor. Yaw 180 faces north.
        return new DimensionTransition(asgard, spot, Vec3.ZERO, 180.0F, 0.0F, DimensionTransition.DO_NOTHING);
    }

    private static DimensionTransition home(ServerLevel asgard, Entity entity, BlockPos portalPos) {
        // Lookup order is the traveller's own link, then any position link within 24 blocks of the
        // portal used.
        BifrostLinks.Origin origin = BifrostLinks.get(asgard).traveller(entity.getUUID());
        if (origin == null) {
            origin = BifrostLinks.get(asgard).nearest(portalPos, 24.0D);
        }

        ServerLevel target = null;
        BlockPos at = null;
        if (origin != null) {
            target = asgard.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, origin.dimension()));
            at = origin.pos();
        }
        // With no link, or when the linked dimension is not loaded, fall back to the overworld's
        // shared spawn.
        if (target == null) {
            target = asgard.getServer().overworld();
            at = target.getSharedSpawnPos();
        }

        // Load the target chunk first so safeSpot reads its blocks.
        target.getChunkAt(at);
        Vec3 spot = Vec3.atBottomCenterOf(safeSpot(target, at));
        // Keeps the entity's current yaw and levels the pitch.
        return new DimensionTransition(target, spot, Vec3.ZERO, entity.getYRot(), 0.0F, DimensionTransition.DO_NOTHING);
    }

    /**
     * The landing spot in front of the bifrost portal at the nearest observatory, or {@code null}
     * if no observatory or no portal there is found.
     */
    @Nullable
    private static BlockPos observatoryArrival(ServerLevel asgard, BlockPos portalPos) {
        // Searches the city structure tag around the portal's x and z. With false, structures
        // already located are not skipped.
        BlockPos found = asgard.findNearestMapStructure(AsgardCity.TAG,
                new BlockPos(portalPos.getX(), 100, portalPos.getZ()), 64, false);
        if (found == null) {
            return null;
        }
        BlockPos obs = AsgardCity.observatoryFor(new ChunkPos(found));

        asgard.getChunkAt(obs);
        asgard.getChunkAt(obs.offset(-8, 0, 0)); // the portal search reaches west of the observatory

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Scans top-down, so the first hit is the highest portal block in the box from x-7 to x
        // and z-3 to z+2 around the observatory. The lowest build layer is never checked.
        for (int y = asgard.getMaxBuildHeight() - 1; y > asgard.getMinBuildHeight(); y--) {
            for (int dx = -7; dx <= 0; dx++) {
                for (int dz = -3; dz <= 2; dz++) {
                    p.set(obs.getX() + dx, y, obs.getZ() + dz);
                    if (asgard.getBlockState(p).is(ModBlocks.BIFROST_PORTAL.get())) {
                        // Go down to the bottom of the portal and land the traveller four blocks
                        // east of it.
                        BlockPos base = p.immutable();
                        while (asgard.getBlockState(base.below()).is(ModBlocks.BIFROST_PORTAL.get())) {
                            base = base.below();
                        }
                        // The landing x is four east of the portal base, but z comes from the
                        // observatory, not the portal. A base at (93, 81, 40) with observatory z
                        // 41 tries around (97, 81, 41).
                        return safeSpot(asgard, new BlockPos(base.getX() + 4, base.getY(), obs.getZ()));
                    }
                }
            }
        }
        return null; // no portal found
    }

    /** Nearest standing spot with air to land in (falls back to a point 2 above {@code around}). */
    private static BlockPos safeSpot(ServerLevel level, BlockPos around) {
        // Rings grow from the centre column out to radius 4, and each ring checks the inner
        // columns again. Within a ring, higher dy wins. A spot needs air at feet and head and a
        // solid block below.
        for (int r = 0; r <= 4; r++) {
            for (int dy = 3; dy >= -3; dy--) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos p = around.offset(dx, dy, dz);
                        if (level.getBlockState(p).isAir()
                                && level.getBlockState(p.above()).isAir()
                                && level.getBlockState(p.below()).isSolid()
                                && !level.getBlockState(p).is(ModBlocks.BIFROST_PORTAL.get())) {
                            return p;
                        }
                    }
                }
            }
        }
        // This fallback checks no blocks, so the traveller may land inside terrain.
        return around.above(2);
    }

    private static BlockPos findPortal(ServerLevel level, BlockPos near) {
        // Searches a 13 by 11 by 13 box, from 4 below to 6 above. hasChunkAt keeps the search from
        // loading chunks.
        for (BlockPos p : BlockPos.betweenClosed(near.offset(-6, -4, -6), near.offset(6, 6, 6))) {
            if (level.hasChunkAt(p) && level.getBlockState(p).is(ModBlocks.BIFROST_PORTAL.get())) {
                return near;
            }
        }
        return null;
    }

    private static BlockPos platformSpot(BlockPos portalOrigin) {
        return portalOrigin;
    }

    /**
     * Lays a 9 by 9 floor one below c, with a gold rim and quartz inside, then clears 7 layers
     * above it. c ends up as the standing spot at the centre.
     */
    private static void buildPlatform(ServerLevel level, BlockPos c) {
        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
        BlockState quartz = Blocks.QUARTZ_BRICKS.defaultBlockState();
        BlockState bifrost = ModBlocks.BIFROST_BLOCK.get().defaultBlockState();

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean edge = Math.abs(x) == 4 || Math.abs(z) == 4;
                level.setBlock(c.offset(x, -1, z), edge ? gold : quartz, Block.UPDATE_CLIENTS);
                for (int y = 0; y <= 6; y++) {
                    level.setBlock(c.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Bifrost frame with the portal in it, on the south side of the platform.
        BlockPos base = c.offset(-1, 0, 3);
        // The 4 by 5 frame spans c.x-2 to c.x+1 and c.y-1 to c.y+3 at z c.z+3. Its bottom row
        // replaces floor blocks.
        for (int x = -1; x <= 2; x++) {
            for (int y = -1; y <= 3; y++) {
                boolean inside = x >= 0 && x <= 1 && y >= 0 && y <= 2;
                if (!inside) {
                    level.setBlock(base.offset(x, y, 0), bifrost, Block.UPDATE_CLIENTS);
                }
            }
        }
        // The frame goes in before the portal. The portal fills the 2 by 3 opening along the x
        // axis.
        BlockState portal = ModBlocks.BIFROST_PORTAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, Direction.Axis.X);
        for (int x = 0; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                // UPDATE_KNOWN_SHAPE skips neighbour shape updates while the six portal blocks are
                // placed one by one.
                level.setBlock(base.offset(x, y, 0), portal, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        // Corner pillars topped with bifrost.
        for (int sx : new int[] {-4, 4}) {
            for (int sz : new int[] {-4, 4}) {
                // The pillars stand on the gold floor corners, four blocks tall, with bifrost on
                // top.
                for (int y = 0; y <= 3; y++) {
                    level.setBlock(c.offset(sx, y, sz),
                            y == 3 ? bifrost : quartz, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

}
