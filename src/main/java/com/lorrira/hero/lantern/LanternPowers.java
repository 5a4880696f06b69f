/*
 * Gives a player the lantern hero's five abilities, a per-tick upkeep and two event hooks. ability
 * dispatches on slot 0 to 4: a blast entity, a held shield, construct tools put in the main hand,
 * a hollow cage of construct blocks around a traced target, and a platform of those blocks under
 * the feet. The static SHIELD set links the methods: ability adds a player on key down and removes
 * them on key up, tick drops them when energy runs out, off clears them, and onHurt consults it to
 * cancel frontal damage. isConstruct recognises the six tool items, and onBreak charges energy
 * whenever one of them breaks a block.
 */
package com.lorrira.hero.lantern;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroBeams;
import com.lorrira.hero.HeroPowers;
import com.lorrira.hero.HeroServer;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModItems;
import com.lorrira.suit.RepulsorBlastEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "lorrira")
public class LanternPowers implements HeroPowers {

    /** Players whose shield is up. */

    private static final java.util.Set<java.util.UUID> SHIELD = new java.util.HashSet<>();

    @Override public float baseRegen() { return 0.4F; }

    /**
     * True for any of the six construct items; hasRoom, giveConstruct and onBreak all rely on it.
     */
    static boolean isConstruct(net.minecraft.world.item.ItemStack s) {
        return s.is(ModItems.CONSTRUCT_SWORD.get()) || s.is(ModItems.CONSTRUCT_PICKAXE.get())
                || s.is(ModItems.CONSTRUCT_AXE.get()) || s.is(ModItems.CONSTRUCT_SHOVEL.get())
                || s.is(ModItems.CONSTRUCT_HOE.get()) || s.is(ModItems.CONSTRUCT_SHEARS.get());
    }

