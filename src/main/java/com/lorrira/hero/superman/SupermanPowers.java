/*
 * Gives a player Superman's server-side powers: attribute boosts, daytime energy gain, damage
 * reduction and two held beams, one of heat and one of freeze. Each call to tick re-applies the
 * boosts, and it charges beam upkeep before running whichever beam is on. The ability method turns
 * a beam on or off by putting the player's UUID into one of two static sets, which tick then
 * reads. A radioactive item anywhere in the inventory strips the boosts, drains energy and cancels
 * the beams. These static collections, including the map of encased entities, are keyed by UUID
 * and shared by every player.
 */
package com.lorrira.hero.superman;

import com.lorrira.groot.GrowthBlock;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.hulk.Radiation;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "lorrira")
public class SupermanPowers implements HeroPowers {
    /**
     * Prefixes the path with "superman_" in the "lorrira" namespace, so id("speed") gives
     * lorrira:superman_speed.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "superman_" + path);
    }

    /**
     * Fixed modifier ids let modifier() use hasModifier to see whether a boost is already applied,
     * so calling it every tick never stacks copies.
     */
    private static final ResourceLocation STRENGTH = id("strength");
    private static final ResourceLocation SPEED = id("speed");
    private static final ResourceLocation SPRINT = id("sprint");
    private static final ResourceLocation KNOCKBACK = id("knockback");
    /**
     * UUIDs of players whose heat beam is on; setBeam keeps each player in at most one of HEAT and
     * FREEZE.
     */
    private static final Set<UUID> HEAT = new HashSet<>();

    private static final Set<UUID> FREEZE = new HashSet<>();

    /**
     * Toggles one modifier without repeating work: it adds only when the modifier is absent and
     * removes only when present. The amount and op matter only when adding, so an existing
     * modifier keeps its old amount. A player without the attribute is left alone.
     */
    static void modifier(Player player, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                         ResourceLocation id, double amount, AttributeModifier.Operation op, boolean on) {
        AttributeInstance instance = player.getAttribute(attr);
        if (instance == null) return;
        if (on && !instance.hasModifier(id)) {
            instance.addTransientModifier(new AttributeModifier(id, amount, op));
        } else if (!on && instance.hasModifier(id)) {
            instance.removeModifier(id);
        }
    }

