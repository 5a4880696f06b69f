/*
 * Opens the crafting-station menu bound to the Station value given at construction, and inherits
 * everything else from MachineBlock. On the server the menu is built with the station and this
 * position. The same two values are written to the open-menu buffer so the client side can build
 * its own copy of the menu.
 */
package com.lorrira.block;

import com.mojang.serialization.MapCodec;
import com.lorrira.menu.Station;
import com.lorrira.menu.StationMenu;
import com.lorrira.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Postazione di lavoro che apre lo {@link StationMenu} della propria {@link Station}. Usa il facing come un macchinario. */
public class StationBlock extends MachineBlock {
    private final Station station;
    /**
     * The codec is built per instance because simpleCodec supplies only properties. Its lambda
     * captures this block's station so a decoded block keeps it.
     */
    private final MapCodec<StationBlock> codec;

    public StationBlock(BlockBehaviour.Properties properties, Station station) {
        super(properties);
        this.station = station;
        this.codec = simpleCodec(p -> new StationBlock(p, station));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return codec;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The opening sound plays at volume 0.4 for nearby players, sent only from the server.
            level.playSound(null, pos, ModSounds.MACHINE_OPEN.get(), SoundSource.BLOCKS, 0.4f, 1.0f);
            // The station is written before the position, so the buffer must be read back in that
            // order.
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new StationMenu(id, inv, station, pos), station.title()),
                    buf -> { buf.writeEnum(station); buf.writeBlockPos(pos); });
        }
        // Success is returned on both sides, so the click is consumed on the client too and the
        // arm swings.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
