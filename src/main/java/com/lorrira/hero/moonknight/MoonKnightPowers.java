/*
 * Gives the Moon Knight hero moon-dependent attribute bonuses, night resistance, fall-damage
 * cancelling on slow descents, a homing dart throw and a melee combo. ability() consumes a dart
 * item and spawns a CrescentDartEntity aimed at the traced target. tick() reapplies the night and
 * full-moon modifiers every call and expires stale combos, and off() strips the modifiers and
 * combo state. The static onHit handler counts landed player-attack hits in the shared COMBO map
 * keyed by player UUID, which tick() and off() also clear.
 */
package com.lorrira.hero.moonknight;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Moon Knight. Power scales with the moon: +STR and +SPD at night,
 * extra STR on a full moon. Resistance at night, fall distance reset
 * during slow descents, and a 5-hit melee combo with a heavy finisher.
 */
@EventBusSubscriber(modid = "lorrira")
public class MoonKnightPowers implements HeroPowers {

    /**
     * Builds ids in the lorrira namespace with a moon_knight_ prefix, e.g. "moon_strength" becomes
     * lorrira:moon_knight_moon_strength.
     */
    private static ResourceLocation id(String s) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "moon_knight_" + s);
    }

    private static final ResourceLocation MOON_STRENGTH = id("moon_strength");
    private static final ResourceLocation MOON_SPEED = id("moon_speed");
    private static final ResourceLocation FULL_MOON = id("full_moon");

    /**
     * Dimensions without sky light never count as night, so the bonuses stay off there at any
     * time.
     */
    private static boolean night(ServerLevel level) {
        return !level.isDay() && level.dimensionType().hasSkyLight();
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean pressed) {
        if (slot == 0 && pressed && HeroServer.ready(player, 0)) {
            ServerLevel level = (ServerLevel) player.level();
            // Gives the first inventory slot holding a dart, or -1 when there is none.
            int dart = player.getInventory().findSlotMatchingItem(
                    new ItemStack(ModItems.CRESCENT_DART.get()));
            // Creative players may throw with no darts at all; everyone else needs one and
            // otherwise gets an action-bar message.
            if (dart < 0 && !player.isCreative()) {
                player.displayClientMessage(Component.translatable(
                        "message.lorrira.moon_knight.no_darts"), true);
                return;
            }
            // Looks up to 32 blocks along the view for a living entity; a miss passes -1, giving
            // an unguided dart.
            LivingEntity target = HeroBeams.hitEntity(HeroBeams.trace(player, 32.0));
            CrescentDartEntity d = new CrescentDartEntity(
                    level, player, target == null ? -1 : target.getId());
            // Throws at speed 2 with 0.5 inaccuracy, yawed 8 degrees left or right at random so
            // successive darts fan out.
            d.shootFromRotation(player, player.getXRot(),
                    player.getYRot() + (player.getRandom().nextBoolean() ? 8 : -8), 0f, 2f, 0.5f);
            level.addFreshEntity(d);
            // Here the slot is valid for non-creative players, since the early return above covers
            // dart < 0.
            if (!player.isCreative()) player.getInventory().getItem(dart).shrink(1);
            player.swing(InteractionHand.MAIN_HAND, true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.6f, 1.6f);
            HeroServer.cooldown(player, 0, 8);
        }
    }

    @Override
    public void tick(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        boolean night = night(level);
        // Moon phase 0 is the full moon; it only counts at night, so a full-moon daytime gives
        // nothing.
        boolean full = night && level.getMoonPhase() == 0;

        // Each modifier is set every tick with its current condition as the last argument, so the
        // bonuses follow the clock: +5 attack damage at night, +3 more on a full moon (8 total),
        // and movement speed times 1.2.
        HeroAttributes.set(player, Attributes.ATTACK_DAMAGE, MOON_STRENGTH, 5.0,
                AttributeModifier.Operation.ADD_VALUE, night);
        HeroAttributes.set(player, Attributes.MOVEMENT_SPEED, MOON_SPEED, 0.2,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, night);
        HeroAttributes.set(player, Attributes.ATTACK_DAMAGE, FULL_MOON, 3.0,
                AttributeModifier.Operation.ADD_VALUE, full);

        // Resistance at night, refreshed before it runs out.
        if (night && player.tickCount % 40 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 0, true, false));
        }

        // A slow descent resets the fall distance, so gliding down causes no fall damage.
        double dy = player.getY() - player.yo;
        // Applies only while airborne and falling by less than 0.2 blocks per tick; faster falls
        // keep building fall distance as usual.
        if (!player.onGround() && dy < 0 && dy > -0.2) {
            player.fallDistance = 0f;
        }

        // Combo bookkeeping expiry.
        long[] c = COMBO.get(player.getUUID());
        // c[0] is the time of the last landed hit; after 30 ticks without one the chain is dropped
        // and the next hit counts as 1 again.
        if (c != null && level.getGameTime() - c[0] > 30) COMBO.remove(player.getUUID());
    }

    @Override
    public void off(ServerPlayer player) {
        HeroAttributes.remove(player, Attributes.ATTACK_DAMAGE, MOON_STRENGTH);
        HeroAttributes.remove(player, Attributes.MOVEMENT_SPEED, MOON_SPEED);
        HeroAttributes.remove(player, Attributes.ATTACK_DAMAGE, FULL_MOON);
        // Clears any running combo as well.
        COMBO.remove(player.getUUID());
    }

    /* Combo: each landed hit within the window extends the chain. The 5th hit
       is a finisher that hits for a lot more and knocks the target hard back. */
    private static final Map<UUID, long[]> COMBO = new HashMap<>();

    @SubscribeEvent
    public static void onHit(LivingIncomingDamageEvent event) {
        // Only direct hits by a server player count; projectiles and other damage types leave the
        // combo untouched.
        if (!(event.getSource().getDirectEntity() instanceof ServerPlayer p)) return;
        if (!event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        if (!HeroServer.is(p, Hero.MOON_KNIGHT)) return;
        long now = p.serverLevel().getGameTime();
        // c[0] holds the game time of the latest landed hit and c[1] the number of hits in the
        // chain.
        long[] c = COMBO.computeIfAbsent(p.getUUID(), u -> new long[] { now, 0 });
        c[0] = now;
        c[1]++;
        LivingEntity t = event.getEntity();
        // Fifth hit: a 7-damage swing becomes 7*2+6 = 20, and the target is knocked away from the
        // player.
        if (c[1] >= 5) {
            event.setAmount(event.getAmount() * 2f + 6f);
            t.knockback(2.0, p.getX() - t.getX(), p.getZ() - t.getZ());
            // Flags the velocity change so it is sent to clients.
            t.hurtMarked = true;
            p.serverLevel().sendParticles(ParticleTypes.SWEEP_ATTACK,
                    t.getX(), t.getY() + t.getBbHeight() / 2f, t.getZ(), 3, 0.4, 0.4, 0.4, 0);
            p.serverLevel().playSound(null, t.getX(), t.getY(), t.getZ(),
                    SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.2f, 0.7f);
            p.displayClientMessage(Component.translatable(
                    "message.lorrira.moon_knight.finisher"), true);
            // The chain restarts after a finisher.
            COMBO.remove(p.getUUID());
        } else {
            // Hits 1 to 4 add 0, 1.5, 3 and 4.5 damage respectively.
            event.setAmount(event.getAmount() + 1.5f * (c[1] - 1));
            p.displayClientMessage(Component.translatable(
                    "message.lorrira.moon_knight.combo", c[1]), true);
        }
    }
}
