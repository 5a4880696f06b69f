package com.lorrira.bat;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A throwable from the Bat-Computer. Right-click throws one; BatarangEntity acts on its kind. */
public class BatarangItem extends Item {

    /** What the thrown item does, read by BatarangEntity from the item it carries. */
    public enum Kind { BATARANG, EXPLOSIVE, SHOCK, SMOKE }

    private final Kind kind;

    public BatarangItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            // Thrown like the Armoury's batarang gadget, but not marked as a gadget, so a plain
            // batarang drops back where it lands.
            BatarangEntity bat = new BatarangEntity(level, player, stack);
            bat.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, 2.2f, 0.4f);
            level.addFreshEntity(bat);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.6f, 1.5f);
        }
        // The entity holds its own one-item copy, so the thrown item leaves the hand here.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
