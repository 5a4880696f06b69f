package com.lorrira.suit;

import com.lorrira.network.SonarPayload;
import com.lorrira.registry.ModParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Deep-sea suit support.
 * <ul>
 *   <li><b>Harness</b> — while in water with a deep-sea suit worn: water
 *       breathing, night vision, dolphin's grace, conduit power.</li>
 *   <li><b>Floodlights</b> — up to four light blocks placed in water along the
 *       diver's look direction while submerged, turned back into water when they
 *       surface, log out, change dimension or the server stops.</li>
 *   <li><b>Electric Field</b> (ability) — shocks and slows non-player mobs around
 *       the diver, with a cooldown.</li>
 *   <li><b>Sonar</b> (ability) — sends the ids of living entities within 48 blocks
 *       to the client, with a cooldown.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "lorrira")
public final class DeepSea {
    private DeepSea() {
    }

    public static final int FIELD_COOLDOWN = 300; // 15 s
    public static final int SONAR_COOLDOWN = 200; // 10 s
    public static final double SONAR_RANGE = 48.0; // blocks

    /**
     * Both maps hold the game tick at which the ability is next allowed. An absent entry reads as
     * 0, so a first use always passes.
     */
    private static final Map<UUID, Long> FIELD_READY = new HashMap<>();
    private static final Map<UUID, Long> SONAR_READY = new HashMap<>();
    /**
     * Lamp positions per player, reset on dimension change. OURS holds every lamp placed by
     * anyone.
     */
    private static final Map<UUID, List<GlobalPos>> LAMPS = new HashMap<>();
    /** Light blocks placed by this class; only these are ever turned back into
     *  water, so pre-existing light blocks are left alone. */
    private static final Set<GlobalPos> OURS = new HashSet<>();

    public static boolean submerged(Player player) {
        return player.isEyeInFluid(FluidTags.WATER);
    }

