package com.lorrira.client.bat;

import com.lorrira.bat.ZiplineEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client side of the zipline.
 *
 * <ul>
 *   <li>Auto-rides a cable the local player owns, once per cable.</li>
 *   <li>Catches the player when they are airborne with their hands close to a taut cable.</li>
 *   <li>Holds both arms up while a player hangs on a cable.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class ZiplineClient {
    private ZiplineClient() {
    }

    /** Height of the hands above the feet while hanging from the cable. */
    private static final double HANG = 2.05;
    private static final double TOP_SPEED = 1.10;

    private static int riding = -1;
    /** Position along the cable: 0 at the start, 1 at the end. */
    private static double t;
    private static int dir;
    private static double speed;
    /** Ticks before a rider may grab another cable - stops instantly re-catching the one they left. */
    private static int letGo;
    /** Our own ziplines that have already been auto-ridden, so each is only auto-ridden once. */
    private static final Set<Integer> AUTO = new HashSet<>();

    private static Vec3 point(ZiplineEntity z, double s) {
        return z.start().lerp(z.end(), s);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer me = mc.player;
        // Entity ids mean nothing once the level is gone, so the ride and the auto-ride memory are
        // dropped.
        if (me == null || mc.level == null) {
            riding = -1;
            AUTO.clear();
            return;
        }
        if (letGo > 0) {
            letGo--;
        }

        if (riding >= 0) {
            ride(mc, me);
            return;
        }

        // Not on one: catch a taut cable within reach.
        if (me.isSpectator() || me.getAbilities().flying || me.isPassenger()) {
            return;
        }
        for (ZiplineEntity z : mc.level.getEntitiesOfClass(ZiplineEntity.class,
                me.getBoundingBox().inflate(64.0))) {
            if (!z.taut()) {
                continue;
            }
            Vec3 a = z.start();
            Vec3 b = z.end();
            double len = a.distanceTo(b);
            if (len < 1.0) {
                continue;
            }
            Vec3 hands = me.position().add(0, HANG, 0);
            // The hands are projected onto the segment and clamped, so s is the nearest point, and
            // the grab is measured from an end when past it.
            double s = Mth.clamp(hands.subtract(a).dot(b.subtract(a)) / (len * len), 0.0, 1.0);
            // Our own cable is ridden once automatically from its start; any other must be
            // reached in the air.
            boolean mine = z.ownerId() == me.getId() && AUTO.add(z.getId());
            boolean jumped = !me.onGround()
                    && hands.distanceTo(point(z, s)) < 1.0
                    && letGo == 0
                    && !me.isShiftKeyDown();
            if (!mine && !jumped) {
                continue;
            }
            riding = z.getId();
            t = mine ? 0.0 : s;
            Vec3 along = b.subtract(a).normalize();
            // An auto-ride always heads for the end; a catch goes the way the player is looking.
            dir = mine || me.getLookAngle().dot(along) >= 0 ? 1 : -1;
            // A catch keeps the incoming speed but never starts below 0.2.
            speed = mine ? 0.25 : Math.max(0.2, me.getDeltaMovement().length());
            me.playSound(SoundEvents.CHAIN_PLACE, 1f, 1.4f);
            return;
        }
    }

    private static void ride(Minecraft mc, LocalPlayer me) {
        if (!(mc.level.getEntity(riding) instanceof ZiplineEntity z) || !z.taut()
                || me.isShiftKeyDown() || !me.isAlive()) {
            release(me, null);
            return;
        }
        Vec3 a = z.start();
        Vec3 b = z.end();
        // Floored at 1 so a very short cable cannot make t jump past both ends.
        double len = Math.max(1.0, a.distanceTo(b));
        // Gain pace going down, bleed it going up.
        Vec3 along = b.subtract(a).normalize().scale(dir);
        // along.y lies between -1 and 1, so each tick changes speed by between +0.04 (straight up)
        // and +0.12 (straight down). From 0.25 on a level cable it reaches 1.10 after about 11
        // ticks.
        speed = Math.min(TOP_SPEED, speed + 0.08 - along.y * 0.04);
        // Speed is in blocks per tick; dividing by len turns it into a fraction of the cable.
        t += dir * speed / len;
        if (t >= 1.0 || t <= 0.0) {
            t = Mth.clamp(t, 0.0, 1.0);
            release(me, along);
            return;
        }

        Vec3 want = point(z, t).subtract(0, HANG, 0);
        // Velocity is set to the whole gap, so the next move lands the hands on the cable.
        me.setDeltaMovement(want.subtract(me.position()));
        me.fallDistance = 0f;
        if (me.tickCount % 4 == 0) {
            me.playSound(SoundEvents.CHAIN_STEP, 0.35f, 1.6f + (float) speed * 0.3f);
        }
    }

    private static void release(LocalPlayer me, Vec3 along) {
        // Null means dropped mid-cable, so the current motion is kept.
        if (along != null) {
            // The exit keeps most of the speed, plus a small upward hop.
            me.setDeltaMovement(along.scale(speed * 0.8).add(0, 0.35, 0));
        }
        riding = -1;
        // 10 ticks (half a second) before any cable can catch again.
        letGo = 10;
        me.fallDistance = 0f;
    }

    // -- animation hook --------------------------------------------------------------------

    public static boolean isRiding() {
        return riding >= 0;
    }

    public static void apply(HumanoidModel<?> m, LivingEntity entity, float ageInTicks) {
        if (!(entity instanceof Player p) || p.onGround()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Leave the local player's own first-person view alone.
        if (p == mc.player && mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        // Only the local ride state is known here; other players count as hanging when their hands
        // are near a cable.
        boolean hanging = p == mc.player ? riding >= 0 : underCable(p);
        if (!hanging) {
            return;
        }
        // Both hands up on the cable, with a slight sway.
        float sway = Mth.sin(ageInTicks * 0.3f) * 0.05f;
        m.rightArm.xRot = -2.95f + sway;
        m.leftArm.xRot = -2.95f - sway;
        m.rightArm.zRot = 0.12f;
        m.leftArm.zRot = -0.12f;
        m.rightLeg.xRot = 0.15f + sway * 2f;
        m.leftLeg.xRot = -0.05f - sway * 2f;
    }

    /** Whether a taut cable is within reach of the player's hands. */
    private static boolean underCable(Player p) {
        Vec3 hands = p.position().add(0, HANG, 0);
        for (ZiplineEntity z : p.level().getEntitiesOfClass(ZiplineEntity.class,
                p.getBoundingBox().inflate(64.0))) {
            if (!z.taut()) {
                continue;
            }
            Vec3 a = z.start();
            Vec3 b = z.end();
            double s = Mth.clamp(hands.subtract(a).dot(b.subtract(a)) / a.distanceToSqr(b), 0.0, 1.0);
            if (hands.distanceTo(a.lerp(b, s)) < 0.6) {
                return true;
            }
        }
        return false;
    }
}
