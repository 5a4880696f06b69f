package com.lorrira.hero.torch;

import com.lorrira.combat.Destruction;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroAttributes;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Human Torch playstyle:
 * <ul>
 *   <li><b>Flame on (skill 5)</b> — a TOGGLE. It only ignites with more than 20 energy; while on it drains
 *       energy every tick (faster in rain). Running dry or water extinguishes it.
 *       The other skills and the fireproofing only work while {@link #flamed flame-on}.</li>
 *   <li><b>Fire punch (passive)</b> — while flamed, your melee hits ignite and hit harder.</li>
 *   <li><b>Fireball (skill 0)</b> — a launched blazing projectile.</li>
 *   <li><b>Fire shield (skill 1)</b> — a held toggle: a ring of flame that ignites and shoves mobs away and
 *       burns off arrows, at a continuous drain on top of the base drain.</li>
 *   <li><b>Fire wall (skill 2)</b> — a 7-wide line of fire dropped in front of you.</li>
 *   <li><b>Nova (skill 3)</b> — CHARGED: hold and the flame builds (rising pitch + particles); release to
 *       detonate a fire-and-blast nuke whose size and energy cost scale with the charge. A tap too short
 *       does nothing.</li>
 *   <li><b>Absorb (skill 4)</b> — hold to drink the heat: extinguishes nearby fire, turns lava sources into
 *       obsidian and converts it all into energy.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "lorrira")
public class TorchPowers implements HeroPowers {

    private static final ResourceLocation BURN_PUNCH = ResourceLocation.fromNamespaceAndPath("lorrira", "torch_punch");
    private static final ResourceLocation SUPERSONIC = ResourceLocation.fromNamespaceAndPath("lorrira", "torch_supersonic");

    /** Players holding the fire-shield toggle. */
    private static final Set<UUID> SHIELD = new HashSet<>();
    /** Players holding the absorb toggle. */
    private static final Set<UUID> ABSORB = new HashSet<>();
    /** Players charging Nova → charge ticks held. Released on ability-up. */
    private static final Map<UUID, Integer> NOVA = new HashMap<>();

    /**
     * The flame state lives on the torch chestplate, so taking that piece off ends it. If the
     * component is absent, this reads as off.
     */
    public static boolean flamed(LivingEntity e) {
        ItemStack chest = e.getItemBySlot(EquipmentSlot.CHEST);
        return chest.is(ModItems.heroPiece(Hero.HUMAN_TORCH, ArmorItem.Type.CHESTPLATE))
                && Boolean.TRUE.equals(chest.get(ModDataComponents.HERO_TOGGLE.get()));
    }

    /**
     * Water, bubble columns and powder snow all put the flame out.
     */
    private static boolean doused(Player p) {
        return p.isInWaterOrBubble() || p.isInPowderSnow;
    }