    /** What the lantern stands before: a sword for fighting, the right tool for blocks. */
    private static net.minecraft.world.item.Item constructFor(ServerPlayer player) {
        // The pick uses partial tick 0 and ignores fluids, so water or lava in front never counts
        // as a block hit.
        var hit = player.pick(player.blockInteractionRange(), 0, false);
        // A block counts only when no entity lies within the same reach, so a mob standing in
        // front of a block still gets the sword.
        if (hit instanceof net.minecraft.world.phys.BlockHitResult b
                && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                && com.lorrira.hero.HeroBeams.hitEntity(
                com.lorrira.hero.HeroBeams.trace(player, player.blockInteractionRange())) == null) {
            var s = player.level().getBlockState(b.getBlockPos());
            // These blocks are tested before the mineable tags, so they get shears even if they
            // also carry another tool's tag.
            if (s.is(net.minecraft.tags.BlockTags.LEAVES) || s.is(net.minecraft.tags.BlockTags.WOOL)
                    || s.is(net.minecraft.world.level.block.Blocks.COBWEB)
                    || s.is(net.minecraft.world.level.block.Blocks.VINE)) {
                return ModItems.CONSTRUCT_SHEARS.get();
            }
            // Tags are tried in order pickaxe, axe, shovel, hoe, so a block in several tags gets
            // the first match.
            if (s.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE))
                return ModItems.CONSTRUCT_PICKAXE.get();
            if (s.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE))
                return ModItems.CONSTRUCT_AXE.get();
            if (s.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL))
                return ModItems.CONSTRUCT_SHOVEL.get();
            if (s.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_HOE))
                return ModItems.CONSTRUCT_HOE.get();
            // A block in none of the tags falls back to the pickaxe.
            return ModItems.CONSTRUCT_PICKAXE.get();
        }
        // Nothing hit, a non-block hit, or an entity in reach all give the sword.
        return ModItems.CONSTRUCT_SWORD.get();
    }

    /** Whether a construct can be put in hand: main hand empty or a construct, or a free hotbar slot. */
    private static boolean hasRoom(ServerPlayer player) {
        net.minecraft.world.item.ItemStack main = player.getMainHandItem();
        if (main.isEmpty() || isConstruct(main)) return true;
        for (int i = 0; i < 9; i++)
            if (player.getInventory().getItem(i).isEmpty()) return true;
        return false;
    }

    @Override
    public void ability(ServerPlayer player, int slot, boolean down) {
        ServerLevel level = player.serverLevel();
        switch (slot) {
            case 0 -> { // Force blast
                // ready is checked before spend, so energy is taken only when the cooldown is
                // clear, and the 10-tick cooldown starts only after a successful cast.
                if (down && HeroServer.ready(player, 0) && HeroServer.spend(player, 25)) {
                    var look = player.getLookAngle();
                    // The blast spawns 0.8 blocks ahead of the eyes along the look vector and 0.35
                    // blocks lower, then travels 2.2 blocks per tick along that same vector.
                    Vec3 from = player.getEyePosition().add(look.scale(0.8)).subtract(0, 0.35, 0);
                    var blast = new RepulsorBlastEntity(level, player, 10).mode(0).look(3);
                    blast.setPos(from.x, from.y, from.z);
                    blast.setDeltaMovement(look.scale(2.2));
                    level.addFreshEntity(blast);
                    level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                            SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2F, 0.7F);
                    HeroServer.cooldown(player, 0, 10);
                }
            }
            case 1 -> { // Shield
                // Raising the shield needs more than 10 energy, but it costs nothing up front;
                // tick then drains 0.8 per tick while the player is in SHIELD.
                if (down && HeroServer.energy(player) > 10) {
                    SHIELD.add(player.getUUID());
                    HeroBeams.set(player, 6); // held shield
                } else if (!down && SHIELD.remove(player.getUUID()))
                    HeroBeams.set(player, 0);
            }
            // Releasing the key resets the beam only if the player was still in SHIELD, so a
            // release after tick has dropped the shield does nothing.
            case 2 -> { // Construct — tap cycles the loadout, shift-tap releases
                if (down) {
                    net.minecraft.world.item.Item[] kit = {
                            ModItems.CONSTRUCT_SWORD.get(), ModItems.CONSTRUCT_PICKAXE.get(),
                            ModItems.CONSTRUCT_AXE.get(), ModItems.CONSTRUCT_SHOVEL.get(),
                            ModItems.CONSTRUCT_HOE.get(), ModItems.CONSTRUCT_SHEARS.get()};
                    net.minecraft.world.item.ItemStack held = player.getMainHandItem();
                    // at ends as the held construct's index in kit, or -1 if the main hand holds
                    // no construct.
                    int at = -1;
                    for (int i = 0; i < kit.length; i++) if (held.is(kit[i])) at = i;
                    // Shift only releases when a construct is held; shift with anything else falls
                    // through to creating one.
                    if (player.isShiftKeyDown() && at >= 0) { // release
                        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                                net.minecraft.world.item.ItemStack.EMPTY);
                        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                                SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1, 1);
                    } else if (!hasRoom(player)) {
                        player.displayClientMessage(net.minecraft.network.chat.Component
                                .translatable("message.lorrira.lantern.hands_full"), true);
                    } else if (HeroServer.spend(player, 15)) {
                        // First tap reads the block in front; later taps cycle onward.
                        var next = at < 0 ? constructFor(player)
                                : kit[(at + 1) % kit.length];
                        giveConstruct(player, next);
                        player.displayClientMessage(
                                net.minecraft.network.chat.Component.translatable(next.getDescriptionId()), true);
                    }
                }
            }
            case 3 -> { // Energy cage on a target
                if (down && HeroServer.ready(player, 3)) {
                    // Energy is spent only when the 24-block trace finds a living target, so a
                    // miss costs nothing and sets no cooldown.
                    LivingEntity t = HeroBeams.hitEntity(HeroBeams.trace(player, 24));
                    if (t != null && HeroServer.spend(player, 100)) {
                        cage(level, t);
                        HeroServer.cooldown(player, 3, 300);
                    }
                }
            }
            case 4 -> { // Light platform under you
                if (down && HeroServer.ready(player, 4) && HeroServer.spend(player, 40)) {
                    // The platform is the 5 by 5 layer one block below the feet, centred on the
                    // player; place fills only replaceable positions, so solid ground stays as it
                    // is.
                    var under = player.blockPosition().below();
                    for (BlockPos p : BlockPos.betweenClosed(under.offset(-2, 0, -2), under.offset(2, 0, 2)))
                        place(level, p);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1, 1.2F);
                    HeroServer.cooldown(player, 4, 40);
                }
            }
        }
    }
    private static void place(ServerLevel level, BlockPos p) {
        // The position is made immutable before storing because betweenClosed hands out one reused
        // mutable position.
        if (level.getBlockState(p).canBeReplaced())
            level.setBlockAndUpdate(p.immutable(), ModBlocks.LANTERN_CONSTRUCT.get().defaultBlockState());
    }

    private static void cage(ServerLevel level, LivingEntity t) {
        AABB box = t.getBoundingBox();
        // The target's box is widened by one block on every side and floored to block coordinates.
        // Example: a mob spanning x 10.2 to 10.8 gives a.x = floor(9.2) = 9 and b.x = floor(11.8)
        // = 11.
        BlockPos a = BlockPos.containing(box.minX - 1, box.minY - 1, box.minZ - 1);
        BlockPos b = BlockPos.containing(box.maxX + 1, box.maxY + 1, box.maxZ + 1);
        for (BlockPos p : BlockPos.betweenClosed(a, b)) {
            // Only positions on a face of that box are filled, leaving the interior hollow; in the
            // example the column at x 10 stays open between the walls at x 9 and x 11.
            boolean shell = p.getX() == a.getX() || p.getX() == b.getX()
                    || p.getY() == a.getY() || p.getY() == b.getY()
                    || p.getZ() == a.getZ() || p.getZ() == b.getZ();
            if (shell) place(level, p);
        }
        // Slowness amplifier 4, which is level V, for 120 ticks.
        t.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 120, 4));
        level.playSound(null, t.getX(), t.getY(), t.getZ(),
                SoundEvents.AMETHYST_CLUSTER_PLACE, SoundSource.PLAYERS, 1.2F, 0.8F);
    }

    private static void giveConstruct(ServerPlayer player, net.minecraft.world.item.Item item) {
        net.minecraft.world.item.ItemStack main = player.getMainHandItem();
        var construct = new net.minecraft.world.item.ItemStack(item);
        // A construct already in the main hand is overwritten, not stored, so cycling never fills
        // the inventory.
        if (main.isEmpty() || isConstruct(main)) {
            player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, construct);
        } else {
            int free = -1;
            for (int i = 0; i < 9; i++)
                if (player.getInventory().getItem(i).isEmpty()) { free = i; break; }
            // With a full hotbar the player sees the hands-full message and no item or sound is
            // given.
            if (free < 0) {
                player.displayClientMessage(net.minecraft.network.chat.Component
                        .translatable("message.lorrira.lantern.hands_full"), true);
                return;
            }
            player.getInventory().setItem(free, construct);
            // The selected slot is changed on the server and the packet tells the client to select
            // the same slot, so both sides agree on which slot holds the new construct.
            player.getInventory().selected = free;
            player.connection.send(new net.minecraft.network.protocol.game
                    .ClientboundSetCarriedItemPacket(free));
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.4F);
    }

    @Override
    public void tick(ServerPlayer player) {
        var held = player.getMainHandItem();
        // The shield drains 0.8 energy each tick; when spend fails, the player leaves SHIELD and
        // the beam is reset.
        if (SHIELD.contains(player.getUUID()) && !HeroServer.spend(player, 0.8F)) {
            SHIELD.remove(player.getUUID());
            HeroBeams.set(player, 0); // out of will: the construct gives
        }
        // Sneaking with an empty main hand and horizontal speed under 0.01 (squared under 0.0001)
        // adds 1% of max energy every fifth tick, which is 4% per second at 20 ticks per second.
        if (player.isShiftKeyDown() && player.getMainHandItem().isEmpty()
                && player.getDeltaMovement().horizontalDistanceSqr() < 0.0001
                && player.tickCount % 5 == 0) {
            // Kneeling, handless, still: the ring refills the will.
            HeroServer.addEnergy(player, Hero.GREEN_LANTERN.maxEnergy / 100.0F, Hero.GREEN_LANTERN);
            ((ServerLevel) player.level()).sendParticles(
                    new DustParticleOptions(
                            new org.joml.Vector3f(0.20F, 1.0F, 0.30F), 1.0F),
                    player.getX(), player.getY() + 1.0, player.getZ(), 4, 0.4, 0.6, 0.4, 0.0);
        }
    }

    @Override
    public void off(ServerPlayer player) {
        // Clears the shield without regard to energy, so switching off never leaves the player
        // protected.
        SHIELD.remove(player.getUUID());
        HeroBeams.set(player, 0);
    }


    @SubscribeEvent
    public static void onHurt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Only players are handled, and damage tagged as bypassing invulnerability is never
        // blocked.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.player.Player p)) return;
        if (!SHIELD.contains(p.getUUID()) || event.getSource()
                .is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // Damage without a source position is not blocked. Otherwise it is cancelled in full when
        // the direction to the source has a dot product above 0.2 with the look vector, which
        // means the source lies within about 78 degrees of where the player faces.
        var from = event.getSource().getSourcePosition();
        if (from != null && from.subtract(p.position()).normalize().dot(p.getLookAngle()) > 0.2) {
            event.setCanceled(true);
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.AMETHYST_BLOCK_HIT, net.minecraft.sounds.SoundSource.PLAYERS, 1, 1);
        }
    }

    @SubscribeEvent
    public static void onBreak(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
        // Each block broken with a construct in hand costs 1.5 energy; the result of spend is
        // ignored, so the break goes ahead even when the charge fails.
        if (event.getPlayer() instanceof ServerPlayer p && isConstruct(p.getMainHandItem()))
            HeroServer.spend(p, 1.5F);
    }
}
