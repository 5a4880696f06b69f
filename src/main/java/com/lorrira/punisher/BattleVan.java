package com.lorrira.punisher;

import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Layout of the battle van multiblock, plus its place and tear-down routines.
 *
 * <p>Anatomy: a 5(long) × 4(wide) × 4(tall) shell with wheels on both side
 * walls, and four LOCKER parts, two on each side wall.</p>
 */
public final class BattleVan {

    public static final int LENGTH = 5;
    public static final int WIDTH = 4;
    public static final int HEIGHT = 4;
    /**
     * Must equal the number of LOCKER cells layout produces (l 1–2, y 1, on both side walls).
     * place and tearDown ignore any locker beyond this count.
     */
    public static final int LOCKERS = 4;
    /**
     * All lockers share one flat list of LOCKERS × LOCKER_SLOTS = 108 stacks. Locker k, slot i
     * sits at k × 27 + i, so locker 2, slot 5 is index 59.
     */
    public static final int LOCKER_SLOTS = 27;

    /** One block of the van: where it goes, and what it is. */
    public record Part(BlockPos pos, BlockState state) {
    }

    /** A part position from {@code anchor} given a horizontally-resolved {@code front} (a cardinal facing). */
    public static BlockPos at(BlockPos anchor, Direction front, int l, int w, int y) {
        // With anchor (0,64,0) facing north, l=4, w=3, y=3 lands at (3,67,-4).
        Direction right = front.getClockWise();
        return anchor.relative(front, l).relative(right, w).above(y);
    }

    /**
     * Every cell of a van whose anchor is {@code anchor}, facing {@code front};
     * l grows toward the front, w toward its clockwise side. Cells that must
     * stay empty are listed as air.
     */
    public static List<Part> layout(BlockPos anchor, Direction front) {
        List<Part> out = new ArrayList<>();
        Direction right = front.getClockWise();
        Block van = ModBlocks.BATTLE_VAN_PART.get();

        // The l, w, y loop order fixes the list order and so the locker numbering: (l1,w0),
        // (l1,w3), (l2,w0), (l2,w3). Changing the order moves stored items into other lockers.
        for (int l = 0; l < LENGTH; l++) {
            for (int w = 0; w < WIDTH; w++) {
                for (int y = 0; y < HEIGHT; y++) {
                    boolean side = w == 0 || w == WIDTH - 1;
                    boolean end = l == 0 || l == LENGTH - 1;
                    VanPart part = null;
                    Direction facing = front;

                    if (y == 0) {
                        // Wheels sit on the side walls; the bottom row faces outward.
                        part = (side && (l == 1 || l == LENGTH - 2)) ? VanPart.WHEEL : VanPart.HULL;
                        facing = (w == 0) ? right.getOpposite() : right;
                    } else if (y == HEIGHT - 1) {
                        part = (l == 2 && (w == 1 || w == 2)) ? VanPart.LIGHT : VanPart.HULL;
                    } else if (l == 0) {
                        // The back wall is open between its sides at y 1–2, so those four cells
                        // are air.
                        part = side ? VanPart.HULL : null;
                    } else if (l == LENGTH - 1) {
                        part = (y == 2) ? VanPart.WINDOW : VanPart.HULL;
                    } else if (side) {
                        if (y == 1 && l <= 2) {
                            part = VanPart.LOCKER;
                            facing = (w == 0) ? right : right.getOpposite();
                        } else if (y == 2 && l == 2) {
                            part = VanPart.SKULL;
                            facing = (w == 0) ? right.getOpposite() : right;
                        } else if (y == 2 && l == 3) {
                            part = VanPart.WINDOW;
                        } else {
                            part = VanPart.HULL;
                        }
                    } else if (l == 3 && y == 1) {
                        // The cab block doubles as a seat.
                        part = VanPart.SEAT;
                    }

                    // Air cells still take part in canPlace, but they carry no PART or FACING
                    // property.
                    if (part != null) {
                        out.add(new Part(at(anchor, front, l, w, y),
                                van.defaultBlockState()
                                        .setValue(VanBlock.PART, part)
                                        .setValue(HorizontalDirectionalBlock.FACING, facing)));
                    } else {
                        out.add(new Part(at(anchor, front, l, w, y), Blocks.AIR.defaultBlockState()));
                    }
                }
            }
        }
        return out;
    }

    /** Whether every cell is inside the world and replaceable. */
    public static boolean canPlace(Level level, BlockPos anchor, Direction front) {
        // Air cells are checked too, so the open interior must also be replaceable.
        for (Part p : layout(anchor, front)) {
            if (!level.isInWorldBounds(p.pos()) || !level.getBlockState(p.pos()).canBeReplaced()) {
                return false;
            }
        }
        return true;
    }

