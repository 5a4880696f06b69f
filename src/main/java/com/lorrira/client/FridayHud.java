/*
 * Builds a tactical head-up overlay for the local player out of live game state. tick runs once
 * per game tick. It advances the boot counter and smooths speed, vertical rate and load from
 * position changes. It pushes samples into ring buffers for two sparklines and a synthetic pulse
 * trace, rescans nearby living entities every fourth tick, and appends events to a capped log.
 * render runs per frame, reads that shared static state without changing it, and draws each panel
 * in a fixed order through small drawing primitives; while boot is low it draws only the boot
 * sequence. reset clears the session fields so the boot sequence plays again.
 */
package com.lorrira.client;

import com.lorrira.suit.SuitTier;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * <b>F.R.I.D.A.Y. Tactical Interface</b> - a head-up overlay built from live
 * game state:
 *
 * <ul>
 *   <li><b>Analytics</b> - rolling histories of arc output and velocity,
 *       drawn as sparklines, plus a simulated pulse trace.</li>
 *   <li><b>Threat assessment</b> - scores every nearby contact from its
 *       attributes (attack damage, armour, max health).</li>
 *   <li><b>Tactical engine</b> - a lead indicator for the selected target,
 *       kill solutions against it, and a kill/engage timer.</li>
 * </ul>
 *
 * <p>Ambient data (data rain, system noise) is generated from pseudo-random
 * noise and timers.</p>
 */
public final class FridayHud {

    /**
     * Colours are 0xRRGGBB with no alpha byte; argb adds the alpha at each draw, so one colour
     * serves every fade level.
     */
    private static final int MAG = 0xFF3A78;
    private static final int MAG_DIM = 0x9A2A52;
    private static final int WHITE = 0xF2F0F4;
    private static final int GREY = 0x8E8A96;
    private static final int AMBER = 0xFFB23A;
    private static final int RED = 0xFF3030;
    private static final int GREEN = 0x58F08A;
    private static final int PANEL = 0x0C0610;

    // ---- rolling telemetry -------------------------------------------------
    private static final int GRAPH_LEN = 64;
    /**
     * Ring buffers of normalised 0..1 samples that share historyIndex as their write position;
     * graph reads them oldest first, starting at historyIndex.
     */
    private static final float[] POWER_HISTORY = new float[GRAPH_LEN];
    private static final float[] SPEED_HISTORY = new float[GRAPH_LEN];
    /**
     * Pulse trace with its own write position, heartIndex, so its length can differ from
     * GRAPH_LEN; bioPanel reads it oldest first.
     */
    private static final float[] HEART = new float[96];
    private static int historyIndex;
    private static int heartIndex;
    /**
     * Running beat count: each whole unit is one beat, and the fractional part picks the point on
     * the waveform in tick.
     */
    private static float heartPhase;
    /**
     * Eases toward a target rate computed each tick and starts at 72; it drives the trace speed,
     * the BPM readout and the derived stress and BP figures.
     */
    private static double bpm = 72;

    /**
     * Exponential moving averages updated in tick; gLoad starts at 1.0 so a standing player reads
     * 1 before any sample arrives.
     */
    private static double vy, gLoad = 1.0;
    /**
     * Previous per-tick displacement, kept so the change between two displacements gives
     * acceleration.
     */
    private static Vec3 lastVel = Vec3.ZERO;
    private static double speed;

    // ---- world analysis ----------------------------------------------------
    private static final double SCAN = 48.0;
    /**
     * Refilled every fourth tick and sorted most threatening first; between refreshes the render
     * panels read the same list, so their order and indices agree within a frame.
     */
    private static final List<LivingEntity> CONTACTS = new ArrayList<>();

    // ---- logs / session ----------------------------------------------------
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Newest entry first; log trims it to seven entries.
     */
    private static final ArrayDeque<String> LOG = new ArrayDeque<>();
    /**
     * Count of hits taken per attacking entity type; dossier turns it into the behaviour-model
     * bar, and reset leaves it untouched.
     */
    private static final Map<ResourceLocation, Integer> PROFILE = new HashMap<>();
    private static int kills;
    /**
     * -1 means no hostiles are in range; any other value is the game time at which hostiles first
     * appeared.
     */
    private static long combatSince = -1;
    @Nullable
    private static LivingEntity lastTarget;
    /**
     * -1 is a sentinel so the first tick after a reset records health without counting a drop.
     */
    private static float lastHealth = -1;

    /**
     * Setting boot to 0 makes render show only the boot sequence until the fade-in alpha reaches
     * 10, which happens at boot 2. The histories, bpm, speed averages and PROFILE keep their
     * values.
     */
    public static void reset() {
        boot = 0;
        CONTACTS.clear();
        LOG.clear();
        kills = 0;
        combatSince = -1;
        lastTarget = null;
        lastHealth = -1;
        // Clearing lastPos makes the next tick only seed the position, so a jump from a stale
        // position never enters the speed or load averages.
        lastPos = null;
    }

    public static void log(String line) {
        Minecraft mc = Minecraft.getInstance();
        long t = mc.level == null ? 0 : mc.level.getGameTime();
        // The stamp is whole seconds modulo 100000 plus the leftover ticks times 5 as a two-digit
        // fraction; game time 1234 gives "[00061.70]". Lines are upper-cased, and the trim after
        // insertion keeps at most seven.
        LOG.addFirst(String.format("[%05d.%02d] %s", (t / 20) % 100000, (t % 20) * 5, line.toUpperCase()));
        while (LOG.size() > 7) LOG.pollLast();
    }

    // ---- session telemetry -------------------------------------------------
    private static Vec3 lastPos;
    private static int boot; // boot-sequence progress

