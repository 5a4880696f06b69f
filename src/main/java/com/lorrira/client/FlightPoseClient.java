package com.lorrira.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.lorrira.bat.BatSuit;
import com.lorrira.client.bat.BatClient;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.nano.IronSpider;
import com.lorrira.suit.FlightPose;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;
import com.lorrira.thor.ThorSuit;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Quaternionf;

/**
 * Client flight pose shared by every flight form (repulsor suits, flying
 * heroes, Thor, the Beyond bat suit and the Iron Spider glide): the whole
 * model leans forward while flying and the limbs blend into a flight stance.
 * The lean is pushed on RenderPlayerEvent.Pre and popped on Post. Remote
 * players are judged by their position delta, so other players lean too.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class FlightPoseClient {

    /**
     * Per-player state. Each "O" field holds the previous tick's value, so rendering can
     * interpolate between the two with the partial tick.
     */
    private static final class State {
        float lean, leanO; // current and previous-tick lean, degrees
        float blend, blendO; // 0 standing -> 1 full flight stance
        int jetTicks;
    }

    /**
     * Keyed by entity id. It is pruned every tick to the players still in the level.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // With no level loaded, drop everything so ids from the previous world never carry
            // into the next one.
            STATES.clear();
            return;
        }
        Set<Integer> seen = new HashSet<>();
        for (AbstractClientPlayer p : mc.level.players()) {
            seen.add(p.getId());
            State s = STATES.computeIfAbsent(p.getId(), id -> new State());
            // Snapshot before updating, so lean() and blend() lerp from last tick's value to this
            // tick's.
            s.leanO = s.lean;
            s.blendO = s.blend;
            // Local player: its own movement vector. Everyone else: the
            // position delta since the last tick.
            double hs;
            double vs;
            if (p == mc.player) {
                Vec3 v = p.getDeltaMovement();
                hs = Math.sqrt(v.x * v.x + v.z * v.z);
                vs = v.y;
            } else {
                double dx = p.getX() - p.xo;
                double dz = p.getZ() - p.zo;
                hs = Math.sqrt(dx * dx + dz * dz);
                vs = p.getY() - p.yo;
            }
            boolean glide = ironSpiderGliding(p);
            boolean flying = glide || isFlying(p, mc, s, hs, vs);
            // The glide isn't speed-reactive, so force a full dive lean.
            float target = glide ? 72.0F
                    : flying ? FlightPose.targetLean(hs, vs) : 0.0F;
            // Eases 15% of the remaining gap per tick. From 0 toward 72, it reaches 10.8 after one
            // tick and about 19.9 after two.
            s.lean += (target - s.lean) * 0.15F;
            // Rises 0.15 per tick (7 ticks to full stance) and falls 0.2 per tick (5 ticks back to
            // standing), clamped to 0..1.
            s.blend = flying
                    ? Math.min(1.0F, s.blend + 0.15F)
                    : Math.max(0.0F, s.blend - 0.2F);
        }
        // Forget players who left the level this tick.
        STATES.keySet().retainAll(seen);
    }

    /** Iron Spider glide: the nano suit's glide and airborne. */
    public static boolean ironSpiderGliding(Player p) {
        return IronSpider.has(p, 1) && !p.onGround();
    }

    private static boolean isThorFlying(AbstractClientPlayer p, Minecraft mc) {
        if (!ThorSuit.isWorthy(p) || !ThorSuit.holdsHammer(p)) return false;
        if (p.onGround() || p.isInWater()) return false;
        // Remote players count as flying unless they drop faster than 0.3 blocks per tick.
        return p == mc.player ? p.getAbilities().flying : p.getY() - p.yo > -0.3;
    }

    /** Worthy and holding the hammer: gets Thor's arm pose. */
    public static boolean isThor(Player p) {
        return ThorSuit.isWorthy(p) && ThorSuit.holdsHammer(p);
    }

    /** Is this player actually flying — hovering or climbing right now? */
    private static boolean isFlying(AbstractClientPlayer p, Minecraft mc, State s, double hs, double vs) {
        // Piloting a Hulkbuster: never lean.
        if (HulkbusterForm.isPiloting(p)) return false;
        if (isThorFlying(p, mc)) return true;
        // Flying heroes: the local player uses the flight ability, remote
        // players a descent slower than freefall.
        Hero hero = HeroServer.wearing(p);
        if (hero != null && hero.flies) {
            if (p.onGround() || p.isInWater() || p.isPassenger()) return false;
            return p == mc.player ? p.getAbilities().flying : p.getY() - p.yo > -0.3;
        }
        if (BatSuit.isBeyond(p)) {
            if (p.onGround() || p.isPassenger() || p.isFallFlying() || p.isInWater()
                    || p.getAbilities().flying || p.isSpectator()) {
                s.jetTicks = 0;
                return false;
            }
            // The local player uses the jet input directly, so jetTicks is only counted for remote
            // players.
            if (p == mc.player) return BatClient.isJetting();
            // Remote: a lone speed spike is likely knockback, so require
            // 5 ticks of sustained motion.
            s.jetTicks = (hs > 0.5 || vs > 0.28) ? s.jetTicks + 1 : 0;
            // Any tick below both thresholds resets the count, so a short burst never reaches 5.
            return s.jetTicks >= 5;
        }
        SuitTier tier = SuitHelper.getWornTier(p);
        if (tier == null || !tier.hasRepulsors()) return false; // repulsors only
        if (p.onGround() || p.isPassenger() || p.isFallFlying()
                || p.isInWater() || p.getAbilities().flying || p.isSpectator()) {
            return false;
        }
        // Local: actual input state (thrust / hover hold). Remote: descent
        // slower than freefall means the repulsors are working.
        if (p == mc.player) {
            return ClientSuitEvents.isThrusting() || ClientSuitEvents.isHoverHold();
        }
        // This threshold is looser than the flying-hero one (-0.3), so a faster sink still counts
        // as repulsor flight.
        return p.getY() - p.yo > -0.45;
    }

    /** Lean in degrees, scaled by the flight blend. */
    public static float lean(Player player, float partialTick) {
        State s = STATES.get(player.getId());
        if (s == null) return 0.0F;
        // The lean is multiplied by the blend, so it fades in and out with the stance even when
        // the target lean is already high.
        return Mth.lerp(partialTick, s.leanO, s.lean) * Mth.lerp(partialTick, s.blendO, s.blend);
    }

    /** The flight stance fraction (0 standing, 1 full flight). */
    public static float blend(Player player, float partialTick) {
        State s = STATES.get(player.getId());
        return s == null ? 0.0F : Mth.lerp(partialTick, s.blendO, s.blend);
    }

    /** One entry per render Pre: whether applyLean pushed a pose. */
    private static final ArrayDeque<Boolean> PUSHED = new ArrayDeque<>();

    /**
     * LOWEST priority, so handlers that cancel at higher priorities have already run and a
     * cancelled render pushes nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        // Every handled Pre pushes an entry and the matching Post pops it.
        if (event.isCanceled()) return;
        // PUSHED is a stack, so nested Pre/Post pairs each pop their own entry.
        PUSHED.push(applyLean(event.getEntity(), event.getPoseStack(), event.getPartialTick()));
    }

    /** Lean the whole model forward about a pivot above the feet — shared
     *  with other renders that must lean with the body. Returns whether it
     *  pushed a pose. */
    public static boolean applyLean(Player p, PoseStack ps, float pt) {
        float lean = lean(p, pt);
        // A near-zero lean pushes nothing. The false entry tells Post not to pop.
        if (lean < 0.5F) return false;
        ps.pushPose();
        // The rotation axis (cos yaw, 0, sin yaw) is horizontal and perpendicular to the body's
        // facing, so the model tips forward.
        float yaw = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot) * Mth.DEG_TO_RAD;
        // Rotate about a pivot 0.9 blocks up, around the axis across the body.
        ps.translate(0.0D, 0.9D, 0.0D);
        ps.mulPose(new Quaternionf().rotationAxis(
                lean * Mth.DEG_TO_RAD, Mth.cos(yaw), 0.0F, Mth.sin(yaw)));
        ps.translate(0.0D, -0.9D, 0.0D);
        return true;
    }

    @SubscribeEvent
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        // This pops the pose only when this render's Pre pushed one. The empty check tolerates a
        // Post with no entry.
        if (!PUSHED.isEmpty() && PUSHED.pop()) event.getPoseStack().popPose();
    }

    /** A cancelled Pre never gets its Post, so pop a pushed pose here or
     *  every later layer renders rotated. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderCancelled(RenderPlayerEvent.Pre event) {
        // This also receives cancelled events. It acts only when the Pre ended cancelled and pops
        // the top entry.
        if (event.isCanceled() && !PUSHED.isEmpty() && PUSHED.pop()) {
            event.getPoseStack().popPose();
        }
    }

    /** Replace the limb poses with the flight stance, blended by the flight
     *  factor so takeoff and landing ease in and out. */
    public static void apply(HumanoidModel<?> m, LivingEntity entity, float ageInTicks) {
        if (!(entity instanceof Player p)) return;
        Minecraft mc = Minecraft.getInstance();
        // No flight pose for the local player in first person.
        if (p == mc.player && mc.options.getCameraType().isFirstPerson()) return;
        // The model hook gets no partial tick, so it is read from the game timer.
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(false);
        float b = blend(p, pt);
        if (b <= 0.001F) return;
        float leanDeg = lean(p, pt);
        // Lean factor: 0 upright, 1 at a 75-degree lean or more.
        float lf = Mth.clamp(leanDeg / 75.0F, 0.0F, 1.0F);
        // The crouch offsets are only undone past half blend. Below that, the crouch pose still
        // shows through the lerp.
        if (m.crouching && b > 0.5F) {
            // Undo the crouch offsets while flying.
            m.body.xRot = 0.0F;
            m.body.y = 0.0F;
            m.head.y = 0.0F;
            m.rightArm.y = 2.0F;
            m.leftArm.y = 2.0F;
            m.rightLeg.y = 12.0F;
            m.leftLeg.y = 12.0F;
            m.rightLeg.z = 0.1F;
            m.leftLeg.z = 0.1F;
        }
        // Arms are left alone while swinging or using an item.
        if (m.attackTime <= 0.0F && !p.isUsingItem()) {
            float bob = Mth.sin(ageInTicks * 0.12F) * 0.03F;
            // In radians: 0.5 when upright and 0.08 at full lean.
            float spread = 0.42F * (1.0F - lf) + 0.08F; // away from the body: no body clip
            float sweep = 0.22F * lf;
            if (isThor(p)) {
                // Hammer arm raised overhead.
                rot(m.rightArm, b, -2.9F + bob, 0.0F, 0.1F);
                rot(m.leftArm, b, sweep - bob, 0.0F, -spread);
            } else {
                rot(m.rightArm, b, sweep + bob, 0.0F, spread);
                rot(m.leftArm, b, sweep - bob, 0.0F, -spread);
            }
        }
        // Legs trail with a gentle sway, slightly apart.
        float dangle = Mth.sin(ageInTicks * 0.09F) * 0.06F * (1.0F - lf);
        rot(m.rightLeg, b, 0.05F + dangle, 0.0F, 0.04F);
        rot(m.leftLeg, b, 0.02F - dangle, 0.0F, -0.04F);
        // Tilt the head back against the lean so it keeps looking ahead,
        // and sync the hat layer.
        m.head.xRot = Mth.lerp(b, m.head.xRot, Mth.clamp(m.head.xRot - leanDeg * Mth.DEG_TO_RAD, -1.55F, 0.9F));
        // Copied after the head's final rotation so the hat layer matches it.
        m.hat.copyFrom(m.head);
    }

    /**
     * Lerps from the current pose toward the target. A blend of 1 replaces it outright and 0
     * leaves it untouched.
     */
    private static void rot(ModelPart part, float blend, float x, float y, float z) {
        part.xRot = Mth.lerp(blend, part.xRot, x);
        part.yRot = Mth.lerp(blend, part.yRot, y);
        part.zRot = Mth.lerp(blend, part.zRot, z);
    }

    private FlightPoseClient() {}
}
