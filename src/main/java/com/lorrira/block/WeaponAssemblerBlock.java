/*
 * A machine bench facing a horizontal direction. Beyond its base class, it adds one behaviour: an
 * empty-hand click on the server plays a quiet open sound and opens the weapon assembler menu. The
 * menu is built around the clicked position, and that same position is written into the open-menu
 * buffer for the client side.
 */
package com.lorrira.block;

import com.mojang.serialization.MapCodec;
import com.lorrira.menu.WeaponAssemblerMenu;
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

/** The Weapon Assembler bench: opens the {@link WeaponAssemblerMenu} that builds guns from parts. */
public class WeaponAssemblerBlock extends MachineBlock {
    /**
     * Rebuilds the block from its properties alone; codec() hands this out as the serialisation
     * codec.
     */
    public static final MapCodec<WeaponAssemblerBlock> CODEC = simpleCodec(WeaponAssemblerBlock::new);

    public WeaponAssemblerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // A null player means everyone nearby hears the sound, including the player who
            // clicked.
            level.playSound(null, pos, ModSounds.MACHINE_OPEN.get(), SoundSource.BLOCKS, 0.4f, 1.0f);
            // The client menu reads the pos from the buffer.
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new WeaponAssemblerMenu(id, inv, pos), getName()),
                    buf -> buf.writeBlockPos(pos));
        }
        // Returns SUCCESS on the client, so the arm swings, and CONSUME on the server, whether or
        // not a menu was opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
