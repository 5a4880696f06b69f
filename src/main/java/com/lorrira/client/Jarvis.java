/*
 * Turns client-side suit, flight, combat and world readings into short assistant lines shown on a
 * typewriter HUD panel. tick compares each reading with the value kept from the previous tick and
 * queues a keyed line through say or alert whenever something changes. queue applies a per-key
 * cooldown held in NEXT_ALLOWED, lets FridayVoice rewrite or drop the line when styleTier has
 * F.R.I.D.A.Y., and trims the queue to MAX_QUEUE entries with alerts at the front. advance runs at
 * the start of every tick: it retires the current line once its typing, hold and fade time is over
 * and starts the next one with a chime, while sayNow clears the queue and shows its line at once.
 * render then draws the current line by its age, either in the J.A.R.V.I.S. panel or in
 * renderFriday's panel, and all of this state is static and shared until reset clears it.
 */
package com.lorrira.client;

import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * J.A.R.V.I.S. - the suit's voice. Watches the player/suit each client tick
 * and speaks status lines through a typewriter HUD panel and a soft UI chime.
 *
 * <p>Suits with advanced J.A.R.V.I.S. report richer stats: ceiling margin,
 * compass bearing, kill tally, swarm warnings. Suits with F.R.I.D.A.Y. have
 * their lines rewritten in her voice and shown on her own panel.
 *
 * <p>Priority discipline: calm lines go to the back of the queue, alerts
 * jump to the front; the same event never repeats within its cooldown.
 */
public final class Jarvis {

    /**
     * Characters revealed per tick for suits without advanced J.A.R.V.I.S. cpt picks between this
     * value, the advanced one and 4 for F.R.I.D.A.Y., and the same rate also sets the typing part
     * of totalTicks.
     */
    private static final int CHARS_PER_TICK = 2;
    private static final int CHARS_PER_TICK_ADVANCED = 3;
    private static final int HOLD_TICKS = 70; // ~3.5s on screen
    /**
     * Once the hold ends, alpha falls linearly to zero over this many ticks. For example, 5 ticks
     * into the fade alpha is 255 - 5*255/10 = 128.
     */
    private static final int FADE_TICKS = 10;
    /**
     * queue trims from the tail above this size. With three calm lines waiting, a new alert goes
     * to the front and the last calm line is dropped.
     */
    private static final int MAX_QUEUE = 3;
    /**
     * Width in GUI pixels of the J.A.R.V.I.S. panel. Text wraps at BOX_W - 14 so it clears the
     * left accent bar and the padding.
     */
    private static final int BOX_W = 192;
    /**
     * Used with inflate, so the scan is a box reaching this far beyond the player's bounding box
     * on every axis, not a sphere.
     */
    private static final double HOSTILE_RANGE = 14.0;

    /**
     * One generator shared by pick, the boot greetings, glitch flicker and scramble.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    /** A queued line: text plus delivery flags (alert jumps the queue, quiet skips the chime). */
    private record Line(String text, boolean alert, boolean glitch, boolean quiet) {
        /**
         * Shorthand constructors: a line built with two arguments is neither glitched nor quiet,
         * and one built with three is not quiet.
         */
        Line(String text, boolean alert) { this(text, alert, false, false); }
        Line(String text, boolean alert, boolean glitch) { this(text, alert, glitch, false); }
    }

    /**
     * Lines waiting to be shown. advance takes them from the head, so alerts added with addFirst
     * come out before calm lines.
     */
    private static final ArrayDeque<Line> QUEUE = new ArrayDeque<>();
    /**
     * Maps a line key to the value of now before which that key is ignored. Entries are only
     * overwritten here, and reset is the only place that clears them.
     */
    private static final Map<String, Long> NEXT_ALLOWED = new HashMap<>();
    /**
     * The line on screen, or null. age counts the ticks since it started and drives both the
     * typing reveal and the fade.
     */
    @Nullable private static Line current;
    private static int age;
    /**
     * Tick counter bumped once per tick call. Cooldowns and chime spacing are measured on it, not
     * on world time.
     */
    private static long now;

    // State detection.
    private static SuitTier lastTier;
    /** Last tier seen - kept after the suit is removed so the panel keeps its style. */
    private static SuitTier styleTier = SuitTier.MARK_2;
    private static boolean wasThrusting;
    /**
     * Set on the first thrust after a suit with an interface is put on, so the takeoff line plays
     * once per donning. It is cleared again only by a tier change or reset.
     */
    private static boolean tookOff;
    /**
     * Set while thrusting below 25% power, so the "fully restored" line fires only after a
     * low-power warning has been given.
     */
    private static boolean powerWasLow;
    /**
     * Gives the half-armor warning some slack: it is set below 50% and cleared only above 60%, so
     * integrity hovering near 50% does not repeat the line.
     */
    private static boolean armorHalfWarned;
    /**
     * Size of the last hostile scan. Zero means no hostiles were seen, which arms the
     * first-contact alert.
     */
    private static int hostileCount;
    /**
     * -1 means no sample has been taken yet, so the first overworld tick cannot be mistaken for a
     * sunset crossing.
     */
    private static long lastDayTime = -1;
    private static boolean wasRaining;
    private static boolean wasOffline;
    /**
     * Kills counted since the last first-contact alert. Advanced suits read the total out when the
     * area clears.
     */
    private static int engagementKills;
    @Nullable private static String lastBiome;
    /**
     * Rises by one each tick the player burns and falls by one each tick they don't, never below
     * zero. For example, 150 burning ticks followed by a 60-tick break leave 90.
     */
    private static int burnTicks;
    /**
     * -1 means no sample yet, so the big-hit check is skipped on the first tick.
     */
    private static float lastHealth = -1;
    /**
     * Kept across ticks so a target's death can be noticed even after it is no longer the current
     * target.
     */
    @Nullable private static LivingEntity lastTarget;
    @Nullable private static ResourceKey<Level> lastDimension;

    /** Spoken voice lines are currently off. */
    private static final boolean VOICE_ENABLED = false;

    // Ticks before a voice line starts playing.
    private static final int VOICE_DELAY = 6;
    /**
     * Voice clip currently playing, if any. speak stops it when a new line starts, and silence
     * stops it on reset.
     */
    @Nullable private static SoundInstance voice;

    /**
     * Holds only static members and is never instantiated.
     */
    private Jarvis() {
    }

