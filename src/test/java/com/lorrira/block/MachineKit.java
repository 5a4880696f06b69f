package com.lorrira.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Shared steps of the machine tests: set a block down, right-click it, click menu slots. */
final class MachineKit {
    private MachineKit() {
    }

    /** A spot on the ground two blocks east of the spawn, where the player can reach. */
    static BlockPos place(StandInGame.Session game, Block block) {
        BlockPos pos = game.level().getSharedSpawnPos().east(2);
        game.level().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    /** The player right-clicks the block's top with the stack in the main hand. */
    static InteractionResult use(StandInGame.Session game, BlockPos pos, ItemStack held) {
        ServerPlayer player = game.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItemOn(player, game.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The cursor puts the whole stack into the menu slot (a left click). */
    static void put(AbstractContainerMenu menu, ServerPlayer player, int slot, ItemStack stack) {
        menu.setCarried(stack);
        menu.clicked(slot, 0, ClickType.PICKUP, player);
    }
}
