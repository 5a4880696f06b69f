/*
 * Keeps the suit's heads-up display state from game tick to game tick and draws it each frame from
 * that state. tick() updates the shared static fields: the offline counter, the boot counter, the
 * smoothed speed, the radar contact list and the crosshair target with its lock count. render()
 * reads those fields and either shows the power-failure screen, hands off to FridayHud, or draws
 * the full overlay through renderOnline and its helpers. tick() must run once per client tick for
 * the boot fade, speed and lock timing to advance. reset() returns every field to its starting
 * values.
 */
package com.lorrira.client;

import com.lorrira.client.deepsea.HammerheadClient;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Iron Man HUD overlay.
 * <p>
 * Draws the stat panel, compass tape, reticle and target readouts for
 * tiers with an interface; advanced tiers add a pitch ladder, radar and
 * threat list. A boot sweep plays when the HUD comes up, and a glitching
 * power-failure screen replaces it while the suit is offline.
 */
public final class SuitHud {

    /**
     * Panel width in GUI pixels. It sets the panel background width and the right edge against
     * which stat values are right-aligned.
     */
    private static final int PANEL_W = 128;
    /**
     * Pixel height of one stat row. rows(), panelBottom(), renderOnline and the systems grid all
     * step by this amount, so the panel size and the row layout stay in step.
     */
    private static final int ROW_H = 11;
    /** Ticks for the faceplate boot-up animation. */
    private static final int BOOT_TICKS = 34;

    /**
     * Master switch read by render() and panelBottom(). tick() keeps running while it is off, so
     * target and radar state stay current for when the HUD is shown again.
     */
    private static boolean enabled = true;
    /**
     * Living entity under the crosshair, refreshed on every even tick by tick(). It is null when
     * nothing is hit or the tier has no interface. The reticle and the target panels read it.
     */
    @Nullable
    private static LivingEntity target;
    /**
     * Count of consecutive ticks the same entity has stayed under the crosshair. It goes up by 2
     * on each raycast because raycasts run every other tick. renderTargetMark3 shows LOCKED from
     * 16, which is eight unbroken raycasts.
     */
    private static int lockTicks;
    /**
     * Tier seen on the previous tick. A change restarts the boot sweep and resets FridayHud.
     */
    private static SuitTier lastTier;
    /**
     * Boot progress in ticks, from 0 up to BOOT_TICKS. It starts full, so no sweep plays until a
     * tier change or a return from offline sets it back to 0.
     */
    private static int bootTicks = BOOT_TICKS;
    /**
     * Smoothed ground-plus-air speed in blocks per second, shown in the advanced altitude row.
     */
    private static double speed;
    /**
     * Position from the previous tick, used to measure per-tick movement. When null, the next tick
     * only records a position.
     */
    private static Vec3 lastPos;
    /** Ticks the suit has been offline; 0 while the HUD is online. */
    private static int offlineTicks;
    /** Length of the glitching power-failure phase before the steady offline notice. */
    private static final int SHUTDOWN_TICKS = 34;
    /**
     * Shared random source for the per-frame jitter, flicker and static effects on the offline
     * screen.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    private SuitHud() {}

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Turning the HUD back on starts the boot at its halfway point, 17 of 34 ticks. renderOnline
     * then begins at boot 0.5, which gives about 80% opacity and a sweep line halfway down the
     * screen.
     */
    public static void toggle() {
        enabled = !enabled;
        if (enabled) {
            bootTicks = BOOT_TICKS / 2;
        }
    }

    @Nullable
    public static LivingEntity target() {
        return target;
    }

    /**
     * Clears all shared state. With lastTier back to null, the next tick with an interface tier
     * counts as a tier change and plays the full boot sweep.
     */
    public static void reset() {
        target = null;
        lockTicks = 0;
        lastTier = null;
        bootTicks = BOOT_TICKS;
        speed = 0.0;
        lastPos = null;
        offlineTicks = 0;
        radarContacts.clear();
    }

    /**
     * Mark 3 and every tier declared after it in SuitTier count as advanced. These get the
     * altitude row, the 32-block target range and the Mark 3 target panel.
     */
    private static boolean advanced(SuitTier tier) {
        return tier.ordinal() >= SuitTier.MARK_3.ordinal();
    }

    /**
     * Number of stat rows for a tier.
     * Deep-sea variants append five submarine rows.
     */
    private static int rows(SuitTier tier) {
        // Four fixed stat rows (power, repulsor, armor, vitals), plus an altitude row on advanced
        // tiers and one row per weapon. For example, an advanced tier with rockets, unibeam, laser
        // and advanced Jarvis gives 5+1+1+1+2 = 10 rows.
        int base = (advanced(tier) ? 5 : 4)
                + (tier.hasRockets() ? 1 : 0)
                + (tier.hasUnibeam() ? 1 : 0)
                + (tier.hasLaser() ? 1 : 0)
                // Two rows for the systems grid.
                + (tier.hasAdvancedJarvis() ? 2 : 0);
        // The five deep-sea rows match the five rows that drawSubsea advances through. The example
        // above becomes 15 rows for a deep-sea variant.
        return base + (tier.isDeepSea() ? 5 : 0);
    }

    /** Bottom y-coordinate of the stat panel, for arm status lights. */
    public static int panelBottom(@Nullable SuitTier tier) {
        // With no panel drawn, the bottom falls back to the top margin of 8.
        if (!enabled || tier == null || !tier.hasInterface()) {
            return 8;
        }
        // Top margin 8, header 20, then the rows, plus 6 pixels of spacing. Four rows give 8 + 20
        // + 44 + 6 = 78.
        return 8 + 20 + rows(tier) * ROW_H + 6;
    }