    /** Called once per client tick. */
    public static void tick(LocalPlayer player, @Nullable SuitTier worn, float power, boolean thrusting,
                            boolean cooling, boolean weaponRecovered, float integrity,
                            @Nullable LivingEntity target, boolean offline, boolean landingAssist) {
        // now advances before any line is queued, so cooldown stamps set this tick are measured
        // against this tick's value.
        now++;
        // Retire or promote lines before new ones are queued. Lines queued later in this call wait
        // for the next tick's advance unless nothing else is in front of them.
        advance();

        // hasSuit needs a tier with an interface. Suits without one get none of the offline
        // chatter.
        SuitTier tier = worn;
        boolean hasSuit = tier != null && tier.hasInterface();

        // Water ingress shorts the suit out - say so, and stay quiet until it comes back.
        if (hasSuit && offline && !wasOffline) {
            // Latch so the ingress alert fires only on the tick the suit goes offline, not on
            // every tick it stays offline.
            wasOffline = true;
            // Built as an alert with glitch set. render scrambles and flickers glitched lines, and
            // sayNow skips both the cooldown map and the queue.
            Line alert = new Line(tier != null && tier.isMark7Line()
                    ? pick("Sir, in fairness, waterproofing was on page two of the spec. We never got to page tw-",
                           "Water ingress. I did say the seals were the four minutes we saved, sir. Four very damp min-",
                           "Rushed suit, sir. Rushed suit. Rushed s-")
                    : pick("Water ingress detected, sir. Systems going offl-",
                           "Sir, the suit is not waterpr- s-systems fail-"), true, true);
            // Replaces whatever is on screen and empties the queue.
            sayNow(alert);
            // Returning here skips state tracking. Later offline ticks fall through to the queue
            // clear below, because wasOffline is already set.
            return;
        }
        // A cooldown of 0 stamps the key with the current now, and now < now is false, so a zero
        // cooldown never suppresses a line.
        if (wasOffline && !offline) {
            wasOffline = false;
            // hasSuit already guarantees tier is non-null here.
            if (hasSuit && tier.isMark7Line()) {
                say("restored", pick(
                        "Back online. For the record, 'built in a hurry' and 'submarine' were never on the same spec sheet.",
                        "Systems restored. I'm adding 'gaskets' to the list of things we didn't have time for, sir.",
                        "Rebooted. Next time you'd like a swim, sir, may I suggest the Mark 6? It actually enjoys it."), 0);
            } else if (hasSuit) {
                say("restored", pick(
                        "Systems restored, sir. Perhaps we avoid swimming in a flying suit.",
                        "Rebooting... all systems back online. That was unpleasant.",
                        "We're back, sir. I'll be drying out my circuits for a week."), 0);
            }
        }

        // While offline, drop anything pending.
        if (offline) {
            // Clearing on every offline tick keeps anything queued from playing on recovery.
            // Returning also leaves lastTier unchanged, so a suit swapped while offline is
            // detected only once the suit is back online.
            QUEUE.clear();
            return;
        }

        // Suit donned/swapped/removed.
        if (tier != lastTier) {
            // prev is captured before the overwrite so a first donning (prev null) can be told
            // apart from a swap.
            SuitTier prev = lastTier;
            lastTier = tier;
            if (tier != null) {
                // styleTier keeps the last non-null tier, so the panel style and the F.R.I.D.A.Y.
                // choice survive taking the suit off.
                styleTier = tier;
            }
            if (tier != null && tier.hasInterface()) {
                // Per-suit flags are cleared so a newly worn suit gets its own takeoff line and
                // low-power tracking.
                tookOff = false;
                burnTicks = 0;
                powerWasLow = false;
                // Only a null previous tier counts as a fresh boot. Any non-null previous tier,
                // even one without an interface, leads to the upgrade line instead.
                if (prev == null) {
                    say("boot", boot(player, tier), 0);
                    // When the dimension or weather is notable, a second calm line follows the
                    // greeting in the queue.
                    String envBoot = environment(player);
                    if (envBoot != null) {
                        say("boot_env", envBoot, 0);
                    }
                } else {
                    say("upgrade", pick(
                            "Upgrade complete, sir. " + tier.displayName().getString() + " is online.",
                            tier.displayName().getString() + " online. I took the liberty of recalibrating everything."), 0);
                }
            } else if (tier == null && prev != null && prev.hasInterface()) {
                // The farewell plays only when the removed suit had an interface.
                say("off", pick(
                        "Systems offline. Until next time, sir.",
                        "Powering down. Do try to rest, sir.",
                        "Suit secured. I'll keep the lights on."), 0);
            }
            // Re-baseline so a dimension/weather change doesn't fire on equip.
            lastDimension = player.level().dimension();
            wasRaining = player.level().isRaining();
        }
        // Without an interface, the per-tick trackers are cleared so a later suit does not compare
        // against stale health, targets or hostile counts. The return skips all remaining
        // commentary.
        if (tier == null || !tier.hasInterface()) {
            wasThrusting = false;
            hostileCount = 0;
            lastHealth = -1;
            lastTarget = null;
            return;
        }

        // --- Flight commentary ---
        if (thrusting && !tookOff) {
            // Fires once per donning, because tookOff stays set until the tier changes.
            tookOff = true;
            say("takeoff", pick(
                    "Thrusters online.",
                    "Thrusters engaged. Try not to hit anything, sir.",
                    "Flight systems nominal. Enjoy the view."), 0);
        }
        // Band from 25% up to 50%. For example, power 0.42 reads "Flight power at 42 percent", at
        // most once every 600 ticks.
        if (thrusting && power <= 0.50f && power > 0.25f) {
            say("power_half", "Flight power at " + Math.round(power * 100) + " percent.", 600);
        }
        // Critical band above zero up to 25%. An empty tank is handled by the power_out check
        // instead.
        if (thrusting && power <= 0.25f && power > 0.0f) {
            alert("power_low", pick(
                    "Power at " + Math.round(power * 100) + " percent, sir. I'd find somewhere to land.",
                    "Flight power critical, sir."), 300);
            powerWasLow = true;
        }
        // Fires on the tick thrust stops with no power while airborne. It relies on wasThrusting
        // still holding last tick's value, so the assignment below must stay after this check.
        if (wasThrusting && !thrusting && power <= 0.0f && !player.onGround()) {
            alert("power_out", pick("Power depleted, sir. Brace yourself.", "We're out of thrust, sir!"), 200);
        }
        // Needs a completely full tank. A partial recharge leaves powerWasLow set.
        if (powerWasLow && power >= 1.0f) {
            powerWasLow = false;
            say("power_back", "Flight power fully restored, sir.", 200);
        }
        // Saved for the next tick's thrust-stopped check.
        wasThrusting = thrusting;

        // --- Combat / suit status ---
        if (cooling) {
            // Overheating takes precedence, so the recharge line is skipped on any tick where
            // cooling is still reported.
            alert("overheat", pick(
                    "Repulsors overheating, sir. Venting.",
                    "Repulsor array too hot, sir. Give it a moment."), 200);
        } else if (weaponRecovered) {
            say("weapon_ready", pick(
                    "Repulsors recharged.",
                    "Repulsors back online, sir."), 100);
        }
        // Below 25% the alert repeats every 1200 ticks. Between 25% and 50% it warns once until
        // integrity climbs above 60%; for example 0.48 warns, 0.55 stays silent and 0.62 re-arms
        // the warning.
        if (integrity < 0.25f) {
            alert("armor", pick(
                    "Armor integrity critical, sir. I suggest repairs.",
                    "Sir, the suit is coming apart. Repairs, please."), 1200);
        } else if (integrity < 0.50f && !armorHalfWarned) {
            armorHalfWarned = true;
            say("armor_half", "Armor integrity at " + Math.round(integrity * 100) + " percent.", 0);
        } else if (integrity > 0.60f) {
            armorHalfWarned = false;
        }

        // Big hit taken: health dropped by 5 or more since last tick.
        float hp = player.getHealth();
        // Compares against last tick's health. For example, a drop from 18 to 12 is a loss of 6
        // and triggers the alert, while the -1 sentinel blocks the first tick.
        if (lastHealth >= 0 && lastHealth - hp >= 5) {
            alert("big_hit", pick(
                    "Hull breach, sir!", "That one left a dent.",
                    "Direct hit, sir. Shields... we don't have shields."), 120);
        }
        // Recorded on every tick, healing included, so only a single-tick drop counts.
        lastHealth = hp;

        // With a maximum health of 20, this fires at 6 or below.
        if (hp <= player.getMaxHealth() * 0.3f) {
            alert("vitals", pick(
                    "Vitals critical, sir. I strongly suggest retreating.",
                    "Sir, your heart rate is concerning. Please disengage."), 400);
        }
        // Falls of more than 10 blocks warn only in suits without landing assist, and not while in
        // creative flight or gliding. The wording depends on whether more than 10% power is left
        // for the thrusters.
        if (player.fallDistance > 10 && !tier.hasLandingAssist() && !player.getAbilities().flying && !player.isFallFlying()) {
            alert("fall", power > 0.1f
                    ? "Terminal descent, sir. Thrusters advised."
                    : "Terminal descent, sir. Brace for impact.", 300);
        }

        // Fire / lava: heat-proof plating shrugs it off; a heat shield holds in fire for a while, but not in lava.
        burnTicks = player.isOnFire() ? burnTicks + 1 : Math.max(0, burnTicks - 1);
        // Heat-proof suits comment only on lava, never on fire. For the other suits, lava is
        // checked before fire, so standing in lava gives the lava line rather than the fire line.
        if (tier.isHeatProof()) {
            if (player.isInLava()) {
                alert("lava_ok", "Plating holding at full rating, sir. Enjoy the swim.", 1200);
            }
        } else if (player.isInLava()) {
            alert("lava", tier.hasHeatShield()
                    ? "Sir, the heat shield is not rated for lava!" : "Sir, that is lava.", 200);
        } else if (player.isOnFire()) {
            // With a heat shield, up to 120 net burning ticks report the shield holding, and
            // beyond that the line warns that it is failing. Without a shield the plain fire alert
            // plays.
            if (!tier.hasHeatShield()) {
                alert("fire", pick("You appear to be on fire, sir.", "Sir, you're on fire. Again."), 400);
            } else if (burnTicks > 120) {
                alert("shield_fail", "Heat shields failing, sir! Get out of the fire.", 300);
            } else {
                say("shield", "Heat shielding holding, sir.", 600);
            }
        }
        // The landing-assist flag is supplied by the caller. Its cooldown of 400 keeps one landing
        // from repeating the line.
        if (landingAssist) {
            say("landing", pick("Landing thrusters engaged.", "Allow me, sir.", "Braking."), 400);
        }

        // Each tier defines its own icing altitude.
        int ceiling = tier.iceCeiling();
        // Icing warnings need the player above the ceiling and off the ground. An iceLevel of
        // 0.999 or more counts as fully frozen, which allows for float rounding.
        if (player.getY() > ceiling && !player.onGround()) {
            // Full icing gets the louder warning.
            if (ClientSuitEvents.iceLevel() >= 0.999f) {
                alert("frozen", pick(
                        "Thrusters frozen solid, sir! We're going down!",
                        "Total icing, sir. Descend NOW."), 200);
            } else {
                alert("icing", pick(
                        "Sir, ice is forming on the suit! I recommend descending.",
                        "Icing detected, sir. Thrust is dropping."), 300);
            }
        } else if (thrusting && player.getY() > ceiling - 25) {
            // Warns while climbing within 25 blocks of the ceiling. For example, with a ceiling of
            // 200 the warning starts above y 175.
            say("ceiling", "Approaching icing altitude, sir. Ceiling is " + ceiling + ".", 600);
        }
        // Reminder for waterproof suits, at most once every 2400 ticks.
        if (tier.isWaterproof() && player.isInWater()) {
            say("waterproof", pick(
                    "Water protection holding, sir.",
                    "Seals holding. We learned from the Mark 2."), 2400);
        }

        // --- Hostiles nearby ---
        if (player.tickCount % 20 == 0) {
            // Runs once every 20 player ticks, so every hostile transition is judged between scans
            // a second apart and not tick by tick.
            List<LivingEntity> hostiles = player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(HOSTILE_RANGE),
                    e -> e instanceof Enemy && e.isAlive());
            // First contact means the previous scan was empty. F.R.I.D.A.Y. uses a separate key,
            // so the two voices keep independent cooldowns.
            if (!hostiles.isEmpty() && hostileCount == 0) {
                alert(friday() ? "f_hostile" : "hostile",
                        friday() ? FridayVoice.engage(player, tier, hostiles)
                                : tier.hasAdvancedJarvis() ? threatAnalysis(player, hostiles) : hostileLine(player, tier, hostiles), 300);
                // A new engagement starts the kill tally from zero.
                engagementKills = 0;
            } else if (hostiles.isEmpty() && hostileCount >= 3) {
                // The clear line needs the previous scan to have held at least 3 hostiles. Losing
                // one or two hostiles is never announced.
                say("clear", tier.hasAdvancedJarvis() && engagementKills > 0
                        ? "Engagement over, sir. " + engagementKills + " hostile" + (engagementKills == 1 ? "" : "s") + " neutralised."
                        : pick("Area clear, sir.", "That's the last of them."), 300);
            } else if (tier.hasAdvancedJarvis() && hostiles.size() >= 3 && hostiles.size() > hostileCount) {
                // Announced only when the count grows to 3 or more. A stable or shrinking swarm
                // stays quiet.
                say("swarm", hostiles.size() + " hostiles converging, sir. "
                        + (tier.hasUnibeam() ? "The unibeam would clear a line through them." : "Recommend repositioning."), 400);
            }
            // Hints at rocket lock when at least two hostiles are present, the rockets are fully
            // ready and nothing is locked yet.
            if (tier.hasAdvancedJarvis() && hostiles.size() >= 2 && ClientSuitEvents.rocketReadiness() >= 1f
                    && ClientSuitEvents.lockedTargets().isEmpty()) {
                say("lock_hint", "Multiple targets available for rocket lock, sir.", 1200);
            }
            // Stored after all the comparisons above, which use the previous scan's count.
            hostileCount = hostiles.size();
        }

