package com.lorrira.cap;

import com.lorrira.registry.ModSounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server half of the cap suit: the full suit gives speed and strength, a
 * raised cap shield sends projectiles back, and the held shield can be thrown.
 */
@EventBusSubscriber(modid = "lorrira")
public final class CapServer {
    private CapServer() {}

    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "cap_speed");
    private static final ResourceLocation STRENGTH_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "cap_strength");

    /** keep the two suit modifiers in sync with the worn state */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs only for server players; the client tick is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean on = CapSuit.isWearingFullSuit(player);
        // +12% movement speed
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID, 0.12, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, on);
        // +6 attack damage (3 hearts)
        modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH_ID, 6.0, AttributeModifier.Operation.ADD_VALUE, on);
    }

    /**
     * The shield: a projectile striking an entity that blocks with a cap
     * shield is reversed, provided it comes from the front half. The impact
     * is cancelled and the shield rings.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.getEntity() instanceof LivingEntity target)) return;
        Projectile projectile = event.getProjectile();
        if (!target.isBlocking() || !CapSuit.isShield(target.getUseItem())) return;
        if (!(target.level() instanceof ServerLevel level)) return;
        Vec3 look = target.getViewVector(1.0f);
        Vec3 fromTarget = projectile.position().subtract(target.position());
        // Only the horizontal direction matters, so height differences never turn a front hit into
        // a back hit. A side-on hit gives 0 and still counts as the front.
        double dot = new Vec3(fromTarget.x, 0, fromTarget.z).normalize()
                .dot(new Vec3(look.x, 0, look.z).normalize());
        if (dot < 0.0) return; // struck from the back: the shield cannot help
        // Cancelling stops the impact from damaging the blocker; the projectile keeps flying.
        event.setCanceled(true);
        // Captured before deflect() so the override below uses the true incoming velocity.
        Vec3 velocity = projectile.getDeltaMovement();
        // vanilla reversal, with the blocker as the deflecting entity
        projectile.deflect(ProjectileDeflection.REVERSE, target, target, target instanceof Player);
        // Replaces whatever velocity deflect() set with the exact negation, e.g. (0.5, -0.1, 2)
        // becomes (-0.5, 0.1, -2).
        projectile.setDeltaMovement(velocity.scale(-1.0)); // straight back at the incoming speed
        projectile.hasImpulse = true; // sync the new velocity to clients
        // The pitch varies between 0.9 and 1.1.
        level.playSound(null, target.getX(), target.getEyeY(), target.getZ(),
                ModSounds.SHIELD_RING.get(), SoundSource.PLAYERS, 1.0f, 0.9f + level.random.nextFloat() * 0.2f);
    }

    /**
     * The held shield becomes a ricocheting attack entity; only launches
     * when a shield is actually held and off cooldown.
     */
    public static void throwShield(ServerPlayer player) {
        InteractionHand hand = CapSuit.shieldHand(player);
        // The cooldown is checked on the item in the shield hand, which is the one catchShield
        // sets after a return.
        if (hand == null || player.getCooldowns().isOnCooldown(player.getItemInHand(hand).getItem())) return;
        ItemStack shield = player.getItemInHand(hand);
        // Blocking is ended before the hand is emptied, so the player is not left using a missing
        // item.
        if (player.isUsingItem()) player.stopUsingItem();
        player.setItemInHand(hand, ItemStack.EMPTY);
        ServerLevel level = player.serverLevel();
        ThrownShieldEntity thrown = new ThrownShieldEntity(level, player, shield, hand);
        level.addFreshEntity(thrown);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.SHIELD_THROW.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        player.swing(hand, true);
    }

    private static void modifier(ServerPlayer player, Holder<Attribute> attribute,
                                 ResourceLocation id, double amount, AttributeModifier.Operation operation, boolean on) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        // Adds only when absent and removes only when present, so calling this every tick is
        // idempotent.
        boolean has = instance.hasModifier(id);
        if (on && !has) instance.addTransientModifier(new AttributeModifier(id, amount, operation));
        else if (!on && has) instance.removeModifier(id);
    }
}
