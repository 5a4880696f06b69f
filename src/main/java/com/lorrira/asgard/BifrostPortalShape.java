/*
 * Recognises a rectangular frame of Bifrost blocks around a given cell and fills the inside with
 * portal blocks. find tries the X axis, then Z. tryShape walks from the cell down to the floor and
 * left to the jamb, measures the width along the bottom, climbs row by row checking both jambs,
 * and finally checks the lintel. The result records the bottom-left interior cell, the axis and
 * the size, and activate uses only those, so call it while the frame still matches. Portal blocks
 * count as clear, so an already lit frame is still recognised.
 */
package com.lorrira.asgard;

import com.lorrira.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Detección y activación del portal del Bifrost: un marco de
 * {@link ModBlocks#BIFROST_BLOCK} con el interior despejado, de 2–21 de ancho y
 * 3–21 de alto, en el eje X o Z.
 */
public final class BifrostPortalShape {

    public static final int MIN_W = 2;
    public static final int MAX_W = 21;
    public static final int MIN_H = 3;
    public static final int MAX_H = 21;

    /**
     * The lowest, left-most interior cell, from which activate counts right and up.
     */
    public final BlockPos bottomLeft;
    public final Direction.Axis axis;
    public final int width;
    public final int height;

    private BifrostPortalShape(BlockPos bottomLeft, Direction.Axis axis, int width, int height) {
        this.bottomLeft = bottomLeft;
        this.axis = axis;
        this.width = width;
        this.height = height;
    }

    private static boolean frame(LevelAccessor level, BlockPos pos) {
        return level.getBlockState(pos).is(ModBlocks.BIFROST_BLOCK.get());
    }

    private static boolean clear(LevelAccessor level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.is(ModBlocks.BIFROST_PORTAL.get());
    }

    /** Busca un marco que encierre la celda indicada, probando ambos ejes. */
    @Nullable
    public static BifrostPortalShape find(LevelAccessor level, BlockPos inside) {
        // A cell enclosed along both axes gets the X shape.
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            BifrostPortalShape shape = tryShape(level, inside, axis);
            if (shape != null) {
                return shape;
            }
        }
        return null;
    }

    @Nullable
    private static BifrostPortalShape tryShape(LevelAccessor level, BlockPos start, Direction.Axis axis) {
        if (!clear(level, start)) {
            return null;
        }
        // Right is east on X and south on Z; left is the opposite.
        Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction left = right.getOpposite();

        // Baja hasta la base y corre a la izquierda hasta la jamba.
        BlockPos bottom = start;
        int steps = 0;
        // The post-increment allows up to 21 moves down; if the column is still clear after that,
        // the frame check below fails.
        while (clear(level, bottom.below()) && steps++ < MAX_H) {
            bottom = bottom.below();
        }
        if (!frame(level, bottom.below())) {
            return null;
        }
        BlockPos corner = bottom;
        steps = 0;
        while (clear(level, corner.relative(left)) && steps++ < MAX_W) {
            corner = corner.relative(left);
        }
        if (!frame(level, corner.relative(left))) {
            return null;
        }

        // Ancho: marco bajo cada hueco y jamba derecha al final.
        int width = 0;
        BlockPos cursor = corner;
        // Letting width reach 22 means an oversized gap is rejected below instead of being read as
        // a 21-wide frame. Example: three clear cells followed by a frame block give width 3.
        while (clear(level, cursor) && width <= MAX_W) {
            if (!frame(level, cursor.below())) {
                return null;
            }
            cursor = cursor.relative(right);
            width++;
        }
        // Needs the right jamb on the bottom row and a width of 2 to 21.
        if (!frame(level, cursor) || width < MIN_W || width > MAX_W) {
            return null;
        }

        // Alto: cada fila necesita jambas a ambos lados y el interior despejado.
        int height = 0;
        while (height <= MAX_H) {
            BlockPos rowStart = corner.above(height);
            // The first row whose leftmost cell is not clear ends the climb; that row is expected
            // to be the lintel, which is checked below.
            if (!clear(level, rowStart)) {
                break;
            }
            // The right jamb sits at offset width from the row start.
            if (!frame(level, rowStart.relative(left)) || !frame(level, rowStart.relative(right, width))) {
                return null;
            }
            for (int i = 0; i < width; i++) {
                if (!clear(level, rowStart.relative(right, i))) {
                    return null;
                }
            }
            height++;
        }
        // As with width, height may reach 22 so that too-tall openings get rejected.
        if (height < MIN_H || height > MAX_H) {
            return null;
        }
        // Dintel sobre toda la anchura.
        for (int i = 0; i < width; i++) {
            if (!frame(level, corner.above(height).relative(right, i))) {
                return null;
            }
        }
        // The four corner blocks are never checked, only the bottom, jamb and lintel cells in line
        // with the interior.
        return new BifrostPortalShape(corner, axis, width, height);
    }

    /** Rellena el interior con bloques de portal. */
    public void activate(Level level) {
        Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        BlockState portal = ModBlocks.BIFROST_PORTAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // UPDATE_CLIENTS with UPDATE_KNOWN_SHAPE sends each change to clients without
                // notifying neighbours or running shape updates.
                level.setBlock(bottomLeft.relative(right, i).above(j), portal,
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }
}