        // Kill confirmations.
        if (lastTarget != null && lastTarget != target && lastTarget instanceof Enemy && lastTarget.isDeadOrDying()) {
            // Counts a kill only for the tracked target: an enemy that is no longer the current
            // target and is dead or dying. Other deaths nearby are not counted.
            say("kill", pick("Target neutralised.", "Target down, sir.", "Well. That was decisive."), 100);
            // Counted for every suit, but only advanced suits read the tally out.
            engagementKills++;
        }
        // F.R.I.D.A.Y. reads out each new hostile target.
        if (friday() && target instanceof Enemy && target != lastTarget && target.isAlive()) {
            // Reads the target only when it changes to a live enemy.
            say("f_target", FridayVoice.targetRead(player, tier, target), 80);
        }
        // A null target keeps lastTarget while that target is still alive. For example, looking
        // away from a live zombie keeps it tracked, its later death triggers the kill line, and
        // after that it is cleared here.
        if (target != null || (lastTarget != null && !lastTarget.isAlive())) {
            lastTarget = target;
        }

        Level level = player.level();
        // Checked every 40 ticks, for advanced suits only.
        if (tier.hasAdvancedJarvis() && player.tickCount % 40 == 0) {
            // Builds the biome's translation key, or an empty string when the biome has no
            // registry key. Empty keys are ignored.
            String biomeKey = level.getBiome(player.blockPosition()).unwrapKey()
                    .map(k -> k.location().toLanguageKey("biome")).orElse("");
            if (!biomeKey.isEmpty() && !biomeKey.equals(lastBiome)) {
                // The first biome seen is only recorded, so putting the suit on does not announce
                // where the player already stands.
                if (lastBiome != null) {
                    say("biome", "Entering " + Component.translatable(biomeKey).getString() + ".", 600);
                }
                lastBiome = biomeKey;
            }
        }

