package com.lorrira.strange.altar;

import com.lorrira.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What lies on a Sanctum Altar, one item per offering. Igniting the altar performs the ritual
 * that matches it. A ruin's altar holds a dormant guardian that wakes when a player comes near.
 */
public class SanctumAltarBlockEntity extends BlockEntity {
    /** Distance in blocks at which a player wakes the dormant guardian. */
    private static final double WAKE_RANGE = 8.0;

    private final List<ItemStack> items = new ArrayList<>();
    private boolean dormantGuardian;

    public SanctumAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SANCTUM_ALTAR.get(), pos, state);
    }

    public List<ItemStack> items() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
        setChanged();
    }

    /** Lays one of the held item on the altar. */
    public void lay(ItemStack stack, Player player) {
        items.add(stack.copyWithCount(1));
        if (!player.getAbilities().instabuild) stack.shrink(1);
        setChanged();
    }

    /** Hands the last offering back; empty when there is none. */
    public ItemStack takeLast() {
        if (items.isEmpty()) return ItemStack.EMPTY;
        setChanged();
        return items.remove(items.size() - 1);
    }

    /** Sets the altar alight: the offerings resolve into their ritual. */
    public void ignite(ServerPlayer player) {
        if (level instanceof ServerLevel server) SanctumRituals.perform(server, worldPosition, this, player);
    }

    public void setDormantGuardian(boolean dormant) {
        this.dormantGuardian = dormant;
        setChanged();
    }

    /** A dormant guardian wakes once, against the first player who comes near. */
    public void serverTick() {
        // Players are searched every 10 ticks; creative and spectator players never wake it.
        if (!dormantGuardian || !(level instanceof ServerLevel server) || server.getGameTime() % 10 != 0) return;
        Player near = server.getNearestPlayer(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5, WAKE_RANGE, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
        if (near == null) return;
        setDormantGuardian(false);
        SanctumRituals.awakenGuardian(server, worldPosition, near);
    }

    /** On break: the offerings fall where the altar stood. */
    public void dropContents() {
        if (level == null) return;
        for (ItemStack stack : items) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
                    worldPosition.getZ() + 0.5, stack);
        }
        items.clear();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (ItemStack stack : items) list.add(stack.save(registries));
        tag.put("Items", list);
        tag.putBoolean("DormantGuardian", dormantGuardian);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.clear();
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(registries, list.getCompound(i));
            if (!stack.isEmpty()) items.add(stack);
        }
        dormantGuardian = tag.getBoolean("DormantGuardian");
    }
}
