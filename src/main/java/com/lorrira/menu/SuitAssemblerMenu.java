package com.lorrira.menu;

import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The Suit Assembler's panel. It holds no slots of its own (the racks live in the block entity):
 * only the player inventory and the two buttons, suit up (0) and take down (1).
 */
public class SuitAssemblerMenu extends AbstractContainerMenu {
    private final BlockPos pos;

    public SuitAssemblerMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(containerId, inv, buf.readBlockPos());
    }

    public SuitAssemblerMenu(int containerId, Inventory inv, BlockPos pos) {
        super(ModMenus.SUIT_ASSEMBLER.get(), containerId);
        this.pos = pos;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, 142));
        }
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if ((id != 0 && id != 1) || !(player instanceof ServerPlayer sp)
                || !(player.level().getBlockEntity(pos) instanceof SuitAssemblerBlockEntity be)) return false;
        if (id == 0) be.fit(sp);
        else be.takeDown(sp);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared.
        return player.level().getBlockState(pos).is(ModBlocks.IRON_MAN_SUIT_ASSEMBLER.get())
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    /** Only the player's own slots are here, so a shift-click moves nothing. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
