/*
 * Tracks each Wasp player's size through two static collections keyed by player UUID, which
 * ability, tick and off all share. ability acts only on key presses: Sting launches a projectile,
 * Giant Stance adds scale and reach modifiers, fires a shockwave and starts a 30-tick countdown,
 * and Shrink toggles a scale modifier. tick counts Giant Stance down and removes its modifiers
 * when it ends. Whether he is tiny is read from the TINY modifier on the SCALE attribute rather
 * than from SMALL, and the targeting event relies on that check.
 */
package com.lorrira.hero.wasp;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.suit.RepulsorBlastEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * The Wasp's arsenal:
 * <ul>
 *   <li>Slot 0 <b>Sting</b> — fires a fast sting projectile, stronger while tiny.</li>
 *   <li>Slot 1 <b>Giant Stance</b> — grow to giant size with extra reach for a short window,
 *       with a shockwave that damages and throws back everything nearby.</li>
 *   <li>Slot 5 <b>Shrink</b> — toggle tiny size; while tiny, mobs only target him up close.</li>
 *   <li>Flight makes a buzzing sound.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "lorrira")
public class WaspPowers implements HeroPowers {

    private static final ResourceLocation TINY  = ResourceLocation.fromNamespaceAndPath("lorrira", "wasp_tiny");
    private static final ResourceLocation GIANT = ResourceLocation.fromNamespaceAndPath("lorrira", "wasp_giant");
    private static final ResourceLocation GIANT_REACH = ResourceLocation.fromNamespaceAndPath("lorrira", "wasp_giant_reach");

    /**
     * Mirrors whether the TINY modifier should be on; ability and off keep the two in step.
     */
    private static final Set<UUID> SMALL = new HashSet<>();
    /** Remaining ticks of Giant Stance. */
    private static final Map<UUID, Integer> BURST = new HashMap<>();

    /**
     * Returns false when the player has no SCALE attribute instance.
     */
    public static boolean tiny(Player p) {
        AttributeInstance scale = p.getAttribute(Attributes.SCALE);
        return scale != null && scale.hasModifier(TINY);
    }