    /**
     * Advances the HUD by one tick: tracks the offline state, restarts
     * the boot sequence when the tier changes, ticks the FRIDAY HUD,
     * smooths the speed readout, refreshes radar contacts and picks the
     * target under the crosshair at a tier-dependent range.
     */
    public static void tick(LocalPlayer player, @Nullable SuitTier tier,
            boolean thrusting, boolean offline) {
        // Count up while offline; coming back online restarts the boot.
        if (offline) {
            // render() reads this count to choose between the glitching phase (up to
            // SHUTDOWN_TICKS) and the steady offline notice.
            offlineTicks++;
        } else if (offlineTicks > 0) {
            // Clearing the counter ends the offline screen on the next frame. Zeroing bootTicks
            // makes the online HUD fade in again with a sweep instead of popping back.
            offlineTicks = 0;
            bootTicks = 0;
        }
        // Reference comparison on the enum value, so a change to or from null also counts.
        if (tier != lastTier) {
            // A tier without an interface leaves bootTicks alone, so nothing replays when no HUD
            // would be drawn anyway.
            if (tier != null && tier.hasInterface()) {
                bootTicks = 0;
            }
            FridayHud.reset();
            lastTier = tier;
        }
        // One step per tick, so the full boot takes 34 ticks, about 1.7 seconds at 20 ticks per
        // second.
        if (bootTicks < BOOT_TICKS) {
            bootTicks++;
        }

        // Exponential moving average of speed (blocks / second).
        Vec3 here = player.position();
        if (lastPos != null) {
            // Distance moved in one tick times 20 ticks per second. For example, 0.5 blocks per
            // tick gives 10 blocks per second.
            double instant = here.distanceTo(lastPos) * 20.0;
            // Weight 0.2 on the new sample. Starting from 0 at a steady 10 blocks per second, the
            // readout goes 2.0, then 3.6, then 4.88, and closes in over about a second.
            speed = speed * 0.8 + instant * 0.2;
        }
        // Updated even when the HUD is hidden, so the first visible speed sample is a single
        // tick's movement and not a jump across the hidden period.
        lastPos = here;

        // Without an interface there is nothing to aim with, so the target and lock are dropped.
        // The radar list is left as it is here.
        if (tier == null || !tier.hasInterface()) {
            target = null;
            lockTicks = 0;
            return;
        }
        // FridayHud is not advanced while offline; render() shows the offline screen instead.
        if (tier.hasFriday() && !offline) {
            FridayHud.tick(player, tier, 0.0f, thrusting);
        }

        // Advanced tiers collect living entities within radar range
        // every five ticks, nearest first.
        if (tier.hasAdvancedJarvis() && player.tickCount % 5 == 0) {
            // Rebuilt from scratch at each refresh. Between refreshes the list may still hold
            // entities that have since died, so the radar and threat drawing skip non-alive
            // entries.
            radarContacts.clear();
            // The search box reaches RADAR_RANGE blocks sideways but only 16 blocks up and down.
            // It leaves out the player, dead entities and spectators.
            radarContacts.addAll(player.level().getEntitiesOfClass(
                    LivingEntity.class,
                    player.getBoundingBox().inflate(RADAR_RANGE, 16.0, RADAR_RANGE),
                    e -> e != player && e.isAlive() && !e.isSpectator()));
            // Squared distance keeps the order and avoids a square root. drawThreatList depends on
            // this nearest-first order when it takes the first four hostiles.
            radarContacts.sort(Comparator.comparingDouble(player::distanceToSqr));
        } else if (!tier.hasAdvancedJarvis()) {
            // Tiers without advanced Jarvis keep the list empty on every tick, so a previous
            // tier's contacts never carry over.
            radarContacts.clear();
        }

        // Target raycast every other tick: 32 blocks for Mark 3 and
        // up, 19.2 blocks below that.
        if (player.tickCount % 2 != 0) {
            // Skips odd ticks. Since lockTicks counts in steps of 2, it still measures elapsed
            // ticks.
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Mark 3 and up reach 32 blocks. Lower tiers reach 19.2 blocks, which is 60% of that.
        double range = advanced(tier) ? 32.0 : 19.2;
        Vec3 end = eye.add(look.scale(range));
        // The search box is the player's box swept along the look vector, then padded by 1 block
        // so entities at the edge of the ray are still tested.
        AABB box = player.getBoundingBox()
                .expandTowards(look.scale(range)).inflate(1.0);
        // The last argument is the squared range, matching the squared distances that
        // getEntityHitResult compares against.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player, eye, end, box,
                entity -> entity instanceof LivingEntity living
                        && !living.isSpectator() && living.isPickable(),
                range * range);
        // The cast cannot fail, because the filter above only accepts LivingEntity instances.
        LivingEntity found = hit == null ? null : (LivingEntity) hit.getEntity();
        // The lock only builds while the same entity stays hit. Any change, including losing the
        // target, starts it over at 0.
        lockTicks = (found != null && found == target) ? lockTicks + 2 : 0;
        target = found;
    }

    public static void render(GuiGraphics g, LocalPlayer player, SuitTier tier,
            float power, int fuelTicks, float weapon, boolean overheated,
            boolean thrusting, boolean firing, float partial) {
        // Disabled or interface-less tiers draw nothing, not even the offline screen.
        if (!enabled || !tier.hasInterface()) {
            return;
        }
        if (offlineTicks > 0) {
            // Dead display: a glitching power failure at first, then
            // faint static with a blinking OFFLINE notice.
            boolean cold = offlineTicks <= SHUTDOWN_TICKS;
            int tint = accentRgb(tier);
            if (cold) {
                // Shutting down: the last frame jitters and flickers.
                if (RANDOM.nextFloat() > 0.45f) {
                    // The push and pop pair keeps the jitter translation from leaking into the
                    // static and text drawn after it.
                    g.pose().pushPose();
                    g.pose().translate(RANDOM.nextInt(7) - 3, RANDOM.nextInt(3) - 1, 0.0f);
                    renderOnline(g, player, tier, power, fuelTicks, weapon,
                            overheated, thrusting, firing, partial);
                    g.pose().popPose();
                }
            } else if (RANDOM.nextFloat() < 0.04f) {
                // Dead power: rare warning flicker in the rim color.
                drawFrame(g, g.guiWidth(), g.guiHeight(), argb(70, tint));
            }
            // The glitch phase uses 16 scan lines with alpha up to 79. The dead phase uses 6 faint
            // lines with alpha up to 37.
            drawStatic(g, cold ? 16 : 6, cold ? 70 : 28);
            Font tf = Minecraft.getInstance().font;
            // Wall-clock time toggles every 400 ms, so the blink keeps running even if the game
            // lags.
            boolean blink = System.currentTimeMillis() / 400 % 2 == 0;
            Component text = Component.translatable(
                    cold ? "hud.lorrira.power_failure" : "hud.lorrira.offline");
            int x = g.guiWidth() / 2;
            int y = g.guiHeight() / 2 - 40;
            // POWER FAILURE stays steady, while the later OFFLINE notice blinks.
            if (cold || blink) {
                g.drawString(tf, text, x - tf.width(text) / 2, y, 0xFFE03C3C, true);
            }
            Component why = Component.translatable("hud.lorrira.water_ingress");
            // The cause line is drawn in every offline frame, whichever phase is showing.
            g.drawString(tf, why, x - tf.width(why) / 2, y + 11, 0xAA9FC4D8, true);
            return;
        }
        // FRIDAY tiers hand the whole online overlay to FridayHud. The boot sweep and panels below
        // are used only by other tiers and by the shutdown glitch.
        if (tier.hasFriday()) {
            FridayHud.render(g, player, tier, power, fuelTicks, weapon,
                    overheated, thrusting, firing, partial);
        } else {
            renderOnline(g, player, tier, power, fuelTicks, weapon,
                    overheated, thrusting, firing, partial);
        }
    }

    /** Random grey scan lines, used by the HUD shutdown sequences. */
    private static void drawStatic(GuiGraphics g, int lines, int maxAlpha) {
        // Each line is 1 pixel tall and starts in the left half of the screen. Its length is
        // between a quarter and three quarters of the width, clipped at the right edge.
        int w = g.guiWidth();
        int h = g.guiHeight();
        for (int i = 0; i < lines; i++) {
            int y = RANDOM.nextInt(h);
            int x = RANDOM.nextInt(w / 2);
            int len = w / 4 + RANDOM.nextInt(w / 2);
            // Grey shade from 120 to 254, the same value in every channel.
            int shade = 120 + RANDOM.nextInt(135);
            g.fill(x, y, Math.min(w, x + len), y + 1,
                    argb(10 + RANDOM.nextInt(maxAlpha), shade << 16 | shade << 8 | shade));
        }
    }

    // ------------------------------------------------------------
    // Accent palette per tier.
    // ------------------------------------------------------------

    private static int accentRgb(SuitTier tier) {
        // Submerged deep-sea suits show cyan readouts under water.
        if (tier != null && tier.isDeepSea()
                && Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.isEyeInFluid(FluidTags.WATER)) {
            // Checked first, so a submerged deep-sea suit is cyan even when a later rule would
            // also match. The first matching rule wins, in the order written.
            return 0x3CE6D2;
        }
        if (tier != null && tier.isMark7Line()) {
            return 0xF4E2B0;
        }
        if (tier.hasAdvancedJarvis()) {
            return 0xFFE08A;
        }
        if (tier.hasSuitcase()) {
            return 0xDDE6EE;
        }
        if (tier.hasRockets()) {
            return 0xFF9A3C;
        }
        // Mark 3 reads amber, other tiers stay blue.
        return tier == SuitTier.MARK_3 ? 0xFFC83C : 0x4CC9FF;
    }

    // ------------------------------------------------------------
    // Main HUD
    // ------------------------------------------------------------

    /** Status for each system in the precision-piloting grid. */
    private static final int OK = 0x5CE060;
    /**
     * BUSY marks a system that is charging or under caution; it also appears blinking with FAULT
     * for active locks and full icing.
     */
    private static final int BUSY = 0xFFB02E;
    private static final int FAULT = 0xE03C3C;
    /**
     * NA is a dim slate colour for systems the tier lacks. Its cell background is also drawn
     * black.
     */
    private static final int NA = 0x4A5A66;
    /**
     * SCAN marks something actively in use: thrusting, or a vision mode turned on.
     */
    private static final int SCAN = 0x8FE8FF;

