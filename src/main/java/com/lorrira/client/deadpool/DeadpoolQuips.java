package com.lorrira.client.deadpool;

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
 * Deadpool-style commentary for gameplay moments.
 *
 * <p>Each line is shown as a speech bubble over the HUD, typed out character
 * by character, in yellow or white. A line may hold a short exchange; its
 * parts alternate colour and side.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class DeadpoolQuips {

    /* ---------------------------------------------------------------- lines -- */

    /** A line bubble currently on screen. */
    private static final class Bubble {
        final String text;
        final boolean yellow;
        /** Ticks since it appeared. */
        int age;

        Bubble(String text, boolean yellow, int age) {
            this.text = text;
            this.yellow = yellow;
            this.age = age;
        }

        /** The same bubble one tick later. */
        Bubble older() {
            // Returns a new bubble rather than mutating, which fits the replaceAll in onTick.
            return new Bubble(text, yellow, age + 1);
        }

    }

    /** Ticks a bubble stays on screen, however long its line is. */
    private static final int LIFE = 110;
    /** Characters revealed per tick. */
    private static final int TYPE_SPEED = 2;
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Group order is the kind numbering passed to on(). Indices 2 and 3 are treated specially
     * there, and each group must hold at least one line.
     */
    private static final String[][] LINES = {
            /* suit equipped */ {
            "Red suit. So the bad guys can't see me bleed. Also, it's slimming.",
            "Full set equipped. Somebody check the armour bar, I think I'm a 6.|You're a 2. The healing factor is doing the heavy lifting.",
            "Hello, person holding the mouse. Yes, you. Don't make it weird.",
            "Back in the suit. Smells like tacos and bad decisions.",
            "Is this the fourth wall? Because I'm wearing it as a hat.",
            "New suit, who dis? Oh right, it's me. It's always me.",
            "Spandex: the only thing between you and my regrettable tattoos.",
            "Mask on. Dignity off. Let's do this.",
            "Suited up. Somewhere, a tailor just felt a disturbance.",
            "If anyone asks, I was never here. If anyone asks again, I was here the whole time.",
            "Ooh, it still fits. Unlike my moral compass.|It never fit.",
            "Chimichangas not included. I checked the inventory twice."
    }, /* player hurt */ {
            "Ow. Okay. That one I felt in my plot armour.",
            "Hit me again, I dare you. Actually, please don't.|Too late, he's winding up.",
            "That'll buff out.",
            "You know what heals this? Time. Like, four seconds of it.",
            "Pain is just weakness leaving the body. Along with some of the body.",
            "Rude! I was in the middle of a monologue.",
            "I felt that in places I didn't know I had.",
            "Okay, ow, ow, ow, ow. Okay. Fine. I'm good.",
            "That's gonna leave a mark. Several marks. A whole gallery.",
            "My spidey sense... wait, wrong franchise. Ow.",
            "Do you know how many cheese-grater meetings I've had? Zero. Until now.",
            "Healing factor, don't fail me now. You're all I've got.|And your charm.|Don't push it."
    }, /* kill */ {
            "And that's why you read the patch notes.",
            "Loot's yours if you want it. I'm not your mum.",
            "Another one for the montage.|We don't have a montage.",
            "Respawn's on the left. Oh wait, you're a mob. Never mind.",
            "Was that a crit? Tell me that was a crit.",
            "Thank you, thank you, you've been a lovely audience.",
            "Cleanup on aisle... everywhere.",
            "I'd say sorry but the contract says I can't.",
            "He died doing what he loved: being in my way.",
            "Ding! Your XP is in the mail.|XP is not a thing here.|Then why am I levelling up?",
            "Not to brag, but that was extremely maximum effort.",
            "That's a wrap on that one. Cut. Print. Pay the stunt double."
    }, /* death and respawn */ {
            "Died. Didn't take. Next.",
            "I've been killed by worse. Mostly by myself.|Mostly by falling.",
            "Hold on, my kidney's still loading.",
            "Death and I have an arrangement. She keeps sending me back.",
            "Everybody stay calm, I'm just regrowing. Avert your eyes, this part is gross.",
            "Surprise! I'm back. Did you miss me? Don't answer that.",
            "Death, again? We've got to stop meeting like this.",
            "That one counts as a free trial. Next one, I'm cancelling.",
            "Everyone remain seated, the cast is regenerating.",
            "I regenerated an arm. It's two sizes smaller. Wait, no, it's fine.",
            "Plot armour: reactivated.|You can't just say that.|Watch me."
    }, /* player fell */ {
            "Fall damage is a construct. A very painful construct.",
            "Whoever designed gravity owes me new kneecaps.|You have new kneecaps. Every time.",
            "I meant to do that. For the views.",
            "Note to self: water bucket. Note to self from last time: water bucket.",
            "And THAT is why dignity is optional.",
            "I stuck the landing. With my face. Ten out of ten.",
            "Gravity's winning again. Somebody get a ref.",
            "Parkour! Mostly the 'park' and the 'our'. Not much 'k'.",
            "Does fall damage count as cardio? Asking for a friend. The friend is my femur."
    }, /* low health */ {
            "Heart bar's looking a little vegetarian.",
            "This is the part where a normal hero panics.|You're not a normal hero.|...I'm panicking a little.",
            "Fine. FINE. I'll regenerate. But I'm complaining about it.",
            "Low health music, anyone? No? Nobody budgeted for that?",
            "I'd like to speak to the manager of my body.",
            "Hey, uh, quick favour: nobody hit me for like ten seconds?",
            "My health bar is giving me a very dramatic sunset.",
            "Ow-oh-oh-oh. This is the part where I make a speech. Short one.|Please make it short.",
            "I've had worse. I think. Can't remember. Concussion."
    }, /* casual */ {
            "So... are we building something, or just standing here admiring the cubes?",
            "Fun fact: I'm the only one here who knows we're in a mod.|Don't tell the Hulk. He gets weird about it.",
            "You could be crafting right now. Just saying.",
            "I asked the modder for a jetpack. Got a healing factor. Still bitter.",
            "Every chunk looks the same when you've seen them all twice.",
            "Pro tip: the creepers are not here for hugs. Learn from my mistakes.",
            "Do you ever think about how nobody here has a belly button? Weird.",
            "I'm bored. Hit something. Anything. Sheep, even.",
            "Statistically, a diamond is within eight blocks of you. Statistically, I'm lying.",
            "Do you know what this game needs? More tacos. Put that in the suggestion box.",
            "Fourth wall check: still there. Wobbly, but there.",
            "Are we speed-running, or is this the scenic route?|Nobody told me there'd be a route.",
            "If you die, I live on in your memory. Hello, memory.",
            "Fun fact: I was in a better game before this. It had guns. Oh wait, so does this.",
            "Imagine a world where mobs just said 'hello'. Anyway. Watch the skeleton."
    }, /* sword equipped */ {
            "Swish.",
            "Double the swords, double the paperwork.",
            "I call this one 'Knife Fight in a Phone Booth, But Outdoors'.",
            "Katana time! Don't touch the pointy bits.",
            "Slice, dice, make it nice.",
            "Sharp, shiny and absolutely not insured.",
            "I've been practising this in the mirror. The mirror has filed a complaint.",
            "Behold: the business end of my business."
    }, /* gun equipped */ {
            "Two Desert Eagles. Because one felt lonely.",
            "Akimbo! Accuracy is a suggestion.",
            "Dual wielding is ten times cooler than single wielding. Math.",
            "Bang bang! That's the sound of my brain being quiet.",
            "Reloading is just a lifestyle choice I haven't made.",
            "Guns out, brains off. Perfect.",
            "Careful with those. Actually, no, be reckless. That's the brand."
    }};

    /** Lines waiting to be shown, oldest first; each starts with 'Y' or 'W' for its colour. */
    private static final Deque<String> QUEUE = new ArrayDeque<>();

    /** Everything currently drawn, newest last. Persistent so they stack. */
    private static final List<Bubble> SHOWN = new ArrayList<>();

    /** The last pick per kind, so the same line is not picked twice in a row. */
    private static final int[] LAST = new int[LINES.length];

    /** Ticks of silence after a line lands, so two never overlap on screen. */
    private static int gap = 0;

    /**
     * Static members only; never instantiated.
     */
    private DeadpoolQuips() {
    }

    /* ---------------------------------------------------------------- fire -- */

    /**
     * Queue a quip for the moment {@code kind}, an index into the line groups.
     */
    public static void on(int kind) {
        // Unknown kinds are ignored.
        if (kind < 0 || kind >= LINES.length) return;
        final String[] options = LINES[kind];

        // Pick, but refuse to repeat the previous pick for this kind.
        final RandomSource rng = RANDOM;
        int pick = rng.nextInt(options.length);
        // Stepping to the next index avoids a repeat. LAST starts at zero, so a first pick of 0
        // for a kind moves to 1. A one-line group may repeat.
        if (options.length > 1 && pick == LAST[kind])
            pick = (pick + 1) % options.length;
        // Stores the adjusted pick, so the next call compares against what was actually queued.
        LAST[kind] = pick;

        // A kill or a death drops whatever is still waiting.
        if (kind == 3 || kind == 2) QUEUE.clear();

        // One trigger may hand over an exchange. '|' splits it, and the parts
        // alternate colour and facing.
        boolean yellow = true;
        // split takes a regex, hence the escape. A line without '|' gives one part.
        for (final String part : options[pick].split("\\|")) {
            // The one-letter prefix carries the colour through the queue; onTick strips it. The
            // first part of an exchange is always yellow.
            QUEUE.add((yellow ? "Y" : "W") + part);
            yellow = !yellow;
        }
    }

    /* ---------------------------------------------------------- mc events -- */

    @SubscribeEvent
    public static void registerLayer(RegisterGuiLayersEvent event) {
        // Drawn above all other layers.
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("lorrira", "deadpool_quips"),
                DeadpoolQuips::render);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        // With no player, queued and visible lines are dropped so they do not resume in a later
        // session.
        if (Minecraft.getInstance().player == null) {
            QUEUE.clear();
            SHOWN.clear();
            return;
        }

        // Age the stack and retire the expired.
        SHOWN.replaceAll(Bubble::older);
        // Ages 0 to LIFE inclusive survive, so a bubble lasts LIFE + 1 ticks. By then its fade has
        // already reached zero.
        SHOWN.removeIf(b -> b.age > LIFE);

        // The gap counts down before the queue is checked, so consecutive lines land at least 23
        // ticks apart.
        if (gap > 0) { gap--; return; }
        // At most three bubbles stack; anything else waits in the queue until one expires.
        if (QUEUE.isEmpty() || SHOWN.size() >= 3) return;

        final String next = QUEUE.poll();
        // Every queued entry carries the colour prefix, so substring(1) never fails.
        SHOWN.add(new Bubble(next.substring(1), next.charAt(0) == 'Y', 0));
        // A beat before the next one lands, so two do not overlap.
        gap = 22;
    }

    /* -------------------------------------------------------------- render -- */

    private static void render(GuiGraphics g, DeltaTracker delta) {
        final Minecraft mc = Minecraft.getInstance();
        // Hidden along with the rest of the HUD when hideGui is set.
        if (mc.player == null || mc.options.hideGui || SHOWN.isEmpty()) return;

        final Font font = mc.font;
        // The fraction of a tick since the last one, which smooths typing and pop between ticks.
        final float pt  = delta.getGameTimeDeltaPartialTick(false);
        final int screenW = g.guiWidth();
        int y = 26;
        // Width is capped at 220 and narrows on small screens; a 200-wide screen gives 160.
        final int maxW = Math.min(220, screenW - 40);

        // Newest is lowest, and each one sits to one side.
        for (int i = 0; i < SHOWN.size(); i++) {
            final Bubble b = SHOWN.get(i);
            final float t = b.age + pt;

            // Typing follows the interpolated age, so at age 10 with half a tick elapsed, 21
            // characters show.
            final int chars = Math.min(b.text.length(), (int) (t * TYPE_SPEED));
            // Six pixels of padding each side, matching the text drawn at x + 6.
            final List<FormattedCharSequence> lines =
                    font.split(Component.literal(b.text), maxW - 12);

            // At least 12 wide even if the split yields no lines.
            int bw = 12;
            for (final FormattedCharSequence l : lines)
                bw = Math.max(bw, font.width(l) + 12);
            // Ten pixels per line plus eight of padding; two lines make a 28-pixel box, with text
            // starting 5 in.
            final int bh = lines.size() * 10 + 8;

            // Yellow sits left of centre, white right of it.
            final int x = (screenW - bw) / 2 + (b.yellow ? -18 : 18);

            // Pop in quickly, fade out slowly.
            final float pop  = Mth.clamp(t / 4f, 0, 1);
            // Fading starts 12 ticks before LIFE, so at age 98.
            final float fade = Mth.clamp((LIFE - t) / 12f, 0, 1);
            final int   a    = (int) (255 * fade);
            // Near-invisible bubbles are skipped before y advances, so the ones after them move up
            // to fill the slot.
            if (a < 6) continue;

            g.pose().pushPose();
            // Scale grows from 0.85 to 1 over four ticks. The sine term overshoots slightly
            // mid-pop (about 1.005 at pop 0.5) and is exactly zero once pop is 1.
            final float s = 0.85f + 0.15f * pop + (pop < 1 ? 0.08f * Mth.sin(pop * (float) Math.PI) : 0f);
            // Scaling happens about the bubble's centre, so it grows in place rather than from the
            // corner.
            g.pose().translate(x + bw / 2f, y + bh / 2f, 0);
            g.pose().scale(s, s, 1);
            g.pose().translate(-(x + bw / 2f), -(y + bh / 2f), 0);

            // The colour is masked to RGB before the fade alpha is put in the top byte.
            final int fill = (b.yellow ? 0xF2D54A : 0xF4F4F0) & 0x00FFFFFF | (a << 24);
            // One near-black ink with the bubble's alpha serves both the outline and the text.
            final int ink  = 0x101010 | (a << 24);

            // Outline, fill and a drop shadow under the box; the text itself
            // is drawn without a shadow.
            g.fill(x - 1, y - 1, x + bw + 1, y + bh + 1, ink);
            g.fill(x, y, x + bw, y + bh, fill);
            // Black at a third of the bubble's alpha, offset two pixels right and down.
            g.fill(x + 2, y + bh, x + bw + 2, y + bh + 2, (a / 3) << 24);

            int shown = chars;
            int ly = y + 5;
            for (final FormattedCharSequence l : lines) {
                // Re-slice to however much has been typed so far.
                final StringBuilder sb = new StringBuilder();
                // Rebuilt from code points as plain text; any styling from the split is dropped.
                l.accept((index, style, cp) -> { sb.appendCodePoint(cp); return true; });
                final String line = sb.toString();
                // Once earlier lines use up the typed count, shown goes negative and the clamp
                // yields an empty string.
                final String part = line.substring(0, Math.max(0, Math.min(line.length(), shown)));
                // The line break counts as one typed character, so with 30 revealed and a
                // 20-character first line, the second line gets 9.
                shown -= line.length() + 1;
                g.drawString(font, part, x + 6, ly, ink, false);
                ly += 10;
            }

            // Restores the transform so the next bubble's scale does not compound.
            g.pose().popPose();
            // Stacks downward from y = 26 with six pixels between bubbles.
            y += bh + 6;
        }
    }
}
