package com.lorrira.client.spider;

import com.lorrira.client.ClientSuitEvents;
import com.lorrira.nano.IronSpider;
import com.lorrira.network.AbilityPayload;
import com.lorrira.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reads the auxiliary suit keys and drives the movement-based features:
 * <ul>
 *   <li><b>Glide</b> &mdash; hold jump while falling for forward, descending flight</li>
 *   <li><b>Descent chute</b> &mdash; a long fall slows to a controlled drift</li>
 *   <li>Instant-kill and camouflage toggles</li>
 * </ul>
 * Glide and chute are applied locally and their state changes are reported to the server.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class IronSpiderClient {

    private static boolean gliding;
    private static boolean chute;
    private static boolean killPrev;
    private static boolean camoPrev;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Without a player both modes are cleared locally only; no packet goes out here, so the
        // server keeps whatever it was last told.
        if (player == null) {
            gliding = false;
            chute = false;
            return;
        }

        // Toggle actions fire only on the key's press edge, so a held key sends a single packet.
        boolean wearing = IronSpider.isWearing(player);
        boolean inGame = mc.screen == null;
        boolean killKey = ClientSuitEvents.ABILITY_9_KEY.isDown();
        boolean camoKey = ClientSuitEvents.ABILITY_3_KEY.isDown();
        if (wearing && inGame && killKey && !killPrev) {
            PacketDistributor.sendToServer(new AbilityPayload(54, true));
        }
        if (wearing && inGame && camoKey && !camoPrev) {
            PacketDistributor.sendToServer(new AbilityPayload(55, true));
        }
        // The previous key states are recorded even when the suit is off, so putting it on with a
        // key already held fires nothing until that key is released and pressed again.
        killPrev = killKey;
        camoPrev = camoKey;

        boolean airborne = wearing && !player.onGround() && !player.isInWater() && !player.isInLava()
                && !player.onClimbable() && !player.getAbilities().flying
                && !player.isPassenger() && !player.isFallFlying();
        Vec3 v = player.getDeltaMovement();
        boolean jump = inGame && mc.options.keyJump.isDown();

        // The two modes are mutually exclusive.
        boolean wantGlide = airborne && jump && v.y < -0.10;
        // The chute has hysteresis. It starts only after more than 8 blocks of fall and a speed
        // below -0.75, but once open it stays while v.y <= 0.05. This keeps the slowed -0.16 drift
        // from ending it. Sneaking or gliding cancels it.
        boolean wantChute = airborne && !wantGlide && !player.isShiftKeyDown()
                && (chute ? v.y <= 0.05 : player.fallDistance > 8.0F && v.y < -0.75);

        if (wantGlide) {
            Vec3 look = player.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
            double speed = 0.95;
            // Each horizontal component moves 10% of the way toward the look direction at 0.95 per
            // tick. From rest, the first tick gives 0.095.
            double vx = Mth.clampedLerp(0.10, v.x, flat.x * speed);
            double vz = Mth.clampedLerp(0.10, v.z, flat.z * speed);
            // Math.max caps only downward speed, so rising motion is left alone. Looking more than
            // 30 degrees down (look.y < -0.5) allows dives to -0.60; otherwise sinking is held at
            // -0.09.
            double sink = look.y < -0.5 ? Math.max(v.y, -0.60) : Math.max(v.y, -0.09);
            player.setDeltaMovement(vx, sink, vz);
            // The fall counter is cleared every tick in either mode, so leaving it does not count
            // the earlier drop.
            player.fallDistance = 0;
        } else if (wantChute) {
            player.setDeltaMovement(v.x * 0.96, Math.max(v.y, -0.16), v.z * 0.96);
            player.fallDistance = 0;
            // A dust puff above the player every fourth tick.
            if (player.tickCount % 4 == 0) {
                player.level().addParticle(ModParticles.DUST.get(),
                        player.getX(), player.getY() + 3.2, player.getZ(), 0.0, 0.0, 0.0);
            }
        }

        // The server is told only on a change. The local flag bit (1 glide, 2 chute) is set at
        // once so the HUD reads it without waiting for the server.
        if (wantGlide != gliding) {
            gliding = wantGlide;
            PacketDistributor.sendToServer(new AbilityPayload(52, wantGlide));
            IronSpider.setClientFlags(player.getId(), with(IronSpider.flags(player), 1, wantGlide));
        }
        if (wantChute != chute) {
            chute = wantChute;
            PacketDistributor.sendToServer(new AbilityPayload(53, wantChute));
            IronSpider.setClientFlags(player.getId(), with(IronSpider.flags(player), 2, wantChute));
        }
    }

    /**
     * Sets or clears one bit. For example, with(3, 2, false) gives 1.
     */
    private static int with(int flags, int flag, boolean on) {
        return on ? (flags | flag) : (flags & ~flag);
    }

    private IronSpiderClient() {
    }
}