    @Override
    public void ability(ServerPlayer p, int slot, boolean pressed) {
        // Key releases do nothing for any slot.
        if (!pressed) return;
        ServerLevel level = p.serverLevel();
        UUID id = p.getUUID();
        switch (slot) {
            case 0 -> { // Sting
                // The cooldown is checked first, so a press during cooldown spends no energy.
                if (!HeroServer.ready(p, 0) || !HeroServer.spend(p, 12)) return;
                Vec3 look = p.getLookAngle();
                // Both offsets grow with the player's scale: at tiny scale 0.15 the sting starts
                // 0.06 forward and 0.045 below the eyes instead of 0.4 and 0.3.
                Vec3 from = p.getEyePosition().add(look.scale(0.4 * p.getScale())).subtract(0, 0.3 * p.getScale(), 0);
                RepulsorBlastEntity sting = new RepulsorBlastEntity(level, p, tiny(p) ? 7F : 6F)
                        .mode(2).look(1);
                sting.setPos(from.x, from.y, from.z);
                // The sting travels 2.6 blocks per tick along the look direction.
                sting.setDeltaMovement(look.scale(2.6));
                level.addFreshEntity(sting);
                level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BEE_STING,
                        SoundSource.PLAYERS, 1.0F, 1.6F);
                HeroServer.cooldown(p, 0, 8);
            }
            case 1 -> { // Giant Stance — grow for a short window
                if (!HeroServer.ready(p, 1) || !HeroServer.spend(p, 120)) return;
                // Shrinking is cleared first; otherwise both base-multiplied modifiers would stack
                // to 1 + 2 - 0.85 = 2.15 instead of 3.
                SMALL.remove(id); // giant size replaces shrinking
                HeroAttributes.remove(p, Attributes.SCALE, TINY);
                // With a base scale of 1, the 2.0 base multiplier gives a scale of 3.
                HeroAttributes.set(p, Attributes.SCALE, GIANT, 2.0,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE, true);
                HeroAttributes.set(p, Attributes.ENTITY_INTERACTION_RANGE, GIANT_REACH, 3.0,
                        AttributeModifier.Operation.ADD_VALUE, true);
                // tick lowers this from 30 to 1, then removes it on the next tick, so the giant
                // modifiers last 30 ticks. The 300-tick cooldown means it is never restarted
                // early.
                BURST.put(id, 30); // 1.5 seconds, then he shrinks back
                // Shockwave: everything close gets damaged and thrown back.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        p.getBoundingBox().inflate(6.0), e -> e != p && e.isAlive())) {
                    // Players the caster may not harm are skipped, although mobs and other living
                    // entities are still hit.
                    if (e instanceof Player other && !p.canHarmPlayer(other)) continue;
                    e.hurt(p.damageSources().playerAttack(p), 14F);
                    // The push points away from the Wasp and is 1.6 long; an entity standing
                    // exactly on his position gets no horizontal push.
                    Vec3 push = e.position().subtract(p.position()).normalize().scale(1.6);
                    // The upward 0.6 replaces the target's vertical velocity instead of adding to
                    // it.
                    e.setDeltaMovement(push.x, 0.6, push.z);
                    // Marks the velocity change so it is sent to clients.
                    e.hurtMarked = true;
                }
                level.sendParticles(ParticleTypes.EXPLOSION, p.getX(), p.getY() + 1, p.getZ(), 6, 3.0, 0.5, 3.0, 0.0);
                level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 0.8F, 0.7F);
                HeroServer.cooldown(p, 1, 300);
            }
            case 5 -> { // Shrink — toggle tiny size
                // Blocking Shrink during Giant Stance keeps TINY from stacking on top of GIANT.
                if (BURST.containsKey(id)) return; // not while Giant Stance is active
                // remove returns true only if he was small, so shrink is the new state: small
                // becomes normal, and normal becomes small.
                boolean shrink = !SMALL.remove(id);
                if (shrink) SMALL.add(id);
                // A -0.85 base multiplier leaves 15% of base size; passing false removes the
                // modifier.
                HeroAttributes.set(p, Attributes.SCALE, TINY, -0.85,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE, shrink);
                level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BEACON_POWER_SELECT,
                        SoundSource.PLAYERS, 1.0F, shrink ? 1.9F : 0.7F);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 0.5, p.getZ(),
                        20, 0.4, 0.4, 0.4, 0.05);
            }
            default -> { }
        }
    }

    @Override
    public void tick(ServerPlayer p) {
        UUID id = p.getUUID();
        Integer b = BURST.get(id);
        if (b != null) {
            // The last tick of Giant Stance removes both giant modifiers, which restores normal
            // size and reach.
            if (b <= 1) {
                BURST.remove(id);
                HeroAttributes.remove(p, Attributes.SCALE, GIANT);
                HeroAttributes.remove(p, Attributes.ENTITY_INTERACTION_RANGE, GIANT_REACH);
            } else {
                BURST.put(id, b - 1);
            }
        }
        // Wing buzz while flying.
        if (p.getAbilities().flying && p.tickCount % 8 == 0) {
            // Plays the buzz every 8 ticks while flying.
            p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BEE_LOOP,
                    SoundSource.PLAYERS, 0.25F, 1.4F);
        }
    }

    @Override
    public void off(ServerPlayer p) {
        // Clears both collections and every modifier this class adds, so none of them outlives the
        // powers.
        SMALL.remove(p.getUUID());
        BURST.remove(p.getUUID());
        HeroAttributes.remove(p, Attributes.SCALE, TINY);
        HeroAttributes.remove(p, Attributes.SCALE, GIANT);
        HeroAttributes.remove(p, Attributes.ENTITY_INTERACTION_RANGE, GIANT_REACH);
    }

    /** While tiny, mobs only target him within 4 blocks. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Cancels a mob's switch to a tiny Wasp as its target when the mob is more than 4 blocks
        // away; closer mobs still acquire him.
        if (event.getNewAboutToBeSetTarget() instanceof Player p
                && event.getEntity() instanceof Mob mob
                && HeroServer.is(p, Hero.WASP) && tiny(p) && mob.distanceTo(p) > 4.0) {
            event.setCanceled(true);
        }
    }
}
