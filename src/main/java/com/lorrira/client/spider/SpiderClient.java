package com.lorrira.client.spider;

import com.mojang.blaze3d.platform.InputConstants;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.network.AbilityPayload;
import com.lorrira.network.SpiderInputPayload;
import com.lorrira.registry.ModParticles;
import com.lorrira.spider.SpiderServer;
import com.lorrira.spider.SpiderSuit;
import com.lorrira.spider.SpiderVisuals;
import com.lorrira.spider.tech.WebTech;
import com.lorrira.spider.tech.WebTechClientState;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side driver for the spider move set.
 *
 * Handles swinging on web, clinging to walls and crawling on the ceiling,
 * plus a toggleable crawl mode that makes the player stick to walls they
 * push into.
 *
 * Whenever a mode is active we write our own velocity and zero fall distance
 * every tick, overriding vanilla gravity. The input payload sends what we're
 * doing to the server so other players see the web/crawl too.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class SpiderClient {

    public static final KeyMapping WEB_KEY = new KeyMapping(
            "key.lorrira.web", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.lorrira");

    public static final KeyMapping CRAWL_KEY = new KeyMapping(
            "key.lorrira.crawl", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "key.categories.lorrira");

    /** Sends the web shot ability to the server. */
    public static final KeyMapping WEB_SHOT_KEY = new KeyMapping(
            "key.lorrira.web_shot", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.lorrira");

    /** Sends the web cycle ability to the server. */
    public static final KeyMapping WEB_CYCLE_KEY = new KeyMapping(
            "key.lorrira.web_cycle", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "key.categories.lorrira");

    // ---- geometry helpers ----
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * The order matters only for ties in tryCling, where the earlier entry wins.
     */
    private static final Vec3[] HORIZONTAL = {
            new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1)
    };

    // ---- swing state ----
    private static final double BASE_WEB = 60.0;
    private static final double BASE_SPEED = 2.6;

    // Tech-scaled stats, refreshed every tick from the unlocked web tech.
    private static double MAX_WEB = BASE_WEB;
    private static double MAX_SPEED = BASE_SPEED;

    /** Ids of entities this client has currently glowing via Sense Overdrive. */
    private static final Set<Integer> SENSED = new HashSet<>();

    private static boolean webOn;
    private static boolean webKeyPrev;
    /**
     * anchor is the exact hit point used for the rope. anchorBlock is only checked to notice the
     * block being broken.
     */
    private static Vec3 anchor = Vec3.ZERO;
    private static BlockPos anchorBlock = BlockPos.ZERO;
    private static double ropeLength;
    private static int webAge;
    private static int webCooldown;

    // ---- crawl state ----
    private static boolean crawlMode;     // Z: sticking enabled
    private static boolean crawling;      // currently attached to a surface
    /**
     * This is always an axis-aligned unit vector. It is only ever set to UP, (0,-1,0), a negated
     * HORIZONTAL entry, or the output of axis(). That is why exact equals() in sync and the -0.5
     * test in onCeiling are enough.
     */
    private static Vec3 normal = UP;      // unit vector away from surface
    private static Vec3 heading = new Vec3(0, 0, 1); // direction we face while inverted
    private static int crawlCooldown;
    private static int wrapTicks;
    private static Vec3 wrapPush = Vec3.ZERO;
    private static boolean jumpWasDown;
    private static final double CRAWL_SPEED = 0.26;
    private static final double CRAWL_SPRINT = 0.4;
    private static final int LOST_GRACE = 4;

    // ---- movement impulses captured from the input ----
    private static float inForward, inLeft;

    /** Whether crawl (stick-to-walls) mode is toggled on. */
    public static boolean isCrawlMode() {
        return crawlMode;
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(WEB_KEY);
        event.register(CRAWL_KEY);
        event.register(WEB_SHOT_KEY);
        event.register(WEB_CYCLE_KEY);
    }

    // ---- input override ----

    /**
     * Record the movement impulses, then zero them while crawling so vanilla's
     * input handling can't fight our velocity.
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Input in = event.getInput();
        inForward = in.forwardImpulse;
        inLeft = in.leftImpulse;
        inJump = in.jumping;
        // The impulses are recorded before they are zeroed, so tickCrawl still reads the player's
        // real input.
        if (crawling) {
            in.forwardImpulse = 0f;
            in.leftImpulse = 0f;
            in.jumping = false;
        }
    }

    private static boolean onCeiling() {
        // Because normal is axis-aligned, this is true only for (0,-1,0).
        return normal.y < -0.5;
    }

    private static boolean inJump;

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Runs before the player ticks, so the pose is already SWIMMING when vanilla updates the
        // hitbox. The Post handler re-asserts it afterwards.
        if (player == null || !crawling || !onCeiling()) return;
        // Keep swimming pose on the ceiling so nothing stands us back up mid-tick.
        if (player.getPose() != Pose.SWIMMING) {
            player.setPose(Pose.SWIMMING);
        }
    }

    // ---- main tick ----

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            webOn = false;
            crawling = false;
            crawlMode = false;
            SENSED.clear();
            SpiderVisuals.clear();
            return;
        }

        SpiderVisuals.tick();
        updateRemoteEffects(mc);

        if (!SpiderSuit.isWearingFullSuit(player)) {
            if (webOn) endWeb(player, false);
            if (crawling) endCrawl(player);
            crawlMode = false;
            unglowSensed(mc);
            // Drain queued presses so nothing fires the instant the suit goes on.
            while (CRAWL_KEY.consumeClick()) {}
            while (WEB_SHOT_KEY.consumeClick()) {}
            while (WEB_CYCLE_KEY.consumeClick()) {}
            sync(player);
            // Visuals are still published as off, so a removed suit clears our own web and crawl
            // display.
            SpiderVisuals.set(player.getId(), false, anchor, false, normal, heading);
            return;
        }

        // Presses made while a screen is open are still consumed, but they send nothing.
        boolean inGame = mc.screen == null;
        if (webCooldown > 0) webCooldown--;
        if (crawlCooldown > 0) crawlCooldown--;

        // ---- toggle crawl mode ----
        while (CRAWL_KEY.consumeClick()) {
            crawlMode = !crawlMode;
            if (!crawlMode && crawling) endCrawl(player);
            player.displayClientMessage(Component.translatable(
                    crawlMode ? "message.lorrira.crawl.on" : "message.lorrira.crawl.off"), true);
            mc.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.SPIDER_STEP, crawlMode ? 1.4f : 0.9f, 0.5f));
        }

        // ---- web shot / cycle abilities are handled by the server ----
        while (WEB_SHOT_KEY.consumeClick()) {
            if (inGame) {
                PacketDistributor.sendToServer(new AbilityPayload(33, true));
            }
        }
        while (WEB_CYCLE_KEY.consumeClick()) {
            if (inGame) {
                PacketDistributor.sendToServer(new AbilityPayload(34, true));
            }
        }
        // Ability 7 key: sent to the server together with a hand swing.
        while (ClientSuitEvents.ABILITY_7_KEY.consumeClick()) {
            if (inGame) {
                PacketDistributor.sendToServer(new AbilityPayload(18, true));
                player.swing(InteractionHand.MAIN_HAND);
            }
        }

        // ---- web: hold to shoot, release to launch ----
        boolean webDown = inGame && WEB_KEY.isDown();
        // This is a rising edge only. Holding the key after a missed or refused shot does not
        // retry every tick; the key must be released first.
        if (webDown && !webKeyPrev && !webOn && webCooldown == 0 && !crawling) {
            shootWeb(mc, player);
        }
        if (!webDown && webOn) {
            endWeb(player, true);
        }
        webKeyPrev = webDown;

        if (webOn) tickWeb(mc, player);

        // ---- wall-cling: crawl mode, pushing into a surface ----
        if (crawlMode && !crawling && crawlCooldown == 0
                && !player.isInWater() && !player.isInLava()
                && !player.getAbilities().flying) {
            // Attaching drops the web without the launch boost.
            if (tryCling(mc, player) && webOn) {
                // Clinging while on a web drops the web.
                endWeb(player, false);
            }
        }

        if (crawling) {
            if (player.isInWater() || player.isInLava()) {
                endCrawl(player);
            } else {
                tickCrawl(mc, player);
            }
        }
        if (crawling && onCeiling() && player.getPose() != Pose.SWIMMING) {
            // Keep us in the crawl pose; don't let anything stand us back up.
            player.setPose(Pose.SWIMMING);
        }

        // ---- tech sync: web length / swing speed, glide, Sense Overdrive ----
        boolean turbine = WebTechClientState.has(WebTech.TURBINE_SWING);
        // These values are read by shootWeb and tickWeb earlier in this tick, so unlocking the
        // tech takes effect on the following tick. With Turbine Swing the web reaches 90 blocks.
        MAX_WEB = turbine ? BASE_WEB * 1.5 : BASE_WEB;
        MAX_SPEED = turbine ? BASE_SPEED * 1.3 : BASE_SPEED;

        // ---- Web Wings: hold JUMP while falling to glide toward the
        // facing direction with a capped fall speed. ----
        if (WebTechClientState.has(WebTech.WEB_WINGS)
                && inGame && inJump && !webOn && !crawling
                && !player.onGround() && !player.isInWater()
                && !player.getAbilities().flying
                && player.getDeltaMovement().y < -0.25) {
            Vec3 v = player.getDeltaMovement();
            Vec3 look = player.getLookAngle();
            Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
            // Horizontal velocity eases 8% per tick toward 0.7 blocks per tick in the look
            // direction.
            double vx = v.x + (flat.x * 0.7 - v.x) * 0.08;
            double vz = v.z + (flat.z * 0.7 - v.z) * 0.08;
            player.setDeltaMovement(vx, Math.max(v.y, -0.12), vz);
            // The fall cap is above the -0.25 entry threshold. The glide therefore only re-engages
            // once gravity has built the fall back past -0.25.
            if (player.tickCount % 3 == 0) {
                player.level().addParticle(ModParticles.DUST.get(),
                        player.getX(), player.getY() + 1.0, player.getZ(), 0, 0, 0);
            }
        }

        // Sense Overdrive: hold shift to mark nearby enemies with glowing.
        boolean overdrive = inGame && player.isShiftKeyDown()
                && WebTechClientState.has(WebTech.SENSE_OVERDRIVE);
        if (overdrive && player.tickCount % 5 == 0) {
            // Rescanned every 5 ticks within 24 blocks. Every entity ever marked stays glowing
            // until shift is released, even if it leaves range.
            for (Entity e : mc.level.getEntities(player,
                    player.getBoundingBox().inflate(24),
                    ent -> ent instanceof Enemy
                            && ent.isAlive())) {
                e.setGlowingTag(true);
                SENSED.add(e.getId());
            }
        } else if (!overdrive && !SENSED.isEmpty()) {
            unglowSensed(mc);
        }

        // Drive leg/limb animation from our own motion while crawling or swinging.
        if (crawling || webOn) {
            float speed = (float) player.getDeltaMovement().length();
            // The animation saturates at 0.25 blocks per tick of motion.
            player.walkAnimation.update(Math.min(1f, speed * 4f), 0.4f);
        }

        sync(player);
        SpiderVisuals.set(player.getId(), webOn, anchor, crawling, normal, heading);
    }

    /** Takes the client glow off every enemy Sense Overdrive marked, and forgets them. */
    private static void unglowSensed(Minecraft mc) {
        for (int id : SENSED) {
            Entity e = mc.level.getEntity(id);
            if (e != null) e.setGlowingTag(false);
        }
        SENSED.clear();
    }

    // ---------------- Web swinging ----------------

    private static void shootWeb(Minecraft mc, LocalPlayer player) {
        // With a pull target present there's no rope to attach: hand the
        // press to the server instead.
        if (SpiderServer.pullTarget(player) != null) {
            PacketDistributor.sendToServer(new AbilityPayload(15, true));
            webCooldown = 25;
            mc.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.FISHING_BOBBER_THROW, 1.8f, 0.5f));
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        BlockHitResult hit = mc.level.clip(new ClipContext(eye, eye.add(look.scale(MAX_WEB)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss costs 8 ticks of cooldown. A handed-off pull costs 25.
        if (hit.getType() != HitResult.Type.BLOCK) {
            webCooldown = 8;
            return;
        }
        anchor = hit.getLocation();
        anchorBlock = hit.getBlockPos();
        webAge = 0;
        ropeLength = -1;
        webOn = true;
        mc.getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.FISHING_BOBBER_THROW, 1.8f, 0.5f));
    }

    private static void tickWeb(Minecraft mc, LocalPlayer player) {
        webAge++;
        // Breaking the anchor block ends the web with the launch boost, the same as releasing the
        // key.
        if (mc.level.getBlockState(anchorBlock).isAir() || player.isInWater() || player.isInLava()) {
            endWeb(player, true);
            return;
        }
        // Give the freshly cast web a few ticks before applying any constraint.
        if (webAge < 3) return;

        Vec3 center = player.getBoundingBox().getCenter();
        Vec3 toAnchor = anchor.subtract(center);
        double d = toAnchor.length();
        Vec3 v = player.getDeltaMovement();

        // A rope length of -1 means "not fixed yet". It is set on the first tick after the
        // three-tick grace. It is capped at MAX_WEB even if we have already drifted farther away.
        if (ropeLength < 0) {
            // First active tick: fix the rope length; from the ground, hop toward the anchor.
            ropeLength = Math.min(MAX_WEB, d);
            if (player.onGround()) {
                Vec3 launch = toAnchor.normalize();
                v = v.add(launch.x * 0.62, 0.6, launch.z * 0.62);
            }
        }

        // Undo vanilla air damping so the gravity we add below gives a
        // proper pendulum.
        if (!player.onGround()) {
            // Vanilla multiplies airborne velocity by 0.91 horizontally and 0.98 vertically after
            // the move. Dividing those out first and applying our own 0.995/0.998 leaves the swing
            // almost undamped. The extra -0.03 adds to vanilla gravity. Example: v.x = 0.5 becomes
            // 0.547 here and about 0.498 after vanilla's 0.91.
            v = new Vec3(v.x / 0.91 * 0.995, v.y / 0.98 * 0.998 - 0.03, v.z / 0.91 * 0.995);
        }

        // Pull slightly toward the anchor while airborne and far from it.
        Vec3 dir = d > 1.0E-4 ? toAnchor.scale(1.0 / d) : UP;
        if (!player.onGround() && d > 3) {
            // The pull grows with distance and is capped. Example: d = 20 gives 0.02 + 0.016 =
            // 0.036, and from d = 31.25 onward it stays at 0.045.
            double gain = 0.02 + Math.min(0.025, d * 0.0008);
            v = v.add(dir.scale(gain));
        }

        // Very little steering — just enough to accent, never enough to re-aim.
        if (inForward > 0 && !player.onGround()) {
            Vec3 look = player.getLookAngle();
            // Only the part of the look that is perpendicular to the rope is kept. Steering
            // therefore swings us sideways and never lengthens or shortens the rope directly.
            Vec3 lat = look.subtract(dir.scale(look.dot(dir)));
            if (lat.lengthSqr() > 0.001) v = v.add(lat.normalize().scale(0.045 * inForward));
        }
        // Jump reels in 0.4 per tick down to 2.5 blocks, and sneak pays out 0.3 per tick up to
        // MAX_WEB. Both can apply in the same tick.
        if (inJump) ropeLength = Math.max(2.5, ropeLength - 0.4);
        if (player.isShiftKeyDown()) ropeLength = Math.min(MAX_WEB, ropeLength + 0.3);

        // Rigid inextensible tether: once we'd drift past the rope, kill the outward
        // radial speed and pull back toward the rope length.
        Vec3 next = center.add(v);
        Vec3 nextDir = anchor.subtract(next);
        double nd = nextDir.length();
        // The check uses the predicted next center, not the current one, so the constraint acts
        // before the rope is overrun. Only the outward radial part of v is removed, so tangential
        // swing speed is kept.
        if (nd > ropeLength && nd > 1.0E-4) {
            Vec3 in = nextDir.scale(1.0 / nd);
            double outward = -v.dot(in);
            if (outward > 0) v = v.add(in.scale(outward));
            // This corrective pull is 15% of the overshoot, capped at 0.25 per tick. Example: 1.0
            // block past the rope gives 0.15, and anything past about 1.67 blocks gives the full
            // 0.25.
            v = v.add(in.scale(Math.min(0.25, (nd - ropeLength) * 0.15)));
        }

        double sp = v.length();
        // The speed cap is in blocks per tick: 2.6, or 3.38 with Turbine Swing.
        if (sp > MAX_SPEED) v = v.scale(MAX_SPEED / sp);

        player.setDeltaMovement(v);
        player.fallDistance = 0;
    }

    private static void endWeb(LocalPlayer player, boolean launch) {
        if (!webOn) return;
        webOn = false;
        webCooldown = 3;
        // The launch boost only applies if the web lived long enough to constrain us. Example: v =
        // (0.5, 0.2, 0) leaves as (0.59, 0.48, 0). A fast fall only gets +0.1 lift.
        if (launch && webAge >= 3) {
            Vec3 v = player.getDeltaMovement();
            double lift = v.y > -0.1 ? 0.28 : 0.1;
            player.setDeltaMovement(v.x * 1.18, v.y + lift, v.z * 1.18);
        }
    }

    // ---------------- Crawling / wall clinging ----------------

    private static double rayDistance(Level level, LocalPlayer p, Vec3 from, Vec3 dirUnit, double max) {
        BlockHitResult hit = level.clip(new ClipContext(from, from.add(dirUnit.scale(max)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return hit.getType() == HitResult.Type.BLOCK
                ? hit.getLocation().distanceTo(from) : -1;
    }

    /** Distance from center to hull edge along a unit direction. */
    private static double halfExtent(LocalPlayer p, Vec3 dirUnit) {
        return Math.abs(dirUnit.y) > 0.5 ? p.getBbHeight() * 0.5 : p.getBbWidth() * 0.5;
    }

    /**
     * Gap (blocks of air) between our hull and the nearest wall in a unit
     * direction, across three parallel rays so edges and corners still read
     * correct. Negative = nothing within reach.
     */
    private static double gap(Level level, LocalPlayer p, Vec3 dirUnit, double tol) {
        // Three parallel rays offset sideways, and the smallest gap wins. Each ray reaches half +
        // tol, so any result is between 0 and tol, and a result is only negative when all three
        // rays miss.
        Vec3 c = p.getBoundingBox().getCenter();
        double half = halfExtent(p, dirUnit);
        double best = -1;
        Vec3 side = Math.abs(dirUnit.y) > 0.5 ? new Vec3(1, 0, 0) : UP;
        // Vertical probes are spread 0.2 along X. Horizontal probes are spread 35% of the hitbox
        // height up and down.
        double a = Math.abs(dirUnit.y) > 0.5 ? 0.2 : p.getBbHeight() * 0.35;
        for (double off : new double[]{0, a, -a}) {
            double r = rayDistance(level, p, c.add(side.scale(off)), dirUnit, half + tol);
            if (r >= 0 && (best < 0 || r - half < best)) best = Math.max(0, r - half);
        }
        return best;
    }

    /** Camera facing as a horizontal-plane unit vector, defaulting to +Z. */
    private static Vec3 horizontalLook(LocalPlayer p) {
        Vec3 l = p.getLookAngle();
        Vec3 h = new Vec3(l.x, 0, l.z);
        return h.lengthSqr() > 1.0E-4 ? h.normalize() : new Vec3(0, 0, 1);
    }

    /** Move vector along our surface: on walls forward is +Y and strafing
     *  follows the camera; on the ceiling we move relative to the horizontal look. */
    private static Vec3 inputMove(LocalPlayer p) {
        Vec3 fwd;
        Vec3 right;
        if (onCeiling()) {
            fwd = horizontalLook(p);
            // Facing +Z, this gives -X, which is the player's right. This matches the minus sign
            // on inLeft below.
            right = fwd.cross(UP).normalize();
        } else {
            fwd = UP;
            // Camera right projected onto the wall plane.
            Vec3 r = horizontalLook(p).cross(UP);
            r = r.subtract(normal.scale(r.dot(normal)));
            // When the camera looks along the wall, its right vector is parallel to normal and
            // projects to nothing, so right is taken from the wall itself.
            right = r.lengthSqr() > 1.0E-3 ? r.normalize() : normal.cross(UP).normalize();
        }
        Vec3 out = fwd.scale(inForward).add(right.scale(-inLeft));
        // The vector is normalized only when longer than 1. Diagonal input is not faster, and
        // partial input keeps its smaller length.
        return out.lengthSqr() > 1.0 ? out.normalize() : out;
    }

    private static boolean tryCling(Minecraft mc, LocalPlayer player) {
        Level level = player.level();
        Vec3 look = player.getLookAngle();

        // First: a ceiling directly above the head while airborne.
        if (!player.onGround() && (player.verticalCollision || inJump)
                && player.getDeltaMovement().y >= -0.05) {
            double up = gap(level, player, UP, 0.3);
            if (up >= 0 && up < 0.15) {
                startCrawl(player, new Vec3(0, -1, 0));
                return true;
            }
        }

        // Walls: only when pushing forward, airborne or on a web.
        boolean pushing = inForward > 0 || !player.onGround() || webOn;
        if (!pushing) return false;

        int best = -1;
        double bestScore = -9;
        for (int i = 0; i < HORIZONTAL.length; i++) {
            double g = gap(level, player, HORIZONTAL[i], 0.25);
            // A wall only counts within 0.12 blocks. The score prefers walls we face, then nearer
            // ones. Ties keep the earlier HORIZONTAL entry.
            if (g < 0 || g > 0.12) continue;
            double score = HORIZONTAL[i].dot(look) - g;
            // While grounded the wall must be roughly ahead.
            if (score > bestScore && (HORIZONTAL[i].dot(look) > 0.2 || !player.onGround())) {
                best = i;
                bestScore = score;
            }
        }
        if (best < 0) return false;
        // From the ground, a nearby wall is not enough; we must actually be pushing into it.
        if (!player.horizontalCollision && player.onGround()) return false;

        startCrawl(player, HORIZONTAL[best].scale(-1));
        return true;
    }

    private static void startCrawl(LocalPlayer player, Vec3 newNormal) {
        normal = newNormal;
        heading = onCeiling() ? horizontalLook(player) : UP;
        crawling = true;
        wrapTicks = 0;
        lostTicks = 0;
        if (onCeiling()) player.setPose(Pose.SWIMMING);
        // The jump still held from the approach would otherwise count as a fresh press and detach
        // us on the next tick.
        jumpWasDown = true; // ignore the jump that launched us into the surface
        player.setDeltaMovement(Vec3.ZERO);
        player.level().playLocalSound(player.getX(), player.getY(), player.getZ(),
                SoundEvents.SPIDER_STEP, SoundSource.PLAYERS, 0.5f, 1.5f, false);
    }

    // ---- movement ----

    private static void tickCrawl(Minecraft mc, LocalPlayer player) {
        Level level = player.level();
        Vec3 look = player.getLookAngle();

        // Jump = detach with a bounce away from the surface, along the look and up.
        boolean jumpEdge = inJump && !jumpWasDown;
        jumpWasDown = inJump;
        if (jumpEdge) {
            Vec3 launch = normal.scale(0.55)
                    .add(look.scale(0.5))
                    .add(0, 0.25, 0);
            endCrawl(player);
            player.setDeltaMovement(launch);
            crawlCooldown = 10; // brief gap so the fresh arc clears the wall
            return;
        }

        Vec3 move = inputMove(player);
        Vec3 moveDir = move.lengthSqr() > 1.0E-4 ? move.normalize() : Vec3.ZERO;
        Vec3 into = normal.scale(-1); // wallward

        // Grounded on a wall while moving downward: let go at the base of the face.
        if (!onCeiling() && player.onGround() && moveDir.y < -0.1) {
            endCrawl(player);
            crawlCooldown = 8;
            return;
        }

        // Inside corner: a surface right ahead in the move direction becomes
        // the new surface.
        if (moveDir != Vec3.ZERO) {
            Vec3 ahead = axis(moveDir);
            double g = gap(level, player, ahead, 0.3);
            // The dot test stops the surface we are already on from being picked as the one ahead.
            if (g >= 0 && g < 0.1 && ahead.dot(into) < 0.5) {
                switchSurface(player, ahead.scale(-1));
                into = normal.scale(-1);
                move = inputMove(player);
            }
        }

        double surfaceGap = gap(level, player, into, 0.5);
        if (surfaceGap < 0) {
            // Outside corner: step past the edge and wrap onto the next face.
            if (wrapOutsideCorner(level, player, into, moveDir)) return;
            // The surface is gone and no wrap was found. Stay attached for a short grace period
            // before falling.
            if (holdOn(player)) return;
            endCrawl(player);
            return;
        }
        lostTicks = 0;

        double speed = mc.options.keySprint.isDown() ? CRAWL_SPRINT : CRAWL_SPEED;
        // The stick pull grows with the gap. Example: surfaceGap 0 gives 0.03 and surfaceGap 0.5 gives 0.33. The
        // gap tolerance of 0.5 keeps it under the 0.35 clamp.
        double stick = Mth.clamp(surfaceGap * 0.6 + 0.03, 0.03, 0.35);
        Vec3 v = move.scale(speed).add(into.scale(stick));

        if (player.getPose() == Pose.SWIMMING && !onCeiling()) {
            // Still in the swimming pose off the ceiling: push down a little.
            v = v.add(0, -0.2, 0);
        }

        if (wrapTicks > 0) {
            v = v.add(wrapPush);
            wrapTicks--;
        }

        if (onCeiling()) {
            if (move.lengthSqr() > 1.0E-4) {
                // Each tick heading moves 35% of the way toward the move direction and is kept
                // horizontal, so turns on the ceiling are smoothed over a few ticks.
                heading = heading.lerp(move.normalize(), 0.35);
                heading = new Vec3(heading.x, 0, heading.z);
                heading = heading.lengthSqr() > 1.0E-4 ? heading.normalize() : horizontalLook(player);
            }
        } else {
            heading = UP;
        }

        player.setDeltaMovement(v);
        player.fallDistance = 0;
    }

    /** Which axis a unit direction is mostly along, as a signed unit vector. */
    private static Vec3 axis(Vec3 dir) {
        double ax = Math.abs(dir.x), ay = Math.abs(dir.y), az = Math.abs(dir.z);
        // Ties favour Y, then X.
        if (ay >= ax && ay >= az) return new Vec3(0, Math.signum(dir.y), 0);
        return ax >= az ? new Vec3(Math.signum(dir.x), 0, 0) : new Vec3(0, 0, Math.signum(dir.z));
    }

    /** Move the crawl onto a new supporting surface without detaching. */
    private static void switchSurface(LocalPlayer player, Vec3 newNormal) {
        boolean wasCeiling = onCeiling();
        normal = newNormal;
        if (onCeiling() && !wasCeiling) {
            // Raise the position by the height lost when switching to the swimming pose.
            double lift = Math.max(0, player.getBbHeight() - 0.6);
            player.setPose(Pose.SWIMMING);
            player.setPos(player.getX(), player.getY() + lift, player.getZ());
            heading = horizontalLook(player);
        } else if (!onCeiling()) {
            heading = UP;
        }
    }

    /** Try to step past the corner you're walking off and stick to the next face. */
    private static boolean wrapOutsideCorner(Level level, LocalPlayer player, Vec3 into, Vec3 moveDir) {
        if (moveDir == Vec3.ZERO) return false;
        Vec3 mDir = axis(moveDir);

        // Climbing off the top of a wall: detach with a hop up and over the edge.
        if (!onCeiling() && mDir.y > 0.5) {
            endCrawl(player);
            player.setDeltaMovement(into.scale(0.3).add(0, 0.48, 0));
            crawlCooldown = 10;
            return true;
        }
        if (mDir.y < -0.5) return false; // walking off a ledge: nothing to wrap onto

        // Probe from just past this face's edge back toward the new face.
        Vec3 corner = player.getBoundingBox().getCenter()
                .add(mDir.scale(0.7)).add(into.scale(0.7));
        double d = rayDistance(level, player, corner, mDir.scale(-1), 1.2);
        if (d < 0) return false;

        // Wrap: the new face is +mDir. Flip the surface in one tick, push the
        // velocity around the corner, then keep pressing into the old wall
        // direction for a few ticks.
        normal = mDir;
        heading = onCeiling() ? horizontalLook(player) : UP;
        // For the next three ticks tickCrawl adds this push, keeping us pressed around the corner
        // until the new face is in reach.
        wrapPush = into.scale(0.32);
        wrapTicks = 3;
        player.setDeltaMovement(mDir.scale(0.12).add(wrapPush));
        lostTicks = 0;
        return true;
    }

    /** Ticks the surface has been out of reach while crawling. */
    private static int lostTicks;

    /** Hold on for a few ticks after losing the surface; false once the grace runs out. */
    private static boolean holdOn(LocalPlayer player) {
        // With LOST_GRACE at 4, we hold for four ticks and let go on the fifth.
        if (++lostTicks > LOST_GRACE) {
            lostTicks = 0;
            return false;
        }
        player.setDeltaMovement(normal.scale(-0.15));
        player.fallDistance = 0;
        return true;
    }

    private static void endCrawl(LocalPlayer player) {
        if (!crawling) return;
        crawling = false;
        // At least 5 ticks before re-clinging. A longer cooldown that is already set is never
        // shortened.
        crawlCooldown = Math.max(crawlCooldown, 5);
        // A small nudge off the surface so we do not re-touch it on the same tick.
        player.setDeltaMovement(player.getDeltaMovement().add(normal.scale(0.06)));
    }

    /** Drive visuals for other players' webs/crawls from their broadcast state. */
    private static void updateRemoteEffects(Minecraft mc) {
        for (Map.Entry<Integer, SpiderVisuals.Visual> e : SpiderVisuals.all().entrySet()) {
            SpiderVisuals.Visual v = e.getValue();
            Entity ent = mc.level.getEntity(e.getKey());
            if (ent == null) continue;
            // Web ropes: once the web has been out for 3 ticks, spit a few
            // cobweb flecks at the anchor.
            if (v.web && !v.webFx && SpiderVisuals.clock - v.webStart >= 3) {
                v.webFx = true;
                ItemParticleOption puff = new ItemParticleOption(
                        ParticleTypes.ITEM, new ItemStack(Items.COBWEB));
                for (int i = 0; i < 6; i++) {
                    mc.level.addParticle(puff, v.anchor.x, v.anchor.y, v.anchor.z,
                            (Math.random() - 0.5) * 0.1, (Math.random() - 0.5) * 0.1,
                            (Math.random() - 0.5) * 0.1);
                }
            }
            // Crawlers: animate their limbs from actual movement speed.
            if (v.crawl && ent != mc.player && ent instanceof LivingEntity living) {
                Vec3 now = ent.position();
                Vec3 before = new Vec3(ent.xo, ent.yo, ent.zo);
                float speed = (float) now.distanceTo(before);
                living.walkAnimation.update(Math.min(1f, speed * 4f), 0.4f);
            }
        }
    }

    // ---- network (de-duplicated) ----

    private static boolean sentWeb, sentCrawl;
    private static Vec3 sentAnchor = Vec3.ZERO, sentNormal = Vec3.ZERO, sentHeading = Vec3.ZERO;
    private static int sendTimer;

    private static void sync(LocalPlayer p) {
        sendTimer++;
        // Heading counts as changed past about 20 degrees (dot below 0.94). While a mode is active
        // a keepalive goes out every 10 ticks. Once both are off, only the single transition is
        // sent.
        boolean stateChanged = webOn != sentWeb || crawling != sentCrawl
                || (webOn && !anchor.equals(sentAnchor))
                || (crawling && (!normal.equals(sentNormal) || heading.dot(sentHeading) < 0.94));
        boolean keepalive = (webOn || crawling) && sendTimer >= 10;
        if (!(stateChanged || keepalive)) return;
        sendTimer = 0;
        sentWeb = webOn;
        sentCrawl = crawling;
        sentAnchor = anchor;
        sentNormal = normal;
        sentHeading = heading;
        PacketDistributor.sendToServer(
                new SpiderInputPayload(webOn, anchor, crawling, normal, heading));
    }

    private SpiderClient() {}
}