    /** Called every player tick (server) — the harness and the floodlights. */
    public static void tick(ServerPlayer player, SuitTier tier) {
        // On requires water contact only. The floodlights also need the eyes submerged.
        boolean on = tier != null && tier.isDeepSea() && player.isInWater();

        // Floodlights are refreshed every other tick.
        if (player.tickCount % 2 == 0) {
            // This runs even when off, so lamps are cleaned up once the diver surfaces, leaves
            // water or removes the suit.
            floodlights(player, on && submerged(player) && !player.isSpectator());
        }
        if (!on) {
            return;
        }
        // Harness: short effect windows refreshed every second (night vision longer).
        if (player.tickCount % 20 != 0) {
            return;
        }
        // Ambient and without particles.
        player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 60, 0, true, false));
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, true, false));
        player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 60, 1, true, false));
        player.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, 60, 0, true, false));
    }

    /** Place up to four floodlights along the diver's look ray. */
    private static void floodlights(ServerPlayer player, boolean on) {
        // The list holds only cells this player lit in earlier calls.
        List<GlobalPos> old = LAMPS.getOrDefault(player.getUUID(), List.of());
        if (!on && old.isEmpty()) {
            return; // off and nothing of theirs lit: nothing to do
        }
        ServerLevel level = player.serverLevel();
        List<GlobalPos> want = new ArrayList<>();
        if (on) {
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            // Distances from the eye along the unit look vector. They are at least 3.5 apart, so
            // two never fall in the same cell. Looking straight down from eye height 70.6, they
            // probe y 69.1, 65.6, 61.6 and 57.6.
            for (double d : new double[] {1.5, 5.0, 9.0, 13.0}) {
                BlockPos p = BlockPos.containing(eye.add(look.scale(d)));
                BlockState st = level.getBlockState(p);
                // An already-lit cell still counts as wet, so a held gaze keeps its lamp instead
                // of flickering.
                boolean ours = isOurs(level, p);
                // Only wet cells may be lamped (and are restored as water): a water
                // source, or a light block this class already placed.
                if (isWaterSource(st) || ours) {
                    want.add(GlobalPos.of(level.dimension(), p.immutable()));
                } else if (!st.getFluidState().isEmpty()) {
                    continue; // non-source fluid (flowing water) — keep raycasting
                              // without adding it
                } else {
                    break; // solid terrain or air occludes deeper cells
                }
            }
        }
        // Cells no longer wanted go back to water, each in its own dimension's level.
        for (GlobalPos g : old) {
            if (!want.contains(g)) {
                restore(player.server.getLevel(g.dimension()), g);
            }
        }
        // Write only cells not already ours.
        BlockState lamp = Blocks.LIGHT.defaultBlockState()
                .setValue(LightBlock.LEVEL, 14)
                .setValue(LightBlock.WATERLOGGED, true);
        // Cells already in OURS are not rewritten, so a steady lamp costs no block update.
        for (GlobalPos g : want) {
            if (!OURS.contains(g)) {
                // UPDATE_CLIENTS syncs the change to clients without notifying neighbouring
                // blocks.
                level.setBlock(g.pos(), lamp, Block.UPDATE_CLIENTS);
                OURS.add(g);
            }
        }
        // Removing an empty entry keeps the early return above reachable.
        if (want.isEmpty()) {
            LAMPS.remove(player.getUUID());
        } else {
            LAMPS.put(player.getUUID(), want);
        }
    }

    private static boolean isWaterSource(BlockState st) {
        return st.is(Blocks.WATER) && st.getFluidState().isSource();
    }

    private static boolean isOurs(ServerLevel level, BlockPos p) {
        return OURS.contains(GlobalPos.of(level.dimension(), p));
    }

    private static void restore(ServerLevel level, GlobalPos g) {
        // The position leaves OURS even when it is not turned back (chunk unloaded or block
        // changed), and it is never retried.
        OURS.remove(g);
        // Turn the light back into water only if its chunk is loaded and it is
        // still a light block; unloaded chunks are not loaded for this.
        if (level != null && level.isLoaded(g.pos())
                && level.getBlockState(g.pos()).is(Blocks.LIGHT)) {
            // Restores a water source, the same state a cell had to have before it was lit.
            level.setBlock(g.pos(), Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private static void clear(ServerPlayer player) {
        // Returns null when the player has no lamps.
        List<GlobalPos> old = LAMPS.remove(player.getUUID());
        if (old != null) {
            for (GlobalPos g : old) {
                restore(player.server.getLevel(g.dimension()), g);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            clear(p);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            clear(p); // never track lamps across dimensions
        }
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Iterates over a copy because restore removes entries from OURS as it goes.
        for (GlobalPos g : new ArrayList<>(OURS)) {
            restore(event.getServer().getLevel(g.dimension()), g);
        }
        // Cooldown maps are kept; only lamp tracking is reset.
        LAMPS.clear();
    }

    /** ABILITY: Electric Field — shock non-player mobs within 6 blocks while in water. */
    public static void electricField(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.isDeepSea()) {
            return;
        }
        // Needs water contact, not full submersion.
        if (!player.isInWater()) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now < FIELD_READY.getOrDefault(player.getUUID(), 0L)) {
            return;
        }
        // The cooldown is set before the effects, so it is spent even when no mob is near.
        FIELD_READY.put(player.getUUID(), now + FIELD_COOLDOWN);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.7F, 1.5F);
        level.sendParticles(ModParticles.ELECTRIC.get(), player.getX(), player.getY() + 1,
                player.getZ(), 120, 3, 2, 3, 0.30);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(6.0),
                e -> e != player && e.isAlive() && !(e instanceof Player))) {
            e.hurt(level.damageSources().lightningBolt(), 10.0F); // 5 hearts
            // Amplifier 2 is Slowness III, for 5 s.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
        }
    }

    /** ABILITY: Sonar — send the ids of living entities in range to the client. */
    public static void sonar(ServerPlayer player) {
        SuitTier tier = SuitHelper.getWornTier(player);
        if (tier == null || !tier.isDeepSea()) {
            return;
        }
        if (!player.isInWater()) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now < SONAR_READY.getOrDefault(player.getUUID(), 0L)) {
            return;
        }
        SONAR_READY.put(player.getUUID(), now + SONAR_COOLDOWN);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.7F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.8F, 0.6F);
        List<Integer> ids = new ArrayList<>();
        // The box is a cube. The distance filter trims it to a 48-block sphere, measured between
        // entity positions.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(SONAR_RANGE),
                e -> e != player && e.isAlive() && !e.isSpectator()
                        && e.distanceToSqr(player) <= SONAR_RANGE * SONAR_RANGE)) {
            // Entities are kept in the order the level returns them, not by distance, so those
            // past 256 are dropped arbitrarily.
            if (ids.size() >= 256) {
                break; // cap the list at 256 ids
            }
            ids.add(e.getId());
        }
        // An empty list is still sent: the ping was used.
        PacketDistributor.sendToPlayer(player, new SonarPayload(ids));
    }
}
