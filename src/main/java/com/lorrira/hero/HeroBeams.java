package com.lorrira.hero;

import com.lorrira.network.HeroBeamPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Continuous beams. A beam keeps drawing for as long as it is held, so it gets state keyed by
 * player UUID; the state is dropped when the player logs out.
 */
@EventBusSubscriber(modid = "lorrira")
public final class HeroBeams {

    // What the beam currently is. Sent to tracking clients as this kind.
    public static final int OFF = 0;
    public static final int HEAT = 1;     // Superman
    public static final int FREEZE = 2;   // Superman
    public static final int MIND = 3;     // Vision
    public static final int COSMIC = 4;   // Silver Surfer
    public static final int LANTERN = 5;  // Green Lantern
    public static final int LANTERN_SHIELD = 6; // construct shield
    public static final int STRETCH = 7;  // Mister Fantastic grabbing something
    public static final int BEETLE_SHIELD = 8;
    public static final int FORCE_BUBBLE = 9;

    /**
     * Holds only beams that are on; a missing entry means OFF.
     */
    private static final Map<UUID, Integer> ACTIVE = new HashMap<>();

    public static int active(Player p) {
        return ACTIVE.getOrDefault(p.getUUID(), OFF);
    }

    /** Turn a beam on or off and tell the player and everyone tracking them. */
    public static void set(ServerPlayer p, int kind) {
        // Repeated calls with the same kind send no packet and replay no sound, so this can run
        // every tick.
        if (active(p) == kind) return;
        if (kind == OFF) ACTIVE.remove(p.getUUID());
        else {
            ACTIVE.put(p.getUUID(), kind);
            // Plays on every change to a non-OFF kind, including a switch straight from one beam
            // to another.
            HeroSounds.beamOn(p, kind);
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new HeroBeamPayload(p.getId(), kind));
    }

    /** The block or living entity a beam from {@code player} lands on, within {@code range}. */
    public static HitResult trace(Player player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        BlockHitResult block = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The entity search ends at the first solid block, so entities behind walls are not hit.
        Vec3 stop = block.getType() == HitResult.Type.MISS ? end : block.getLocation();

        // The box is the player's own, stretched along the ray and grown by 1. The last argument
        // is a squared distance.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, stop,
                player.getBoundingBox().expandTowards(stop.subtract(eye)).inflate(1),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator(), range * range);
        // Entity hits win. Otherwise the block result is returned, which may be a MISS at full
        // range.
        return hit != null ? hit : block;
    }

    /** The living entity a trace hit, or null. */
    public static @Nullable LivingEntity hitEntity(HitResult hit) {
        return hit instanceof EntityHitResult e && e.getEntity() instanceof LivingEntity l ? l : null;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only clears server state; no packet is sent.
        ACTIVE.remove(event.getEntity().getUUID());
    }

    private HeroBeams() {}
}