    /** Place the whole van; fresh vans come with empty lockers. */
    public static void place(Level level, BlockPos anchor, Direction front) {
        place(level, anchor, front, null);
    }

    /**
     * Place the whole van; when {@code contents} is given, its items are
     * filled into the lockers in order.
     */
    public static void place(Level level, BlockPos anchor, Direction front, ItemContainerContents contents) {
        // Without contents, every locker slot stays empty.
        NonNullList<ItemStack> stored = NonNullList.withSize(LOCKERS * LOCKER_SLOTS, ItemStack.EMPTY);
        if (contents != null) {
            contents.copyInto(stored);
        }
        int locker = 0;
        for (Part p : layout(anchor, front)) {
            // Air states have no PART property and getValue would throw on them, so they are
            // skipped first. Whatever replaceable block stands in an air cell is left in place.
            if (p.state().isAir()) {
                continue;
            }
            // This is counted before anything else, so the n-th LOCKER in layout order always gets
            // locker n, matching tearDown.
            int lockerIndex = p.state().getValue(VanBlock.PART) == VanPart.LOCKER ? locker++ : -1;
            level.setBlock(p.pos(), p.state(), Block.UPDATE_ALL);
            if (level.getBlockEntity(p.pos()) instanceof VanBlockEntity be) {
                // Every part records the anchor and facing, not only the lockers.
                be.setVan(anchor, front.get2DDataValue());
                if (lockerIndex >= 0 && lockerIndex < LOCKERS) {
                    for (int i = 0; i < LOCKER_SLOTS; i++) {
                        // The copy keeps the block entity's stack separate from the list.
                        be.setItem(i, stored.get(lockerIndex * LOCKER_SLOTS + i).copy());
                    }
                }
            }
        }
    }

    /** Guards against re-entrant tear-down while the parts are being removed. */
    private static final ThreadLocal<Boolean> TEARING_DOWN =
            ThreadLocal.withInitial(() -> false);

    /**
     * Remove every part except {@code broken}, moving the locker contents into
     * the van item, then drop that single item at {@code broken}.
     */
    public static void tearDown(Level level, BlockPos anchor, Direction front, BlockPos broken) {
        // A nested call, made while this one is removing parts, returns at once.
        if (TEARING_DOWN.get()) {
            return;
        }
        // The flag is per thread and is reset in finally, so an exception cannot leave it stuck
        // on.
        TEARING_DOWN.set(true);
        try {
            NonNullList<ItemStack> stored = NonNullList.withSize(LOCKERS * LOCKER_SLOTS, ItemStack.EMPTY);
            boolean anything = false;
            int locker = 0;
            for (Part p : layout(anchor, front)) {
                if (p.state().isAir()) {
                    continue;
                }
                // This is counted before the already-gone check, so a missing part does not shift
                // the indices of later lockers.
                int lockerIndex = p.state().getValue(VanBlock.PART) == VanPart.LOCKER ? locker++ : -1;
                BlockState here = level.getBlockState(p.pos());
                // The broken part is air by now but still holds its locker.
                if (!here.is(ModBlocks.BATTLE_VAN_PART.get()) && !p.pos().equals(broken)) {
                    continue; // already gone
                }
                // The broken part's locker is emptied too, and its items go into the van item.
                if (lockerIndex >= 0 && lockerIndex < LOCKERS
                        && level.getBlockEntity(p.pos()) instanceof VanBlockEntity be) {
                    for (int i = 0; i < LOCKER_SLOTS; i++) {
                        ItemStack stack = be.getItem(i);
                        if (!stack.isEmpty()) {
                            stored.set(lockerIndex * LOCKER_SLOTS + i, stack.copy());
                            anything = true;
                        }
                    }
                    // Emptied so the contents leave only with the van item.
                    be.clearContent();
                }
                // The broken block is left for the caller's own removal. The other parts drop
                // nothing, so the van item is the only drop.
                if (!p.pos().equals(broken)) {
                    level.setBlock(p.pos(), Blocks.AIR.defaultBlockState(),
                            Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                }
            }

            ItemStack van = new ItemStack(ModItems.BATTLE_VAN.get());
            // An empty van gets no container component, so it matches a freshly made item.
            if (anything) {
                van.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stored));
            }
            // The item drops at the centre of the broken block.
            Containers.dropItemStack(level,
                    broken.getX() + 0.5, broken.getY() + 0.5, broken.getZ() + 0.5, van);
        } finally {
            TEARING_DOWN.set(false);
        }
    }

    private BattleVan() {
    }
}
