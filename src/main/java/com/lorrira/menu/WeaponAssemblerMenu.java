/*
 * Weapon assembly bench menu: four typed part slots, one output slot, then the player's inventory.
 * Every change to the part container reruns the weapon assembly recipe lookup on a WeaponInput
 * built from the four stacks, and the result is put in the output slot. Taking the output removes
 * one item from each part slot, which fires the listener again and refreshes the output.
 * Shift-click sends a part to the slot matching its type, and closing the menu hands the fitted
 * parts back to the player.
 */
package com.lorrira.menu;

import com.lorrira.gun.GunPartItem;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModMenus;
import com.lorrira.registry.ModRecipes;
import com.lorrira.registry.ModSounds;
import com.lorrira.weapon.WeaponInput;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The bench where weapons are built. Fit the four parts - barrel, frame, action,
 * trigger - and the assembled weapon appears in the output. Taking it uses up one
 * of each part.
 */
public class WeaponAssemblerMenu extends AbstractContainerMenu {

    public static final int PARTS = 4;
    /**
     * This is a menu slot index, not a container index: the output slot is added right after the
     * four part slots, so it lands at menu index 4 while reading result container slot 0.
     */
    public static final int RESULT = 4;

    /**
     * Player slots fill menu indexes 5 to 40: 5-31 are the main grid and 32-40 the hotbar, with
     * INV_END (41) exclusive.
     */
    private static final int INV_START = PARTS + 1;
    private static final int INV_END = INV_START + 36;

    private final SimpleContainer parts = new SimpleContainer(PARTS);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player player;
    private final BlockPos pos;

    public WeaponAssemblerMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(containerId, inv, buf.readBlockPos());
    }

    public WeaponAssemblerMenu(int containerId, Inventory inv, BlockPos pos) {
        super(ModMenus.WEAPON_ASSEMBLER.get(), containerId);
        this.player = inv.player;
        this.pos = pos;

        // The container calls this listener on every change, including the removals made in
        // AssembledSlot.onTake.
        this.parts.addListener(this::slotsChanged);

        // The four part slots, indexed by part type ordinal.
        addSlot(new PartSlot(0, 16, 30, GunPartItem.Type.BARREL));
        addSlot(new PartSlot(1, 46, 30, GunPartItem.Type.FRAME));
        addSlot(new PartSlot(2, 76, 30, GunPartItem.Type.ACTION));
        addSlot(new PartSlot(3, 106, 30, GunPartItem.Type.TRIGGER));
        // The index argument is ignored; the slot always reads result container slot 0.
        addSlot(new AssembledSlot(PARTS, 148, 30));

        int left = 8;
        int top = 84;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indexes 9-35 are the main grid, laid out in 18-pixel cells.
                addSlot(new Slot(inv, col + row * 9 + 9, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indexes 0-8 sit 58 pixels below the grid top, which leaves a 4-pixel gap
            // under the three 18-pixel rows.
            addSlot(new Slot(inv, col, left + col * 18, top + 58));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == this.parts) {
            updateResult();
        }
    }

    private WeaponInput input() {
        return new WeaponInput(this.parts.getItem(0), this.parts.getItem(1),
                this.parts.getItem(2), this.parts.getItem(3));
    }

    private void updateResult() {
        Level level = this.player.level();
        // Only the server computes the output; it reaches the client through the broadcastChanges
        // sync.
        if (level.isClientSide) return;

        WeaponInput input = input();
        // If no recipe matches, for example because a part slot is empty, the output is set to
        // EMPTY.
        ItemStack out = level.getRecipeManager()
                .getRecipeFor(ModRecipes.WEAPON_ASSEMBLY.get(), input, level)
                .map(holder -> holder.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);

        this.resultSlots.setItem(0, out);
        this.broadcastChanges();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide) {
            // Only the parts are returned; the output is a preview built from them, so returning
            // it as well would hand out an extra weapon.
            this.clearContainer(player, this.parts);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is the squared distance, so the player must stay within 8 blocks of the block centre.
        return player.level().getBlockState(this.pos).is(ModBlocks.WEAPON_ASSEMBLER.get())
                && player.distanceToSqr(this.pos.getX() + 0.5, this.pos.getY() + 0.5, this.pos.getZ() + 0.5) <= 64.0;
    }

    /** Which part slot an item belongs in, from its own part type; -1 if it is not a part. */
    private static int slotFor(ItemStack stack) {
        if (!(stack.getItem() instanceof GunPartItem part)) return -1;
        return part.type().ordinal();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return moved;

        ItemStack stack = slot.getItem();
        moved = stack.copy();

        // Output goes into the inventory searching from the end, so the hotbar is tried before the
        // main grid.
        if (index == RESULT) {
            if (!this.moveItemStackTo(stack, INV_START, INV_END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(stack, moved);
        } else if (index < INV_START) {
            if (!this.moveItemStackTo(stack, INV_START, INV_END, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // A part goes into its typed slot if that slot has room; otherwise items swap between
            // areas, so index 10 (main grid) goes to 32-40 and index 35 (hotbar) goes to 5-31.
            int part = slotFor(stack);
            if (part >= 0 && this.moveItemStackTo(stack, part, part + 1, false)) {
                // into the right part slot
            } else if (index < INV_START + 27) {
                if (!this.moveItemStackTo(stack, INV_START + 27, INV_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stack, INV_START, INV_START + 27, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved; returning EMPTY ends the caller's repeat loop.
        if (stack.getCount() == moved.getCount()) {
            return ItemStack.EMPTY;
        }
        // For the output slot this runs AssembledSlot.onTake, which uses up the parts.
        slot.onTake(player, stack);
        return moved;
    }

    /** A slot that accepts exactly one part type. */
    private class PartSlot extends Slot {
        private final GunPartItem.Type type;

        PartSlot(int index, int x, int y, GunPartItem.Type type) {
            super(WeaponAssemblerMenu.this.parts, index, x, y);
            this.type = type;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() instanceof GunPartItem part && part.type() == type;
        }
    }

    /** Output slot: taking it consumes one of every part currently fitted. */
    private class AssembledSlot extends Slot {
        AssembledSlot(int index, int x, int y) {
            super(WeaponAssemblerMenu.this.resultSlots, 0, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public void onTake(Player taker, ItemStack stack) {
            // Removes one item per slot, once per take, even when a shift-click moves several
            // weapons at once.
            for (int i = 0; i < PARTS; i++) {
                WeaponAssemblerMenu.this.parts.removeItem(i, 1);
            }
            taker.level().playSound(null, WeaponAssemblerMenu.this.pos,
                    ModSounds.MACHINE_CRAFT.get(), SoundSource.BLOCKS, 0.5F, 1.0F);
            super.onTake(taker, stack);
        }
    }
}
