/*
 * Queues speech lines for two speakers and shows them as stacked boxes near the top of the screen,
 * with the text typed out over time. A caller passes a kind index to on. It picks a line from that
 * kind's row of LINES, splits it on '|' into alternating symbiote and host parts, and appends each
 * part to QUEUE tagged with a one-letter speaker prefix. Each client tick ages every shown box,
 * drops those past LIFE, and moves at most one queued part into SHOWN. The registered GUI layer
 * then draws SHOWN in order, deriving pop-in scale, fade and revealed characters from each box's
 * age plus the partial tick.
 */
package com.lorrira.client.venom;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Speech boxes at the top of the screen for the symbiote and its host: the symbiote
 * talks in black boxes with light text, the host in pale boxes with dark text.
 * Lines are queued by kind through {@link #on(int)} and typed out a few characters
 * per tick; ticked and drawn entirely client-side.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class VenomQuips {
    /**
     * Ticks a box stays in SHOWN; render fades it out over the last 12 of them.
     */
    private static final int LIFE = 100;
    /**
     * Characters revealed per tick of age, so a 40-character part is fully typed after 20 ticks.
     */
    private static final int TYPE_SPEED = 2;
    /**
     * Only the RGB of these two colours is used; render replaces their alpha with the fade alpha.
     */
    private static final int BLACK = 0xFF0C0C10;
    private static final int PALE = 0xFFD8D8DE;

    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Each row is one kind, indexed by the number passed to on; a '|' inside an entry splits it
     * into parts spoken alternately, starting with the symbiote.
     */
    private static final String[][] LINES = {
            {"We are... together. It is so warm in here.", "Hello, host. We have been waiting for you.",
                    "Oh, the things we will do. Hold still. This will only hurt a little.", "We are VENOM.",
                    "Your heartbeat. We like it. Keep it going.|Is it always this loud in my head?|Yes."},
            {"You leave us? We will remember this.", "Cold. It is so cold out here.",
                    "Go on. We will wait in the dark. We are good at waiting.",
                    "We were not finished.|I need a minute.|We do not understand 'minute'."},
            {"Come here. Closer.", "Gotcha.", "Pull it in. Pull it ALL in.", "A tendril for every occasion.", "Come to us."},
            {"Wheeeeee! Wait. We do not say that.", "HUNT!", "Airborne. We like airborne.", "Jump! Jump! The floor is not our friend!"},
            {"Spikes! Everybody gets one!", "Back off. Back OFF.", "We are all edges today.", "Pointy. Very pointy."},
            {"WE ARE ANGRY.", "Let us out. Let us all the way OUT.", "Hold on tight, host, this is the fun part.|I am not holding on to anything.|Exactly.", "Rrrrraaagh. We said it properly that time."},
            {"Nom.", "Yes. YES. We were so hungry.", "Delicious. A little crunchy.", "Heads are best. The brains are the best part.|Please stop saying that.|No."},
            {"We are hungry. We are so, so hungry.", "Find us something to eat. We are not asking nicely.", "Our stomach is eating our stomach. Do something.|You don't have a stomach.|Then feed the one we are borrowing.", "Meat. We need meat. Preferably alive."},
            {"Sorry, host. We are driving now.", "THERE. Something warm. MINE.", "No more waiting! We eat!"},
            {"Ow. We felt that. Whoever did that, we are going to eat them.", "We do not bleed. We... leak.", "Our host is bleeding on us.|It's mine. I'll bleed where I like.", "Someone is going to pay for that.", "Annoying. Like a bee. We eat bees."},
            {"One less. Hmm. We were hoping for more.", "Next.", "That was a good kill, host.|Don't call it that.|We will call it what we like.", "Remember, host: we only kill the bad guys. The bad guys are anyone who annoys us."},
            {"We are bored. Hit something.", "We like it here. Dark. Quiet. Edible.", "Do you ever just stand and think about how soft everyone is?", "Host. We have been thinking.|That sounds bad.|We think we like it here.", "Everything smells like food. Everything.", "Let us climb something. Let us climb all of it.", "We could just... eat the villagers. A little. A tiny bit.|No.|Fine."},
            {"HOT! HOT! HOT! We do not like HOT!", "Fire. Fire! Put it out! We are not made for this!"  , "We are going to be so angry about this later."}
    };

    /**
     * age counts ticks since the box appeared; the record is immutable, so ageing replaces each
     * element with a copy one tick older.
     */
    private record Box(String text, boolean symbiote, int age) {
        Box older() {
            return new Box(text, symbiote, age + 1);
        }
    }

    /**
     * Pending parts, each prefixed 'S' for symbiote or 'H' for host; onTick strips the prefix.
     */
    private static final Deque<String> QUEUE = new ArrayDeque<>();
    private static final List<Box> SHOWN = new ArrayList<>();
    /**
     * Index of the last line picked per kind; all start at 0, so with several options a first
     * random pick of 0 is moved to 1.
     */
    private static final int[] LAST = new int[LINES.length];
    /**
     * Ticks left before the next queued part may appear.
     */
    private static int gap;

    private VenomQuips() {
    }

    /** Queues a line of the given kind, avoiding the same line twice running. */
    public static void on(int kind) {
        if (kind < 0 || kind >= LINES.length) {
            return;
        }
        String[] options = LINES[kind];
        int pick = RANDOM.nextInt(options.length);
        // Stepping to the next index with wraparound avoids an immediate repeat: with 4 options
        // and LAST 3, a pick of 3 becomes 0.
        if (options.length > 1 && pick == LAST[kind]) {
            pick = (pick + 1) % options.length;
        }
        LAST[kind] = pick;
        // Boxes already on screen stay; only pending parts are dropped, so this line's parts come
        // next.
        if (kind == 0 || kind == 8 || kind == 10) { // these kinds drop whatever else was still queued
            QUEUE.clear();
        }
        boolean symbiote = true;
        // For example "A|B|C" queues "SA", "HB", "SC".
        for (String part : options[pick].split("\\|")) {
            QUEUE.add((symbiote ? "S" : "H") + part);
            symbiote = !symbiote;
        }
    }

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        // Registering above all layers draws the boxes over the rest of the HUD.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "venom_quips"), VenomQuips::render);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        // Without a player nothing stays queued or displayed, so no lines carry over once there is
        // a player again.
        if (Minecraft.getInstance().player == null) {
            QUEUE.clear();
            SHOWN.clear();
            return;
        }
        // Age the boxes and retire the old ones.
        SHOWN.replaceAll(Box::older);
        // The test is age > LIFE, so a box survives through age 100, by which point render has
        // already faded it out.
        SHOWN.removeIf(b -> b.age > LIFE);
        // At most one part appears per 22 ticks and never more than three boxes at once; a full
        // screen holds the queue until an old box retires.
        if (gap > 0) {
            gap--;
        } else if (!QUEUE.isEmpty() && SHOWN.size() < 3) {
            String next = QUEUE.poll();
            SHOWN.add(new Box(next.substring(1), next.charAt(0) == 'S', 0));
            gap = 22;
        }
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || SHOWN.isEmpty()) {
            return;
        }
        Font font = mc.font;
        // Adding the partial tick to age makes typing, pop and fade move smoothly between ticks.
        float pt = delta.getGameTimeDeltaPartialTick(false);
        int w = g.guiWidth();
        int y = 26;
        // Wrap width is capped at 220 but shrinks on narrow screens to leave 20 px each side; 12
        // px of it is padding.
        int maxW = Math.min(220, w - 40);
        for (Box b : SHOWN) {
            float t = b.age + pt;
            int chars = Math.min(b.text.length(), (int) (t * TYPE_SPEED));
            List<FormattedCharSequence> lines = font.split(Component.literal(b.text), maxW - 12);
            int bw = 12;
            for (FormattedCharSequence l : lines) {
                bw = Math.max(bw, font.width(l) + 12);
            }
            // 10 px per wrapped line plus 4 px of padding above and below.
            int bh = lines.size() * 10 + 8;
            // Centred, then nudged 18 px left for the symbiote or right for the host.
            int x = (w - bw) / 2 + (b.symbiote ? -18 : 18);
            float pop = Mth.clamp(t / 4f, 0f, 1f);
            // Full opacity until t = 88, then linear to zero at t = 100; for example t = 94 gives
            // 0.5 and alpha 127.
            float fade = Mth.clamp((100f - t) / 12f, 0f, 1f);
            int a = (int) (255 * fade);
            // Skipped boxes also add no height, so the boxes below them move up.
            if (a < 6) {
                continue;
            }
            g.pose().pushPose();
            // Grows from 0.85 to 1 over the first 4 ticks with a sine bump; at t = 2 pop is 0.5
            // and s is about 1.005, and from t = 4 it stays 1.
            float s = 0.85f + 0.15f * pop + (pop < 1f ? 0.08f * Mth.sin(pop * Mth.PI) : 0f);
            // Translate, scale and translate back so the box scales about its centre rather than
            // its corner.
            g.pose().translate(x + bw / 2f, y + bh / 2f, 0);
            g.pose().scale(s, s, 1f);
            g.pose().translate(-(x + bw / 2f), -(y + bh / 2f), 0);
            int fill = (b.symbiote ? BLACK : PALE) & 0x00FFFFFF | (a << 24);
            int ink = (b.symbiote ? 0xF4F4F8 : 0x101014) | (a << 24);
            int edge = (b.symbiote ? 0x8A8A96 : 0x101014) | (a << 24);
            g.fill(x - 1, y - 1, x + bw + 1, y + bh + 1, edge);
            g.fill(x, y, x + bw, y + bh, fill);
            // Black at a third of the box alpha.
            g.fill(x + 2, y + bh, x + bw + 2, y + bh + 2, (a / 3) << 24); // drop shadow
            // Typewriter: reveal up to `chars` characters across the wrapped lines.
            int shown = chars;
            int ly = y + 5;
            for (FormattedCharSequence l : lines) {
                StringBuilder sb = new StringBuilder();
                l.accept((index, style, cp) -> {
                    sb.appendCodePoint(cp);
                    return true;
                });
                String line = sb.toString();
                String part = line.substring(0, Math.max(0, Math.min(line.length(), shown)));
                // Each wrapped line uses its length plus one from the budget; with lines "We are"
                // and "VENOM." and 9 characters, the first shows fully and 9 − 7 = 2 shows "VE".
                shown -= line.length() + 1;
                g.drawString(font, part, x + 6, ly, ink, false);
                ly += 10;
            }
            g.pose().popPose();
            // Boxes stack downward in SHOWN order, oldest at the top, 6 px apart.
            y += bh + 6;
        }
    }
}
