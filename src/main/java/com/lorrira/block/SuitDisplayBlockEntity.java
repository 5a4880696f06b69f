package com.lorrira.block;

import com.lorrira.registry.ModBlockEntities;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The armour pieces shown on a Suit Display, one per armour slot, synced to clients for the renderer. */
public class SuitDisplayBlockEntity extends BlockEntity {
    /** The display's slots, in piece order. */
    public static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private final ItemStack[] pieces = new ItemStack[SLOTS.length];

    public SuitDisplayBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SUIT_DISPLAY.get(), pos, state);
        Arrays.fill(pieces, ItemStack.EMPTY);
    }

    public ItemStack piece(int i) {
        return pieces[i];
    }

    public boolean isEmpty() {
        return Arrays.stream(pieces).allMatch(ItemStack::isEmpty);
    }

    /** Puts one of the held armour piece on its slot, if that slot is free. */
    public void put(ItemStack stack, Player player) {
        int i = stack.getItem() instanceof ArmorItem armor
                ? Arrays.asList(SLOTS).indexOf(armor.getEquipmentSlot()) : -1;
        if (i < 0 || !pieces[i].isEmpty()) return;
        pieces[i] = stack.copyWithCount(1);
        // In creative the player's stack is left as is.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        sync();
    }

    /** Hands every piece to the player, dropping what the inventory cannot take. */
    public void takeAll(Player player) {
        for (int i = 0; i < pieces.length; i++) {
            if (!pieces[i].isEmpty() && !player.getInventory().add(pieces[i])) player.drop(pieces[i], false);
            pieces[i] = ItemStack.EMPTY;
        }
        sync();
    }

    /** On break: the pieces fall where the display stood. */
    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i].isEmpty()) continue;
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.8,
                    worldPosition.getZ() + 0.5, pieces[i]);
            pieces[i] = ItemStack.EMPTY;
        }
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // Pushes the pieces to clients through getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        // Empty slots are written too, so the update tag of a bare stand is not empty and clears the client's copy.
        for (int i = 0; i < pieces.length; i++) {
            tag.put("Piece" + i, pieces[i].saveOptional(lookup));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = tag.contains("Piece" + i)
                    ? ItemStack.parseOptional(lookup, tag.getCompound("Piece" + i)) : ItemStack.EMPTY;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        return saveWithoutMetadata(lookup);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
