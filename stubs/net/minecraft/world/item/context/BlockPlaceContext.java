// Stand-in for Minecraft's BlockPlaceContext (not the real game): where a block would go when an item is used on a face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(),
                new BlockHitResult(context.getClickLocation(), context.getClickedFace(), context.getClickedPos(), false));
        BlockPos clicked = context.getClickedPos();
        this.replaceClicked = context.getLevel().getBlockState(clicked).canBeReplaced();
        this.relativePos = clicked.relative(context.getClickedFace());
    }

    /** The clicked block if it can be replaced (grass, air), else the one in front of the clicked face. */
    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }
}
