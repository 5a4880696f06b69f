/*
 * Client-side handlers watch the local player each tick and turn suit state, vitals, weather and
 * nearby hostiles into short guidance lines, which a GUI layer then draws as a fading typewriter
 * panel. say and urgent feed one shared queue, gated by per-key cooldowns in NEXT that are
 * measured against the now tick counter. onClientTick moves the queue head into current, plays a
 * chime and ages the line. render reads current and age to reveal the text and fade it out. When
 * no player exists, the display and tracking state reset, while now, NEXT, lesson and wasNight
 * carry over.
 */
package com.lorrira.client.spider;

import com.lorrira.nano.IronSpider;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Karen - the calm voice that lives in the suit and guides the wearer. Client-only guidance:
 * a typewriter subtitle panel and a soft chime, driven by small checks against the player's
 * vitals, surroundings and suit state.
 *
 * <p>Lessons introduce the {@link #LESSONS} controls one at a time in ability order rather than
 * all at once.</p>
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class KarenClient {

    /**
     * Holds only static state and event handlers, so it is never instantiated.
     */
    private KarenClient() {}

    /**
     * Id under which render is registered as a GUI layer.
     */
    private static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath("lorrira", "karen");
    /**
     * Shared source for pick's random choice among phrasings.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    /** Ticks a line stays fully on screen before fading, and the fade window, in client ticks. */
    private static final int HOLD = 90;
    /**
     * A line of length L lives L/2 + HOLD + FADE ticks; a 100-character line lasts 50 + 90 + 15 =
     * 155 ticks.
     */
    private static final int FADE = 15;

    /** Onboarding lines, shown one at a time in ability order. */
    private static final String[] LESSONS = {
        "Tap V to shoot a web, and hold it to swing. Let go at the bottom of the arc, dear - that's where you're fastest.",
        "Want to climb? Press Z for crawl mode and walk right up the wall. Your hands know what to do.",
        "R fires your web shots and F picks which one. The web missiles find their own way, so don't worry about your aim.",
        "Hold jump while you're falling and I'll open your glider wings. Look where you want to go.",
        "If you ever fall too fast, I'll open the parachute for you. I've always got you, okay?",
        "Your legs will protect you all by themselves. If it gets really bad, M turns on Instant Kill - only if you have to.",
        "C switches on the chameleon layer. Stand very, very still and nobody will see you.",
        "N cycles night vision and heat vision. Keep an eye on what's around you, sweetheart.",
        "When you're finished, G tucks the whole suit back into its housing. Nice and tidy.",
        "That's everything for now. I'm proud of you. I'll be right here if you need me.",
    };

    /**
     * Pending lines; say caps this at three, but urgent pushes to the front without checking the
     * size.
     */
    private static final ArrayDeque<String> QUEUE = new ArrayDeque<>();
    /**
     * Per key, the earliest now value at which that key may speak again; entries are never
     * removed.
     */
    private static final Map<String, Long> NEXT = new HashMap<>();

    /**
     * Line on screen, or null when the panel is empty; setting it to null lets the next tick
     * promote the queue head.
     */
    private static String current;
    private static int age;
    /**
     * Cooldown clock; it only advances on ticks where a player exists.
     */
    private static long now;
    private static boolean wearing;
    /**
     * Index of the next lesson; 0 also selects the first-time greeting.
     */
    private static int lesson;
    private static int lessonTimer;
    /**
     * -1 means no baseline yet, so the first tick after a reset cannot count as a hit.
     */
    private static float lastHealth = -1;
    private static boolean wasNight;
    /**
     * Hostile count from the previous scan, used to detect the first sighting and the area
     * clearing.
     */
    private static int hostiles;
    /**
     * First hostile reported by the danger line; its death triggers praise.
     */
    private static LivingEntity watched;

    // ---------------------------------------------------------------------------------------
    // Voice output
    // ---------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        // Above every other layer so the subtitle is always readable.
        event.registerAboveAll(LAYER, KarenClient::render);
    }

    /** Queue a line at most once per {@code cooldown} ticks; lines keyed so chatter can't spam. */
    private static void say(String key, String text, int cooldown) {
        // With a cooldown of 0, NEXT becomes now, so the key may speak again on the same tick.
        Long next = NEXT.get(key);
        if (next != null && now < next) {
            return;
        }
        // The cooldown is recorded even when the queue is full, so a dropped line still uses up
        // its window.
        NEXT.put(key, now + cooldown);
        if (QUEUE.size() < 3) {
            QUEUE.addLast(text);
        }
    }

    /** Urgent: interrupt whatever is showing. */
    private static void urgent(String key, String text, int cooldown) {
        Long next = NEXT.get(key);
        if (next != null && now < next) {
            return;
        }
        NEXT.put(key, now + cooldown);
        // The interrupted line is discarded rather than requeued; because the promotion step runs
        // earlier in the tick, the urgent line appears on the next tick.
        QUEUE.addFirst(text);
        current = null;
    }

    private static String pick(String... options) {
        return options[RANDOM.nextInt(options.length)];
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            current = null;
            QUEUE.clear();
            wearing = false;
            lastHealth = -1;
            watched = null;
            hostiles = 0;
            return;
        }
        now++;

        // age only grows while a line is shown, and the limit matches the point where render's
        // fade reaches zero.
        if (current != null && ++age > current.length() / 2 + HOLD + FADE) {
            current = null;
        }
        if (current == null && !QUEUE.isEmpty()) {
            // A new line restarts age at 0, which restarts the typewriter reveal and the pulse.
            current = QUEUE.pollFirst();
            age = 0;
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.AMETHYST_BLOCK_CHIME, 1.4F, 0.5F));
        }

        // Comparing with last tick's wearing value makes the greeting and farewell fire once per
        // equip or unequip.
        boolean on = IronSpider.isWearing(player);
        if (on && !wearing) {
            say("hello", lesson == 0
                    ? "Hi, sweetheart. I'm Karen - I'll be looking after you in this suit. Let me show you around."
                    : pick("Welcome back, dear. Everything's ready for you.",
                            "There you are. Suit's warm, legs are ready. Let's be careful out there."), 0);
            // The first lesson waits 200 ticks after the suit goes on, counted down below.
            lessonTimer = 200;
            // Resetting the baseline on equip keeps damage taken before wearing from counting as a
            // hit.
            lastHealth = player.getHealth();
        } else if (!on && wearing) {
            say("bye", pick("Suit's away. Get some rest, okay?", "All folded up. Look after yourself, sweetie."), 0);
        }
        wearing = on;
        // Every check below runs only while the suit is worn.
        if (!on) {
            return;
        }

        // Progressive onboarding: one ability line at a time, 900 ticks apart once nothing else is showing.
        if (lesson < LESSONS.length && --lessonTimer <= 0 && QUEUE.isEmpty() && current == null) {
            // The key includes the index, so each lesson has its own cooldown entry.
            say("lesson" + lesson, LESSONS[lesson], 0);
            lesson++;
            lessonTimer = 900;
        }

        // Vitals - cheap checks against data already at hand, no scans.
        float health = player.getHealth();
        // Clamped to at least 1 so the 40% threshold stays meaningful for any reported max health.
        float max = Math.max(1, player.getMaxHealth());
        // A drop of 4 or more health within one tick counts as a hit, e.g. 20 to 15.
        if (lastHealth >= 0 && lastHealth - health >= 4.0F) {
            urgent("hit", pick("Ouch - are you okay? Keep your guard up, sweetie.",
                    "That one hurt, didn't it. Breathe. You've got this."), 200);
        }
        lastHealth = health;
        // With max 20, this triggers below 8 health and repeats every 600 ticks while it holds.
        if (health < max * 0.4F) {
            urgent("hurt", "You're hurt. Please find somewhere safe and let yourself heal. I'll keep watch.", 600);
        }
        // Food level is out of 20 in vanilla, so this fires at 6 or less.
        if (player.getFoodData().getFoodLevel() <= 6) {
            say("food", "When did you last eat? Please have something - you need your energy.", 2400);
        }
        if (player.isOnFire()) {
            urgent("fire", "You're on fire! Find water - the suit is taking most of the heat, but please hurry.", 300);
        }
        // Only when under water and below half air, e.g. under 150 of 300.
        if (player.isUnderWater() && player.getAirSupply() < player.getMaxAirSupply() / 2) {
            say("air", "Your air's holding - I've got about eight minutes for you down here. Take your time.", 1800);
        }

        Level level = player.level();
        if (level.dimension() == Level.OVERWORLD) {
            // Day time wraps every 24000 ticks; 37000 gives 13000, which counts as night. Only the
            // change into night speaks.
            boolean night = level.getDayTime() % 24000 >= 13000;
            if (night && !wasNight) {
                say("night", "It's getting dark, dear. Stay close to the lights if you can.", 6000);
            }
            wasNight = night;
            // Rain repeats for as long as it lasts, limited by the 8000-tick cooldown.
            if (level.isRaining()) {
                say("rain", "It's raining - webs get slippery, so take your swings a little slower.", 8000);
            }
        }

        // Threats: a quiet heads-up, not a constant stream.
        if (player.tickCount % 20 == 0) {
            // Scans once a second, within 16 blocks of the player's box, for live entities marked
            // Enemy.
            List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(16), e -> e instanceof Enemy && e.isAlive());
            // Speaks only on the change from no hostiles to some, and watches the first one
            // returned.
            if (!near.isEmpty() && hostiles == 0) {
                LivingEntity first = near.get(0);
                watched = first;
                say("danger", "Careful - there's a " + first.getDisplayName().getString().toLowerCase()
                        + " close by. I've asked the legs to keep an eye on it.", 600);
            } else if (near.isEmpty() && hostiles >= 2) {
                say("clear", pick("Well done. You did so good. Take a breath.",
                        "It's over. Are you alright? Check yourself for scrapes."), 400);
            }
            hostiles = near.size();
        }
        // Praise once the first spotted hostile is no longer alive.
        if (watched != null && !watched.isAlive()) {
            say("kill", pick("Good job, sweetie.", "That's my spider.", "Nicely done. Stay sharp, there might be more."), 300);
            // Clearing watched makes the praise fire once per tracked hostile.
            watched = null;
        }

        // The gear - reassurance while the parachute (flag bit 2) is open, and a prompt on long falls
        // when neither of the two lowest flag bits is set.
        if ((IronSpider.flags(player) & 2) != 0) {
            say("chute", "There we go, I've got you. Nice and gentle.", 600);
        }
        // A prompt after more than 16 blocks of fall with both low flag bits clear.
        if (player.fallDistance > 16.0F && (IronSpider.flags(player) & 3) == 0) {
            urgent("fall", "Hold jump, sweetheart - wings out!", 400);
        }
    }

    /**
     * Draws the panel for current from age alone; all timing state lives in onClientTick.
     */
    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (current == null || mc.options.hideGui || mc.player == null) {
            return;
        }
        Font font = mc.font;
        // Typewriter reveal: two characters per tick while Karen is "speaking".
        int shown = Math.min(current.length(), age * 2);
        // Matches the expiry rule in onClientTick: hold until length/2 + HOLD, then fade over FADE
        // ticks.
        int fadeStart = current.length() / 2 + HOLD;
        // Alpha falls linearly; 5 ticks into the fade gives 255 - 5*255/15 = 170.
        int alpha = age <= fadeStart ? 255 : Math.max(0, 255 - (age - fadeStart) * 255 / FADE);
        // Nearly transparent frames are skipped entirely.
        if (alpha < 8) {
            return;
        }
        int bw = 200;
        int x = 8;
        int y = g.guiHeight() / 2 - 10;
        // Panel height comes from the full text, so the box does not grow while the characters
        // type in.
        List<FormattedCharSequence> full = font.split(
                Component.literal(current), bw - 16);
        List<FormattedCharSequence> lines = font.split(
                Component.literal(current.substring(0, shown)), bw - 16);
        // 16 pixels of header and padding plus 10 per wrapped line.
        int h = 16 + full.size() * 10;
        int rose = 0xFF8FB0;
        // Background opacity scales with the fade, peaking at 0x99 rather than fully opaque.
        g.fill(x, y, x + bw, y + h, (alpha * 0x99 / 255 << 24) | 0x1A0E16);
        g.fill(x, y + 2, x + 2, y + h - 2, (alpha << 24) | rose);       // accent bar
        g.fill(x + 3, y, x + bw - 3, y + 1, ((alpha / 2) << 24) | rose);
        g.fill(x + 3, y + h - 1, x + bw - 3, y + h, ((alpha / 2) << 24) | rose);
        // The pulse ranges from 0.2 to 1.0, so the speaking dot never vanishes entirely before the
        // fade.
        float pulse = 0.6F + 0.4F * Mth.sin(age * 0.25F);
        int dot = (int) (alpha * pulse);
        g.fill(x + 8, y + 5, x + 11, y + 8, (dot << 24) | rose);
        g.drawString(font, "KAREN", x + 14, y + 4, (alpha << 24) | rose, false);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), x + 8, y + 15 + i * 10, (alpha << 24) | 0xFFF2F4, false);
        }
    }
}
