/*
 * Binds to a suit assembler position and, when used, either recalls the stored suit toward the
 * player or sends a suit already in flight back home. Pairing writes a GlobalPos into the
 * LINKED_ASSEMBLER component. Hand use and the accessory path both go through one call routine
 * that returns a message key on failure or null on success, and only success starts the cooldown.
 * The call chooses between a flying suit entity and an on-player prehensile assembly from the tier
 * of the released pieces.
 */
package com.lorrira.item;

import com.lorrira.accessory.Accessories;
import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.FlyingSuitEntity;
import com.lorrira.suit.PrehensileAssembly;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Bracelets paired with a Suit Assembler. Used in hand or from the Accessory
 * Slot, they call the stored suit from its assembler, or send an already
 * flying suit back home.
 */
public class ColantotteBraceletsItem extends Item {
    /**
     * Cooldown in ticks, set on the item itself, so hand use and accessory use share it.
     */
    private static final int COOLDOWN = 60;

    public ColantotteBraceletsItem(Properties properties) {
        super(properties);
    }

    // ─── Pairing ──────────────────────────────────────────────────────────────

    /** Bind the bracelets the player carries to an assembler, or hand out new ones if none are carried. */
    public static void pair(ServerPlayer player, BlockPos assembler) {
        // The dimension is stored with the position so that a call from another dimension can be
        // refused.
        GlobalPos bind = GlobalPos.of(player.level().dimension(), assembler);
        boolean any = false;
        // Every matching stack in the main inventory, offhand and accessory slots is rebound, and
        // any earlier binding is overwritten.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.COLANTOTTE_BRACELETS.get())) {
                stack.set(ModDataComponents.LINKED_ASSEMBLER.get(), bind);
                any = true;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(ModItems.COLANTOTTE_BRACELETS.get())) {
                stack.set(ModDataComponents.LINKED_ASSEMBLER.get(), bind);
                any = true;
            }
        }
        for (ItemStack stack : Accessories.stacks(player)) {
            if (stack.is(ModItems.COLANTOTTE_BRACELETS.get())) {
                stack.set(ModDataComponents.LINKED_ASSEMBLER.get(), bind);
                any = true;
            }
        }
        // Only when nothing was rebound does the player get a fresh pair; if the inventory is
        // full, it is dropped at the player instead.
        if (!any) {
            ItemStack bracelets = new ItemStack(ModItems.COLANTOTTE_BRACELETS.get());
            bracelets.set(ModDataComponents.LINKED_ASSEMBLER.get(), bind);
            if (!player.getInventory().add(bracelets)) {
                player.drop(bracelets, false);
            }
        }
        player.displayClientMessage(Component
                .translatable(any ? "message.lorrira.bracelets.paired" : "message.lorrira.bracelets.received"), true);
    }

    /** Use in hand: calls the paired suit. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client returns success without calling, so only the server runs the call and sets
        // the cooldown.
        if (!level.isClientSide && player instanceof ServerPlayer server) {
            String error = call(server, stack);
            if (error != null) {
                server.displayClientMessage(Component.translatable(error), true);
                return InteractionResultHolder.fail(stack);
            }
            player.getCooldowns().addCooldown(this, COOLDOWN);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.success(stack);
    }

    /** Remote control from the Accessory Slot. */
    public static void callFromAccessories(ServerPlayer player) {
        ItemStack stack = Accessories.find(player, ModItems.COLANTOTTE_BRACELETS.get());
        if (stack.isEmpty()) {
            return;
        }
        // Hand use is stopped by the item cooldown before use runs, but this path has to check it
        // itself.
        if (player.getCooldowns().isOnCooldown(stack.getItem())) {
            return;
        }
        String error = call(player, stack);
        if (error != null) {
            player.displayClientMessage(Component.translatable(error), true);
            return;
        }
        player.getCooldowns().addCooldown(stack.getItem(), COOLDOWN);
    }

    /** The call itself. Returns an error message key, or null on success. */
    private static String call(ServerPlayer player, ItemStack stack) {
        GlobalPos bind = stack.get(ModDataComponents.LINKED_ASSEMBLER.get());
        if (bind == null) {
            return "message.lorrira.bracelets.unpaired";
        }
        // A suit already in flight is sent home, and this happens before the range check, so it
        // works from any distance.
        FlyingSuitEntity flying = FlyingSuitEntity.findFor(player);
        if (flying != null) {
            if (flying.returning()) {
                return "message.lorrira.bracelets.already";
            }
            flying.sendHome();
            player.displayClientMessage(Component.translatable("message.lorrira.bracelets.sent_home"), true);
            return null;
        }
        ServerLevel level = player.serverLevel();
        BlockPos pos = bind.pos();
        // 16384 is 128 squared, so the assembler must be in the player's dimension and within 128
        // blocks of its center.
        if (!bind.dimension().equals(level.dimension()) || pos.distToCenterSqr(player.position()) > 16384.0) {
            return "message.lorrira.bracelets.range";
        }
        // A call manifests the suit — the home chunk must be loaded for that.
        if (!level.isPositionEntityTicking(pos)) {
            return "message.lorrira.bracelets.range";
        }
        // At this point the chunk is loaded, so a missing or different block entity means the
        // assembler is no longer there.
        if (!(level.getBlockEntity(pos) instanceof SuitAssemblerBlockEntity assembler)) {
            return "message.lorrira.bracelets.gone";
        }
        ItemStack[] release = assembler.releaseForRecall();
        // A null release means the assembler has no suit to send.
        if (release == null) {
            return "message.lorrira.bracelets.empty";
        }
        SuitTier calledTier = null;
        // The first piece with a known tier decides and later pieces cannot replace it. If no
        // piece has a tier, calledTier stays null and the flying path is used.
        for (ItemStack piece : release) {
            calledTier = calledTier != null ? calledTier : SuitHelper.tierOf(piece);
        }
        if (calledTier != null && calledTier.isPrehensile()) {
            // Prehensile suits assemble onto the player instead of flying.
            PrehensileAssembly.start(player, release,
                    assembler.standPosition().add(0, 1, 0));
            level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.BRACELETS.get(),
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            return null;
        }
        // The suit spawns at the assembler's stand position, facing the assembler's direction,
        // with its home set so a later call can send it back.
        FlyingSuitEntity suit = new FlyingSuitEntity(level, player, release);
        suit.setHome(pos);
        suit.moveTo(assembler.standPosition().x, assembler.standPosition().y, assembler.standPosition().z,
                assembler.facing().toYRot(), 0);
        level.addFreshEntity(suit);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.BRACELETS.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        level.playSound(null, pos, ModSounds.POWER_UP.get(), SoundSource.BLOCKS, 0.9F, 1.1F);
        // The distance is rounded to whole blocks: a squared distance of 2500 shows as 50.
        player.displayClientMessage(Component.translatable("message.lorrira.bracelets.called",
                Math.round(Math.sqrt(pos.distToCenterSqr(player.position())))), true);
        return null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip shows the bound coordinates but not the dimension.
        GlobalPos bind = stack.get(ModDataComponents.LINKED_ASSEMBLER.get());
        if (bind == null) {
            tooltip.add(Component.translatable("tooltip.lorrira.bracelets.unpaired").withStyle(ChatFormatting.GRAY));
        } else {
            BlockPos p = bind.pos();
            tooltip.add(Component.translatable("tooltip.lorrira.bracelets.paired", p.getX(), p.getY(), p.getZ())
                    .withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("tooltip.lorrira.bracelets.use").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** No enchantment glint. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return false;
    }
}