    private static void renderOnline(GuiGraphics g, LocalPlayer player,
            SuitTier tier, float power, int fuelTicks, float weapon,
            boolean overheated, boolean thrusting, boolean firing,
            float partial) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        boolean advanced = advanced(tier);
        int accent = accentRgb(tier);

        // Boot fade-in: reaches full opacity before the sweep finishes.
        float boot = Mth.clamp(bootTicks / (float) BOOT_TICKS, 0.0f, 1.0f);
        // Opacity rises 1.6 times faster than the boot, so it is full from boot 0.625 (tick 22 of
        // 34) while the sweep line is still moving down.
        int baseA = (int) (255.0f * Math.min(1.0f, boot * 1.6f));
        // Only bootTicks 0 falls below 8. Tick 1 already gives boot 0.029 and alpha 12, so the
        // first frame after a restart draws nothing.
        if (baseA < 8) {
            return;
        }
        int hi = argb(baseA, accent);
        int txt = argb(baseA, 0xE8F4FF);
        // Label colour at two thirds of the main alpha.
        int lo = argb(baseA * 2 / 3, 0xA9C7D8);

        float armor = integrity(player);
        // A maximum health below 1 is raised to 1, so the ratio never divides by zero.
        float hp = player.getHealth() / Math.max(1.0f, player.getMaxHealth());
        int w = g.guiWidth();
        int h = g.guiHeight();

        // --- Faceplate frame, corner brackets, and compass tape ---
        drawFrame(g, w, h, argb(baseA / 3, accent));
        drawCompass(g, font, player, w, hi, txt, lo, partial);

        int x = 8;
        int y = 8;
        int panel = 20 + rows(tier) * ROW_H;
        // Background alpha scales 0x88 (136) by the boot opacity. This pattern, baseA * k / 255,
        // keeps translucent fills in proportion during the fade.
        g.fill(x, y, x + PANEL_W, y + panel, argb(baseA * 0x88 / 255, 0x0B141C));
        g.fill(x, y, x + 2, y + panel, hi);
        g.fill(x + 2, y, x + PANEL_W, y + 1, argb(baseA / 2, accent));
        g.fill(x + 2, y + panel - 1, x + PANEL_W, y + panel, argb(baseA / 2, accent));

        // Header: arc reactor gem plus title.
        drawReactor(g, x + 11, y + 10, power, baseA, player.tickCount + partial);
        g.drawString(font, tier.displayName().getString().toUpperCase(),
                x + 22, y + 4, hi, false);
        // Precedence: the boot percentage, then SONIC or FLIGHT while thrusting, then SUBSEA for a
        // submerged deep-sea suit, then ONLINE. The green colour is used only once booted.
        String status = boot < 1.0f ? "BOOT " + Math.round(boot * 100) + "%"
                : thrusting ? (ClientSuitEvents.isSupersonic() ? "SONIC" : "FLIGHT")
                : tier.isDeepSea() && player.isEyeInFluid(FluidTags.WATER) ? "SUBSEA" : "ONLINE";
        g.drawString(font, status,
                x + PANEL_W - 6 - font.width(status),
                y + 4, boot < 1.0f ? lo : argb(baseA, 0x6CFF8A), false);
        g.drawString(font, "STARK INDUSTRIES",
                x + 22, y + 13, argb(baseA / 2, 0xA9C7D8), false);

        int ry = y + 22;
        // Fuel ticks are shown as seconds at 20 ticks per second, rounded. For example, 250 ticks
        // shows as 13s.
        int fuelSeconds = Math.round(fuelTicks / 20.0f);
        // The power bar turns red at one third charge or below.
        stat(g, font, "hud.lorrira.power", x, ry, power,
                power > 0.33f ? hi : argb(baseA, 0xE03C3C),
                fuelSeconds + "s", lo, baseA);
        ry += ROW_H;
        stat(g, font, "hud.lorrira.repulsor", x, ry, weapon,
                overheated ? argb(baseA, 0xE03C3C) : argb(baseA, 0xBDF4FF),
                overheated ? "HOT" : Math.round(weapon * 100) + "%", lo, baseA);
        ry += ROW_H;
        // Armor is green above 50%, amber above 25% and red otherwise. The red band also triggers
        // the critical warning further down.
        stat(g, font, "hud.lorrira.armor", x, ry, armor,
                armor > 0.5f ? argb(baseA, 0x5CE060)
                        : armor > 0.25f ? argb(baseA, 0xFFB02E)
                        : argb(baseA, 0xE03C3C),
                Math.round(armor * 100) + "%", lo, baseA);
        ry += ROW_H;
        // Vitals use a 30% lower threshold instead of armor's 25%, matching the vitals warning
        // check.
        stat(g, font, "hud.lorrira.vitals", x, ry, hp,
                hp > 0.5f ? argb(baseA, 0x5CE060)
                        : hp > 0.3f ? argb(baseA, 0xFFB02E)
                        : argb(baseA, 0xE03C3C),
                Math.round(player.getHealth()) + "hp", lo, baseA);
        ry += ROW_H;
        // This extra row is the fifth base row that rows() counts for advanced tiers.
        if (advanced) {
            // Altitude and smoothed velocity (blocks / second).
            g.drawString(font, Component.translatable("hud.lorrira.alt"), x + 7, ry, lo, false);
            g.drawString(font, String.valueOf(Mth.floor(player.getY())), x + 30, ry, txt, false);
            g.drawString(font, Component.translatable("hud.lorrira.spd"), x + 62, ry, lo, false);
            // One decimal of the smoothed speed from tick(). For example, 4.88 shows as 4.9.
            g.drawString(font, String.format("%.1f", speed), x + 85, ry, txt, false);
            // Altitude ladder, or a depth ladder for deep-sea suits
            // under water.
            if (tier.isDeepSea() && player.isEyeInFluid(FluidTags.WATER)) {
                // The ladder is drawn at screen right, outside the panel, so it does not move ry.
                drawDepthLadder(g, font, w, h, hi, lo, baseA);
            } else {
                drawAltitudeLadder(g, font, player, tier, w, h, hi, lo, baseA);
            }
            ry += ROW_H;
        }
        List<LivingEntity> locked = ClientSuitEvents.lockedTargets();
        if (tier.hasRockets()) {
            float rocket = ClientSuitEvents.rocketReadiness();
            // While anything is locked, the count is shown as LK followed by the number, taking
            // precedence over the readiness value.
            String rocketState = !locked.isEmpty() ? "LK" + locked.size()
                    : rocket >= 1.0f ? "RDY" : Math.round(rocket * 100) + "%";
            stat(g, font, "hud.lorrira.rockets", x, ry, rocket,
                    !locked.isEmpty() ? argb(baseA, 0xFF5A4A)
                            : rocket >= 1.0f ? argb(baseA, 0xFFC83C) : lo,
                    rocketState, lo, baseA);
            ry += ROW_H;
        }
        if (tier.hasUnibeam()) {
            float uni = ClientSuitEvents.unibeamReadiness();
            stat(g, font, "hud.lorrira.unibeam", x, ry, uni,
                    uni >= 1.0f ? argb(baseA, 0xF4FDFF) : lo,
                    uni >= 1.0f ? "RDY" : Math.round(uni * 100) + "%", lo, baseA);
            ry += ROW_H;
        }
        if (tier.hasLaser()) {
            float las = ClientSuitEvents.laserReadiness();
            stat(g, font, "hud.lorrira.laser", x, ry, las,
                    las >= 1.0f ? argb(baseA, 0xFF6A50) : lo,
                    las >= 1.0f ? "RDY" : Math.round(las * 100) + "%", lo, baseA);
            ry += ROW_H;
        }

        // drawSubsea returns the y after its five rows, so the systems grid is placed below them.
        if (tier.isDeepSea()) {
            ry = drawSubsea(g, font, player, x, ry, hi, txt, lo, baseA);
        }

