/*
 * Runs the Astral Projection spell. toggle either ends an active projection or spawns an
 * AstralBodyEntity, records a State, and switches the caster to spectator mode. Each server tick
 * drains energy and calls end when energy, time, dimension or leash runs out. end removes the
 * state, discards the body, restores the game mode and teleports the caster back. A tag in
 * persistent data lets login restore the old game mode if the in-memory state was lost.
 */
package com.lorrira.strange;

import com.lorrira.network.StrangePayloads;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Astral Projection — the caster's spirit leaves the body and flies free as a
 * spectator, while the body stands frozen as an entity. Casting again, the body
 * being hurt, energy running dry, the time running out, changing dimension or
 * straying too far returns the caster to their body.
 */
@EventBusSubscriber(modid = "lorrira")
public final class AstralProjection {
    private AstralProjection() {}

    /**
     * Compared as a squared distance: 80 × 80 = 6400.
     */
    private static final double LEASH = 80; // blocks from the body
    /**
     * Drains 0.12 energy per tick, which is 2.4 per second.
     */
    private static final float DRAIN_PER_TICK = 0.12f;
    private static final String TAG = "lorrira_astral_mode";

    /**
     * Everything end needs to send the caster home: the body id, the previous game mode, and where
     * the body stands and faces.
     */
    private static final class State {
        final UUID body;
        final GameType previous;
        final ResourceKey<Level> dimension;
        final Vec3 bodyPos;
        final float yaw;
        final long endTick;

        State(UUID body, GameType previous, ResourceKey<Level> dimension, Vec3 bodyPos, float yaw, long endTick) {
            this.body = body;
            this.previous = previous;
            this.dimension = dimension;
            this.bodyPos = bodyPos;
            this.yaw = yaw;
            this.endTick = endTick;
        }
    }

    /**
     * Keyed by caster UUID. An entry exists from a successful cast until end removes it, and its
     * presence is what isAstral reports.
     */
    private static final Map<UUID, State> ACTIVE = new HashMap<>();

    public static boolean isAstral(Player player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /**
     * True only while the owner's active state names this exact body, so an older body discards
     * itself once a new projection begins.
     */
    static boolean isBodyOf(UUID owner, UUID body) {
        State s = ACTIVE.get(owner);
        return s != null && s.body.equals(body);
    }

    static void toggle(ServerPlayer player, SorceryData data) {
        Spell spell = Spell.ASTRAL_PROJECTION;
        if (!data.knows(spell)) return;

        // This check comes before the eye check, so a caster can always return even after losing
        // the eye.
        if (isAstral(player)) {
            end(player, false); // casting again calls the spirit home
            return;
        }

        if (!AdvancedSpells.hasEye(player)) {
            player.displayClientMessage(Component.translatable("message.lorrira.strange.need_eye"), true);
            return;
        }
        // Spectators and the mirror dimension are refused without a message.
        if (player.isSpectator() || MirrorDimension.isMirror(player.level())) return;
        if (!StrangeServer.ready(player, spell)) return;

        int level = data.level(spell);
        // No cooldown is set here; it starts only when end runs.
        if (!StrangeServer.spend(player, data, spell.cost * Spell.costScale(level))) return;

        ServerLevel world = player.serverLevel();
        AstralBodyEntity body = new AstralBodyEntity(world, player);
        world.addFreshEntity(body);

        // The end tick is the server tick count plus 900 scaled ticks. At a scale of 1 that is 45
        // seconds.
        long end = player.server.getTickCount() + Math.round(900 * Spell.durationScale(level));
        // The previous game mode is captured before the switch to spectator.
        ACTIVE.put(player.getUUID(), new State(body.getUUID(), player.gameMode.getGameModeForPlayer(),
                world.dimension(), player.position(), player.getYRot(), end));

        // Remember the mode so it can be restored on the next login if the state was lost.
        CompoundTag tag = new CompoundTag();
        // The mode is stored by numeric id and written before switching, so login can restore it.
        tag.putInt("Mode", player.gameMode.getGameModeForPlayer().getId());
        player.getPersistentData().put(TAG, tag);
        player.setGameMode(GameType.SPECTATOR);

        world.sendParticles(ModParticles.ENERGY.get(), player.getX(), player.getY() + 1, player.getZ(),
                40, 0.4, 0.9, 0.4, 0.05);
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SPELL_ASTRAL.get(), SoundSource.PLAYERS, 1f, 1f);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new StrangePayloads.AstralVisual(player.getId(), true));