    /**
     * Checks every slot index below getContainerSize and stops at the first non-empty radioactive
     * stack.
     */
    public static boolean kryptonite(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && Radiation.isRadioactive(stack)) return true;
        }
        return false;
    }

    @Override
    public float baseRegen() {
        return 0.15F;
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean active) {
        // Slot 0 drives heat (beam kind 1) and slot 1 drives freeze (kind 2); any other slot does
        // nothing.
        if (slot == 0) setBeam(player, HEAT, active, 1);
        else if (slot == 1) setBeam(player, FREEZE, active, 2);
    }

    private static void setBeam(ServerPlayer player, Set<UUID> set, boolean on, int kind) {
        // Turning a beam on needs more than 5 energy. Otherwise neither branch runs and nothing
        // changes. Both sets are cleared first, so switching from heat to freeze replaces the
        // beam.
        if (on && HeroServer.energy(player) > 5.0F) {
            HEAT.remove(player.getUUID());
            FREEZE.remove(player.getUUID());
            set.add(player.getUUID());
            HeroBeams.set(player, kind);
            player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    kind == 1 ? SoundEvents.FIRECHARGE_USE : SoundEvents.POWDER_SNOW_PLACE,
                    SoundSource.PLAYERS, 0.8F, 0.6F);
        } else if (!on && set.remove(player.getUUID())) {
            HeroBeams.set(player, 0);
        }
    }

    @Override
    public void tick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Computed once per tick and reused for the boosts, the energy drain and the beam cancel
        // below.
        boolean weak = kryptonite(player);

        // Each boost is re-asserted every tick and dropped as soon as weak is true.
        modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH, 10.0, AttributeModifier.Operation.ADD_VALUE, !weak);
        modifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK, 0.7, AttributeModifier.Operation.ADD_VALUE, !weak);
        // ADD_MULTIPLIED_TOTAL modifiers each multiply the final value, so sprinting gives 1.15 ×
        // 1.9 = 2.185 times base speed. The sprint part is removed on the first tick the player
        // stops sprinting.
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, !weak);
        modifier(player, Attributes.MOVEMENT_SPEED, SPRINT, 0.9, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
                !weak && player.isSprinting());

        if (weak) {
            // Every 5 ticks a weak player loses up to 8 energy, clamped to what is left. Weakness
            // II lasts 40 ticks and is refreshed every 5, so it holds while the item is carried.
            if (player.tickCount % 5 == 0) {
                HeroServer.spend(player, Math.min(HeroServer.energy(player), 8.0F));
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 1, false, false));
            }
        } else if (player.tickCount % 5 == 0 && level.isDay() && level.canSeeSky(player.blockPosition().above())) {
            HeroServer.addEnergy(player, Hero.SUPERMAN.maxEnergy / 120.0F, Hero.SUPERMAN);
        }

        UUID id = player.getUUID();
        // A beam costs 1.2 energy per tick. When weak, the short-circuit skips spend and the beam
        // is cancelled at once. When spend reports failure, both sets are cleared and the beam
        // visual is reset.
        if ((HEAT.contains(id) || FREEZE.contains(id))
                && (weak || !HeroServer.spend(player, 1.2F))) {
            HEAT.remove(id);
            FREEZE.remove(id);
            HeroBeams.set(player, 0);
            return;
        }
        if (HEAT.contains(id)) heat(level, player);
        else if (FREEZE.contains(id)) freeze(level, player);
    }

    private static void heat(ServerLevel level, ServerPlayer player) {
        // The beam reaches 32 blocks. An entity hit takes priority over the block behind it.
        HitResult hit = HeroBeams.trace(player, 32.0);
        LivingEntity target = HeroBeams.hitEntity(hit);
        if (target != null) {

            // invulnerableTime is zeroed so the hurt cooldown cannot swallow the hit. That gives 3
            // damage every other tick, 30 per second, before armour and other reductions. Fire is
            // refreshed to 4 seconds every tick.
            if (player.tickCount % 2 == 0) {
                target.invulnerableTime = 0;
                target.hurt(player.damageSources().playerAttack(player), 3.0F);
            }
            target.igniteForSeconds(4.0F);
        } else if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK
                && player.tickCount % 5 == 0) {
            // Block effects run every 5 ticks. Ice blocks become water and snow of any listed kind
            // becomes air. Other blocks may only be set alight if Destruction.allowed agrees.
            BlockPos pos = blockHit.getBlockPos();
            BlockState state = level.getBlockState(pos);
            if (state.is(BlockTags.ICE) || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                    || state.is(Blocks.POWDER_SNOW)) {
                level.setBlockAndUpdate(pos, state.is(BlockTags.ICE) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState());
            } else if (com.lorrira.combat.Destruction.allowed(level, player)) {
                // Fire goes in the neighbouring block on the face that was hit. It is placed only
                // if that block is air and the hit block burns from that face.
                BlockPos fire = pos.relative(blockHit.getDirection());
                if (level.getBlockState(fire).isAir() && state.isFlammable(level, pos, blockHit.getDirection())) {
                    level.setBlockAndUpdate(fire, net.minecraft.world.level.block.BaseFireBlock.getState(level, fire));
                }
            }
        }

        if (player.tickCount % 6 == 0) {
            level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.6F, 1.6F);
        }
    }

    /**
     * Maps an entity UUID to the game time after which freeze may encase it again. Expired entries
     * are pruned in freeze.
     */
    private static final java.util.Map<UUID, Long> ENCASED = new java.util.HashMap<>();

    private static void encase(ServerLevel level, LivingEntity e) {
        net.minecraft.world.phys.AABB bb = e.getBoundingBox();
        // Subtracting 0.001 stops a box edge that lies exactly on a block boundary from claiming
        // the next block. For example, a player box at x 0.2–0.8 and y 64–65.8 gives x0 = x1 = 0,
        // y0 = 64 and y1 = 65.
        int x0 = net.minecraft.util.Mth.floor(bb.minX), x1 = net.minecraft.util.Mth.floor(bb.maxX - 0.001);
        int y0 = net.minecraft.util.Mth.floor(bb.minY), y1 = net.minecraft.util.Mth.floor(bb.maxY - 0.001);
        int z0 = net.minecraft.util.Mth.floor(bb.minZ), z1 = net.minecraft.util.Mth.floor(bb.maxZ - 0.001);
        // Entities wider than 3 blocks or taller than 4 are not encased.
        if (x1 - x0 > 2 || y1 - y0 > 3 || z1 - z0 > 2) return;
        // The shell and the effects last 120–159 ticks. The map entry lasts 40 ticks longer, so
        // the entity cannot be re-encased right away.
        int life = 120 + level.random.nextInt(40);
        // Builds a one-block shell around the box but skips the 8 corners, where edges is 3. For
        // the player above, that is 3·4·3 = 36 positions minus 2 inside minus 8 corners, so 26
        // shell blocks.
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int y = y0 - 1; y <= y1 + 1; y++) {
                for (int z = z0 - 1; z <= z1 + 1; z++) {
                    boolean inside = x >= x0 && x <= x1 && y >= y0 && y <= y1 && z >= z0 && z <= z1;
                    int edges = (x == x0 - 1 || x == x1 + 1 ? 1 : 0) + (y == y0 - 1 || y == y1 + 1 ? 1 : 0)
                            + (z == z0 - 1 || z == z1 + 1 ? 1 : 0);
                    if (!inside && edges < 3) GrowthBlock.grow(level, new BlockPos(x, y, z),
                            com.lorrira.registry.ModBlocks.FROST_SHELL.get(), life);
                }
            }
        }
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, life, 9));
        e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, life, 3));
        e.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Marks the velocity change so the zeroed motion is sent to clients.
        e.hurtMarked = true;
        if (e instanceof net.minecraft.world.entity.Mob mob) mob.getNavigation().stop();
        ENCASED.put(e.getUUID(), level.getGameTime() + life + 40);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SNOWFLAKE, e.getX(),
                e.getY() + e.getBbHeight() / 2.0F, e.getZ(), 30, 0.5, 0.6, 0.5, 0.05);
        level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.GLASS_PLACE,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.PLAYER_HURT_FREEZE,
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void freeze(ServerLevel level, ServerPlayer player) {
        var eye = player.getEyePosition();
        var dir = player.getLookAngle();
        // Runs only every 4th tick.
        if (player.tickCount % 4 != 0) return;
        // Coarse search box: the 9-block look segment inflated by 3 on each side.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(eye, eye.add(dir.scale(9.0))).inflate(3.0),
                e -> e != player && e.isAlive())) {
            net.minecraft.world.phys.Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            // Keeps targets within 10 blocks whose centre lies in a cone of cos ≥ 0.8 (about 37°)
            // around the look direction.
            if (to.length() > 10.0 || to.normalize().dot(dir) < 0.8D) continue;
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3));
            // Each pass adds 25 frozen ticks, capped at 60 past the freeze threshold, which bounds
            // the thaw time.
            e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + 60, e.getTicksFrozen() + 25));
            e.clearFire();
            // At the threshold an entity is encased once per map entry. Until then it is pushed
            // 0.15 along the look direction; encased entities are not pushed.
            if (e.getTicksFrozen() >= e.getTicksRequiredToFreeze() && !ENCASED.containsKey(e.getUUID())) {
                encase(level, e);
            } else if (!ENCASED.containsKey(e.getUUID())) {
                e.setDeltaMovement(e.getDeltaMovement().add(dir.scale(0.15)));
                e.hurtMarked = true;
            }
        }
        // Pruning happens after the loop, so an entry that just expired still blocks encasing on
        // this pass.
        ENCASED.values().removeIf(until -> until < level.getGameTime());
        // Samples points 1 to 8 blocks along the look and checks each point's block plus its six
        // neighbours, where null stands for the centre.
        for (int i = 1; i <= 8; i++) {
            BlockPos center = BlockPos.containing(eye.add(dir.scale(i)));
            for (Direction dir2 : new Direction[]{Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
                    Direction.EAST, Direction.WEST, null}) {
                BlockPos target = dir2 == null ? center : center.relative(dir2);
                BlockState state = level.getBlockState(target);
                // Fluids.WATER is the source fluid, so only water sources become ice. Lava sources
                // become obsidian, flowing lava becomes cobblestone, and fire is removed.
                if (state.is(Blocks.WATER) && state.getFluidState().is(net.minecraft.world.level.material.Fluids.WATER)) {
                    level.setBlockAndUpdate(target, Blocks.ICE.defaultBlockState());
                } else if (state.getFluidState().is(net.minecraft.world.level.material.Fluids.LAVA)) {
                    level.setBlockAndUpdate(target, Blocks.OBSIDIAN.defaultBlockState());
                } else if (state.getFluidState().is(net.minecraft.world.level.material.Fluids.FLOWING_LAVA)) {
                    level.setBlockAndUpdate(target, Blocks.COBBLESTONE.defaultBlockState());
                } else if (state.getBlock() instanceof net.minecraft.world.level.block.BaseFireBlock) {
                    level.removeBlock(target, false);
                }
            }
        }
    }

    @Override
    public void off(ServerPlayer player) {
        // Removal ignores the amount and op, so the zeros here do not matter.
        modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH, 0, AttributeModifier.Operation.ADD_VALUE, false);
        modifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK, 0, AttributeModifier.Operation.ADD_VALUE, false);
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED, 0, AttributeModifier.Operation.ADD_VALUE, false);
        modifier(player, Attributes.MOVEMENT_SPEED, SPRINT, 0, AttributeModifier.Operation.ADD_VALUE, false);
        HEAT.remove(player.getUUID());
        FREEZE.remove(player.getUUID());
        HeroBeams.set(player, 0);

    }

    @SubscribeEvent
    public static void onHurt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Damage is reduced only for an unweakened Superman with more than 5% of max energy, and
        // never for damage that bypasses invulnerability.
        if (event.getEntity() instanceof ServerPlayer player
                && HeroServer.is(player, Hero.SUPERMAN)
                && !kryptonite(player)
                && HeroServer.energy(player) > Hero.SUPERMAN.maxEnergy * 0.05F
                && !event.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setAmount(event.getAmount() * 0.3F);
            // getAmount now returns the reduced value, so 10 incoming damage becomes 3 taken and
            // costs 6 energy, clamped to the energy available.
            HeroServer.spend(player, Math.min(HeroServer.energy(player), event.getAmount() * 2.0F));
        }
    }
}