    /**
     * Order matters. Motion is smoothed before the speed sample is stored, and the hurt check runs
     * before the pulse target, which uses it. The pulse target reads the contact list from the
     * previous scan, since the rescan comes later in the method.
     */
    public static void tick(LocalPlayer player, SuitTier tier, float power, boolean thrusting) {
        // boot climbs to 60 and then stops; three of its values emit start-up log lines.
        if (boot < 60) {
            boot++;
            if (boot == 1) log("tac-os cold start");
            else if (boot == 20) log("threat engine online");
            else if (boot == 40) log("predictive combat model loaded");
        }

        Vec3 pos = player.position();
        if (lastPos != null) {
            Vec3 vel = pos.subtract(lastPos);
            // vel is blocks per tick, so ×20 gives blocks per second, blended in at 20 %. A steady
            // 0.5 blocks per tick settles at 10.
            speed = speed * 0.8 + vel.length() * 20.0 * 0.2;
            vy = vy * 0.7 + vel.y * 20.0 * 0.3;
            // The change in per-tick displacement times 20 twice gives blocks per second squared;
            // a displacement change of 0.05 per tick is 20.
            double accel = vel.subtract(lastVel).length() * 20.0 * 20.0;
            // With no acceleration the sample is exactly 1.0. An acceleration of 19.62 gives a
            // sample of 3.0, blended in at 15 %.
            gLoad = gLoad * 0.85 + (1.0 + accel / 9.81) * 0.15;
            lastVel = vel;
        }
        lastPos = pos;

        // The output history is random noise inside a band chosen by thrusting: 0.6–1.0 while
        // thrusting, 0.12–0.2 otherwise.
        POWER_HISTORY[historyIndex] = thrusting ? 0.6f + RANDOM.nextFloat() * 0.4f : 0.12f + RANDOM.nextFloat() * 0.08f;
        // Speed is normalised so 60 fills the graph; anything faster is capped at 1.
        SPEED_HISTORY[historyIndex] = (float) Math.min(1.0, speed / 60.0);
        // Advancing after both writes leaves historyIndex on the oldest sample, which is where
        // graph starts reading.
        historyIndex = (historyIndex + 1) % GRAPH_LEN;

        float health = player.getHealth();
        // Only a drop between consecutive ticks counts; healing or unchanged health never
        // triggers, and the -1 sentinel blocks the first tick.
        boolean hurt = lastHealth >= 0 && health < lastHealth;
        if (hurt) {
            LivingEntity by = player.getLastHurtByMob();
            if (by != null) {
                ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(by.getType());
                // merge starts a new type at 1 and adds 1 for each later hit from the same type.
                PROFILE.merge(id, 1, Integer::sum);
                // The loss is rounded to one decimal through ×10 and /10.0; a drop of 3.25 prints
                // as 3.3.
                log("impact " + Math.round((lastHealth - health) * 10) / 10.0 + " hp // src " + id.getPath());
            } else {
                log("impact " + Math.round((lastHealth - health) * 10) / 10.0 + " hp");
            }
        }
        lastHealth = health;

        // Target rate is 68, plus 0.6 per unit of speed, plus 22 if any Enemy is in the last scan,
        // plus up to 40 for missing health, plus 15 on a tick with a hit. A still player at full
        // health with no hostiles targets 68; at half health, hit, with an enemy near, it targets
        // 68+22+20+15 = 125.
        double target = 68 + speed * 0.6
                + (CONTACTS.stream().anyMatch(e -> e instanceof Enemy) ? 22 : 0)
                + (1.0 - health / Math.max(1f, player.getMaxHealth())) * 40
                + (hurt ? 15 : 0);
        // Closes 5 % of the gap each tick, so the rate drifts instead of jumping.
        bpm += (target - bpm) * 0.05;
        // bpm/60 is beats per second, and /20 is beats per tick; at 72 bpm the phase advances 0.06
        // per tick, one beat about every 16.7 ticks.
        heartPhase += (float) (bpm / 60.0 / 20.0);
        float ph = heartPhase % 1.0f;
        // Piecewise waveform by phase: a small dip, the spike to 1.0, a trough, then a low bump
        // between 0.3 and 0.42, and flat elsewhere.
        float sample = ph < 0.04f ? -0.15f : ph < 0.08f ? 1.0f : ph < 0.12f ? -0.45f : ph > 0.3f && ph < 0.42f ? 0.22f : 0f;
        // Adds up to ±0.025 of jitter so the flat line is not perfectly still.
        HEART[heartIndex] = sample + (RANDOM.nextFloat() - 0.5f) * 0.05f;
        heartIndex = (heartIndex + 1) % HEART.length;

        // The cadence follows the player's own tickCount, so the scan runs on ticks 0, 4, 8 … of
        // that counter.
        if (player.tickCount % 4 == 0) {
            CONTACTS.clear();
            // The search box is the player's box grown by SCAN horizontally and 20 vertically. The
            // filter drops the player, dead entities, spectators and invisible entities.
            CONTACTS.addAll(player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(SCAN, 20, SCAN),
                    e -> e != player && e.isAlive() && !e.isSpectator() && !e.isInvisible()));
            // The sort key is −lethality×100 + squared distance×0.01, so lethality usually
            // dominates, but distance still counts. A hostile at lethality 0.05 and 40 blocks
            // scores −5+16 = 11, while a harmless contact at 10 blocks scores 0+1 = 1 and sorts
            // ahead of it.
            CONTACTS.sort(Comparator.comparingDouble(e ->
                    -lethality(e) * 100 + e.distanceToSqr(player) * 0.01));
            boolean hostiles = CONTACTS.stream().anyMatch(e -> e instanceof Enemy);
            // Logs only on a state change, so a continuous fight produces one "engaged" line and
            // one "sanitised" line.
            if (hostiles && combatSince < 0) {
                combatSince = player.level().getGameTime();
                log("combat mode engaged");
            } else if (!hostiles && combatSince >= 0) {
                combatSince = -1;
                log("area sanitised");
            }
        }

        // Target changes are found by identity against the target seen on the previous tick.
        LivingEntity t = SuitHud.target();
        if (t != lastTarget) {
            // A kill is counted only when the lock moves off an Enemy that is dead or dying, so it
            // registers on the tick the target changes, not at the moment of death.
            if (lastTarget != null && lastTarget instanceof Enemy && lastTarget.isDeadOrDying()) {
                kills++;
                log("target eliminated // " + lastTarget.getDisplayName().getString());
            }
            if (t != null) {
                log("lock " + t.getDisplayName().getString() + " " + Math.round(player.distanceTo(t)) + "m");
            }
            lastTarget = t;
        }