        StrangeServer.gainXp(player, spell, 3);
        StrangeServer.sync(player);
        player.displayClientMessage(Component.translatable("message.lorrira.astral.out"), true);
    }

    public static void end(ServerPlayer player, boolean hurt) {
        // The state is removed first, so repeated calls do nothing and isBodyOf turns false at
        // once.
        State s = ACTIVE.remove(player.getUUID());
        if (s == null) return;

        ServerLevel bodyLevel = player.server.getLevel(s.dimension);
        // Falls back to the overworld if the recorded dimension is no longer available.
        if (bodyLevel == null) bodyLevel = player.server.overworld();

        // The body may not be loaded. If it isn't found here, it discards itself on its own check
        // once it ticks again.
        Entity body = bodyLevel.getEntity(s.body);
        if (body != null) body.discard();

        player.getPersistentData().remove(TAG);
        // The game mode is restored before the teleport, then the caster is placed at the body's
        // spot and facing with pitch 0.
        player.setGameMode(s.previous);
        player.teleportTo(bodyLevel, s.bodyPos.x, s.bodyPos.y, s.bodyPos.z, s.yaw, 0f);
        player.fallDistance = 0;
        player.setDeltaMovement(Vec3.ZERO);

        bodyLevel.sendParticles(ModParticles.ENERGY.get(), s.bodyPos.x, s.bodyPos.y + 1, s.bodyPos.z,
                30, 0.4, 0.9, 0.4, 0.05);
        bodyLevel.playSound(null, s.bodyPos.x, s.bodyPos.y, s.bodyPos.z,
                ModSounds.SPELL_ASTRAL.get(), SoundSource.PLAYERS, 1f, 1.5f);

        SorceryData data = StrangeServer.data(player);
        // The cooldown starts here, whatever ended the projection.
        StrangeServer.cooldown(player, Spell.ASTRAL_PROJECTION, data.level(Spell.ASTRAL_PROJECTION));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new StrangePayloads.AstralVisual(player.getId(), false));
        StrangeServer.sync(player);
        player.displayClientMessage(Component.translatable(hurt
                ? "message.lorrira.astral.hurt" : "message.lorrira.astral.back"), true);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        State s = ACTIVE.get(player.getUUID());
        if (s == null) return;

        SorceryData data = StrangeServer.data(player);
        // The check uses the unclamped value while the stored value is clamped. For example, 0.1
        // energy becomes −0.02 here, 0 is stored, and the projection ends.
        float energy = data.energy() - DRAIN_PER_TICK;
        data.setEnergy(Math.max(0, energy));

        boolean sameWorld = player.level().dimension().equals(s.dimension);
        // Ends on empty energy, reaching the end tick, leaving the body's dimension, or straying
        // more than 80 blocks from the body.
        if (energy <= 0 || player.server.getTickCount() >= s.endTick || !sameWorld
                || player.position().distanceToSqr(s.bodyPos) > LEASH * LEASH) {
            end(player, false);
            return;
        }
        // Every 5 ticks a particle marks the body. This only runs when sameWorld held, so the
        // player's level is the body's level.
        if (player.tickCount % 5 == 0) {
            player.serverLevel().sendParticles(ModParticles.ENERGY.get(), s.bodyPos.x,
                    s.bodyPos.y + 1, s.bodyPos.z, 1, 0.2, 0.6, 0.2, 0);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out ends the projection, so neither the state nor the body outlives the session.
        if (event.getEntity() instanceof ServerPlayer player) end(player, false);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Restores the mode only when the tag is present and there is no in-memory state, which
        // means the projection was never ended through end.
        if (player.getPersistentData().contains(TAG) && !ACTIVE.containsKey(player.getUUID())) {
            GameType previous = GameType.byId(player.getPersistentData().getCompound(TAG).getInt("Mode"));
            player.getPersistentData().remove(TAG);
            player.setGameMode(previous);
        }
    }
}