        if (tier.hasAdvancedJarvis()) {
            // The grid starts 1 pixel below the last row and takes the two rows reserved in
            // rows().
            drawSystemsGrid(g, font, player, tier, x + 7, ry + 1,
                    overheated, thrusting, power, baseA);
        }

        // Status warnings, most urgent first.
        boolean blink = System.currentTimeMillis() / 350 % 2 == 0;
        // The else-if chain shows one warning at a time, the first that applies. For example, low
        // vitals hide an overheat.
        String warn = null;
        int warnColor = 0xE03C3C;
        if (hp < 0.3f) {
            warn = "hud.lorrira.warn.vitals";
        } else if (armor < 0.25f) {
            warn = "hud.lorrira.critical";
        } else if (thrusting && power < 0.2f) {
            warn = "hud.lorrira.warn.power";
            warnColor = 0xFFB02E;
        } else if (overheated) {
            warn = "hud.lorrira.overheat";
            warnColor = 0xFF8A1E;
        } else if (player.getY() > tier.iceCeiling()) {
            warn = ClientSuitEvents.iceLevel() >= 0.999f
                    ? "hud.lorrira.warn.frozen" : "hud.lorrira.warn.icing";
            warnColor = 0x9FE6FF;
        } else if (thrusting && player.getY() > tier.iceCeiling() - 25) {
            warn = "hud.lorrira.warn.ceiling";
            warnColor = 0x9FE6FF;
        } else if (ClientSuitEvents.isSupersonic() && thrusting) {
            warn = "hud.lorrira.warn.supersonic";
            warnColor = 0xFFFFFF;
        }
        // The banner blinks on a 350 ms half period and is centred on its text, with 4 pixels of
        // padding on each side.
        if (warn != null && blink) {
            Component text = Component.translatable(warn);
            int tw = font.width(text);
            g.fill(w / 2 - tw / 2 - 4, 30, w / 2 + tw / 2 + 4, 41, argb(baseA * 0x99 / 255, 0x200808));
            g.drawString(font, text, w / 2 - tw / 2, 32, argb(baseA, warnColor), false);
        }

        // --- Precision-piloting AI overlays ---
        if (tier.hasAdvancedJarvis()) {
            // These three overlays share the screen with the basic reticle. The radar and threat
            // list read the radarContacts that tick() fills.
            drawPitchLadder(g, font, player, w / 2, h / 2, accent, baseA, partial);
            drawRadar(g, font, player, w, h, accent, baseA, partial);
            drawThreatList(g, font, player, w, h, baseA);
        }

        // Firing tightens the reticle and turns it white.
        drawReticle(g, (w - 1) / 2, (h - 1) / 2, accent, baseA, firing, player.tickCount + partial);

        // Numbered lock confirmations under the reticle.
        for (int i = 0; i < locked.size(); i++) {
            LivingEntity lockedEntity = locked.get(i);
            String lockText = Component.translatable("hud.lorrira.locked").getString()
                    + " " + (i + 1) + "  " + lockedEntity.getDisplayName().getString()
                    + "  " + Math.round(player.distanceTo(lockedEntity)) + "m";
            // Each lock flashes on an 8-tick cycle, offset by 2 ticks per index so stacked lines
            // do not flash together.
            boolean flash = (player.tickCount + i * 2) / 4 % 2 == 0;
            int lw = font.width(lockText);
            // Lines stack downward 13 pixels apart, starting 22 pixels below the reticle.
            int ly = h / 2 + 22 + i * 13;
            g.fill(w / 2 - lw / 2 - 4, ly, w / 2 + lw / 2 + 4, ly + 11, argb(baseA * 0x99 / 255, 0x200808));
            corners(g, w / 2 - lw / 2 - 4, ly, lw + 8, 11, argb(baseA, 0xFF5A4A));
            g.drawString(font, lockText, w / 2 - lw / 2, ly + 2,
                    flash ? argb(baseA, 0xFF5A4A) : argb(baseA, 0xFFD0C8), false);
        }

        // --- Target panel ---
        if (target != null && target.isAlive()) {
            if (advanced) {
                renderTargetMark3(g, font, player, w, h, baseA);
            } else {
                renderTargetMark2(g, font, player, w, h, hi, txt, baseA);
            }
        }

