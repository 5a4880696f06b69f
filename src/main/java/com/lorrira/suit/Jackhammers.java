package com.lorrira.suit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Suit jackhammers. While active, bare-handed digging of pickaxe- or
 * shovel-class blocks is much faster, always harvests, and breaks a 3x3
 * plane around the hit block unless the player is sneaking. Bare-handed
 * punches also hit harder and knock the target back.
 *
 * <p>On tiers with the Fiddler arm the jackhammers can be toggled off, and
 * work only with both hands empty.</p>
 */
@EventBusSubscriber(modid = "lorrira")
public final class Jackhammers {
    /**
     * This multiplies the speed the event reports, which already includes other effects.
     */
    private static final float SPEED = 10.0f;   // break-speed multiplier
    /** Extra damage added to each bare-handed punch. */
    private static final float PUNCH_BONUS = 8.0f;

    /** Guard against our own break cascading back into another 3x3. */
    private static final ThreadLocal<Boolean> BREAKING = ThreadLocal.withInitial(() -> false);
    /** The entity a player's melee swing is striking, from the attack until its damage is dealt. */
    private static final ThreadLocal<Entity> PUNCHED = new ThreadLocal<>();

    /** Whether the player's jackhammers are currently in use. */
    public static boolean active(Player player) {
        // Never under water. Fiddler tiers need the arm attached and both hands
        // empty; other tiers need jackhammers and an empty main hand.
        SuitTier tier = SuitHelper.getWornTier(player);
        // Being in water switches the jackhammers off on every tier.
        if (tier == null || player.isInWater()) return false;
        if (tier.hasFiddlerArm())
            return attached(player.getItemBySlot(EquipmentSlot.CHEST))
                    && player.getOffhandItem().isEmpty()
                    && player.getMainHandItem().isEmpty();
        return tier.hasJackhammers() && player.getMainHandItem().isEmpty();
    }

    /** Attached by default; off once the chest piece is flagged "JackhammerOff". */
    public static boolean attached(ItemStack chest) {
        CustomData data = chest.get(DataComponents.CUSTOM_DATA);
        // A missing tag, or a missing flag, both read as attached.
        return data == null || !data.copyTag().getBoolean("JackhammerOff");
    }

    /** Toggle the jackhammers on or off for Fiddler-arm tiers. */
    public static void toggle(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.hasFiddlerArm()) return;
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // The new "off" value equals the current attached state, so each call flips it.
        boolean nowOff = attached(chest);           // currently attached → detach
        CustomData.update(DataComponents.CUSTOM_DATA, chest,
                t -> t.putBoolean("JackhammerOff", nowOff));
        player.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                nowOff ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.PLAYERS, 0.9f, 0.7f);
        player.displayClientMessage(
                Component.translatable(nowOff ? "message.lorrira.fiddler.off"
                        : "message.lorrira.fiddler.on"), true);
    }

    /** Pickaxe- or shovel-class blocks drill; wood, glass and leaves punch as usual. */
    private static boolean diggable(BlockState state) {
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (active(event.getEntity()) && diggable(event.getState()))
            event.setNewSpeed(event.getOriginalSpeed() * SPEED);
    }

    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        // Bare hands can't normally harvest "needs tool" blocks — hammers can.
        if (active(event.getEntity()) && diggable(event.getTargetBlock()))
            event.setCanHarvest(true);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // A re-entrant break from the loop below returns here. Sneaking, or a non-diggable centre
        // block, leaves a normal single break.
        if (BREAKING.get() || !(event.getPlayer() instanceof ServerPlayer player)
                || !active(player) || player.isShiftKeyDown()
                || !diggable(event.getState())
                || !(event.getLevel() instanceof ServerLevel level)) return;

        // Carve a plane through the hit block, perpendicular to the face the
        // player is looking at (horizontal plane if no block face is hit).
        HitResult pick = player.pick(player.blockInteractionRange() + 1, 1.0f, false);
        Direction face = pick instanceof BlockHitResult bh && pick.getType() == HitResult.Type.BLOCK
                ? bh.getDirection() : Direction.UP;

        BlockPos center = event.getPos();
        BREAKING.set(true);
        try {
            // These are the 8 neighbours in the plane. A hit on an X face spans Y/Z, a Y face
            // spans X/Z, and a Z face spans X/Y.
            for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) continue;     // the centre already broke
                BlockPos pos = switch (face.getAxis()) {
                    case X -> center.offset(0, a, b);
                    case Y -> center.offset(a, 0, b);
                    default -> center.offset(a, b, 0);
                };
                BlockState neighbour = level.getBlockState(pos);
                // Negative destroy speed marks an unbreakable block. Anything harder than 50 is
                // left alone.
                if (neighbour.isAir()
                        || !diggable(neighbour)
                        || neighbour.getDestroySpeed(level, pos) < 0      // unbreakable
                        || neighbour.getDestroySpeed(level, pos) > 50f)   // too hard
                    continue;
                // destroyBlock runs the full player break, with drops and its own BreakEvent.
                // BREAKING stops that event from carving another plane.
                player.gameMode.destroyBlock(pos);
            }
        } finally { BREAKING.set(false); }
        level.playSound(null, center, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.35f, 0.6f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, event.getState()),
                center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5, 20, 0.6, 0.6, 0.6, 0.1);
    }

    /**
     * Whether this damage lands a player's melee swing. Suit weapons such as the chest laser hurt
     * with the same player-attack source, and are no punch.
     */
    public static boolean isSwing(LivingIncomingDamageEvent event) {
        return PUNCHED.get() == event.getEntity();
    }

    @SubscribeEvent
    public static void onSwing(AttackEntityEvent event) {
        PUNCHED.set(event.getTarget());
    }

    /** The swing is spent once every listener has seen its damage. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onSwingDealt(LivingIncomingDamageEvent event) {
        if (isSwing(event)) PUNCHED.remove();
    }

    @SubscribeEvent
    public static void onPunch(LivingIncomingDamageEvent event) {
        // Only a player's own melee counts: the player must be both the direct and the causing
        // entity, with the player-attack damage type, and the target of the swing.
        if (!isSwing(event) || !(event.getSource().getDirectEntity() instanceof Player player)
                || event.getSource().getEntity() != player
                || !active(player) || !event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        // Example: a 1-damage bare punch becomes 9.
        event.setAmount(event.getAmount() + PUNCH_BONUS);
        LivingEntity target = event.getEntity();
        // The vector points from the target to the player, so the knockback pushes the target away
        // from the player.
        target.knockback(1.2, player.getX() - target.getX(), player.getZ() - target.getZ());
        player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.4f, 0.8f);
    }

    private Jackhammers() {}
}
