package com.lorrira.gun;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A fragmentation grenade. Right-click throws one; it bounces and blows up on its 3 s fuse. */
public class FragGrenadeItem extends Item {

    public FragGrenadeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The grenade is spawned on the server; the client only swings the arm.
        if (!level.isClientSide) {
            ExplosiveProjectile grenade = new ExplosiveProjectile(level, player, ExplosiveProjectile.FRAG);
            grenade.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, 1.2f, 1.0f);
            level.addFreshEntity(grenade);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.6f, 0.6f);
        }
        // Creative players keep the grenade.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