        // The sweep is drawn last so its scan line passes over every other element.
        if (boot < 1.0f) {
            drawBootSweep(g, font, w, h, boot, accent);
        }
    }

    // ------------------------------------------------------------
    // Precision-piloting systems grid
    // ------------------------------------------------------------

    private static void drawSystemsGrid(GuiGraphics g, Font font, LocalPlayer player,
            SuitTier tier, int x, int y, boolean overheated, boolean thrusting,
            float power, int baseA) {
        float ice = ClientSuitEvents.iceLevel();
        // A 12-tick blink cycle used for the rocket-lock and frozen states.
        boolean blink = player.tickCount / 6 % 2 == 0;
        // The eight labels line up by index with the status array below and fill a grid four cells
        // wide and two rows tall.
        String[] labels = {"THR", "REP", "UNI", "RKT", "LSR", tierVisionLabel(), "H2O", "ICE"};
        int[] status = {
                // Thrusters: idle, engaged, or low-power warning.
                thrusting ? SCAN : (power < 0.2f ? BUSY : OK),
                // Repulsors: ready or overheated.
                overheated ? FAULT : OK,
                // Unibeam readiness.
                !tier.hasUnibeam() ? NA
                        : ClientSuitEvents.unibeamReadiness() < 1.0f ? BUSY : OK,
                // Rockets: blink while locked, otherwise readiness.
                !tier.hasRockets() ? NA
                        : !ClientSuitEvents.lockedTargets().isEmpty() ? (blink ? FAULT : BUSY)
                        : ClientSuitEvents.rocketReadiness() < 1.0f ? BUSY : OK,
                // Laser readiness.
                !tier.hasLaser() ? NA
                        : ClientSuitEvents.laserReadiness() < 1.0f ? BUSY : OK,
                // Vision mode active or off.
                VisionModes.mode() == VisionModes.Mode.OFF ? NA : SCAN,
                // Waterproofing.
                tier.isWaterproof() ? OK : BUSY,
                // Icing level.
                ice >= 0.999f ? (blink ? FAULT : BUSY) : ice > 0.0f ? BUSY : OK
        };

        int cellW = 28;
        for (int i = 0; i < labels.length; i++) {
            // Cells are 28 pixels apart, so a row spans 112 pixels and fits inside the 128-pixel
            // panel. Index 5 lands at column 1 of row 1.
            int cx = x + (i % 4) * cellW;
            int cy = y + (i / 4) * ROW_H;
            int color = argb(baseA, status[i]);
            g.fill(cx, cy, cx + cellW - 2, cy + ROW_H - 2,
                    argb(baseA * 0x55 / 255, status[i] == NA ? 0x000000 : status[i] >> 2 & 0x3F3F3F));
            g.fill(cx, cy, cx + 1, cy + ROW_H - 2, color);
            // Text is drawn at 0.75 scale, so the translation is applied first to keep the scaled
            // label anchored inside its cell.
            g.pose().pushPose();
            g.pose().translate(cx + 4, cy + 2, 0.0f);
            g.pose().scale(0.75f, 0.75f, 1.0f);
            g.drawString(font, labels[i], 0, 0, color, false);
            g.pose().popPose();
        }
    }

    private static String tierVisionLabel() {
        // A switch expression on an enum with no default must name every constant, so Mode has
        // exactly these three values for this to compile.
        return switch (VisionModes.mode()) {
            case NIGHT -> "NV";
            case THERMAL -> "IR";
            case OFF -> "VIS";
        };
    }

    /** Center pitch ladder for precision piloting. */
    private static void drawPitchLadder(GuiGraphics g, Font font, LocalPlayer player,
            int cx, int cy, int accent, int baseA, float partial) {
        // Minecraft pitch is positive when looking down. A mark therefore sits above centre when
        // its value is below the current pitch.
        float pitch = player.getViewXRot(partial);
        float pxPerDeg = 2.5f;
        int halfSpan = 60;
        for (int mark = -90; mark <= 90; mark += 10) {
            // 2.5 pixels per degree. At pitch 0, mark 20 falls 50 pixels below centre and mark -20
            // falls 50 pixels above.
            int y = Math.round(cy - (pitch - mark) * pxPerDeg);
            // Only marks within 60 pixels, about ±24 degrees of the view, are drawn.
            if (Math.abs(y - cy) > halfSpan) {
                continue;
            }
            // Alpha falls off linearly to zero at the edge of the span. A mark 30 pixels out gets
            // half of baseA.
            int a = baseA * (halfSpan - Math.abs(y - cy)) / halfSpan;
            boolean horizon = mark == 0;
            int color = argb(horizon ? a : a * 2 / 3, horizon ? accent : 0xA9C7D8);
            // Two short segments with a center gap.
            int inner = 36;
            int outer = horizon ? 78 : 58;
            // Positive marks are pitch below the horizon. They are drawn as 2-pixel dashes every 4
            // pixels.
            if (mark > 0) {
                // Dashed below the horizon.
                for (int px = inner; px < outer; px += 4) {
                    g.fill(cx - px - 2, y, cx - px, y + 1, color);
                    g.fill(cx + px, y, cx + px + 2, y + 1, color);
                }
            } else {
                g.fill(cx - outer, y, cx - inner, y + 1, color);
                g.fill(cx + inner, y, cx + outer, y + 1, color);
            }
            if (!horizon) {
                // End ticks: downward above the horizon, upward below.
                int tick = mark < 0 ? 1 : -2;
                g.fill(cx - outer, Math.min(y, y + tick), cx - outer + 1, Math.max(y, y + tick) + 1, color);
                g.fill(cx + outer - 1, Math.min(y, y + tick), cx + outer, Math.max(y, y + tick) + 1, color);
                // Small degree labels at the outer end.
                g.pose().pushPose();
                g.pose().translate(cx + outer + 3, y - 2, 0.0f);
                g.pose().scale(0.5f, 0.5f, 1.0f);
                // The label negates the mark so that climbing angles read positive. Mark -20,
                // above the horizon, is labelled 20.
                g.drawString(font, String.valueOf(-mark), 0, 0, color, false);
                g.pose().popPose();
            }
        }
    }

    /** Rotating radar scope with nearby contacts. */
    private static void drawRadar(GuiGraphics g, Font font, LocalPlayer player,
            int w, int h, int accent, int baseA, float partial) {
        int r = 28;
        // Scope of radius 28 in the bottom-right corner, centred 36 pixels from the right edge and
        // 54 pixels from the bottom.
        int cx = w - 8 - r;
        int cy = h - 26 - r;
        int ring = argb(baseA / 2, accent);
        int faint = argb(baseA / 5, accent);
        g.fill(cx - r, cy - r, cx + r + 1, cy + r + 1, argb(baseA * 0x44 / 255, 0x0B141C));
        // Range rings (full and half).
        for (int a = 0; a < 360; a += 4) {
            float rad = a * Mth.DEG_TO_RAD;
            g.fill(Math.round(cx + Mth.cos(rad) * r), Math.round(cy + Mth.sin(rad) * r),
                    Math.round(cx + Mth.cos(rad) * r) + 1, Math.round(cy + Mth.sin(rad) * r) + 1, ring);
            if (a % 12 == 0) {
                g.fill(Math.round(cx + Mth.cos(rad) * r / 2f), Math.round(cy + Mth.sin(rad) * r / 2f),
                        Math.round(cx + Mth.cos(rad) * r / 2f) + 1, Math.round(cy + Mth.sin(rad) * r / 2f) + 1, faint);
            }
        }
        // Cross hairs.
        g.fill(cx - r, cy, cx + r + 1, cy + 1, faint);
        g.fill(cx, cy - r, cx + 1, cy + r + 1, faint);
        // Rotating sweep with a fading trail.
        float heading = player.getViewYRot(partial);
        // The sweep turns 9 degrees per tick, one revolution every 40 ticks.
        float sweep = (player.tickCount + partial) * 9f;
        for (int t = 0; t < 6; t++) {
            float rad = (sweep - t * 5f) * Mth.DEG_TO_RAD;
            // Six trailing spokes, 5 degrees apart. Alpha steps down from 6/9 to 1/9 of baseA.
            int trail = argb(baseA * (6 - t) / 9, accent);
            for (int d = 2; d < r; d += 2) {
                int px = Math.round(cx + Mth.cos(rad) * d);
                int py = Math.round(cy + Mth.sin(rad) * d);
                g.fill(px, py, px + 1, py + 1, trail);
            }
        }
        // Contacts, rotated to the player's heading, within range.
        float yawRad = heading * Mth.DEG_TO_RAD;
        // (fx, fz) is Minecraft's horizontal look direction for this yaw. (rx, rz) is the player's
        // right-hand direction, which is -x when facing +z.
        double fx = -Mth.sin(yawRad);
        double fz = Mth.cos(yawRad);
        double rx = -Mth.cos(yawRad);
        double rz = -Mth.sin(yawRad);
        Vec3 me = player.getPosition(partial);
        for (LivingEntity e : radarContacts) {
            if (!e.isAlive()) {
                continue;
            }
            Vec3 at = e.getPosition(partial);
            double dx = at.x - me.x;
            double dz = at.z - me.z;
            // The offset is projected onto the right and forward axes, so ahead is up on the
            // scope. RADAR_RANGE blocks maps to r pixels. For example, a contact 16 blocks
            // straight ahead plots 14 pixels above centre.
            double sx = (dx * rx + dz * rz) / RADAR_RANGE * r;
            double sy = -(dx * fx + dz * fz) / RADAR_RANGE * r;
            // Points beyond 26 pixels, about 29.7 blocks, are skipped so dots stay inside the
            // ring.
            if (sx * sx + sy * sy > (r - 2) * (r - 2)) {
                continue;
            }
            int px = (int) Math.round(cx + sx);
            int py = (int) Math.round(cy + sy);
            boolean hostile = e instanceof Enemy;
            // Colour priority: locked contacts are white, then hostile mobs red, then players
            // cyan, and everything else green.
            int color = ClientSuitEvents.lockedTargets().contains(e) ? 0xFFFFFF
                    : hostile ? 0xFF5A4A : e instanceof Player ? 0x8FE8FF : 0x7CE87C;
            int size = hostile ? 2 : 1;
            g.fill(px - size / 2, py - size / 2, px - size / 2 + size, py - size / 2 + size, argb(baseA, color));
            // Vertical offset caret: a tick above if higher, below if lower.
            double dy = at.y - me.y;
            // Only height differences over 4 blocks get a caret, drawn above the dot for higher
            // contacts and below it for lower ones.
            if (Math.abs(dy) > 4.0) {
                int ty = dy > 0 ? py - 2 : py + size;
                g.fill(px - size / 2, ty, px - size / 2 + size, ty + 1, argb(baseA * 2 / 3, color));
            }
        }
        // Center: player marker.
        g.fill(cx - 1, cy - 2, cx + 2, cy + 1, argb(baseA, 0xFFFFFF));
        // Clock and grid coordinates under the scope.
        long day = player.level().getDayTime();
        // Day time 0 reads 06:00, with 1000 ticks per hour. For example, 13500 gives hour (13 + 6)
        // % 24 = 19 and minute 500 * 60 / 1000 = 30, so 19:30.
        int hh = (int) ((day / 1000 + 6) % 24);
        int mm = (int) (day % 1000 * 60 / 1000);
        String clock = String.format("%02d:%02d", hh, mm);
        String coords = Mth.floor(me.x) + " " + Mth.floor(me.y) + " " + Mth.floor(me.z);
        g.pose().pushPose();
        g.pose().translate(cx - r, cy + r + 4, 0.0f);
        g.pose().scale(0.5f, 0.5f, 1.0f);
        g.drawString(font, clock, 0, 0, argb(baseA, accent), false);
        // At half scale, r * 4 scaled units equals the 56-pixel scope width, so the coordinates
        // end at the scope's right edge.
        g.drawString(font, coords, r * 4 - font.width(coords), 0, argb(baseA, 0xA9C7D8), false);
        // The count is the full list size, so it can include contacts that were skipped above for
        // being dead or out of plot range.
        String count = radarContacts.size() + " CONTACTS";
        g.drawString(font, count, 0, 10, argb(baseA * 2 / 3, 0xA9C7D8), false);
        g.pose().popPose();
    }

    /** Up to four nearest hostile contacts with health bars. */
    private static void drawThreatList(GuiGraphics g, Font font, LocalPlayer player,
            int w, int h, int baseA) {
        List<LivingEntity> threats = new ArrayList<>();
        // radarContacts is nearest first, so the first four living hostiles found are the four
        // closest.
        for (LivingEntity e : radarContacts) {
            if (e instanceof Enemy && e.isAlive()) {
                threats.add(e);
                if (threats.size() == 4) {
                    break;
                }
            }
        }
        if (threats.isEmpty()) {
            return;
        }
        int bw = 74;
        int lines = threats.size();
        int x = w - 8 - bw;
        int y = 50;
        g.fill(x, y, x + bw, y + 8 + lines * 9, argb(baseA * 0x66 / 255, 0x200808));
        g.pose().pushPose();
        g.pose().translate(x + 3, y + 2, 0.0f);
        g.pose().scale(0.5f, 0.5f, 1.0f);
        g.drawString(font, "THREATS " + threats.size(), 0, 0, argb(baseA, 0xFF5A4A), false);
        g.pose().popPose();
        for (int i = 0; i < threats.size(); i++) {
            LivingEntity e = threats.get(i);
            int ly = y + 8 + i * 9;
            String name = e.getDisplayName().getString();
            // Names over 12 characters are cut to 11 characters plus a dot, so they fit beside the
            // distance at half scale.
            if (name.length() > 12) {
                name = name.substring(0, 11) + ".";
            }
            g.pose().pushPose();
            g.pose().translate(x + 3, ly, 0.0f);
            g.pose().scale(0.5f, 0.5f, 1.0f);
            g.drawString(font, name, 0, 0, argb(baseA, 0xFFD0C8), false);
            String dist = Math.round(player.distanceTo(e)) + "m";
            // (bw - 6) * 2 in half-scale units is 68 screen pixels, so the distance ends at x + bw
            // - 3, matching the right end of the health bar.
            g.drawString(font, dist, (bw - 6) * 2 - font.width(dist), 0, argb(baseA, 0xE8F4FF), false);
            g.pose().popPose();
            // Health bar under the name.
            float ratio = Mth.clamp(e.getHealth() / Math.max(1.0f, e.getMaxHealth()), 0.0f, 1.0f);
            g.fill(x + 3, ly + 5, x + bw - 3, ly + 6, argb(baseA / 2, 0x000000));
            g.fill(x + 3, ly + 5, x + 3 + Math.round((bw - 6) * ratio), ly + 6, argb(baseA, 0xFF5A4A));
        }
    }

    /** Corner brackets just inside the screen edges. */
    private static void drawFrame(GuiGraphics g, int w, int h, int color) {
        // Brackets 26 pixels long, inset 4 pixels from each screen edge.
        int len = 26;
        int m = 4;
        g.fill(m, m, m + len, m + 1, color);
        g.fill(m, m, m + 1, m + len, color);
        g.fill(w - m - len, m, w - m, m + 1, color);
        g.fill(w - m - 1, m, w - m, m + len, color);
        g.fill(m, h - m - 1, m + len, h - m, color);
        g.fill(m, h - m - len, m + 1, h - m, color);
        g.fill(w - m - len, h - m - 1, w - m, h - m, color);
        g.fill(w - m - 1, h - m - len, w - m, h - m, color);
    }

    /** Scrolling compass tape: ticks every 15 degrees, labels every 45. */
    private static void drawCompass(GuiGraphics g, Font font, LocalPlayer player,
            int w, int hi, int txt, int lo, float partial) {
        int tapeW = 160;
        int cx = w / 2;
        int y = 8;
        g.fill(cx - tapeW / 2, y + 9, cx + tapeW / 2, y + 10, lo);
        // yaw 0 faces south (+z); treat 180 as north for a familiar
        // N = 0 convention.
        float heading = Mth.wrapDegrees(player.getViewYRot(partial) + 180.0f);
        float pxPerDeg = 1.4f;
        for (int deg = 0; deg < 360; deg += 15) {
            // Wrapped to -180..180 so each mark takes the short way round. At 1.4 pixels per
            // degree, the 160-pixel tape shows about ±54 degrees.
            float delta = Mth.wrapDegrees(deg - heading);
            int px = Math.round(cx + delta * pxPerDeg);
            if (Math.abs(px - cx) > tapeW / 2 - 4) {
                continue;
            }
            // Cardinal ticks (every 90 degrees) are taller and brighter. Intercardinal labels use
            // the dim colour.
            boolean major = deg % 90 == 0;
            g.fill(px, y + (major ? 5 : 7), px + 1, y + 9, major ? txt : lo);
            if (deg % 45 == 0) {
                String label = switch (deg) {
                    case 0 -> "N";
                    case 45 -> "NE";
                    case 90 -> "E";
                    case 135 -> "SE";
                    case 180 -> "S";
                    case 225 -> "SW";
                    case 270 -> "W";
                    default -> "NW";
                };
                int lw = font.width(label);
                g.pose().pushPose();
                // At half scale the label's half-width is lw / 4, which centres it on the tick.
                g.pose().translate(px - lw / 4.0f, y - 1, 0.0f);
                g.pose().scale(0.5f, 0.5f, 1.0f);
                g.drawString(font, label, 0, 0, major ? hi : lo, false);
                g.pose().popPose();
            }
        }
        // Lubber line and numeric heading.
        g.fill(cx, y + 3, cx + 1, y + 12, hi);
        // Adding 360 turns a negative heading into 0..360 before zero-padding to three digits.
        // Rounding 359.6 gives 360, which prints as 360.
        String num = String.format("%03d", Math.round((heading + 360.0f) % 360.0f));
        g.drawString(font, num, cx - font.width(num) / 2, y + 13, hi, false);
    }

    /** Submarine gauges under the stat panel; returns the new row y. */
    private static int drawSubsea(GuiGraphics g, Font font, LocalPlayer player,
            int x, int ry, int hi, int txt, int lo, int baseA) {
        boolean sub = player.isEyeInFluid(FluidTags.WATER);
        long now = player.level().getGameTime();
        int depth = HammerheadClient.depth();
        // Depth and pressure side by side.
        g.drawString(font, "DEPTH", x + 7, ry, lo, false);
        g.drawString(font, sub ? depth + "m" : "SURF", x + 38, ry, txt, false);
        g.drawString(font, "PRS", x + 70, ry, lo, false);
        // One atmosphere at the surface plus one for every 10 metres. For example, 35 metres reads
        // 4.5atm. The amber colour depends on depth alone.
        double pressure = 1.0 + (sub ? depth : 0) / 10.0;
        g.drawString(font, String.format("%.1fatm", pressure), x + 88, ry,
                depth > 60 ? argb(baseA, 0xFFB02E) : txt, false);
        ry += ROW_H;
        // O2 state and biome temperature, colder with depth.
        float heat = player.level().getBiome(player.blockPosition()).value().getBaseTemperature();
        // Base temperature times 20, less 0.12 degrees per metre when submerged, never below 1.
        // For example, 0.8 at 50 metres gives 16 - 6 = 10C.
        int tempC = Math.max(1, Math.round(heat * 20.0f - (sub ? depth * 0.12f : 0.0f)));
        g.drawString(font, "O2", x + 7, ry, lo, false);
        g.drawString(font, sub ? "SEALED" : "VENTED", x + 24, ry, argb(baseA, 0x6CFF8A), false);
        g.drawString(font, "TEMP", x + 70, ry, lo, false);
        g.drawString(font, tempC + "C", x + 96, ry, txt, false);
        ry += ROW_H;
        float turbine = HammerheadClient.turbine(player);
        stat(g, font, "hud.lorrira.turbines", x, ry, turbine,
                sub ? argb(baseA, 0x3CE6D2) : lo,
                sub ? Math.round(turbine * 100) + "%" : "OFF", lo, baseA);
        ry += ROW_H;
        float sonar = HammerheadClient.sonarReadiness(now);
        int contacts = HammerheadClient.contacts();
        stat(g, font, "hud.lorrira.sonar", x, ry, sonar,
                sonar >= 1.0f ? argb(baseA, 0x9FF6FF) : lo,
                !sub ? "DRY" : contacts > 0 ? contacts + "C"
                        : sonar >= 1.0f ? "RDY" : Math.round(sonar * 100) + "%", lo, baseA);
        ry += ROW_H;
        float field = HammerheadClient.fieldReadiness(now);
        stat(g, font, "hud.lorrira.efield", x, ry, field,
                field >= 1.0f ? argb(baseA, 0xBDE4FF) : lo,
                !sub ? "DRY" : field >= 1.0f ? "RDY"
                        : Math.round(field * 100) + "%", lo, baseA);
        ry += ROW_H;
        return ry;
    }

    /** Center-right depth ladder for submersibles. */
    private static void drawDepthLadder(GuiGraphics g, Font font, int w, int h,
            int hi, int lo, int baseA) {
        int x = w - 34;
        int cy = h / 2;
        int depth = HammerheadClient.depth();
        g.fill(x + 10, cy - 40, x + 11, cy + 40, lo);
        // One pixel per metre over ±40 pixels, with ticks every 5 metres. Starting at zero keeps
        // negative depths off the ladder.
        for (int d = Math.max(0, depth / 5 * 5 - 40); d <= depth + 40; d += 5) {
            int y = cy + (d - depth);
            if (y < cy - 40 || y > cy + 40) {
                continue;
            }
            // Labels every 20 metres, at half scale to the left of the scale line.
            boolean major = d % 20 == 0;
            g.fill(x + (major ? 4 : 7), y, x + 10, y + 1, major ? hi : lo);
            if (major) {
                g.pose().pushPose();
                g.pose().translate(x - 10, y - 2, 0.0f);
                g.pose().scale(0.5f, 0.5f, 1.0f);
                g.drawString(font, String.valueOf(d), 0, 0, lo, false);
                g.pose().popPose();
            }
        }
        // Surface line once it is within the ladder.
        int surfaceY = cy - depth;
        if (surfaceY >= cy - 40) {
            g.fill(x + 1, surfaceY, x + 11, surfaceY + 1, argb(baseA, 0x9FE6FF));
        }
        // Seabed marker.
        int bed = HammerheadClient.seabed();
        // A negative seabed value draws no marker. Otherwise the marker is drawn seabed + 2 pixels
        // below centre, while it stays within the bottom of the ladder.
        if (bed >= 0) {
            int bedY = cy + bed + 2;
            if (bedY <= cy + 40) {
                g.fill(x + 1, bedY, x + 11, bedY + 1, argb(baseA, 0xC8A050));
                g.pose().pushPose();
                g.pose().translate(x - 12, bedY + 2, 0.0f);
                g.pose().scale(0.5f, 0.5f, 1.0f);
                g.drawString(font, "BED", 0, 0, argb(baseA, 0xC8A050), false);
                g.pose().popPose();
            }
        }
        g.fill(x + 12, cy, x + 18, cy + 1, hi);
        g.drawString(font, "-" + depth, x + 14 - 4, cy + 3, argb(baseA, 0xE8F4FF), false);
    }

    /** Center-right altitude ladder for precision piloting. */
    private static void drawAltitudeLadder(GuiGraphics g, Font font,
            LocalPlayer player, SuitTier tier, int w, int h, int hi, int lo, int baseA) {
        int x = w - 34;
        int cy = h / 2;
        double alt = player.getY();
        g.fill(x + 10, cy - 40, x + 11, cy + 40, lo);
        // Ticks every 5 blocks, labels every 20.
        for (int a = (int) Math.floor(alt / 5.0) * 5 - 40; a <= alt + 40; a += 5) {
            // Higher altitudes are drawn higher. The current altitude sits on cy.
            int y = (int) Math.round(cy - (a - alt));
            if (y < cy - 40 || y > cy + 40) {
                continue;
            }
            // floorMod marks multiples of 20, negative altitudes included, as majors.
            boolean major = Math.floorMod(a, 20) == 0;
            g.fill(x + (major ? 4 : 7), y, x + 10, y + 1, major ? hi : lo);
            if (major) {
                g.pose().pushPose();
                g.pose().translate(x - 10, y - 2, 0.0f);
                g.pose().scale(0.5f, 0.5f, 1.0f);
                g.drawString(font, String.valueOf(a), 0, 0, lo, false);
                g.pose().popPose();
            }
        }
        // Icing-threshold caution line.
        int ceil = (int) Math.round(cy - (tier.iceCeiling() - alt));
        if (ceil >= cy - 40 && ceil <= cy + 40) {
            g.fill(x + 1, ceil, x + 11, ceil + 1, argb(baseA, 0x9FE6FF));
            g.pose().pushPose();
            g.pose().translate(x - 12, ceil - 6, 0.0f);
            g.pose().scale(0.5f, 0.5f, 1.0f);
            g.drawString(font, "ICE", 0, 0, argb(baseA, 0x9FE6FF), false);
            g.pose().popPose();
        }
        // Current altitude marker.
        g.fill(x + 12, cy, x + 18, cy + 1, hi);
        g.drawString(font, String.valueOf(Mth.floor(alt)), x + 14 - 4, cy + 3,
                argb(baseA, 0xE8F4FF), false);
    }

    private static void drawReticle(GuiGraphics g, int cx, int cy, int accent,
            int baseA, boolean firing, float time) {
        // Reads the shared target from tick(), so the reticle reacts to whatever the last raycast
        // found.
        boolean hostile = target instanceof Enemy && target.isAlive();
        int color = firing ? 0xEFFFFF : (hostile ? 0xFF5A4A : accent);
        color = argb(baseA * 3 / 4, color);
        // Firing shrinks the ring; a hostile target spins it.
        float radius = firing ? 7.5f : 10.0f;
        // A hostile target spins the arcs 4 degrees per tick.
        float spin = hostile ? time * 4f : 0f;
        // Four arcs of 50 degrees, each starting 20 degrees into its quadrant, drawn as 9 dots at
        // 6-degree steps.
        for (int q = 0; q < 4; q++) {
            float start = q * 90f + 20f + spin;
            for (float a = start; a <= start + 50f; a += 6f) {
                float rad = a * Mth.DEG_TO_RAD;
                int px = Math.round(cx + Mth.cos(rad) * radius);
                int py = Math.round(cy + Mth.sin(rad) * radius);
                g.fill(px, py, px + 1, py + 1, color);
            }
        }
    }

    /**
     * Basic tiers get a plain two-line label beside the reticle. The accent argument receives the
     * caller's hi colour, which is already alpha-adjusted.
     */
    private static void renderTargetMark2(GuiGraphics g, Font font,
            LocalPlayer player, int w, int h, int accent, int txt, int baseA) {
        int x = w / 2 + 16;
        int y = h / 2 + 8;
        String name = target.getDisplayName().getString();
        String dist = Math.round(player.distanceTo(target)) + "m";
        g.drawString(font, name, x, y,
                target instanceof Enemy ? argb(baseA, 0xFF5A4A) : accent, true);
        g.drawString(font, dist, x, y + 10, txt, true);
    }

    private static void renderTargetMark3(GuiGraphics g, Font font,
            LocalPlayer player, int w, int h, int baseA) {
        int x = w / 2 + 16;
        int y = h / 2 - 18;
        boolean threat = target instanceof Enemy;
        int col = argb(baseA, threat ? 0xFF5A4A : 0x7CE87C);
        float hp = Math.max(0.0f, target.getHealth());
        float maxHp = Math.max(1.0f, target.getMaxHealth());

        // Backing plate.
        int panelW = 92;
        int panelH = 40;
        g.fill(x, y, x + panelW, y + panelH, argb(baseA * 0x88 / 255, 0x0B141C));
        corners(g, x, y, panelW, panelH, col);

        // Below 16 lock ticks, a dot is added every 4 ticks, cycling through 0 to 3 dots. For
        // example, 8 to 10 ticks shows SCANNING with two dots.
        String lockText = lockTicks >= 16 ? "LOCKED" : ("SCANNING" + ".".repeat((lockTicks / 4) % 4));
        g.pose().pushPose();
        g.pose().translate(x + 4, y + 3, 0.0f);
        g.pose().scale(0.5f, 0.5f, 1.0f);
        g.drawString(font, (threat ? "THREAT  " : "NEUTRAL  ") + lockText,
                0, 0, col, false);
        g.pose().popPose();

        g.drawString(font, target.getDisplayName().getString(), x + 4, y + 9, col, false);
        g.drawString(font, Math.round(hp) + "/" + Math.round(maxHp) + " hp   "
                        + Math.round(player.distanceTo(target)) + "m",
                x + 4, y + 19, argb(baseA, 0xE8F4FF), false);

        // Health bar.
        g.fill(x + 4, y + 31, x + panelW - 4, y + 35, argb(baseA * 0xAA / 255, 0x000000));
        // The inner bar spans panelW - 10 = 82 pixels. At half health it fills 41.
        int fill = Math.round((panelW - 10) * Mth.clamp(hp / maxHp, 0.0f, 1.0f));
        g.fill(x + 5, y + 32, x + 5 + fill, y + 34, col);
    }

    private static void corners(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Brackets 6 pixels long drawn inside each corner of the given box, shared by the lock
        // lines and the Mark 3 panel.
        int len = 6;
        g.fill(x, y, x + len, y + 1, color);
        g.fill(x, y, x + 1, y + len, color);
        g.fill(x + w - len, y, x + w, y + 1, color);
        g.fill(x + w - 1, y, x + w, y + len, color);
        g.fill(x, y + h - 1, x + len, y + h, color);
        g.fill(x, y + h - len, x + 1, y + h, color);
        g.fill(x + w - len, y + h - 1, x + w, y + h, color);
        g.fill(x + w - 1, y + h - len, x + w, y + h, color);
    }

    /** Boot scan line with a fading band and booting text. */
    private static void drawBootSweep(GuiGraphics g, Font font, int w, int h,
            float boot, int accent) {
        // The line moves from the top of the screen to the bottom as boot goes from 0 to 1, with a
        // 6-pixel glow band above it.
        int sweepY = Math.round(h * boot);
        g.fill(0, sweepY, w, sweepY + 1, argb(160, accent));
        g.fill(0, sweepY - 6, w, sweepY, argb(40, accent));
        Component text = Component.translatable("hud.lorrira.booting");
        // Alpha comes from boot alone rather than baseA, so the text is brightest at the start
        // while the rest of the HUD is still faint. It hides once fade drops to 8, from boot of
        // about 0.97.
        int fade = (int) (255.0f * (1.0f - boot));
        if (fade > 8) {
            g.drawString(font, text, w / 2 - font.width(text) / 2,
                    h / 2 - 24, argb(fade, accent), true);
        }
    }

    // ------------------------------------------------------------
    // Shared primitives
    // ------------------------------------------------------------

    private static void stat(GuiGraphics g, Font font, String key,
            int x, int y, float fraction, int color, String value, int nameColor, int baseA) {
        g.drawString(font, Component.translatable(key), x + 7, y, nameColor, false);
        // The bar starts 48 pixels into the row and is 46 pixels wide. Its dark backing is 1 pixel
        // wider on each side.
        int barX = x + 48;
        int barW = 46;
        g.fill(barX - 1, y + 1, barX + barW + 1, y + 7, argb(baseA * 0xAA / 255, 0x000000));
        // The fraction is clamped to 0..1, so overcharged or negative inputs cannot spill outside
        // the bar. For example, 0.5 fills 23 pixels.
        g.fill(barX, y + 2, barX + Math.round(barW * Mth.clamp(fraction, 0.0f, 1.0f)), y + 6, color);
        // Tick marks every 20% for quick reading.
        for (int i = 1; i < 5; i++) {
            // Integer division puts the ticks at 9, 18, 27 and 36 pixels.
            int tx = barX + barW * i / 5;
            g.fill(tx, y + 2, tx + 1, y + 6, argb(baseA / 3, 0x000000));
        }
        // Values are right-aligned 5 pixels inside the panel's right edge, in the same colour as
        // the bar.
        g.drawString(font, value, x + PANEL_W - 5 - font.width(value), y, color, false);
    }

    /**
     * Small spinning arc-reactor gem: twelve segments, lit counts
     * tracking charge, phased by the game clock so it rotates.
     */
    private static void drawReactor(GuiGraphics g, int cx, int cy,
            float charge, int baseA, float time) {
        int segments = 12;
        // Lit count is rounded, so 0.5 charge lights 6 segments and anything from about 0.96
        // lights all 12.
        int lit = Math.round(segments * Mth.clamp(charge, 0.0f, 1.0f));
        for (int i = 0; i < segments; i++) {
            // Segments are 30 degrees apart on a 5-pixel radius, and the whole ring turns 2
            // degrees per tick.
            float rad = (i * (360f / segments) + time * 2f) * Mth.DEG_TO_RAD;
            int px = Math.round(cx + Mth.cos(rad) * 5f);
            int py = Math.round(cy + Mth.sin(rad) * 5f);
            int col = i < lit ? argb(baseA, 0x78CEFF) : argb(baseA / 2, 0x234A66);
            g.fill(px, py, px + 1, py + 1, col);
        }
        g.fill(cx - 2, cy - 2, cx + 3, cy + 3, argb(baseA, 0x3A8CE6));
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, argb(baseA, 0xF4FDFF));
    }

    private static int argb(int alpha, int rgb) {
        // Alpha is clamped to 0..255 before shifting, so argb(300, c) is fully opaque and a
        // negative alpha becomes transparent. Any bits above 24 in rgb are dropped.
        return (Mth.clamp(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    /** Average durability of damageable armor; a piloted Hulkbuster reports its health instead. */
    public static float integrity(LocalPlayer player) {
        if (HulkbusterForm.isPiloting(player)) {
            // In piloted Hulkbuster form the worn armor is not read; the health ratio stands in
            // for it.
            return player.getHealth() / Math.max(1.0f, player.getMaxHealth());
        }
        float sum = 0.0f;
        int count = 0;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            // Empty slots and non-damageable items are skipped, so they neither raise nor lower
            // the average.
            if (stack.isDamageableItem()) {
                // Each piece contributes its remaining durability fraction. For example, 100
                // damage of 400 gives 0.75, and with an undamaged second piece the average is
                // 0.875.
                sum += 1.0f - (float) stack.getDamageValue() / stack.getMaxDamage();
                count++;
            }
        }
        // With no damageable armor the result is 0, which puts the armor bar in red and triggers
        // the critical warning in renderOnline.
        return count == 0 ? 0.0f : sum / count;
    }

    /** Radar range in blocks, and the living entities currently on the scope. */
    private static final double RADAR_RANGE = 32.0;
    /**
     * Filled only by tick() and read during rendering. It is cleared by reset() and on any tick
     * whose tier lacks advanced Jarvis.
     */
    private static final List<LivingEntity> radarContacts = new ArrayList<>();
}
