/*
 * Turns suit reports written in Jarvis' voice into FRIDAY's: rewrite picks a line by report key,
 * either a fixed sentence, a random variant, one with a number lifted from the Jarvis text, null
 * for silence, or a generic cleanup of the original. The combat readouts estimate repulsor hits to
 * kill from target health over suit damage, and compass turns a world offset into a heading word.
 * The only shared state is the random source behind the variant picks.
 */
package com.lorrira.client;

import com.lorrira.suit.SuitTier;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * FRIDAY's voice. The suit engine writes its reports in Jarvis' voice; this
 * re-reads them in FRIDAY's: clipped delivery, the wit left out, threat
 * framing, and telemetry (hostile count, names, distances, headings) where
 * useful. Pure string transforms except {@link #engage}, {@link #targetRead}
 * and {@link #status}, which read the live world.
 */
final class FridayVoice {

    private static final RandomSource RANDOM =
            RandomSource.create();

    /**
     * Uniform choice among the literals; every caller passes two or three, so the index is always
     * in range.
     */
    private static String pick(String... options) {
        return options[RANDOM.nextInt(options.length)];
    }

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private static String num(String text) {
        // Takes the first run of digits, so "Cell at 47 percent" gives "47" and "3 of 12" gives
        // "3"; with no digits the line reads "Arc cell ?%."
        Matcher m = NUMBER.matcher(text);
        return m.find() ? m.group() : "?";
    }

    /** Keys starting with "f_" are already FRIDAY's own; others take FRIDAY's
     *  sentence, are silenced (null), or fall back to a generic rewrite. */
    @Nullable
    static String rewrite(String key, String jarvisText) {
        // A key that is already FRIDAY's skips the switch and is returned unchanged.
        if (key.startsWith("f_")) return jarvisText; // already in FRIDAY's voice
        return switch (key) {
            case "boot" -> pick(
                    "F.R.I.D.A.Y. online. Targeting matrix armed.",
                    "Combat systems live. Point me at something.",
                    "Online. Threat engine running. Let's work.");
            case "upgrade" -> "Systems migrated. Combat profile loaded.";
            case "off" -> "Suit offline. Threat tracking suspended.";
            case "takeoff" -> pick(
                    "Airborne. Scanning.",
                    "Wheels up. Sweeping for hostiles.");
            case "power_half" -> "Arc cell " + num(jarvisText) + "%. Factor it"
                    + " into engagement time.";
            case "power_low" ->  "Arc cell " + num(jarvisText)
                    + "%. Land, or finish it fast.";
            case "power_out" -> "Cell empty. Brace.";
            case "power_back" -> "Arc cell full.";
            case "overheat" -> "Repulsors at thermal limit. Venting. Close to melee.";
            case "weapon_ready" -> "Repulsors armed.";
            case "armor" -> "Plating failing. One more exchange like that and you lose the suit.";
            case "armor_half" -> "Plating " + num(jarvisText) + "%.";
            case "big_hit" -> pick(
                    "Heavy impact. Source logged.",
                    "Hit taken. Adjusting your threat model.");
            case "vitals" -> "Vitals critical. Disengage, or end this in the next five seconds.";
            case "fall" -> "Uncontrolled descent. Thrust.";
            case "lava_ok" -> "Lava. Plating holding.";
            case "lava" -> "Lava contact. Out. Now.";
            case "fire" -> "You're burning. Move.";
            // These keys return null instead of falling through to the generic rewrite.
            case "shield", "landing" -> null; // FRIDAY stays silent on these
            case "waterproof" -> null;
            case "biome" -> null;
            case "rain" -> null;
            case "shield_fail" -> "Heat shield failing.";
            case "frozen" -> "Thrusters frozen. Descend.";
            case "icing" -> "Icing. Lift dropping.";
            case "ceiling" -> "Icing altitude " + num(jarvisText) + ".";
            case "boot_env" -> null;
            case "swarm" -> num(jarvisText) + " hostiles closing. Unibeam lane available.";
            case "lock_hint" -> "Multiple targets inside the missile envelope.";
            case "kill" -> pick("Target down.", "Confirmed kill.", "Eliminated. Next.");
            case "clear" -> "Area clear.";
            case "night" -> "Nightfall. Hostile spawn rate rising.";
            case "restored" -> "Systems restored. Resuming.";
            // Chooses the dimension line from words in the Jarvis text; if neither word is present
            // the report is silenced.
            case "dimension" -> jarvisText.contains("considerable")
                    ? "Nether. Ambient heat severe. Expect ghast fire from range."
                    : jarvisText.contains("atmosphere")
                    ? "Unknown dimension. Enderman density high. Don't make eye contact."
                    : null;
            default -> generic(jarvisText);
        };
    }

    /** FRIDAY's default register: strip Jarvis' warmth, keep his words. */
    static String generic(String text) {
        // Order matters: ", sir" goes before " sir" and bare "sir", so "Ready, sir." becomes
        // "Ready." rather than "Ready, .".
        String t = text
                .replace(", sir", "").replace(" sir", "").replace("Sir, ", "")
                .replace("sir", "").replace(", boss", "")
                .replace("JARVIS", "FRIDAY");
        // Jarvis' quips are dropped.
        t = t.replace("Try not to hit anything.", "").replace("Enjoy the view.", "");
        t = t.trim();
        // Removing a leading "Sir, " leaves a lowercase start, so the first letter is raised
        // again; if stripping empties the text, the untouched original is returned.
        return t.isEmpty() ? text : Character.toUpperCase(t.charAt(0)) + t.substring(1);
    }

    /** Hostile report on the most lethal target in the list. */
    static String engage(LocalPlayer player, SuitTier tier, List<LivingEntity> hostiles) {
        // The list must be non-empty; ties in lethality keep the earlier entry because the test is
        // strictly greater.
        LivingEntity top = hostiles.get(0);
        for (LivingEntity e : hostiles) {
            if (FridayHud.lethality(e) > FridayHud.lethality(top)) top = e;
        }
        // Health is floored at 0.5 and damage at 1, so the count is at least one and never divides
        // by zero; health 20 and damage 6 give ceil(3.33) = 4.
        int hits = (int) Math.ceil(Math.max(0.5, top.getHealth())
                / Math.max(1f, tier.repulsorDamage()));
        String count = hostiles.size() == 1 ? "One hostile."
                : hostiles.size() + " hostiles.";
        // Produces text such as "3 hostiles. Priority: Name, 12m NE. 4 repulsor hits to kill."
        return count + " Priority: " + top.getDisplayName().getString() + ", "
                + Math.round(player.distanceTo(top)) + "m "
                + compass(top.getX() - player.getX(), top.getZ() - player.getZ())
                + ". " + hits + " repulsor hit" + (hits == 1 ? "" : "s") + " to kill.";
    }

    /** Target read for the reticle lock. */
    static String targetRead(LocalPlayer player, SuitTier tier, LivingEntity t) {
        int hits = (int) Math.ceil(Math.max(0.5, t.getHealth())
                / Math.max(1f, tier.repulsorDamage()));
        // Dividing by 20 converts ticks to seconds; 4 hits at rate 1 give 4 × 12 × 1 / 20 = 2.4
        // seconds.
        float ttk = hits * 12 * tier.repulsorRate() / 20f; // seconds of steady fire
        // Tall bodies get a head aim: height 1.95 against width 0.6 passes, since 1.95 exceeds
        // 0.84.
        String weak = t.getBbHeight() > t.getBbWidth() * 1.4 ? "head" : "centre mass";
        return t.getDisplayName().getString() + ". " + Math.round(t.getHealth())
                + " HP, armour " + t.getArmorValue() + ". Aim " + weak + ". " + hits
                + " hits, " + String.format("%.1f", ttk) + " seconds.";
    }

    /** Power/fuel/armor/vitals/hostiles in one breath. */
    static String status(LocalPlayer player, float power, int fuelTicks,
            boolean cooling, float integrity, int hostiles) {
        // Power and integrity are fractions scaled to percent and fuel ticks become seconds, so
        // 0.5 power and 300 ticks read "Cell 50%, 15s flight".
        return "Cell " + Math.round(power * 100f) + "%, "
                + Math.round(fuelTicks / 20f) + "s flight. Plating "
                + Math.round(integrity * 100f) + "%. Repulsors "
                + (cooling ? "venting" : "armed") + ". Vitals "
                + Math.round(player.getHealth() / player.getMaxHealth() * 100f) + "%. "
                + (hostiles == 0 ? "No hostiles in range."
                : hostiles + " hostile" + (hostiles == 1 ? "" : "s") + " in range.");
    }

    /** Eight-point compass heading of an offset (north is -Z). */
    static String compass(double dx, double dz) {
        // Swapping the atan2 arguments puts 0° at -Z and 90° at +X; adding 360 before the modulo
        // maps negatives into 0–360, so dx 1, dz 1 gives 135°, SE.
        double deg = (Math.toDegrees(Math.atan2(dx, -dz)) + 360.0) % 360.0;
        String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Rounding to the nearest 45° sector can yield 8 near north, which the modulo wraps: 350°
        // gives 8, then index 0, N.
        return names[(int) Math.round(deg / 45.0) % 8];
    }

    /** True in the Overworld, where FRIDAY has nothing to say about the dimension. */
    static boolean silentDimension(Level level) {
        return level.dimension() == Level.OVERWORLD;
    }

    /**
     * Only static helpers, so no instances are made.
     */
    private FridayVoice() {}
}