        // Every 47 ticks one ambient line is picked at random; its numbers are regenerated each
        // time.
        if (player.tickCount % 47 == 0) {
            String[] noise = {
                    "telemetry uplink 99." + RANDOM.nextInt(10) + "%",
                    "repulsor l/r phase aligned",
                    "nano-mesh tension nominal",
                    "gyro drift 0.0" + RANDOM.nextInt(10) + " deg",
                    "thermal bus " + (31 + RANDOM.nextInt(9)) + "c",
                    "sat-link handshake ok",
                    "defence grid standby",
                    "ballistics table refreshed",
                    "hostile signature db sync",
                    "arc output " + (92 + RANDOM.nextInt(8)) + "%",
                    "micro-rt cluster balanced",
                    "ecm sweep clear"
            };
            log(noise[RANDOM.nextInt(noise.length)]);
        }
    }

    // ---- threat model ------------------------------------------------------

    private static double attr(LivingEntity e, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> a) {
        // Returns 0 for an entity that lacks the attribute instead of querying it, so mobs without
        // attack damage still score.
        return e.getAttributes().hasAttribute(a) ? e.getAttributeValue(a) : 0;
    }

    /** 0..1 - combat lethality derived from the entity's actual attributes. */
    static double lethality(LivingEntity e) {
        // Non-Enemy entities score 0 unless they are a Mob currently targeting some Player. The
        // score is 3×attack + 0.15×max health + 0.8×armour, divided by 60. Attack 3, max health 20
        // and armour 2 give 13.6/60 ≈ 0.23, which is LOW.
        if (!(e instanceof Enemy) && !(e instanceof net.minecraft.world.entity.Mob m
                && m.getTarget() instanceof Player)) return 0;
        double score = attr(e, net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * 3.0
                + e.getMaxHealth() * 0.15 + e.getArmorValue() * 0.8;
        // The 0.05 floor keeps every entity that passes the check above 0, so "> 0" elsewhere
        // separates threats from non-hostiles.
        return Mth.clamp(score / 60.0, 0.05, 1);
    }

    private static String threatClass(LivingEntity e) {
        double l = lethality(e);
        // Bands: 0 is non-hostile, then below 0.25, below 0.5, below 0.8, and 0.8 or more.
        return l <= 0 ? "NON-HOSTILE" : l < 0.25 ? "LOW" : l < 0.5 ? "MODERATE" : l < 0.8 ? "HIGH" : "LETHAL";
    }

    private static int threatColor(LivingEntity e) {
        double l = lethality(e);
        // Matches threatClass's cut points except the top two, HIGH and LETHAL, which share red.
        return l <= 0 ? GREEN : l < 0.25 ? 0xFFE070 : l < 0.5 ? AMBER : RED;
    }

    /** Hits of the given damage needed to drop the entity. */
    private static int hitsToKill(LivingEntity e, float damage) {
        // Computes ceil(health/damage) with health floored at 0.5, so a nearly dead entity still
        // needs one hit. Health 20 at damage 6 gives 4. Zero or negative damage returns 0, which
        // callers must read as "no solution".
        return damage <= 0 ? 0 : (int) Math.ceil(Math.max(0.5, e.getHealth()) / damage);
    }

    private static String weakPoint(LivingEntity e) {
        // Bounding-box heuristic: tall bodies (height over 1.4× width) give one answer, wide ones
        // over 1.6 another, and everything else centre mass.
        if (e.getBbHeight() > e.getBbWidth() * 1.4) return "CRANIAL";
        if (e.getBbWidth() > 1.6) return "UNDERSIDE";
        return "CENTRE MASS";
    }

    // ---- render ------------------------------------------------------------

    public static void render(GuiGraphics g, LocalPlayer player, SuitTier tier, float power,
                              int fuelTicks, float weapon, boolean overheated,
                              boolean thrusting, boolean firing, float partial) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // The fade-in runs over the first 40 boot ticks; a is the alpha every panel scales its
        // colours by.
        float b = Mth.clamp(boot / 40f, 0, 1);
        int a = (int) (255 * b);
        // Below alpha 10 the panels would be near invisible, so only the boot text is drawn.
        if (a < 10) { bootSequence(g, font, w, h); return; }

        // Interpolated tick time keeps animations smooth between game ticks.
        float time = player.tickCount + partial;

        // Draw order is paint order: later panels overlay earlier ones.
        frame(g, font, w, h, a, time);
        dataStreams(g, font, w, h, a, time);
        headingTape(g, font, player, w, a, partial);
        projectedContacts(g, font, player, tier, w, h, a, partial, time);
        reticle(g, font, player, w, h, a, firing, time);
        tapes(g, font, player, w, h, a);
        systemsPanel(g, font, player, tier, power, fuelTicks, weapon, overheated, thrusting, a, time);
        bioPanel(g, font, player, h, a);
        dossier(g, font, player, tier, w, a, time);
        threatBoard(g, font, player, w, h, a);
        radar(g, font, player, w, h, a, partial, time);
        logTicker(g, font, w, h, a);
        warnings(g, font, player, tier, power, overheated, thrusting, w, a);

        // The boot text stays on top of the live HUD until boot reaches 60.
        if (boot < 60) bootSequence(g, font, w, h);
    }

    /** Boot sequence drawn while the HUD starts up. */
    private static void bootSequence(GuiGraphics g, Font font, int w, int h) {
        String[] steps = {
                "F.R.I.D.A.Y. TAC-OS 4.6.2",
                "> KERNEL ............ OK",
                "> ARC LINK .......... OK",
                "> REPULSOR ARRAY ..... OK",
                "> TARGETING MATRIX .. OK",
                "> THREAT DB 41,228 SIG OK",
                "> BIOMETRIC LINK .... OK",
                "> COMBAT MODEL ...... ARMED"
        };
        // One more line appears every 6 ticks: boot 0–5 shows one line, and boot 42 shows all
        // eight.
        int n = Math.min(steps.length, boot / 6 + 1);
        int x = w / 2 - 70;
        int y = h / 2 - 40;
        // Full opacity until boot 40, then 12 less per tick; boot 59 gives 27, and below 10
        // nothing is drawn.
        int fade = boot < 40 ? 255 : 255 - (boot - 40) * 12;
        if (fade < 10) return;
        for (int i = 0; i < n; i++) {
            small(g, font, steps[i], x, y + i * 7,
                    argb(fade, i == 0 ? MAG : (i == n - 1 && i == steps.length - 1) ? RED : WHITE), 0.75f);
        }
        // The progress bar grows 140 px over 48 ticks and then stays full.
        int bar = Math.min(140, boot * 140 / 48);
        g.fill(x, y + 60, x + 140, y + 61, argb(fade / 3, MAG));
        g.fill(x, y + 60, x + bar, y + 61, argb(fade, MAG));
    }

    /** Cinematic frame: corner brackets with tick marks, footer labels, scanning sweep. */
    private static void frame(GuiGraphics g, Font font, int w, int h, int a, float time) {
        // c is the bright stroke and d the dim one; m is the screen margin and l the bracket arm
        // length.
        int c = argb(a * 3 / 4, MAG);
        int d = argb(a / 3, MAG);
        int m = 3;
        int l = 34;

        // Each entry is a corner's x, y and two signs pointing inward, so one loop body draws all
        // four mirrored brackets.
        for (int[] cr : new int[][]{{m, m, 1, 1}, {w - m - 1, m, -1, 1},
                {m, h - m - 1, 1, -1}, {w - m - 1, h - m - 1, -1, -1}}) {
            int x = cr[0], y = cr[1];
            hline(g, x, y, cr[2] * l, c);
            vline(g, x, y, cr[3] * l, c);
            hline(g, x + cr[2] * 4, y + cr[3] * 4, cr[2] * 10, d);
            vline(g, x + cr[2] * 4, y + cr[3] * 4, cr[3] * 10, d);
            for (int k = 1; k < 6; k++) {
                // Five short ticks continue past each bracket arm, 4 px apart, with the offset
                // direction taken from the corner's signs.
                g.fill(x + cr[2] * (l + 2 + k * 4), y,
                        x + cr[2] * (l + 2 + k * 4) + 1, y + cr[3] * 2 + (cr[3] > 0 ? 0 : 1), d);
            }
        }

        small(g, font, "STARK INDUSTRIES // F.R.I.D.A.Y. TACTICAL", m + 4, h - m - 9,
                argb(a / 2, GREY), 0.5f);
        // Elapsed seconds since the player's tickCount started, with one decimal.
        String clock = String.format("T+%06.1f", time / 20f);
        small(g, font, clock, w - m - 4 - (int) (font.width(clock) * 0.5f), h - m - 9,
                argb(a / 2, GREY), 0.5f);

        // slow horizontal scan band
        int sy = (int) ((time * 1.5f) % h);
        // The scan line moves 1.5 px per tick and wraps at the screen height.
        g.fill(0, sy, w, sy + 1, argb(a / 14, MAG));
    }

    /** Scrolling hex columns on both edges. */
    private static void dataStreams(GuiGraphics g, Font font, int w, int h, int a, float time) {
        // One glyph per 6 px row down each edge.
        int rows = h / 6;
        // The seed changes every 3 ticks, so every glyph can change at that rate.
        long seed = (long) (time / 3);
        for (int side = 0; side < 2; side++) {
            int x = side == 0 ? 1 : w - 4;
            for (int i = 0; i < rows; i++) {
                // Each row and side gets a hash from the seed, the row and the side times a fixed
                // large constant. Bits 16–19 pick the hex digit, and bits 8–15 set brightness
                // between 8 % and 26 % of a.
                long v = (seed + i * 7919L + side * 31) * 2654435761L;
                char ch = "0123456789ABCDEF".charAt((int) ((v >>> 16) & 0xF));
                int fade = (int) (a * (0.08 + 0.18 * (((v >>> 8) & 0xFF) / 255.0)));
                small(g, font, String.valueOf(ch), x, i * 6 + 2, argb(fade, MAG), 0.5f);
            }
        }
    }

    /** Compass tape with hostile contact bearings and cardinal labels. */
    private static void headingTape(GuiGraphics g, Font font, LocalPlayer player, int w, int a,
                                    float partial) {
        // At 1.6 px per degree, a 220 px tape shows roughly ±66° around the heading.
        int width = 220;
        int cx = w / 2;
        int y = 6;
        g.fill(cx - width / 2, y, cx + width / 2, y + 16, argb(a * 102 / 255, PANEL));
        // In the game's yaw, 0 faces +Z (south). Adding 180 makes 0 mean north, matching the N
        // label at 0 and the bearing formula below.
        float yaw = Mth.wrapDegrees(player.getViewYRot(partial) + 180);
        float ppd = 1.6f;

        for (int deg = 0; deg < 360; deg += 5) {
            // wrapDegrees gives the signed shortest difference, so ticks wrap correctly across
            // 0/360.
            float diff = Mth.wrapDegrees(deg - yaw);
            int px = Math.round(cx + diff * ppd);
            if (Math.abs(px - cx) > width / 2 - 3) continue;
            boolean major = deg % 30 == 0;
            // Tick heights: 5 px at every 30°, 3 px at every 10°, 1 px otherwise; major ticks are
            // brighter.
            g.fill(px, y + 1, px + 1, y + (major ? 6 : deg % 10 == 0 ? 4 : 2),
                    argb(a * (major ? 1 : 2) / 3, major ? WHITE : GREY));
            if (major) {
                String label = switch (deg) {
                    case 0 -> "N";
                    case 90 -> "E";
                    case 180 -> "S";
                    case 270 -> "W";
                    // Other major ticks show tens of degrees, so 120 reads "12".
                    default -> String.valueOf(deg / 10);
                };
                small(g, font, label, px - (int) (font.width(label) * 0.25f), y + 7,
                        argb(a, deg % 90 == 0 ? MAG : GREY), 0.5f);
            }
        }

        // contact bearing marks
        for (LivingEntity e : CONTACTS) {
            if (!(e instanceof Enemy)) continue;
            // atan2(dx, −dz) puts north (−Z) at 0 and east (+X) at 90, the same frame as yaw.
            double bearing = Math.toDegrees(Math.atan2(e.getX() - player.getX(), -(e.getZ() - player.getZ())));
            float diff = Mth.wrapDegrees((float) bearing - yaw);
            int px = Math.round(cx + diff * ppd);
            if (Math.abs(px - cx) < width / 2 - 3) {
                g.fill(px - 1, y + 13, px + 2, y + 16, argb(a, threatColor(e)));
            }
        }

        // centre pointer + digital readout
        g.fill(cx, y, cx + 1, y + 16, argb(a, MAG));
        // Adding 360 before the modulo maps the −180..180 heading into 0..360 for a three-digit
        // readout.
        String hdg = String.format("%03d", Math.round((yaw + 360) % 360));
        g.fill(cx - 10, y + 16, cx + 11, y + 25, argb(a * 0xAA / 255, PANEL));
        outline(g, cx - 10, y + 16, 21, 9, argb(a, MAG));
        // Half of the 0.75-scaled text width, so the readout is centred on the pointer.
        small(g, font, hdg, cx - (int) (font.width(hdg) * 0.375f), y + 18, argb(a, WHITE), 0.75f);

        BlockPos bp = player.blockPosition();
        String left = "X" + bp.getX() + " Y" + bp.getY() + " Z" + bp.getZ();
        small(g, font, left, cx - width / 2, y + 18, argb(a * 2 / 3, GREY), 0.5f);
        String biome = player.level().getBiome(bp).unwrapKey()
                .map(k -> k.location().getPath().replace('_', ' '))
                .orElse("?").toUpperCase();
        long day = player.level().getDayTime();
        // Each 1000 day-time ticks is an hour, offset by 6 so 0 reads 06:00; 13500 gives 19:30.
        // The %24 wraps hours past midnight.
        String right = biome + "  " + String.format("%02d:%02d", (day / 1000 + 6) % 24, (day % 1000) * 60 / 1000)
                + "  LUX " + player.level().getMaxLocalRawBrightness(bp);
        small(g, font, right, cx + width / 2 - (int) (font.width(right) * 0.5f), y + 18,
                argb(a * 2 / 3, GREY), 0.5f);
    }

    /** world -> screen projection with the camera basis. */
    @Nullable
    private static float[] project(LocalPlayer player, Vec3 world, int w, int h, float partial) {
        // Builds a camera basis from the view vector: right = forward × up, and up = right ×
        // forward.
        Vec3 eye = player.getEyePosition(partial);
        Vec3 f = player.getViewVector(partial);
        Vec3 r = f.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product vanish, so a fixed right axis is
        // used instead.
        if (r.lengthSqr() < 1.0e-6) r = new Vec3(1, 0, 0);
        r = r.normalize();
        Vec3 u = r.cross(f).normalize();
        Vec3 d = world.subtract(eye);
        double z = d.dot(f);
        // Points behind the camera or closer than 0.3 along the view return null; callers skip
        // them.
        if (z < 0.3) return null;
        double fov = Minecraft.getInstance().options.fov().get()
                * player.getFieldOfViewModifier();
        // k is pixels per unit of lateral offset at depth 1, derived from the vertical field of
        // view, so screen offset = offset / depth × k.
        double k = (h / 2.0) / Math.tan(Math.toRadians(fov) / 2.0);
        // Returns screen x, screen y (y grows downward, hence the minus) and the depth along the
        // view.
        return new float[]{
                (float) (w / 2.0 + d.dot(r) / z * k),
                (float) (h / 2.0 - d.dot(u) / z * k),
                (float) z};
    }

    /** Projected contact brackets with range, health, threat class and time-to-kill. */
    private static void projectedContacts(GuiGraphics g, Font font, LocalPlayer player,
                                          SuitTier tier, int w, int h, int a, float partial, float time) {
        // tag numbers only the boxes actually drawn, in CONTACTS order.
        int tag = 0;
        for (LivingEntity e : CONTACTS) {
            Vec3 base = e.getPosition(partial);
            // The top and bottom of the bounding box are projected separately; the box is skipped
            // if either is behind the camera.
            float[] top = project(player, base.add(0, e.getBbHeight(), 0), w, h, partial);
            float[] bot = project(player, base, w, h, partial);
            if (top == null || bot == null) continue;
            // Box height comes from the screen gap, at least 6 px. Width follows the entity's
            // width-to-height ratio ×1.2, at least 5 px; a 40 px tall box for width 0.6 and height
            // 1.8 is 16 px wide.
            float bh = Math.max(6, bot[1] - top[1]);
            float bw = Math.max(5, bh * e.getBbWidth() / Math.max(0.3f, e.getBbHeight()) * 1.2f);
            int x0 = Math.round(top[0] - bw / 2);
            int y0 = Math.round(top[1]);
            // Culls boxes entirely off screen.
            if (x0 > w || x0 + bw < 0 || y0 > h || y0 + bh < 0) continue;

            boolean hostile = e instanceof Enemy;
            int col = argb(a * (hostile ? 1 : 1) * 3 / 4, threatColor(e));
            int l = (int) Math.max(2, Math.min(bw, bh) / 3f);
            corner(g, x0, y0, (int) bw, (int) bh, l, col);
            tag++;

            // Hostiles are always labelled; other contacts only within 20 blocks of depth along
            // the view, not straight-line distance.
            if (hostile || bot[2] <= 20) {
                int tx = Math.round(x0 + bw + 2);
                String id = (hostile ? "T" : "N") + String.format("%02d", tag);
                small(g, font, id + " " + e.getDisplayName().getString().toUpperCase(), tx, y0, col, 0.5f);
                // The M value is that view depth, rounded.
                small(g, font, Math.round(bot[2]) + "M  " + Math.round(e.getHealth()) + "HP", tx, y0 + 5,
                        argb(a * 2 / 3, WHITE), 0.5f);
                if (hostile) {
                    int hits = hitsToKill(e, tier.repulsorDamage());
                    // Estimated seconds to kill are hits × 12 × repulsorRate / 20. Four hits at a
                    // rate of 1 give 2.4 s.
                    float ttk = hits * 12 * tier.repulsorRate() / 20f;
                    small(g, font, threatClass(e) + "  TTK " + String.format("%.1fs", ttk), tx, y0 + 10, col, 0.5f);
                    // health bar above the box
                    float hp = Mth.clamp(e.getHealth() / Math.max(1, e.getMaxHealth()), 0, 1);
                    g.fill(x0, y0 - 3, x0 + (int) bw, y0 - 2, argb(a / 3, 0));
                    g.fill(x0, y0 - 3, x0 + Math.round(bw * hp), y0 - 2, col);

                    if (e instanceof net.minecraft.world.entity.Mob m && m.getTarget() == player
                            && (int) (time / 4) % 2 == 0) {
                        small(g, font, "TARGETING YOU", x0, Math.round(y0 + bh + 2), argb(a, RED), 0.5f);
                    }
                }
            }
        }
    }

    /** Adaptive reticle with lead indicator and exact range to impact. */
    private static void reticle(GuiGraphics g, Font font, LocalPlayer player, int w, int h,
                                int a, boolean firing, float time) {
        int cx = w / 2, cy = h / 2;
        LivingEntity t = SuitHud.target();
        boolean hostile = t instanceof Enemy;
        int rgb = firing ? WHITE : (hostile ? RED : MAG);

        // The inner ring has 8 arcs of 18°, spinning 6° per tick on a hostile lock and 2°
        // otherwise. The outer ring counter-rotates more dimly.
        ring(g, cx, cy, 13, 8, 18, time * (hostile ? 6 : 2), argb(a * 3 / 4, rgb));
        ring(g, cx, cy, 20, 12, 10, -time * 1.5f, argb(a / 3, rgb));
        g.fill(cx - 3, cy, cx - 1, cy + 1, argb(a, rgb));
        g.fill(cx + 2, cy, cx + 4, cy + 1, argb(a, rgb));
        g.fill(cx, cy - 3, cx + 1, cy - 1, argb(a, rgb));
        g.fill(cx, cy + 2, cx + 1, cy + 4, argb(a, rgb));

        // Raycasts 256 blocks against block outlines, ignoring fluids; MISS shows dashes.
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye, eye.add(player.getLookAngle().scale(256)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        String rng = hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                ? "RNG ---"
                : String.format("RNG %.1f", hit.getLocation().distanceTo(eye));
        small(g, font, rng, cx + 24, cy - 2, argb(a * 2 / 3, WHITE), 0.5f);

        // lead indicator: target position extrapolated ten ticks ahead
        if (t != null) {
            // Extrapolates 10 ticks of the target's current motion and aims at half its height. It
            // projects with partial 1 because the position is not interpolated.
            Vec3 lead = t.position().add(t.getDeltaMovement().scale(10)).add(0, t.getBbHeight() * 0.5, 0);
            float[] p = project(player, lead, w, h, 1);
            if (p != null) {
                int px = Math.round(p[0]), py = Math.round(p[1]);
                g.fill(px - 2, py, px + 3, py + 1, argb(a, AMBER));
                g.fill(px, py - 2, px + 1, py + 3, argb(a, AMBER));
                small(g, font, "LEAD", px + 3, py + 2, argb(a * 2 / 3, AMBER), 0.5f);
            }
        }
    }

    /** Airspeed and altitude tapes with rate-of-change readouts. */
    private static void tapes(GuiGraphics g, Font font, LocalPlayer player, int w, int h, int a) {
        // Both tapes scroll at 1 px per unit within ±44 px of centre. The left tape is smoothed
        // speed and the right tape is Y.
        int cy = h / 2;
        int span = 44;
        for (int side = 0; side < 2; side++) {
            int x = side == 0 ? w / 2 - 78 : w / 2 + 70;
            double value = side == 0 ? speed : player.getY();
            g.fill(x + 3, cy - span, x + 4, cy + span, argb(a / 3, GREY));
            int step = 5;
            // Starts 45 below the value, aligned to a multiple of 5, and stops 45 above; the span
            // check trims the overshoot.
            for (int v = (int) Math.floor(value / step) * step - 45; v <= value + 45; v += step) {
                int ty = (int) Math.round(cy - (v - value));
                if (ty < cy - span || ty > cy + span) continue;
                // floorMod keeps major ticks on multiples of 20 for negative altitudes too.
                boolean major = Math.floorMod(v, 20) == 0;
                // Alpha falls linearly from full at centre to 0 at the tape ends.
                int fade = a * (span - Math.abs(ty - cy)) / span;
                g.fill(side == 0 ? x + 4 : x, ty,
                        side == 0 ? x + (major ? 9 : 6) : x + 3, ty + 1,
                        argb(fade, major ? WHITE : GREY));
                if (major) {
                    small(g, font, String.valueOf(v), side == 0 ? x - 10 : x + 6,
                            ty - 2, argb(fade, GREY), 0.5f);
                }
            }
            String box = side == 0 ? String.format("%.1f", speed) : String.valueOf(Mth.floor(player.getY()));
            int bx = side == 0 ? x - 16 : x + 5;
            g.fill(bx, cy - 4, bx + 18, cy + 4, argb(a * 0xCC / 255, PANEL));
            outline(g, bx, cy - 4, 18, 8, argb(a, MAG));
            small(g, font, box, bx + 2, cy - 2, argb(a, WHITE), 0.5f);
            small(g, font, side == 0 ? "M/S" : "ALT", bx + 2, cy + 6, argb(a / 2, GREY), 0.5f);
        }
        // VS is signed vertical rate and G is the smoothed load; M is smoothed speed divided by
        // 343.
        String extra = String.format("VS %+.1f  G %.1f  M %.2f", vy, gLoad, speed / 343.0);
        small(g, font, extra, w / 2 - (int) (font.width(extra) * 0.25f), cy + span + 4,
                argb(a / 2, GREY), 0.5f);
    }

    // ---- systems panel -----------------------------------------------------

    private static void systemsPanel(GuiGraphics g, Font font, LocalPlayer player, SuitTier tier,
                                     float power, int fuelTicks, float weapon, boolean overheated,
                                     boolean thrusting, int a, float time) {
        // Fixed layout; the bio panel and log ticker are placed relative to this panel's position
        // and size.
        int x = 8, y = 30, pw = 132, ph = 104;
        panel(g, x, y, pw, ph, a, time);

        small(g, font, "F.R.I.D.A.Y.", x + 4, y + 3, argb(a, MAG), 0.75f);
        // Mode priority is supersonic first, then thrusting, then active combat, then patrol.
        small(g, font, tier.displayName().getString().toUpperCase() + "  //  "
                + (ClientSuitEvents.isSupersonic() ? "INTERCEPT" : thrusting ? "FLIGHT"
                : (combatSince >= 0 ? "COMBAT" : "PATROL")), x + 4, y + 10, argb(a * 2 / 3, WHITE), 0.5f);

        // arc segmentation
        small(g, font, "ARC CELL", x + 4, y + 17, argb(a / 2, GREY), 0.5f);
        // 24 segments lit in proportion to clamped power; their colour turns amber below 0.5 and
        // red below 0.25.
        int lit = Math.round(24 * Mth.clamp(power, 0, 1));
        for (int i = 0; i < 24; i++) {
            int col = i < lit ? (power < 0.25f ? RED : power < 0.5f ? AMBER : MAG) : 0x2A1420;
            g.fill(x + 4 + i * 4, y + 22, x + 7 + i * 4, y + 27, argb(a, col));
        }
        // fuelTicks/20 shows remaining fuel in seconds.
        small(g, font, Math.round(power * 100) + "%  " + Math.round(fuelTicks / 20f) + "S",
                x + 102, y + 22, argb(a, WHITE), 0.5f);

        // output telemetry graph
        small(g, font, "OUTPUT", x + 4, y + 30, argb(a / 2, GREY), 0.5f);
        graph(g, POWER_HISTORY, x + 4, y + 34, 60, 12, argb(a, MAG));
        small(g, font, "VELOCITY", x + 68, y + 30, argb(a / 2, GREY), 0.5f);
        graph(g, SPEED_HISTORY, x + 68, y + 34, 60, 12, argb(a, WHITE));

        // weapons matrix
        small(g, font, "WEAPONS MATRIX", x + 4, y + 49, argb(a / 2, GREY), 0.5f);
        String[] names = {"REPULSOR", "UNIBEAM", "MICRO-MSL", "LASER", "SHLDR GUN", "COUNTER-P"};
        // ready and fitted are parallel to names by index. Overheating forces the first entry to
        // 0, and the last two use 1 when fitted.
        float[] ready = {overheated ? 0f : weapon, ClientSuitEvents.unibeamReadiness(),
                ClientSuitEvents.rocketReadiness(), ClientSuitEvents.laserReadiness(),
                tier.hasShoulderGuns() ? 1f : -1f, tier.hasCounterPulse() ? 1f : -1f};
        boolean[] fitted = {true, tier.hasUnibeam(), tier.hasRockets(), tier.hasLaser(),
                tier.hasShoulderGuns(), tier.hasCounterPulse()};
        for (int i = 0; i < names.length; i++) {
            // Lays the six entries out in two columns 64 px apart and three rows 8 px apart.
            int col2 = i % 2, row = i / 2;
            int wx = x + 4 + col2 * 64, wy = y + 55 + row * 8;
            boolean ok = fitted[i];
            float r = Mth.clamp(ready[i], 0, 1);
            // Unfitted entries are greyed; fitted ones are green at full readiness and amber while
            // charging.
            int c = !ok ? 0x3A3040 : (r >= 1 ? GREEN : AMBER);
            g.fill(wx, wy, wx + 2, wy + 5, argb(a, c));
            small(g, font, names[i], wx + 4, wy, argb(a, ok ? WHITE : GREY), 0.5f);
            String st = !ok ? "N/F" : (r >= 1 ? "ARMED" : Math.round(r * 100) + "%");
            small(g, font, st, wx + 60 - (int) (font.width(st) * 0.5f), wy, argb(a, c), 0.5f);
        }

        float ice = ClientSuitEvents.iceLevel();
        String sys = String.format("HEAT %s  ICE %d%%  EM %s  SEAL %s",
                overheated ? "CRIT" : "NOM", Math.round(ice * 100),
                player.isInWater() ? "DAMP" : "CLR", tier.isWaterproof() ? "Y" : "N");
        small(g, font, sys, x + 4, y + 82, argb(a * 2 / 3, overheated ? RED : GREY), 0.5f);

        String km = "KILLS " + kills + "   ENGAGE "
                + (combatSince < 0 ? "--" : String.format("%.0fs", (player.level().getGameTime() - combatSince) / 20f))
                + "   CONTACTS " + CONTACTS.size();
        small(g, font, km, x + 4, y + 89, argb(a * 2 / 3, WHITE), 0.5f);
        small(g, font, "THREAT DB 41,228   AI CORE 98.7%", x + 4, y + 96, argb(a / 3, GREY), 0.5f);
    }

    // ---- biometrics / integrity -------------------------------------------

    private static void bioPanel(GuiGraphics g, Font font, LocalPlayer player, int h, int a) {
        int x = 8, y = 138, pw = 132, ph = 62;
        // Skipped when its bottom would come within 40 px of the screen bottom, which is true for
        // heights below 240.
        if (y + ph > h - 40) return;
        panel(g, x, y, pw, ph, a, 0);
        small(g, font, "PILOT // BIOMETRICS", x + 4, y + 3, argb(a, MAG), 0.5f);

        // ECG trace driven by the simulated pulse
        int gx = x + 4, gy = y + 18;
        // Walks the buffer oldest first from heartIndex across 70 px; alpha rises toward the
        // newest sample.
        for (int i = 0; i < HEART.length - 1; i++) {
            int i0 = (heartIndex + i) % HEART.length;
            int px = gx + i * 70 / HEART.length;
            // 7 px per unit, so the 1.0 spike rises 7 px above the baseline.
            int py = Math.round(gy - HEART[i0] * 7);
            g.fill(px, py, px + 1, py + 1, argb(a * (i + 10) / (HEART.length + 10), GREEN));
        }
        small(g, font, Math.round(bpm) + " BPM", x + 80, y + 10,
                argb(a, bpm > 130 ? RED : bpm > 100 ? AMBER : GREEN), 0.75f);

        int air = player.getAirSupply();
        float vit = player.getHealth() / Math.max(1f, player.getMaxHealth());
        // Air is clamped at 0 and shown as a percentage of max air; food level ×5 maps 20 to 100
        // %.
        small(g, font, String.format("O2 %d%%   GLU %d%%", Math.round(100f * Math.max(0, air) / player.getMaxAirSupply()),
                player.getFoodData().getFoodLevel() * 5), x + 80, y + 19, argb(a * 2 / 3, WHITE), 0.5f);

        // simulated physiology derived from the pulse
        double stress = Math.min(1, (bpm - 60) / 100.0);
        // Values derived only from bpm: at 72 it shows stress 0.12 and BP 124/78.
        small(g, font, String.format("STRESS %.2f   BP %d/%d", stress, 110 + (int) (bpm / 5), 70 + (int) (bpm / 9)),
                x + 4, y + 30, argb(a * 2 / 3, WHITE), 0.5f);
        small(g, font, "VITALS " + Math.round(vit * 100) + "%"
                        + (player.hasEffect(MobEffects.POISON) ? "  TOXIN!" : ""),
                x + 4, y + 37, argb(a, vit < 0.3f ? RED : vit < 0.6f ? AMBER : GREEN), 0.5f);

        // body suit diagram with armour wear
        int sx = x + 104, sy = y + 30;
        // Each row is x, y, width, height. x and width are in 2-px units, y and height in pixels;
        // the rectangles form head, torso, two arms and two legs. slot is parallel, so both arms
        // share the chest slot.
        int[][] parts = {{3, 0, 4, 4}, {2, 4, 6, 7}, {0, 4, 2, 7}, {8, 4, 2, 7},
                {2, 11, 3, 8}, {5, 11, 3, 8}};
        net.minecraft.world.entity.EquipmentSlot[] slot = {
                net.minecraft.world.entity.EquipmentSlot.HEAD,
                net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS,
                net.minecraft.world.entity.EquipmentSlot.FEET};
        for (int i = 0; i < parts.length; i++) {
            net.minecraft.world.item.ItemStack s = player.getItemBySlot(slot[i]);
            // Remaining durability fraction; an empty or undamageable slot counts as 0 and draws
            // red.
            float hp = s.isDamageableItem() ? 1f - (float) s.getDamageValue() / s.getMaxDamage() : 0f;
            int col = hp > 0.6f ? MAG : (hp > 0.3f ? AMBER : RED);
            g.fill(sx + parts[i][0] * 2, sy + parts[i][1],
                    sx + (parts[i][0] + parts[i][2]) * 2 - 1, sy + parts[i][1] + parts[i][3] - 1,
                    argb(a * 3 / 4, col));
        }
        small(g, font, "PLATE " + Math.round(SuitHud.integrity(player) * 100) + "%", x + 4, y + 46,
                argb(a * 2 / 3, GREY), 0.5f);
        small(g, font, "ARMOR " + player.getArmorValue() + "  TGH " + Math.round(player
                .getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS)),
                x + 4, y + 53, argb(a * 2 / 3, GREY), 0.5f);
    }

    // ---- target dossier ----------------------------------------------------

    private static void dossier(GuiGraphics g, Font font, LocalPlayer player, SuitTier tier,
                                int w, int a, float time) {
        int pw = 140, x = w - pw - 8, y = 30;
        LivingEntity t = SuitHud.target();
        // With no live target, a short placeholder panel is drawn whose dots cycle 0–3 every 5
        // ticks.
        if (t == null || !t.isAlive()) {
            panel(g, x, y, pw, 18, a, time);
            String s = "TARGET ACQUISITION" + ".".repeat((int) (time / 5) % 4);
            small(g, font, s, x + 4, y + 4, argb(a * 2 / 3, MAG), 0.5f);
            small(g, font, "NO LOCK  //  SWEEPING " + Math.round(SCAN) + "M", x + 4, y + 10, argb(a / 2, GREY), 0.5f);
            return;
        }

        int ph = 112;
        panel(g, x, y, pw, ph, a, time);
        int col = threatColor(t);
        boolean hostile = t instanceof Enemy;
        small(g, font, (hostile ? "HOSTILE" : "NON-HOSTILE") + "  //  " + threatClass(t),
                x + 4, y + 3, argb(a, col), 0.5f);
        small(g, font, t.getDisplayName().getString().toUpperCase(), x + 4, y + 9, argb(a, WHITE), 1.0f);
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(t.getType());
        // Shows the full namespaced type id and the entity's numeric id in hex.
        small(g, font, "SIG " + type + "  ID#" + Integer.toHexString(t.getId()).toUpperCase(),
                x + 4, y + 19, argb(a / 2, GREY), 0.5f);

        float hp = Mth.clamp(t.getHealth() / Math.max(1, t.getMaxHealth()), 0, 1);
        // 20 cells, lit up to round(health fraction × 20), in the threat colour.
        for (int i = 0; i < 20; i++) {
            g.fill(x + 4 + i * 6, y + 26, x + 9 + i * 6, y + 30,
                    argb(a, i < Math.round(hp * 20) ? col : 0x2A1420));
        }
        small(g, font, String.format("%.1f / %.0f HP", t.getHealth(), t.getMaxHealth()),
                x + 4, y + 32, argb(a, WHITE), 0.5f);

        // mass estimation by volume heuristic
        double mass = t.getBbWidth() * t.getBbWidth() * t.getBbHeight() * 985;
        // Movement-speed attribute ×43, shown as M/S.
        double spd = attr(t, net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED) * 43.0;
        String[][] rows = {
                {"RANGE", String.format("%.1f M", player.distanceTo(t))},
                {"MASS EST", String.format("%.0f KG", mass)},
                {"ARMOUR", String.valueOf(t.getArmorValue())},
                {"DMG OUTPUT", String.format("%.1f /HIT", attr(t,
                        net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE))},
                {"MOBILITY", String.format("%.1f M/S", spd)},
                {"WEAK POINT", weakPoint(t)}
        };
        // Labels at x+4 and values at x+50, 6 px per row.
        for (int i = 0; i < rows.length; i++) {
            int ry = y + 40 + i * 6;
            small(g, font, rows[i][0], x + 4, ry, argb(a / 2, GREY), 0.5f);
            small(g, font, rows[i][1], x + 50, ry, argb(a, WHITE), 0.5f);
        }

        // exact kill solution from the live threat numbers
        int rep = hitsToKill(t, tier.repulsorDamage());
        // Unibeam damage is 60 × the tier multiplier. The 0 for an unfitted beam prints as "-", as
        // does a zero result from hitsToKill.
        int uni = tier.hasUnibeam() ? hitsToKill(t, 60f * tier.unibeamMultiplier()) : 0;
        small(g, font, "KILL SOLUTION", x + 4, y + 78, argb(a, MAG), 0.5f);
        // Melee hits use the player's own attack-damage attribute.
        small(g, font, "REP x" + rep + "   UNI x" + (uni == 0 ? "-" : uni)
                        + "   MELEE x" + hitsToKill(t, (float) player.getAttributeValue(
                        net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)),
                x + 4, y + 84, argb(a, WHITE), 0.5f);

        // statuses / intent
        List<String> status = new ArrayList<>();
        if (t.isOnFire()) status.add("BURNING");
        // Adds the display name of every active effect, upper-cased.
        t.getActiveEffects().forEach(eff ->
                status.add(eff.getEffect().value().getDisplayName().getString().toUpperCase()));
        if (t instanceof net.minecraft.world.entity.Mob m && m.getTarget() == player) status.add("ENGAGING YOU");
        small(g, font, "STATUS " + (status.isEmpty() ? "NOMINAL" : String.join(", ", status)),
                x + 4, y + 91, argb(a * 2 / 3, status.isEmpty() ? GREY : AMBER), 0.5f);

        // behaviour model - how many hits from this entity type have been profiled
        int learned = Math.min(12, PROFILE.getOrDefault(type, 0));
        small(g, font, "BEHAVIOUR MODEL", x + 4, y + 98, argb(a / 2, GREY), 0.5f);
        g.fill(x + 50, y + 99, x + 50 + 60, y + 101, argb(a / 3, 0));
        g.fill(x + 50, y + 99, x + 50 + learned * 5, y + 101, argb(a, MAG));
        small(g, font, Math.round(learned / 12f * 100) + "%", x + 114, y + 98, argb(a, WHITE), 0.5f);

        // intent prediction
        if (hostile) {
            // Built only from tickCount and entity id: the strike time cycles from 0.4 s to about
            // 1.35 s over 30 ticks, and the evade side follows the id's parity.
            float next = 0.4f + ((t.tickCount + t.getId()) % 30) / 30f * 1.4f;
            small(g, font, String.format("PREDICT: STRIKE IN %.1fS  //  EVADE %s",
                            next, (t.getId() % 2 == 0) ? "LEFT" : "RIGHT"),
                    x + 4, y + 105, argb(a, (int) time / 3 % 2 == 0 ? RED : AMBER), 0.5f);
        }

        // Brackets the whole dossier in the target's threat colour.
        corner(g, x - 2, y - 2, pw + 4, ph + 4, 6, argb(a, col));
    }

    // ---- contact threat board ---------------------------------------------

    private static void threatBoard(GuiGraphics g, Font font, LocalPlayer player, int w, int h, int a) {
        List<LivingEntity> threats = new ArrayList<>();
        // Takes up to six contacts with positive lethality, in CONTACTS order, which is already
        // threat-sorted.
        for (LivingEntity e : CONTACTS) if (lethality(e) > 0 && threats.size() < 6) threats.add(e);
        if (threats.isEmpty()) return;

        int pw = 140, x = w - pw - 8, y = 148;
        int ph = 9 + threats.size() * 9;
        // Skipped when it would reach within 80 px of the screen bottom.
        if (y + ph > h - 80) return;
        panel(g, x, y, pw, ph, a, 0);
        small(g, font, "THREAT PRIORITY // " + threats.size(), x + 4, y + 3, argb(a, RED), 0.5f);

        for (int i = 0; i < threats.size(); i++) {
            LivingEntity e = threats.get(i);
            int ry = y + 10 + i * 9;
            int c = threatColor(e);
            double bearing = Math.toDegrees(Math.atan2(e.getX() - player.getX(), -(e.getZ() - player.getZ())));
            // Bearing relative to the view heading, in the same north-zero frame as the heading
            // tape. Within 22° is ahead, beyond 158° is behind, positive (clockwise) is right, and
            // negative is left.
            double rel = Mth.wrapDegrees(bearing - Mth.wrapDegrees(player.getYRot() + 180));
            String arrow = Math.abs(rel) < 22 ? "^" : Math.abs(rel) > 158 ? "v" : rel > 0 ? ">" : "<";
            small(g, font, "P" + (i + 1) + " " + arrow + " " + e.getDisplayName().getString().toUpperCase(),
                    x + 4, ry, argb(a, c), 0.5f);
            String r = Math.round(player.distanceTo(e)) + "M " + threatClass(e);
            small(g, font, r, x + pw - 4 - (int) (font.width(r) * 0.5f), ry, argb(a, WHITE), 0.5f);
            float hp = Mth.clamp(e.getHealth() / Math.max(1, e.getMaxHealth()), 0, 1);
            g.fill(x + 4, ry + 5, x + pw - 4, ry + 6, argb(a / 4, 0));
            g.fill(x + 4, ry + 5, x + 4 + Math.round((pw - 8) * hp), ry + 6, argb(a, c));
        }
    }

    // ---- tactical radar ----------------------------------------------------

    private static void radar(GuiGraphics g, Font font, LocalPlayer player, int w, int h, int a,
                              float partial, float time) {
        // Radius 30 px maps SCAN (48 blocks), so the three rings at 10, 20 and 30 px are 16, 32
        // and 48 blocks.
        int r = 30;
        int cx = w - 8 - r - 4, cy = h - 34 - r;
        g.fill(cx - r - 3, cy - r - 3, cx + r + 4, cy + r + 4, argb(a * 0x55 / 255, PANEL));
        for (int ring = 1; ring <= 3; ring++) {
            int rr = r * ring / 3;
            // The outer ring is dotted every 3°, the inner rings every 6° at lower alpha.
            for (int deg = 0; deg < 360; deg += ring == 3 ? 3 : 6) {
                float rad = deg * Mth.DEG_TO_RAD;
                g.fill(Math.round(cx + Mth.cos(rad) * rr), Math.round(cy + Mth.sin(rad) * rr),
                        Math.round(cx + Mth.cos(rad) * rr) + 1, Math.round(cy + Mth.sin(rad) * rr) + 1,
                        argb(a / (ring == 3 ? 2 : 4), MAG));
            }
        }
        // Eight faint spokes, dotted every 3 px from 4 px outward.
        for (int s = 0; s < 8; s++) {
            float rad = s * 45 * Mth.DEG_TO_RAD;
            for (int d = 4; d < r; d += 3) {
                g.fill(Math.round(cx + Mth.cos(rad) * d), Math.round(cy + Mth.sin(rad) * d),
                        Math.round(cx + Mth.cos(rad) * d) + 1, Math.round(cy + Mth.sin(rad) * d) + 1,
                        argb(a / 8, MAG));
            }
        }
        // sweep with fading wake
        for (int trail = 0; trail < 10; trail++) {
            // The sweep turns 10° per tick; ten trailing lines, 4° apart, fade with age.
            float rad = (time * 10f - trail * 4f) * Mth.DEG_TO_RAD;
            for (int d = 2; d < r; d += 2) {
                g.fill(Math.round(cx + Mth.cos(rad) * d), Math.round(cy + Mth.sin(rad) * d),
                        Math.round(cx + Mth.cos(rad) * d) + 1, Math.round(cy + Mth.sin(rad) * d) + 1,
                        argb(a * (10 - trail) / 16, MAG));
            }
        }

        // In the game's yaw convention, forward is (−sin, cos) in x/z and right is (−cos, −sin);
        // yaw 0 gives forward +Z and right −X.
        float yaw = player.getViewYRot(partial) * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
        double rx = -Mth.cos(yaw), rz = -Mth.sin(yaw);
        Vec3 me = player.getPosition(partial);
        int n = 0;
        for (LivingEntity e : CONTACTS) {
            Vec3 at = e.getPosition(partial);
            double dx = at.x - me.x, dz = at.z - me.z;
            // Projects the offset onto right and forward and scales blocks to pixels; forward is
            // negated so ahead is up. A contact 24 blocks straight ahead lands 15 px above centre.
            double sx = (dx * rx + dz * rz) / SCAN * r;
            double sy = -(dx * fx + dz * fz) / SCAN * r;
            // Drops contacts beyond r−1 px, about 46.4 blocks.
            if (sx * sx + sy * sy > (r - 1) * (r - 1)) continue;
            int px = (int) Math.round(cx + sx), py = (int) Math.round(cy + sy);
            // Players get a fixed colour; other contacts use their threat colour, and hostiles
            // draw as 3×3 dots.
            int c = e instanceof Player ? 0x8FE8FF : threatColor(e);
            boolean hostile = e instanceof Enemy;
            g.fill(px - (hostile ? 1 : 0), py - (hostile ? 1 : 0),
                    px + (hostile ? 2 : 1), py + (hostile ? 2 : 1), argb(a, c));
            double dy = at.y - me.y;
            // More than 3 blocks of height difference adds a tick above or below the dot.
            if (Math.abs(dy) > 3) {
                g.fill(px, dy > 0 ? py - 3 : py + 2, px + 1, dy > 0 ? py - 1 : py + 4,
                        argb(a / 2, c));
            }
            // Post-increment caps labels at six; the first hostile drawn becomes T1.
            if (hostile && n++ < 6) {
                small(g, font, "T" + n, px + 2, py - 4, argb(a * 2 / 3, c), 0.5f);
            }
        }
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, argb(a, WHITE));
        small(g, font, "16 / 32 / 48M", cx - r - 2, cy + r + 4, argb(a / 2, GREY), 0.5f);
    }

    // ---- rolling log -------------------------------------------------------

    private static void logTicker(GuiGraphics g, Font font, int w, int h, int a) {
        // The newest entry (i = 0) is drawn on the lowest row at h−39 and older ones stack upward;
        // alpha falls from full to 1/size for the oldest.
        int x = 8, y = h - 34 - LOG.size() * 5;
        if (h < 230) return;
        int i = 0;
        for (String line : LOG) {
            int fade = a * (LOG.size() - i) / LOG.size();
            small(g, font, line, x + 140 > w / 2 - 95 ? x : x, y + (LOG.size() - 1 - i) * 5,
                    argb(fade * 2 / 3, i == 0 ? MAG : GREY), 0.5f);
            i++;
        }
    }

    // ---- warnings ----------------------------------------------------------

    private static void warnings(GuiGraphics g, Font font, LocalPlayer player, SuitTier tier,
                                 float power, boolean overheated, boolean thrusting, int w, int a) {
        String warn = null;
        float vit = player.getHealth() / Math.max(1f, player.getMaxHealth());
        // First match wins, so pilot health outranks plate, power, heat, icing and
        // multiple-targeting warnings.
        if (vit < 0.3f) warn = "PILOT CRITICAL // DISENGAGE";
        else if (SuitHud.integrity(player) < 0.25f) warn = "PLATE BREACH IMMINENT";
        else if (thrusting && power < 0.2f) warn = "ARC CELL DEPLETING";
        else if (overheated) warn = "REPULSOR THERMAL LIMIT";
        else if (player.getY() > tier.iceCeiling()) warn = "ICING // DESCEND";
        else if (CONTACTS.stream().filter(e -> e instanceof Mob m && m.getTarget() == player).count() >= 3)
            warn = "MULTIPLE HOSTILES TARGETING";
        // Blinks on wall-clock time, 300 ms visible then 300 ms hidden.
        if (warn == null || System.currentTimeMillis() / 300 % 2 != 0) return;
        int tw = font.width(warn);
        int y = 46;
        // Drawn at full text scale, so the box uses the unscaled text width plus 6 px padding per
        // side.
        g.fill(w / 2 - tw / 2 - 6, y, w / 2 + tw / 2 + 6, y + 11, argb(a * 0xBB / 255, 0x2A0408));
        outline(g, w / 2 - tw / 2 - 6, y, tw + 12, 11, argb(a, RED));
        g.drawString(font, warn, w / 2 - tw / 2, y + 2, argb(a, RED), false);
    }

    // ---- primitives --------------------------------------------------------

    private static void panel(GuiGraphics g, int x, int y, int w, int h, int a, float time) {
        // Translucent background first, then the dot grid, then the edge accents on top.
        g.fill(x, y, x + w, y + h, argb(a * 0x99 / 255, PANEL));
        // micro-grid texture
        for (int yy = y + 2; yy < y + h; yy += 3) {
            // Dots every 6 px on rows 3 px apart, with alternate rows shifted 3 px for a staggered
            // pattern.
            for (int xx = x + ((yy / 3) % 2) * 3; xx < x + w; xx += 6) {
                g.fill(xx, yy, xx + 1, yy + 1, argb(a / 18, MAG));
            }
        }
        g.fill(x, y, x + w, y + 1, argb(a / 2, MAG));
        g.fill(x, y, x + 1, y + h, argb(a, MAG));
        // A small L bracket on the bottom-right corner of the panel.
        g.fill(x + w - 8, y + h - 1, x + w, y + h, argb(a, MAG));
        g.fill(x + w - 1, y + h - 8, x + w, y + h, argb(a, MAG));
    }

    private static void graph(GuiGraphics g, float[] data, int x, int y, int w, int h, int color) {
        // Replaces the colour's alpha with 0x30 for the baseline.
        g.fill(x, y + h, x + w, y + h + 1, color & 0x00FFFFFF | 0x30000000);
        for (int i = 0; i < GRAPH_LEN; i++) {
            // Reads from historyIndex, so this works only for arrays written in step with
            // historyIndex, that is, the GRAPH_LEN histories.
            float v = data[(historyIndex + i) % GRAPH_LEN];
            int px = x + i * w / GRAPH_LEN;
            int py = y + h - Math.round(v * h);
            // A faint column under each point fills the area beneath the line.
            g.fill(px, py, px + 1, y + h, (color & 0x00FFFFFF) | 0x28000000);
            g.fill(px, py, px + 1, py + 1, color);
        }
    }

    private static void ring(GuiGraphics g, int cx, int cy, int r, int segments, float segDeg,
                             float rot, int color) {
        for (int s = 0; s < segments; s++) {
            // Segments are spaced evenly around the circle and offset by rot; each arc is drawn as
            // dots every 3°.
            float start = s * 360f / segments + rot;
            for (float d = start; d < start + segDeg; d += 3) {
                float rad = d * Mth.DEG_TO_RAD;
                int px = Math.round(cx + Mth.cos(rad) * r);
                int py = Math.round(cy + Mth.sin(rad) * r);
                g.fill(px, py, px + 1, py + 1, color);
            }
        }
    }

    private static void corner(GuiGraphics g, int x, int y, int w, int h, int l, int c) {
        // Draws four L-shaped brackets with arms of length l, kept inside the w×h box.
        g.fill(x, y, x + l, y + 1, c); g.fill(x, y, x + 1, y + l, c);
        g.fill(x + w - l, y, x + w, y + 1, c); g.fill(x + w - 1, y, x + w, y + l, c);
        g.fill(x, y + h - 1, x + l, y + h, c); g.fill(x, y + h - l, x + 1, y + h, c);
        g.fill(x + w - l, y + h - 1, x + w, y + h, c); g.fill(x + w - 1, y + h - l, x + w, y + h, c);
    }

    private static void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
        // A 1 px border lying inside the given rectangle.
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }

    private static void hline(GuiGraphics g, int x, int y, int len, int c) {
        // len may be negative; min/max order the ends, and the +1 includes the end pixel, so a
        // length of 34 covers 35 px.
        g.fill(Math.min(x, x + len), y, Math.max(x, x + len) + 1, y + 1, c);
    }

    private static void vline(GuiGraphics g, int x, int y, int len, int c) {
        g.fill(x, Math.min(y, y + len), x + 1, Math.max(y, y + len) + 1, c);
    }

    static void small(GuiGraphics g, Font font, String s, int x, int y, int color, float scale) {
        // Scales about the text's top-left. The pop restores the pose for later draws, and callers
        // centre text using font.width × scale.
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, s, 0, 0, color, false);
        g.pose().popPose();
    }

    static int argb(int a, int rgb) {
        // Clamps alpha to 0..255 before shifting it in, so callers can pass scaled or negative
        // values; argb(128, MAG) gives 0x80FF3A78.
        return Mth.clamp(a, 0, 255) << 24 | (rgb & 0x00FFFFFF);
    }

    /**
     * No instances; every member is static.
     */
    private FridayHud() {}
}
