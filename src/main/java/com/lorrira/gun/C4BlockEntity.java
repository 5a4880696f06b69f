/*
 * Keeps the UUID of whoever planted a C4 charge, saves and loads it under the "Owner" key, and
 * turns the charge into an explosion on request. C4Block sets the owner at placement, and
 * DetonatorItem calls detonate for each charge whose owner is the player using it.
 */
package com.lorrira.gun;

import com.lorrira.combat.Destruction;
import com.lorrira.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A planted C4 charge: who planted it, and the blast the detonator sets off. */
public class C4BlockEntity extends BlockEntity {
    private static final float POWER = 4.0f;

    @Nullable private UUID owner;

    public C4BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.C4.get(), pos, state);
    }

    public void setOwner(UUID owner) { this.owner = owner; setChanged(); }
    @Nullable public UUID owner() { return owner; }

    /** Removes the charge and explodes where it was, credited to the owner when they are here. */
    public void detonate(ServerLevel server) {
        // The owner is looked up among this level's players. If no owner was stored or that player
        // is not in this level, the source is null and the blast has no entity to credit.
        Entity source = owner != null ? server.getPlayerByUUID(owner) : null;
        // Clearing the block first also removes its block entity, so a later scan of this position
        // finds no charge to set off again. The blast is then centred at +0.5 on each axis, the
        // middle of the block.
        server.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), 3);
        server.explode(source, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5,
                POWER, Destruction.blast(server, source));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key sets the owner to null rather than keeping an earlier value, so a
        // charge saved unowned loads unowned.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
