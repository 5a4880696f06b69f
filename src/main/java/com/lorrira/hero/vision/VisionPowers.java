package com.lorrira.hero.vision;

import com.lorrira.combat.Destruction;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.joml.Vector3f;

/**
 * The Vision's arsenal:
 * <ul>
 *   <li>Slot 0 <b>Eye Beam</b> — hold to charge, release to fire a beam; a near-full charge can
 *       also break blocks.</li>
 *   <li>Passive <b>Solar Recharge</b> — energy slowly refills in daylight under open sky.</li>
 *   <li>Slot 3 <b>Dense</b> — toggle dense mode: more armor toughness, knockback resistance and
 *       attack damage, less movement speed and less damage taken.</li>
 *   <li>Slot 5 <b>Phasing</b> — toggle phasing: flight that drains energy and blocks incoming
 *       damage. Cannot be switched off while inside blocks.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "lorrira")
public class VisionPowers implements HeroPowers {

    /**
     * Amber dust shared by phasing, the charging glow and nothing else; size 0.8.
     */
    private static final DustParticleOptions STONE =
            new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.25F), 0.8F);
    /** Modifier id in the mod namespace, prefixed with "vision_". */
    private static ResourceLocation id(String s) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "vision_" + s);
    }
    private static final ResourceLocation DENSE_ARMOR = id("dense_armor");
    private static final ResourceLocation DENSE_KB    = id("dense_kb");
    private static final ResourceLocation DENSE_PUNCH = id("dense_punch");
    private static final ResourceLocation DENSE_SLOW  = id("dense_slow");

    /**
     * Held in memory only and shared by every player, keyed by UUID; off() clears a player's
     * entries.
     */
    private static final Set<UUID> DENSE = new HashSet<>();
    /** Ticks spent charging the beam. */
    private static final Map<UUID, Integer> CHARGE = new HashMap<>();
    /** [ticksLeft, charge%] of the beam currently firing. */
    private static final Map<UUID, int[]> FIRING = new HashMap<>();

    /** Phasing is stored as a toggle on the worn Vision chestplate. */
    public static boolean phasing(Player p) {
        ItemStack chest = p.getItemBySlot(EquipmentSlot.CHEST);
        // The toggle lives on the item, so taking off or swapping the chestplate ends phasing at
        // once.
        return chest.is(ModItems.heroPiece(Hero.VISION, ArmorItem.Type.CHESTPLATE))
                && Boolean.TRUE.equals(chest.get(ModDataComponents.HERO_TOGGLE.get()));
    }

    private static void setPhasing(ServerPlayer p, boolean on) {
        ItemStack chest = p.getItemBySlot(EquipmentSlot.CHEST);
        if (on) {
            chest.set(ModDataComponents.HERO_TOGGLE.get(), true);
            // Flight is forced on here and restored each tick while phasing, but switching off
            // leaves it as it is.
            p.getAbilities().flying = true; // solid ground can't hold him up
            p.onUpdateAbilities();
        } else {
            chest.remove(ModDataComponents.HERO_TOGGLE.get());
        }
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                on ? SoundEvents.ILLUSIONER_MIRROR_MOVE : SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 0.8F, on ? 1.4F : 1.8F);
    }

    @Override
    public float baseRegen() { return 0.2F; }

    @Override
    public void ability(ServerPlayer p, int slot, boolean pressed) {
        UUID id = p.getUUID();
        switch (slot) {
            case 0 -> { // Eye Beam — hold to charge, release to fire
                // A new charge starts only when no beam is firing and slot 0 is ready.
                if (pressed && !FIRING.containsKey(id) && HeroServer.ready(p, 0)) {
                    CHARGE.put(id, 0);
                } else if (!pressed && CHARGE.containsKey(id)) {
                    // The charge is removed before the checks, so a release that fails them
                    // discards it.
                    int charge = CHARGE.remove(id);
                    // 30 held ticks give a full charge: 15 ticks gives 0.5, costing 80 energy.
                    float full = Math.min(1.0F, charge / 30.0F);
                    // Below 0.15, that is fewer than 5 held ticks, nothing fires and nothing is
                    // spent.
                    if (full >= 0.15F && HeroServer.spend(p, 40 + 80 * full)) {
                        // Duration runs 12 to 30 ticks; full 0.5 gives {21, 50}.
                        FIRING.put(id, new int[] {12 + Math.round(18 * full), Math.round(full * 100)});
                        HeroBeams.set(p, 3);
                        p.level().playSound(null, p.getX(), p.getEyeY(), p.getZ(),
                                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.2F, 0.8F);
                        HeroServer.cooldown(p, 0, 60);
                    }
                }
            }
            case 3 -> { // Dense — toggle dense mode
                if (pressed) {
                    if (DENSE.remove(id)) {
                        p.displayClientMessage(Component.translatable("message.lorrira.vision.normal"), true);
                    } else if (phasing(p) && !p.level().noCollision(p)) {
                        p.displayClientMessage(Component.translatable("message.lorrira.vision.inside"), true);
                    } else {
                        DENSE.add(id);
                        // Dense and phasing exclude each other; the phasing toggle clears DENSE
                        // the same way.
                        if (phasing(p)) setPhasing(p, false); // dense mode ends phasing
                        p.displayClientMessage(Component.translatable("message.lorrira.vision.dense"), true);
                        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                                SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.6F, 0.5F);
                    }
                }
            }
            case 5 -> { // Phasing — toggle
                if (pressed) {
                    if (phasing(p)) {
                        // Switching off is refused while overlapping blocks, so he cannot end up
                        // stuck.
                        if (p.level().noCollision(p)) {
                            setPhasing(p, false);
                        } else {
                            p.displayClientMessage(Component.translatable("message.lorrira.vision.inside"), true);
                        }
                    } else if (HeroServer.energy(p) > 20) {
                        DENSE.remove(id);
                        setPhasing(p, true);
                    }
                }
            }
            default -> { }
        }
    }

    @Override
    public void tick(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        UUID id = p.getUUID();

        // Sunlight under open sky recharges energy.
        if (p.tickCount % 5 == 0 && level.isDay() && level.canSeeSky(p.blockPosition().above())) {
            // 180 grants make a full bar, one every 5 ticks: 900 ticks from empty, if nothing is
            // spent.
            HeroServer.addEnergy(p, Hero.VISION.maxEnergy / 180.0F, Hero.VISION);
        }

        boolean dense = DENSE.contains(id);
        // Driven from DENSE every tick, so the ability handler only edits the set.
        HeroAttributes.set(p, Attributes.ARMOR_TOUGHNESS, DENSE_ARMOR, 12, AttributeModifier.Operation.ADD_VALUE, dense);
        HeroAttributes.set(p, Attributes.KNOCKBACK_RESISTANCE, DENSE_KB, 1,  AttributeModifier.Operation.ADD_VALUE, dense);
        HeroAttributes.set(p, Attributes.ATTACK_DAMAGE, DENSE_PUNCH, 8,      AttributeModifier.Operation.ADD_VALUE, dense);
        // ADD_MULTIPLIED_TOTAL with -0.35 leaves 65% of final speed.
        HeroAttributes.set(p, Attributes.MOVEMENT_SPEED, DENSE_SLOW, -0.35,  AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, dense);

        // Phasing: flight that drains energy every tick (less while inside blocks). Running dry
        // only switches it off out in the open, so he is never left stuck inside a block.
        if (phasing(p)) {
            // Measured before spending, so a failed spend inside blocks keeps phasing on.
            boolean inside = !level.noCollision(p);
            // Creative skips the drain; otherwise 2 a tick in the open, 40 a second at 20 ticks a
            // second.
            if (!p.isCreative() && !HeroServer.spend(p, inside ? 1.0F : 2.0F) && !inside) {
                setPhasing(p, false);
            }
            // Keeps a drop made while phasing from counting as a fall afterwards.
            p.fallDistance = 0;
            if (!p.getAbilities().flying) {
                p.getAbilities().flying = true; // restore flight if it was lost while phasing
                p.onUpdateAbilities();
            }
            if (p.tickCount % 3 == 0) {
                level.sendParticles(STONE, p.getX(), p.getY() + 1, p.getZ(), 3, 0.3, 0.6, 0.3, 0.0);
            }
        }

        // Charging the eye beam: more particles the longer it's held.
        Integer c = CHARGE.get(id);
        if (c != null) {
            CHARGE.put(id, c + 1);
            Vec3 eye = p.getEyePosition().add(0, 0.2, 0).add(p.getLookAngle().scale(0.3));
            // Integer division: 1 particle at first, up to 4 from 24 ticks held.
            level.sendParticles(STONE, eye.x, eye.y, eye.z, 1 + Math.min(c, 30) / 8, 0.05, 0.05, 0.05, 0.0);
        }

        // The beam fires, its damage tied to how long it was charged.
        int[] f = FIRING.get(id);
        if (f != null) {
            // Decremented before the check, so ticksLeft 30 gives 29 damage ticks.
            if (--f[0] <= 0) {
                FIRING.remove(id);
                HeroBeams.set(p, 0);
            } else {
                float full = f[1] / 100F;
                HitResult hit = HeroBeams.trace(p, 40);
                LivingEntity entity = HeroBeams.hitEntity(hit);
                if (entity != null) {
                    // Clears the hurt cooldown so each beam tick lands instead of being absorbed.
                    entity.invulnerableTime = 0;
                    // 1.5 to 5 damage a tick; a full beam does 5 on each of 29 ticks.
                    entity.hurt(p.damageSources().indirectMagic(p, p), 1.5F + 3.5F * full);
                    entity.push(p.getLookAngle().x * 0.15, 0.02, p.getLookAngle().z * 0.15);
                    entity.hurtMarked = true;
                } else if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK
                        && full > 0.8F && f[0] % 3 == 0 && Destruction.allowed(level, p)) {
                    // Only a near-full beam breaks blocks, one every third tick.
                    Destruction.breakOne(level, bhr.getBlockPos(), 4.0F, p, 0.3F);
                }
            }
        }
    }

    @Override
    public void off(ServerPlayer p) {
        DENSE.remove(p.getUUID());
        CHARGE.remove(p.getUUID());
        FIRING.remove(p.getUUID());
        HeroBeams.set(p, 0);
        for (ResourceLocation r : new ResourceLocation[] {DENSE_ARMOR}) {
            HeroAttributes.remove(p, Attributes.ARMOR_TOUGHNESS, r);
        }
        HeroAttributes.remove(p, Attributes.KNOCKBACK_RESISTANCE, DENSE_KB);
        HeroAttributes.remove(p, Attributes.ATTACK_DAMAGE, DENSE_PUNCH);
        HeroAttributes.remove(p, Attributes.MOVEMENT_SPEED, DENSE_SLOW);
    }

    /** Phasing blocks all damage that doesn't bypass invulnerability; dense mode cuts it to 40%. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Damage that bypasses invulnerability is left untouched, even while phasing.
        if (!(event.getEntity() instanceof Player p) || !HeroServer.is(p, Hero.VISION)
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // Phasing is checked first, so the dense cut never stacks with it.
        if (phasing(p)) {
            event.setCanceled(true);
        } else if (DENSE.contains(p.getUUID())) {
            // Dense passes 40% through: 10 incoming becomes 4.
            event.setAmount(event.getAmount() * 0.4F);
        }
    }
}