    private static void setFlame(ServerPlayer p, boolean on) {
        ItemStack chest = p.getItemBySlot(EquipmentSlot.CHEST);
        ServerLevel level = p.serverLevel();
        if (on) {
            chest.set(ModDataComponents.HERO_TOGGLE.get(), true);
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.2f, 0.6f);
            level.sendParticles(ParticleTypes.FLAME, p.getX(), p.getY() + 1, p.getZ(), 60, 0.5, 1.0, 0.5, 0.1);
            p.displayClientMessage(Component.translatable("message.lorrira.torch.flame_on")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        } else {
            // Off also drops the held toggles and any Nova charge, so they do not resume on the
            // next flame-on.
            chest.remove(ModDataComponents.HERO_TOGGLE.get());
            SHIELD.remove(p.getUUID());
            ABSORB.remove(p.getUUID());
            NOVA.remove(p.getUUID());
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1f, 1f);
            level.sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY() + 1, p.getZ(), 30, 0.4, 0.8, 0.4, 0.02);
        }
    }

    @Override public boolean canFly(ServerPlayer player) { return flamed(player); }
    @Override public float baseRegen() { return 0.6f; }

    @Override
    public void ability(ServerPlayer player, int slot, boolean active) {
        ServerLevel level = player.serverLevel();
        UUID id = player.getUUID();

        // Flame on and off acts on press only; the release is ignored.
        if (slot == 5) {
            if (!active) return;
            if (flamed(player)) {
                setFlame(player, false);
            } else if (doused(player)) {
                player.displayClientMessage(Component.translatable("message.lorrira.torch.wet"), true);
            } else if (HeroServer.energy(player) > 20.0f || player.isCreative()) {
                setFlame(player, true);
            }
            return;
        }

        // Every other skill only works while flamed.
        if (!flamed(player)) {
            // The message shows on press only, so releasing a held skill stays silent.
            if (active) player.displayClientMessage(Component.translatable("message.lorrira.torch.flame_off"), true);
            return;
        }
        switch (slot) {
            case 0 -> { // Fireball
                // Cooldown is checked before spending, so a skill still on cooldown costs no
                // energy.
                if (active && HeroServer.ready(player, 0) && HeroServer.spend(player, 12)) {
                    Vec3 look = player.getLookAngle();
                    SmallFireball ball = new SmallFireball(level, player, look.scale(1.0));
                    Vec3 from = player.getEyePosition().add(look.scale(0.9)).subtract(0, 0.3, 0);
                    ball.setPos(from.x, from.y, from.z);
                    ball.setDeltaMovement(look.scale(1.6));
                    level.addFreshEntity(ball);
                    level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1f, 1.2f);
                    HeroServer.cooldown(player, 0, 6);
                }
            }
            // Membership in the set is the toggle. Repeated presses or releases are harmless.
            case 1 -> { if (active) SHIELD.add(id); else SHIELD.remove(id); } // Fire shield (toggle)
            case 2 -> { // Fire wall
                if (active && HeroServer.ready(player, 2) && HeroServer.spend(player, 50)) {
                    wall(level, player);
                    HeroServer.cooldown(player, 2, 100);
                }
            }
            case 3 -> { // Nova — held to charge, released to detonate
                // Charging starts only when the skill is ready. A release detonates only if a
                // charge was recorded, so a release with no matching press does nothing.
                if (active && HeroServer.ready(player, 3)) NOVA.put(id, 0);
                else if (!active && NOVA.containsKey(id)) nova(level, player, NOVA.remove(id));
            }
            case 4 -> { if (active) ABSORB.add(id); else ABSORB.remove(id); } // Absorb (hold)
        }
    }

    /** A 7-wide line of fire dropped just ahead: one flame per column, on the first air spot above solid ground. */
    private static void wall(ServerLevel level, ServerPlayer player) {
        net.minecraft.core.Direction facing = player.getDirection();
        net.minecraft.core.Direction side = facing.getClockWise();
        // The wall's centre is 3 blocks ahead. The side runs clockwise, and w from −3 to 3 gives 7
        // columns.
        BlockPos base = player.blockPosition().relative(facing, 3);
        for (int w = -3; w <= 3; w++) {
            // Searches from one block above feet level down to two below and takes the first air
            // block on a sturdy top face. A column with no such spot gets no fire.
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos p = base.relative(side, w).above(dy);
                if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), net.minecraft.core.Direction.UP)) {
                    level.setBlockAndUpdate(p, BaseFireBlock.getState(level, p));
                    break;
                }
            }
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 0.7f);
    }

    /** Detonate a charged Nova: bigger radius, bigger damage and a heavier energy bill as the charge grows. */
    private static void nova(ServerLevel level, ServerPlayer player, int charge) {
        // Worked example: 30 ticks held gives k = 0.5, which costs 275 energy, reaches radius 7
        // and makes an explosion of power 4. From 60 ticks on, k is 1.
        float k = Math.min(1f, charge / 60f); // 0..1 over ~3 seconds
        // At 15 ticks k is exactly 0.25, which still detonates. Shorter charges return before any
        // energy is spent. The caller has already removed the NOVA entry.
        if (k < 0.25f) return; // too brief to form
        float cost = 150 + 250 * k;
        if (!HeroServer.spend(player, cost)) return;
        Vec3 c = player.position().add(0, 1, 0);
        double r = 4 + 6 * k;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(r), e -> e != player && e.isAlive())) {
            if (e instanceof Player other && !player.canHarmPlayer(other)) continue; // players that can't be harmed are skipped
            double d = e.distanceTo(player);
            // Worked example: with k = 1, r = 10 and d = 5, the damage is 40 × (1 − 5/11) + 4,
            // about 25.8.
            e.hurt(player.damageSources().inFire(), (float) (40 * k * (1 - d / (r + 1))) + 4);
            e.igniteForSeconds(10f);
            Vec3 push = e.position().subtract(player.position()).normalize().scale(1.5 * k + 0.5);
            e.setDeltaMovement(push.x, 0.6, push.z);
            // Makes the server send the new velocity to clients.
            e.hurtMarked = true;
        }
        // BIG fire + blast (only destroys terrain when the server allows it).
        level.explode(player, c.x, c.y, c.z, 2 + 4 * k, true,
                Destruction.allowed(level, player) ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
        level.sendParticles(ParticleTypes.FLAME, c.x, c.y, c.z, 300, r * 0.4, r * 0.3, r * 0.4, 0.3);
        level.sendParticles(ParticleTypes.FLASH, c.x, c.y, c.z, 3, 0, 0, 0, 0);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 3f, 0.5f);
        // Turning the flame off also clears SHIELD, ABSORB and NOVA for this player.
        setFlame(player, false); // Nova spends the fire
        HeroServer.cooldown(player, 3, 1200);
        HeroServer.cooldown(player, 5, 200);
    }

    @Override
    public void tick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        UUID id = player.getUUID();
        boolean on = flamed(player);
        // Dousing is checked before the punch bonus, so the bonus drops on the same tick.
        if (on && doused(player)) {
            setFlame(player, false);
            player.displayClientMessage(Component.translatable("message.lorrira.torch.doused"), true);
            on = false;
        }
        // Fire punch.
        HeroAttributes.set(player, Attributes.ATTACK_DAMAGE, BURN_PUNCH, 4.0, AttributeModifier.Operation.ADD_VALUE, on);

        // Supersonic: sprinting while flying and flamed raises the fly speed; it is only rewritten when the
        // wanted state differs from the current speed.
        boolean sonic = on && player.getAbilities().flying && player.isSprinting();
        // Treats any fly speed more than 0.01 above the hero's base as supersonic, and writes the
        // speed only when that differs from the wanted state. Creative players are left alone, so
        // their own fly speed is kept.
        if (sonic != (player.getAbilities().getFlyingSpeed() > Hero.HUMAN_TORCH.flySpeed + 0.01f) && !player.isCreative()) {
            player.getAbilities().setFlyingSpeed(sonic ? 0.28f : Hero.HUMAN_TORCH.flySpeed);
            // Sends the changed abilities to the client.
            player.onUpdateAbilities();
        }

        // Everything below runs only while flamed.
        if (!on) return;
        // Drain for being flamed (heavier aloft, at supersonic speed or with the shield); the flame bleeds faster in rain.
        float drain = 0.3f + (player.getAbilities().flying ? 0.3f : 0)
                + (sonic ? 1.0f : 0) + (SHIELD.contains(id) ? 0.8f : 0);
        // Example: flying, supersonic and shielded costs 0.3 + 0.3 + 1.0 + 0.8 = 2.4 per tick,
        // which becomes 7.2 in rain.
        if (level.isRainingAt(player.blockPosition())) drain *= 3.0f;
        // Asks for the drain capped at the energy left, so a nearly empty tank is spent to zero
        // instead of the whole request failing. The 0.01 floor keeps the amount positive when
        // energy is already at or below zero.
        if (!player.isCreative() && !HeroServer.spend(player, Math.min(drain, Math.max(0.01f, HeroServer.energy(player))))) {
            setFlame(player, false);
            return;
        }
        // At 0.5 energy or less the flame goes out, even when spending succeeded.
        if (HeroServer.energy(player) <= 0.5f && !player.isCreative()) { setFlame(player, false); return; }
        // Clears fire ticks every flamed tick, so the player's own fire never persists.
        player.clearFire(); // a flamed torch never burns itself

        // Runs every other tick. Twelve points at π/6 spacing make a full ring of radius 2.2,
        // turning 0.2 rad per tick.
        if (SHIELD.contains(id) && player.tickCount % 2 == 0) {
            for (int i = 0; i < 12; i++) { // a ring of flame around the torso
                double a = i * Math.PI / 6 + player.tickCount * 0.2;
                level.sendParticles(ParticleTypes.FLAME, player.getX() + Math.cos(a) * 2.2, player.getY() + 1 + Math.sin(player.tickCount * 0.3 + i) * 0.6,
                        player.getZ() + Math.sin(a) * 2.2, 1, 0, 0, 0, 0);
            }
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(2.5), e -> e != player)) {
                e.igniteForSeconds(4f);
                Vec3 push = e.position().subtract(player.position()).normalize().scale(0.5);
                e.setDeltaMovement(push.x, 0.2, push.z);
                e.hurtMarked = true;
            }
            // The player's own arrows are kept.
            for (AbstractArrow a : level.getEntitiesOfClass(AbstractArrow.class, player.getBoundingBox().inflate(3), a -> a.getOwner() != player)) {
                level.sendParticles(ParticleTypes.SMOKE, a.getX(), a.getY(), a.getZ(), 4, 0.1, 0.1, 0.1, 0.01);
                a.discard();
            }
        }
        // Runs every 5 ticks.
        if (ABSORB.contains(id) && player.tickCount % 5 == 0) {
            BlockPos c = player.blockPosition();
            int drunk = 0;
            // This is a 13×7×13 box. Each position is used at once, because betweenClosed reuses
            // one mutable position.
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-6, -3, -6), c.offset(6, 3, 6))) {
                if (level.getBlockState(p).getBlock() instanceof BaseFireBlock) {
                    level.removeBlock(p, false);
                    drunk++;
                } else if (level.getBlockState(p).is(Blocks.LAVA) && level.getFluidState(p).isSource() && drunk < 12) {
                    level.setBlockAndUpdate(p, Blocks.OBSIDIAN.defaultBlockState()); // turn lava into obsidian
                    drunk += 3;
                }
            }
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(6), Entity::isOnFire)) {
                // The player is skipped here, since their own fire is handled by clearFire above.
                if (e != player) { e.clearFire(); drunk++; }
            }
            if (drunk > 0) {
                // Each unit is worth 8 energy: a fire block or burning mob gives 8, a lava source
                // gives 24.
                HeroServer.addEnergy(player, drunk * 8, Hero.HUMAN_TORCH); // every bit of heat drunk refills energy
                level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1, player.getZ(), drunk * 2, 0.3, 0.6, 0.3, 0.01);
            }
        }
        Integer charge = NOVA.get(id);
        if (charge != null) {
            // The charge grows every flamed tick. Particle count levels off at 60 ticks, while the
            // spread keeps widening.
            NOVA.put(id, charge + 1);
            level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1, player.getZ(),
                    4 + Math.min(charge, 60) / 4, 0.4 + charge * 0.01, 0.8, 0.4 + charge * 0.01, 0.02);
            // A rising tone plays at 0, 15, 30, 45 and 60 ticks, with pitch going from 0.5 to 1.5.
            if (charge % 15 == 0 && charge <= 60) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.5f + charge / 60f);
            }
        }
    }

    /**
     * Removes the punch bonus and all per-player skill state. The chestplate toggle is not
     * touched.
     */
    @Override
    public void off(ServerPlayer player) {
        HeroAttributes.remove(player, Attributes.ATTACK_DAMAGE, BURN_PUNCH);
        SHIELD.remove(player.getUUID());
        ABSORB.remove(player.getUUID());
        NOVA.remove(player.getUUID());
    }

    /** Fire punch ignites, and the Human Torch is immune to fire damage. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Only direct melee hits from a flamed player ignite the target.
        if (event.getSource().getDirectEntity() instanceof ServerPlayer p
                && event.getSource().is(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK) && flamed(p)) {
            event.getEntity().igniteForSeconds(5);
        }
        // Cancels fire-tagged damage for a Human Torch player only while flamed.
        if (event.getEntity() instanceof Player p && HeroServer.is(p, Hero.HUMAN_TORCH) && flamed(p)
                && event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) {
            event.setCanceled(true); // you wear your own fire
        }
    }
}