        // Dimension change.
        if (level.dimension() != lastDimension) {
            // A tier change re-baselines lastDimension, so this fires only for a real change while
            // the suit stays on.
            lastDimension = level.dimension();
            String envDim = environment(player);
            if (envDim != null) {
                say("dimension", envDim, 0);
            }
        }

        // Day/night + weather transitions (overworld only).
        if (level.dimension() == Level.OVERWORLD) {
            // Sunset is the crossing of 13000 within the day. For example, 12990 to 13010 fires,
            // while the wrap from 23999 to 0 does not.
            long dayTime = level.getDayTime() % 24000;
            if (lastDayTime >= 0 && lastDayTime < 13000 && dayTime >= 13000) {
                say("night", "Sunset, sir. Hostile activity will increase.", 2400);
            }
            lastDayTime = dayTime;
            boolean raining = level.isRaining();
            // Fires only on the tick rain starts, with the storm wording when it is also
            // thundering.
            if (raining && !wasRaining) {
                say("rain", level.isThundering()
                        ? "Storm incoming, sir. I'd avoid flying near lightning."
                        : "Rain detected, sir. Visibility reduced.", 2400);
            }
            wasRaining = raining;
        }
    }

    /** Status report on demand. */
    public static void statusReport(LocalPlayer player, @Nullable SuitTier worn, float power, int fuelTicks,
                                    boolean cooling, float integrity, boolean offline) {
        SuitTier tier = worn;
        // Suits without an interface produce no report.
        if (tier == null || !tier.hasInterface()) {
            return;
        }
        // Offline: only a garbled reply gets through.
        if (offline) {
            // The glitch flag makes the panel scramble and flicker this reply.
            sayNow(new Line("S-s... sys... offl...", true, true));
            return;
        }
        // F.R.I.D.A.Y. counts live enemies within 32 blocks and lets FridayVoice word the whole
        // report.
        if (tier.hasFriday()) {
            int hostiles = player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(32.0), e -> e instanceof Enemy && e.isAlive()).size();
            sayNow(new Line(FridayVoice.status(player, power, fuelTicks, cooling,
                    integrity, hostiles), false));
            return;
        }
        // fuelTicks is divided by 20 to give seconds, so 300 ticks read as 15 seconds. Vitals are
        // health over max health, so 14 of 20 reads as 70 percent.
        StringBuilder sb = new StringBuilder();
        sb.append("Power ").append(Math.round(power * 100)).append(" percent, ")
                .append(Math.round(fuelTicks / 20f)).append(" seconds of flight. Armor ")
                .append(Math.round(integrity * 100)).append(" percent. Repulsors ")
                .append(cooling ? "cooling" : "ready").append(". Vitals ")
                .append(Math.round(player.getHealth() / player.getMaxHealth() * 100))
                .append(" percent.");
        if (tier.hasAdvancedJarvis()) {
            // Horizontal distance to the world spawn, measured to the centre of its block.
            BlockPos spawn = player.level().getSharedSpawnPos();
            double dx = spawn.getX() + 0.5 - player.getX();
            double dz = spawn.getZ() + 0.5 - player.getZ();
            int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
            // Clamped at zero once the player is above the ceiling. For example, a ceiling of 200
            // at y 187.6 floors to 187 and gives 13.
            int margin = Math.max(0, tier.iceCeiling() - Mth.floor(player.getY()));
            sb.append(" Icing ceiling ").append(margin).append(" meters above.");
            // Within 16 blocks the report says the player is at spawn instead of giving a bearing.
            if (dist > 16) {
                sb.append(" Spawn is ").append(dist).append(" meters ").append(compass(dx, dz)).append(".");
            } else {
                sb.append(" We're at spawn.");
            }
        }
        // sayNow interrupts the current line and drops anything queued.
        sayNow(new Line(sb.toString(), false));
    }

    /** Show a line right away if an interface helmet is worn; returns whether it was shown. */
    public static boolean notice(LocalPlayer player, String text) {
        return notice(player, text, false);
    }

    /** Same as {@link #notice(LocalPlayer, String)}, without the chime. */
    public static boolean noticeQuiet(LocalPlayer player, String text) {
        return notice(player, text, true);
    }

    private static boolean notice(LocalPlayer player, String text, boolean quiet) {
        // Reads the head slot directly instead of relying on the tier last passed to tick.
        SuitTier tier = SuitHelper.tierOf(player.getItemBySlot(EquipmentSlot.HEAD));
        // Returns false without showing anything when the helmet has no interface or the HUD is
        // off.
        if (tier == null || !tier.hasInterface() || !SuitHud.isEnabled()) {
            return false;
        }
        // Don't speak while the player is in water.
        if (player.isInWater()) {
            return false;
        }
        // Updates styleTier so the panel matches the helmet now worn, even before tick has seen
        // it.
        styleTier = tier;
        // Shown at once, ahead of anything queued. quiet only suppresses the chime.
        sayNow(new Line(text, false, false, quiet));
        return true;
    }

    /** Forget all state. */
    public static void reset() {
        // Stops any voice, empties the queue and forgets all cooldowns. styleTier, now and
        // lastChime are left as they are.
        silence();
        QUEUE.clear();
        NEXT_ALLOWED.clear();
        current = null;
        age = 0;
        lastTier = null;
        wasThrusting = false;
        tookOff = false;
        powerWasLow = false;
        armorHalfWarned = false;
        hostileCount = 0;
        lastDayTime = -1;
        wasRaining = false;
        wasOffline = false;
        burnTicks = 0;
        engagementKills = 0;
        lastBiome = null;
        lastHealth = -1;
        lastTarget = null;
        lastDimension = null;
    }

    /**
     * Calm lines go to the back of the queue.
     */
    private static void say(String key, String text, int cooldownTicks) {
        queue(key, new Line(text, false), cooldownTicks);
    }

    /**
     * Alerts go to the front of the queue.
     */
    private static void alert(String key, String text, int cooldownTicks) {
        queue(key, new Line(text, true), cooldownTicks);
    }

    /**
     * Keyed on styleTier, not the worn tier, so lines stay in F.R.I.D.A.Y.'s voice and panel after
     * the suit is removed.
     */
    private static boolean friday() {
        return styleTier != null && styleTier.hasFriday();
    }

    private static void queue(String key, Line line, int cooldownTicks) {
        // For example, a key stamped at now 100 with cooldown 300 is ignored until now reaches
        // 400.
        Long next = NEXT_ALLOWED.get(key);
        if (next != null && now < next) {
            return;
        }
        // The stamp is set before any rewrite, so a line F.R.I.D.A.Y. drops still uses up its
        // cooldown.
        NEXT_ALLOWED.put(key, now + cooldownTicks);
        if (friday()) {
            String irish = FridayVoice.rewrite(key, line.text());
            if (irish == null) {
                return; // she has nothing to say about this one
            }
            // The rewritten text keeps the original delivery flags.
            line = new Line(irish, line.alert(), line.glitch(), line.quiet());
        }
        if (line.alert()) {
            QUEUE.addFirst(line); // alerts jump the chatter
        } else {
            QUEUE.addLast(line);
        }
        // The tail is dropped, which is the newest calm line or, if only alerts remain, the oldest
        // alert. For example, calm A, B, C plus alert D become D, A, B, C, and then C is removed.
        while (QUEUE.size() > MAX_QUEUE) {
            QUEUE.pollLast(); // never grow a backlog
        }
    }

    /**
     * Skips the cooldown map entirely. For F.R.I.D.A.Y., glitched lines get fixed text and all
     * others pass through FridayVoice.generic.
     */
    private static void sayNow(Line line) {
        if (friday()) {
            line = new Line(line.glitch() ? "Water ingress. Systems fail-"
                    : FridayVoice.generic(line.text()), line.alert(), line.glitch(), line.quiet());
        }
        // Pending lines are discarded, not deferred.
        QUEUE.clear();
        current = line;
        age = 0;
        startLine(line);
    }

    /**
     * age is incremented before the comparison, so a line stays current for exactly totalTicks
     * ticks.
     */
    private static void advance() {
        if (current != null) {
            age++;
            if (age >= totalTicks(current)) {
                current = null;
            }
        }
        // The next line starts on the same tick the previous one retires, with no blank tick
        // between them.
        if (current == null && !QUEUE.isEmpty()) {
            current = QUEUE.pollFirst();
            age = 0;
            startLine(current);
        }
    }

    /**
     * The text time is rounded up. For example, 45 characters at 2 per tick take 23 ticks, plus 70
     * hold and 10 fade, for 103 in total. cpt is read at call time, so a style change partway
     * through a line changes its length.
     */
    private static int totalTicks(Line line) {
        int textTicks = (line.text().length() + cpt() - 1) / cpt();
        int visual = textTicks + HOLD_TICKS + FADE_TICKS;
        // When a voice file exists for this line, its audio sets the pace.
        if (voiceFor(line.text()) != null) {
            // Only used when voiceFor yields an id. For example, 70 characters give 6 + 100 + 20 =
            // 126 ticks.
            int spoken = VOICE_DELAY + line.text().length() * 20 / 14 + 20;
            visual = Math.max(visual, spoken);
        }
        return visual;
    }

    /**
     * Called each time a line becomes current, from both sayNow and advance.
     */
    private static void startLine(Line line) {
        if (friday()) {
            // Mirror her lines to the comms log.
            FridayHud.log("friday> " + line.text());
        }
        // quiet suppresses only the chime. speak still runs, which also stops any voice clip still
        // playing.
        if (!line.quiet()) {
            chime(line.alert());
        }
        speak(line.text());
    }

    /** No voice lines are mapped; always returns null. */
    @Nullable
    private static ResourceLocation voiceFor(String text) {
        return null;
    }

    private static void speak(String text) {
        // Any clip still playing is stopped first, whether or not the new line has audio.
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        if (voice != null) {
            sounds.stop(voice); // interrupted mid-line doesn't get to finish talking
            voice = null;
        }
        ResourceLocation id = voiceFor(text);
        if (id == null) {
            return;
        }
        // Plays on the voice channel with no distance falloff, relative to the listener and
        // delayed by VOICE_DELAY ticks.
        voice = new SimpleSoundInstance(id, SoundSource.VOICE, 1f, 1f,
                SoundInstance.createUnseededRandom(), false, VOICE_DELAY,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        sounds.play(voice);
    }

    /** Stop any voice line still playing. */
    private static void silence() {
        // Called from reset so no clip keeps playing after the state is cleared.
        if (voice != null) {
            Minecraft.getInstance().getSoundManager().stop(voice);
            voice = null;
        }
    }

    /**
     * Starts far in the past so the first chime always clears the spacing check.
     */
    private static long lastChime = -1000;

    /**
     * No chime at all while the HUD is disabled.
     */
    private static void chime(boolean alert) {
        if (!SuitHud.isEnabled()) {
            return;
        }
        // Alerts can stutter under a barrage; the quiet blip keeps a wider gap so it never feels like typing.
        if (now - lastChime < (alert ? 10 : 40)) {
            return;
        }
        // One timestamp is shared by both tones. For example, a calm chime at now 100 blocks
        // further calm chimes until 140 and alerts until 110.
        lastChime = now;
        // Alert tone or soft chime.
        float pitch = 1.0f;
        // Played as a UI sound at volume 0.45, so the player's position does not affect it.
        SoundEvent beep = alert ? ModSounds.JARVIS_ALERT.get() : ModSounds.JARVIS_CHIME.get();
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(beep, pitch, 0.45f));
    }

    /**
     * Uniform choice among the given options. It needs at least one option.
     */
    private static String pick(String... options) {
        return options[RANDOM.nextInt(options.length)];
    }

    private static String boot(LocalPlayer player, SuitTier tier) {
        long dayTime = player.level().getDayTime();
        // Shifts day time by six hours. For example, day time 0 gives hour 6 (morning), 13000
        // gives 19 (evening) and 18000 gives 0, which also reads as evening.
        int hour = (int) (((dayTime / 1000) + 6) % 24);
        String period = hour < 5 ? "evening" : hour < 12 ? "morning" : hour < 18 ? "afternoon" : "evening";
        // Later suits of the Mark 7 line build their greeting from the tablet blurb; Mark 7 itself has its own lines below.
        if (tier != null && tier.isMark7Line() && tier != SuitTier.MARK_7) {
            // The suit's number, nickname and defining feature are assembled in markBoot.
            return markBoot(tier, period);
        }
        String[] lines;
        // Each tier has three templates with a %s slot for the period. Any tier not matched here
        // falls back to the Mark 2 lines.
        if (tier == SuitTier.MARK_7) {
            lines = new String[]{
                    "Good %s, sir. Mark 7 online. Built in a hurry, but nothing important was skipped. Except the seals.",
                    "Good %s, sir. Mark 7 ready. Wrist laser armed. Please stay out of the water.",
                    "Good %s, sir. Mark 7 systems green. The bracelets are paired, if you'd rather it came to you."};
        } else if (tier == SuitTier.IRON_PATRIOT) {
            lines = new String[]{
                    "Good %s, sir. Iron Patriot online. Very patriotic. Very loud.",
                    "Good %s, sir. Iron Patriot ready. X spins up the shoulder minigun.",
                    "Good %s, sir. Patriot systems green. Same Mark 2 underneath, much better paint."};
        } else if (tier == SuitTier.MARK_6) {
            lines = new String[]{
                    "Good %s, sir. Mark 6 online. New reactor core, new everything.",
                    "Good %s, sir. Mark 6 ready. Waterproof, supersonic, and I've had an upgrade too.",
                    "Good %s, sir. All Mark 6 systems green. Unibeam charged."};
        } else if (tier == SuitTier.MARK_5) {
            lines = new String[]{
                    "Good %s, sir. Mark 5 deployed. Travel-sized, fully armed.",
                    "Good %s, sir. Mark 5 online. The case is folded away nicely.",
                    "Good %s, sir. Mark 5 ready. Press G anywhere to pack it up again."};
        } else if (tier == SuitTier.MARK_4) {
            lines = new String[]{
                    "Good %s, sir. Mark 4 online. Shoulder rockets armed.",
                    "Good %s, sir. Mark 4 is ready. Lighter, faster, and fireproof. Mostly.",
                    "Good %s, sir. Mark 4 online. Press K to lock a target."};
        } else if (tier == SuitTier.MARK_3) {
            lines = new String[]{
                    "Good %s, sir. Mark 3 online. Hot rod red, as requested.",
                    "Good %s, sir. Mark 3 is online. Shall we make an entrance?",
                    "Good %s, sir. All Mark 3 systems are go. Gold-titanium alloy, no icing."};
        } else {
            lines = new String[]{
                    "Good %s, sir. Mark 2 online. All systems nominal.",
                    "Good %s, sir. Mark 2 systems initialised.",
                    "Good %s, sir. Mark 2 ready. I'd keep below the clouds."};
        }
        // One template is picked at random and the period is filled in.
        return String.format(lines[RANDOM.nextInt(lines.length)], period);
    }

    /**
     * Boot line for the later Mark 7-line suits. The suit's nickname comes from
     * its tablet description (when quoted at its start), and the feature is the
     * one that sets it apart.
     */
    private static String markBoot(SuitTier tier, String period) {
        String id = tier.id();
        // An id of the form mark_N reads as "Mark N". Other ids only have their underscores turned
        // into spaces.
        String number = id.startsWith("mark_") ? "Mark " + id.substring(5) : id.replace('_', ' ');
        String blurb = Component.translatable("tablet.lorrira." + id + ".desc").getString();
        String nick = "";
        // A nickname is used only when the description opens with a quote that is closed later.
        // For example, a description starting 'Nick' gives ", 'Nick'," between the suit number and
        // "online".
        if (blurb.startsWith("'") && blurb.indexOf('\'', 1) > 1) {
            nick = ", " + blurb.substring(0, blurb.indexOf('\'', 1) + 1) + ",";
        }

        // The first capability in this order wins, so a suit with several features names only one
        // of them.
        String feature;
        if (tier.hasVenomRounds()) {
            feature = "Venom rounds loaded in the shoulder guns. Each hit makes the next one worse.";
        } else if (tier.hasStealth()) {
            feature = "Stealth coating on standby - press V to engage.";
        } else if (tier.isDeepSea()) {
            feature = "Pressure hull sealed. Turbines, floodlights and sonar standing by - V to ping underwater.";
        } else if (tier == SuitTier.MARK_38) {
            feature = "Heavy-lift frame extended. Mind the doorways, sir.";
        } else if (tier.hasForceField()) {
            feature = "Field emitters charged.";
        } else if (tier.hasShoulderGuns()) {
            feature = "Shoulder guns loaded.";
        } else if (tier.hasFlares()) {
            feature = "Flare pods armed.";
        } else if (tier.hasRefuelDrone()) {
            feature = "Refuelling drone on standby.";
        } else if (tier.hasUnibeam()) {
            feature = "Unibeam charged.";
        } else {
            feature = "All systems green.";
        }
        String[] openers = {"Good %s, sir. %s%s online. ", "Good %s, sir. %s%s ready. ", "Good %s, sir. %s%s systems up. "};
        // The opener supplies period, number and nickname, and the feature sentence is appended
        // after it.
        return String.format(openers[RANDOM.nextInt(openers.length)], period, number, nick) + feature;
    }

    /** Panel line for the laser sweep, counting live hostiles within 10 blocks. */
    public static String laserLine(LocalPlayer player) {
        // Excludes the player and counts only live enemies within 10 blocks of the bounding box.
        int hostiles = player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(10.0),
                e -> e != player && e.isAlive() && e instanceof Enemy).size();
        if (hostiles == 0) {
            return pick("Laser sweep. Nothing in range, but very dramatic, sir.",
                        "Sweeping. The grass never stood a chance.");
        }
        return hostiles == 1 ? "Laser sweep. One target in the circle."
                : "Laser sweep. " + hostiles + " targets in the circle, sir.";
    }

    /** Remark on the current dimension or weather, or null if there's nothing to say. */
    @Nullable
    private static String environment(LocalPlayer player) {
        Level level = player.level();
        // Checked in order: Nether, End, thunder, then rain, so a storm gets the thunder line
        // rather than the rain line.
        if (level.dimension() == Level.NETHER) {
            return "Ambient temperature is... considerable, sir. I wouldn't linger.";
        }
        if (level.dimension() == Level.END) {
            return "No atmosphere readings I recognise, sir. Proceed carefully.";
        }
        if (level.isThundering()) {
            return "There's a thunderstorm overhead, sir.";
        }
        if (level.isRaining()) {
            return "It's raining, sir. Flight systems compensating.";
        }
        return null;
    }

    /**
     * Advanced J.A.R.V.I.S.'s first response to hostiles: count, the toughest
     * one, its distance and bearing, and a suggestion.
     */
    private static String threatAnalysis(LocalPlayer player, List<LivingEntity> hostiles) {
        // Picks the enemy with the highest maximum health. On a tie the earlier entry in the list
        // is kept.
        LivingEntity biggest = hostiles.get(0);
        for (LivingEntity e : hostiles) {
            if (e.getMaxHealth() > biggest.getMaxHealth()) {
                biggest = e;
            }
        }
        String count = hostiles.size() == 1 ? "One hostile" : hostiles.size() + " hostiles";
        // Counts hostiles within 10 blocks by straight-line distance. The suggestion prefers the
        // laser for Mark 7-line styles with three or more in range, then rockets for a target with
        // 40 or more maximum health, then the unibeam for four or more hostiles, and repulsors
        // otherwise.
        long laserRange = hostiles.stream().filter(e -> player.distanceTo(e) <= 10.0).count();
        // Mark 7-line suits point to the laser when enough hostiles are in its range.
        String suggestion = styleTier != null && styleTier.isMark7Line() && laserRange >= 3
                ? " " + laserRange + " inside laser range. C, sir."
                : biggest.getMaxHealth() >= 40 ? " Heavy target: I'd use the rockets."
                : hostiles.size() >= 4 ? " Recommend the unibeam." : " Repulsors will do.";
        // Distance is rounded to whole meters, and the bearing comes from the horizontal offset to
        // that target.
        return count + ", sir. Biggest threat: " + biggest.getDisplayName().getString()
                + ", " + Math.round(player.distanceTo(biggest)) + " meters "
                + compass(biggest.getX() - player.getX(), biggest.getZ() - player.getZ()) + "." + suggestion;
    }

    /** 8-point compass from a world-space horizontal offset (north = -z). */
    private static String compass(double dx, double dz) {
        // atan2(dx, -dz) gives 0 degrees toward -z and 90 toward +x. For example, dx 10 and dz 10
        // give 135, which rounds to index 3, south-east, and 350 degrees rounds to 8, which wraps
        // to north.
        double deg = (Math.toDegrees(Math.atan2(dx, -dz)) + 360.0) % 360.0;
        String[] points = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
        return points[(int) Math.round(deg / 45.0) % 8];
    }

    /** Suits past the Mark 2 name the nearest hostile instead of a generic alert. */
    private static String hostileLine(LocalPlayer player, SuitTier tier, List<LivingEntity> hostiles) {
        // Mark 2 reports only the count.
        if (tier == SuitTier.MARK_2) {
            return hostiles.size() == 1
                    ? "Hostile detected nearby, sir."
                    : hostiles.size() + " hostiles detected nearby, sir.";
        }
        // Nearest by straight-line distance. On a tie the earlier entry is kept.
        LivingEntity nearest = hostiles.get(0);
        for (LivingEntity e : hostiles) {
            if (player.distanceTo(e) < player.distanceTo(nearest)) {
                nearest = e;
            }
        }
        String count = hostiles.size() > 1 ? hostiles.size() + " hostiles. Nearest: " : "Hostile detected: ";
        return count + nearest.getDisplayName().getString() + ", "
                + Math.round(player.distanceTo(nearest)) + " meters.";
    }

    /** Typewriter panel at topY; alert lines get a red accent. F.R.I.D.A.Y. gets her own panel. */
    public static void render(GuiGraphics g, int topY) {
        // Nothing is drawn while the HUD is disabled, though lines keep advancing.
        if (current == null || !SuitHud.isEnabled()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        boolean friday = friday();
        if (friday) {
            renderFriday(g, font, current.text());
            return;
        }
        String raw = current.text();
        int len = raw.length();
        // For example, age 10 at 2 characters per tick reveals 20 characters, capped at the text
        // length.
        int shown = Math.min(len, age * cpt());
        boolean typing = shown < len;
        int typingEnd = (len + cpt() - 1) / cpt();
        int holdEnd = typingEnd + HOLD_TICKS;
        // Full opacity through the hold, then a linear fade. For example, 5 ticks past holdEnd
        // gives 255 - 127 = 128.
        int alpha = age <= holdEnd ? 255 : Math.max(0, 255 - (age - holdEnd) * 255 / FADE_TICKS);
        // Skips drawing once the panel is nearly invisible.
        if (alpha < 8) {
            return;
        }

        // Alerts always take the red accent. Otherwise the colour follows styleTier, with the last
        // fallback covering Mark 2 and any tier not listed.
        int accent = current.alert() ? 0xFF5A4A
                : (styleTier != null && styleTier.hasFriday()) ? 0xFF7A9A
                : (styleTier != null && styleTier.isMark7Line()) ? 0xF4E2B0
                : styleTier == SuitTier.MARK_6 ? 0xFFE08A : styleTier == SuitTier.MARK_5 ? 0xDDE6EE
                : styleTier == SuitTier.MARK_4 ? 0xFF9A3C : styleTier == SuitTier.MARK_3 ? 0xFFC83C : 0x4CC9FF;
        String label = current.alert() ? "  // ALERT" : "";

        // A glitched line flickers out now and then and garbles its characters.
        if (current.glitch()) {
            // render runs every frame, so skipping about 30% of frames at random makes the panel
            // flicker.
            if (RANDOM.nextFloat() < 0.3f) {
                return; // dropped for a beat
            }
            // Scrambled afresh each frame. Length is unchanged, so the reveal index stays valid.
            raw = scramble(raw);
        }

        // Reveal cpt() characters per tick; wrap to the panel width.
        List<FormattedCharSequence> full = font.split(Component.literal(raw), BOX_W - 14);
        // The full text is wrapped as well so the panel height is fixed from the first tick and
        // does not grow while the text types out.
        List<FormattedCharSequence> lines = font.split(Component.literal(
                raw.substring(0, shown) + (typing ? "_" : "")), BOX_W - 14);

        int x = 8;
        // 18 pixels of header and padding plus 10 per wrapped line.
        int h = 18 + full.size() * 10;
        // The background alpha is scaled to at most 0x99, so the panel stays translucent even at
        // full opacity.
        g.fill(x, topY, x + BOX_W, topY + h, (alpha * 0x99 / 255) << 24 | 0x0B141C);
        // A 2-pixel accent bar on the left and a half-alpha rule along the bottom frame the panel.
        g.fill(x, topY, x + 2, topY + h, (alpha << 24) | accent);
        g.fill(x + 2, topY + h - 1, x + BOX_W, topY + h, ((alpha / 2) << 24) | accent);
        // The header for Mark 7-line styles appends the tier id after its first five characters.
        g.drawString(font, ((friday ? "F.R.I.D.A.Y."
                : styleTier != null && styleTier.isMark7Line() ? "J.A.R.V.I.S. " + styleTier.id().substring(5)
                : styleTier != null && styleTier.hasAdvancedJarvis() ? "J.A.R.V.I.S. 6" : "J.A.R.V.I.S.")
                + label), x + 8, topY + 4, (alpha << 24) | accent, false);

        // Speaking indicator: animated bars ("sound wave") while the line is still typing.
        int sx = x + BOX_W - 38;
        // Fourteen bars 2 pixels apart, each 1 to 7 pixels tall. While typing their heights follow
        // a sine-cosine product of age, and once typing ends they flatten to 1.
        for (int i = 0; i < 14; i++) {
            float wave = typing
                    ? Mth.abs(Mth.sin((age + i * 1.7f) * 0.9f) * Mth.cos((age * 0.5f + i) * 0.6f))
                    : 0f;
            int barH = 1 + Math.round(wave * 6);
            g.fill(sx + i * 2, topY + 8 - barH / 2, sx + i * 2 + 1, topY + 8 + (barH + 1) / 2,
                    (alpha * 3 / 4 << 24) | accent);
        }
        // Only the revealed part is drawn. Typing past a wrap point adds lines inside the height
        // already reserved.
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), x + 8, topY + 16 + i * 10, (alpha << 24) | 0xE8F4FF, false);
        }
    }

    /** F.R.I.D.A.Y.'s panel: centred near the top of the screen, upper-case text, red accents. */
    private static void renderFriday(GuiGraphics g, Font font, String raw) {
        // Same reveal and fade timing as the J.A.R.V.I.S. panel, using F.R.I.D.A.Y.'s pace.
        int cps = cpt();
        int len = raw.length();
        int shown = Math.min(len, age * cps);
        int holdEnd = (len + cps - 1) / cps + HOLD_TICKS;
        int alpha = age <= holdEnd ? 255 : Math.max(0, 255 - (age - holdEnd) * 255 / FADE_TICKS);
        if (alpha < 8) {
            return;
        }
        // A glitched line flickers out now and then and garbles its characters.
        if (current.glitch() && RANDOM.nextFloat() < 0.3f) {
            return; // dropped for a beat
        }
        // Upper-cased after scrambling. The length stays the same, so the reveal index still
        // matches.
        String text = (current.glitch() ? scramble(raw) : raw).toUpperCase();

        // Centred; narrower on small screens.
        int w = g.guiWidth();
        // Normally 300 pixels wide. On narrow screens it shrinks: a 300-pixel-wide screen gives
        // 260.
        int panelW = Math.min(300, w - 300 > 120 ? w - 300 : w - 40);
        int x = w / 2 - panelW / 2;
        int y = 34;

        // Wraps 40 pixels narrower than the panel, which leaves room for the tag on the left since
        // text starts at x + 34.
        List<FormattedCharSequence> full = font.split(Component.literal(text), panelW - 40);
        List<FormattedCharSequence> lines = font.split(Component.literal(
                text.substring(0, shown) + (shown < len ? "_" : "")), panelW - 40);
        // 5 pixels of padding plus 9 per wrapped line.
        int h = 5 + 9 * full.size();
        int accent = current.alert() ? 0xFF3030 : 0xFF3A78;

        // Background alpha peaks at 170 so the panel stays see-through. The edges get thin accent
        // bars on both sides.
        g.fill(x, y, x + panelW, y + h, (alpha * 170 / 255) << 24 | 0x0C0610);
        g.fill(x, y, x + 1, y + h, (alpha << 24) | accent);
        g.fill(x + panelW - 1, y, x + panelW, y + h, (alpha << 24) | accent);
        // Small tag on the left: PRIORITY for alerts.
        FridayHud.small(g, font, current.alert() ? "PRIORITY" : "FRIDAY>", x + 4, y + 3, (alpha << 24) | accent, 0.5f);
        // Draws only the revealed lines, in a near-white colour faded with the panel.
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), x + 34, y + 3 + i * 9, (alpha << 24) | 0xF2F0F4, false);
        }
    }

    /**
     * F.R.I.D.A.Y. types at her panel's pace, advanced J.A.R.V.I.S. faster; the other suits keep the
     * slower pace.
     */
    private static int cpt() {
        // The rate depends on styleTier at the moment of the call, so totalTicks and both
        // renderers stay in step.
        if (friday()) {
            return 4; // she types faster than J.A.R.V.I.S.
        }
        return styleTier != null && styleTier.hasAdvancedJarvis() ? CHARS_PER_TICK_ADVANCED : CHARS_PER_TICK;
    }

    /** Corrupt roughly one in eight non-space characters. */
    private static String scramble(String text) {
        // Each non-space character has a 12% chance of being swapped for punctuation. The length
        // never changes, so substring reveals and wrapping stay aligned.
        char[] chars = text.toCharArray();
        String junk = "#%&?/\\|=+*"; // punctuation only
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != ' ' && RANDOM.nextFloat() < 0.12f) {
                chars[i] = junk.charAt(RANDOM.nextInt(junk.length()));
            }
        }
        return new String(chars);
    }
}
