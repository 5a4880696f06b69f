/*
 * Stores a symbiote's progress in an item's custom data tag under the keys Bond, Cap, LastFed and
 * LastMeal, and reads it back. `filled` and `withBond` create pods. Stacking a food item onto the
 * pod in an inventory raises Bond, limited by a feeding cooldown and by Cap. While the pod is
 * held, `inventoryTick` lets hunger reduce the bond and can destroy the pod, either by an escape
 * that spawns a hostile `SymbioteEntity` or by rejection when the pod is capped below 100. Using a
 * pod whose bond has reached 100 passes the bond and cap to `VenomServer.merge` and consumes the
 * pod.
 */
package com.lorrira.venom;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * A pod holding a symbiote.
 *
 * <p>Food stacked onto the pod fills a "bond" meter, at most once per {@link #FEED_COOLDOWN}.</p>
 * <ul>
 *   <li>Using the pod with a bond of 100 or more consumes it and merges the symbiote with the player.</li>
 *   <li>An incompatible pod (a feeding cap below 100) that reaches its cap can be rejected:
 *       the pod is lost, leaving only goo.</li>
 *   <li>A pod left unfed for three days can break open, releasing a symbiote that hunts
 *       the holder.</li>
 * </ul>
 */
public class SymbiotePodItem extends Item {

    /** Ticks between meals. */
    public static final int FEED_COOLDOWN = 20 * 60;

    /**
     * One in-game day, measured in ticks.
     */
    private static final long DAY = 24000L;

    public SymbiotePodItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns a copy of the stored tag, so any change made to it only takes effect after `save`
     * writes it back.
     */
    private static CompoundTag tag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag();
    }

    private static void save(ItemStack stack, CompoundTag nbt) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
    }

    public static int bond(ItemStack stack) {
        // A missing key reads as 0, so a pod that was never initialised counts as unbonded.
        return tag(stack).getInt("Bond");
    }

    /** A fresh pod with no bond; one in five is incompatible and gets a cap between 50 and 85. */
    public static ItemStack filled(Level level, RandomSource random) {
        ItemStack stack = new ItemStack(ModItems.SYMBIOTE_POD.get());
        CompoundTag nbt = new CompoundTag();
        nbt.putInt("Bond", 0);
        nbt.putLong("LastFed", level.getGameTime());
        nbt.putLong("LastMeal", 0L);
        boolean incompatible = random.nextFloat() < 0.2f;
        nbt.putInt("Cap", incompatible ? 50 + random.nextInt(36) : 100);
        save(stack, nbt);
        return stack;
    }

    /** A pod carrying a known bond level and compatibility. */
    public static ItemStack withBond(Level level, int bond, int cap) {
        ItemStack stack = new ItemStack(ModItems.SYMBIOTE_POD.get());
        CompoundTag nbt = new CompoundTag();
        nbt.putInt("Bond", Math.max(0, bond));
        nbt.putLong("LastFed", level.getGameTime());
        nbt.putLong("LastMeal", level.getGameTime());
        nbt.putInt("Cap", cap);
        save(stack, nbt);
        return stack;
    }

    /**
     * The specific raw meats are checked before the meat tag, so raw beef scores 6 instead of
     * falling through to the tag's 3. A return of 0 marks an item that is not food.
     */
    private static int mealValue(ItemStack food) {
        if (food.is(Items.COCOA_BEANS)) return 9;
        if (food.is(Items.ROTTEN_FLESH)) return 2;
        if (food.is(Items.BEEF) || food.is(Items.PORKCHOP) || food.is(Items.MUTTON)
                || food.is(Items.CHICKEN) || food.is(Items.RABBIT)
                || food.is(Items.COD) || food.is(Items.SALMON)) return 6;
        if (food.is(ItemTags.MEAT) || food.is(Items.COOKED_COD) || food.is(Items.COOKED_SALMON)) {
            return 3;
        }
        return 0;
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack pod, ItemStack other, Slot slot,
                                            ClickAction action, Player player, SlotAccess carried) {
        int value = mealValue(other);
        if (value == 0) {
            return false;
        }
        Level level = player.level();
        CompoundTag nbt = tag(pod);
        long now = level.getGameTime();
        if (now - nbt.getLong("LastMeal") < FEED_COOLDOWN) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.lorrira.symbiote.full"), true);
            }
            return true;
        }

        int cap = nbt.contains("Cap") ? nbt.getInt("Cap") : 100;
        // Bond is clamped to the cap. For example, bond 95 plus cocoa (9) gives min(100, 104) =
        // 100. With cap 60, bond 58 plus raw beef (6) stops at 60.
        int bond = Math.min(cap, nbt.getInt("Bond") + value);
        nbt.putInt("Bond", bond);
        nbt.putLong("LastFed", now);
        nbt.putLong("LastMeal", now);
        save(pod, nbt);

        // Only one item of the stacked food is eaten, however large the carried stack is.
        other.shrink(1);
        level.playSound(player, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.8f, 0.5f);
        if (!level.isClientSide) {
            // The checks run in order: reaching 100 reports ready, reaching a lower cap reports
            // recoil, and anything else reports the new bond.
            String key = bond >= 100 ? "message.lorrira.symbiote.ready"
                    : bond >= cap ? "message.lorrira.symbiote.recoils"
                    : "message.lorrira.symbiote.fed";
            player.displayClientMessage(Component.translatable(key, bond), true);
        }
        return true;
    }

    @Override
    public void inventoryTick(ItemStack pod, Level level, Entity holder, int slot, boolean selected) {
        // Runs only on the server and only for players, since spawning, particles and bond changes
        // need a `ServerLevel`.
        if (level.isClientSide || !(holder instanceof ServerPlayer player)) {
            return;
        }
        // The checks below run once every 100 ticks, so the random chances apply per check and not
        // per tick.
        if (level.getGameTime() % 100 != 0) {
            return;
        }
        CompoundTag nbt = tag(pod);
        long now = level.getGameTime();
        long hunger = now - nbt.getLong("LastFed");
        int bond = nbt.getInt("Bond");
        int cap = nbt.contains("Cap") ? nbt.getInt("Cap") : 100;

        // Hunger claws back progress.
        if (hunger > DAY && now % (FEED_COOLDOWN) == 0 && bond > 0) {
            nbt.putInt("Bond", Math.max(0, bond - 2));
            save(pod, nbt);
        }

        // The escape and rejection tests use the bond and cap read before any decay above. After
        // three days without food, each check has a 1-in-50 chance of escape.
        boolean escape = hunger > DAY * 3 && level.random.nextInt(50) == 0;
        boolean rejected = cap < 100 && bond >= cap && level.random.nextInt(40) == 0;
        // When both events fire on the same check, escape takes precedence because it is tested
        // first.
        if (!escape && !rejected) {
            return;
        }

        // The pod is removed in both outcomes before anything else happens.
        pod.shrink(1);
        ServerLevel server = player.serverLevel();
        if (escape) {
            SymbioteEntity symbiote = ModEntities.SYMBIOTE.get().create(server);
            // If entity creation fails, no symbiote appears, but the pod is still lost and the
            // player still gets the escape message.
            if (symbiote != null) {
                symbiote.moveTo(player.getX(), player.getY() + 0.5, player.getZ(), 0f, 0f);
                symbiote.finalizeSpawn(server, server.getCurrentDifficultyAt(player.blockPosition()),
                        MobSpawnType.EVENT, null);
                symbiote.setTarget(player);
                server.addFreshEntity(symbiote);
            }
            player.displayClientMessage(Component.translatable("message.lorrira.symbiote.escaped"), true);
        } else {
            // The host rejects the bond; only goo is left.
            server.sendParticles(ModParticles.GOO.get(), player.getX(), player.getY() + 1.0,
                    player.getZ(), 40, 0.4, 0.5, 0.4, 0.05);
            player.displayClientMessage(Component.translatable("message.lorrira.symbiote.rejected"), true);
        }
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client always reports success. The server decides whether the bond is high enough,
        // and also refuses any player that is not a `ServerPlayer`.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }
        int bond = bond(stack);
        if (bond < 100 || !(player instanceof ServerPlayer serverPlayer)) {
            player.displayClientMessage(
                    Component.translatable("message.lorrira.symbiote.not_ready", bond), true);
            return InteractionResultHolder.fail(stack);
        }
        CompoundTag nbt = tag(stack);
        // A missing Cap passes as 100. Merging first keeps the worn armour out of the hand slot the
        // shrink empties, which the game clears.
        VenomServer.merge(serverPlayer, bond, nbt.contains("Cap") ? nbt.getInt("Cap") : 100);
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The tooltip shows only the bond, and a missing value shows as 0. The cap never appears.
        CompoundTag nbt = tag(stack);
        tooltip.add(Component.translatable("tooltip.lorrira.symbiote.bond", nbt.getInt("Bond"))
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.lorrira.symbiote.feed")
                .withStyle(ChatFormatting.GRAY));
    }
}
