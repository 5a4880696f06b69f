/*
 * Applies Wither to server-side players who carry items tagged radioactive or stand near
 * containers holding them, checked once every PERIOD ticks from the post-tick event. Creative and
 * spectator players, Hulk or attuned players, wearers of a radiation-proof suit tier and players
 * with the healing factor are skipped before any counting. The inventory count and, on alternate
 * checks, a scan of nearby containers are combined into a stack total that picks the Wither
 * amplifier. A reminder goes to the action bar on a slower cycle.
 */
package com.lorrira.hulk;

import com.lorrira.block.GammaVaultBlockEntity;
import com.lorrira.mutant.HealingFactor;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lorrira")
public final class Radiation {
    private Radiation() {}

    public static final TagKey<Item> RADIOACTIVE = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("lorrira", "radioactive"));

    /**
     * Ticks between checks; the Wither duration of PERIOD * 3 outlasts the gap, so the effect
     * stays on while exposure continues.
     */
    private static final int PERIOD = 40;
    private static final int LEAK_RADIUS = 3; // blocks

    public static boolean isRadioactive(ItemStack stack) {
        return !stack.isEmpty() && stack.is(RADIOACTIVE);
    }

    /**
     * Sums stack counts, not slots, over every slot of the container; for a player Inventory that
     * includes the armor and offhand slots. Example: two radioactive slots of 16 and 3 give 19.
     */
    private static int countIn(Container container) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (isRadioactive(s)) {
                n += s.getCount();
            }
        }
        return n;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % PERIOD != 0) {
            return;
        }
        SuitTier suit = SuitHelper.getWornTier(player);
        if (player.isCreative()
                || player.isSpectator()
                || Hulk.isHulk(player)
                || Hulk.isAttuned(player)
                || (suit != null && suit.isRadiationProof())
                || HealingFactor.has(player)) {
            return;
        }
        Inventory inv = player.getInventory();
        int carried = countIn(inv);

        // Leaking: radioactive items stored in nearby containers also count, at half
        // strength. Gamma vaults shield their contents and are skipped.
        int leaking = 0;
        // The scan runs only when tickCount is a multiple of 80, so every other check sees leaking
        // as 0. The cube is 7 blocks on each side, 343 positions, and hasChunkAt keeps the scan
        // from loading chunks.
        if (player.tickCount % (PERIOD * 2) == 0) {
            BlockPos c = player.blockPosition();
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-LEAK_RADIUS, -LEAK_RADIUS, -LEAK_RADIUS),
                    c.offset(LEAK_RADIUS, LEAK_RADIUS, LEAK_RADIUS))) {
                if (player.level().hasChunkAt(p)) {
                    BlockEntity be = player.level().getBlockEntity(p);
                    if (be instanceof Container c2 && !(be instanceof GammaVaultBlockEntity)) {
                        leaking += countIn(c2);
                    }
                }
            }
        }

        if (carried <= 0 && leaking <= 0) {
            return;
        }
        // Leaking counts at half strength with integer division: carried 5 and leaking 10 give 10,
        // which is amplifier 1. Leaking 1 alone gives 0 but still passed the check above, so
        // amplifier 0 is applied.
        int stacks = carried + leaking / 2;
        int amp = stacks >= 32 ? 2 : stacks >= 8 ? 1 : 0;
        player.addEffect(new MobEffectInstance(MobEffects.WITHER, PERIOD * 3, amp, false, true));
        // Fires every 200 ticks; because leaking is only counted on multiples of 80, the leaking
        // key can appear only on multiples of 400.
        if (player.tickCount % (PERIOD * 5) == 0) {
            player.displayClientMessage(Component.translatable(carried > 0
                            ? "message.lorrira.radiation.carrying" : "message.lorrira.radiation.leaking"),
                    true);
        }
    }
}
