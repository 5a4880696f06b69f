package com.lorrira.groot;

/** What Groot says, and when. Each line is { spoken text, translation }; the spoken text
 *  goes to everyone as a system message ("<[Groot]> I am Groot."), the translation is
 *  appended only for listeners who are Groot themselves. A line without a second element
 *  has nothing to translate. */
public final class GrootSpeech {

    // ── Baby ──
    static final String[][] BABY_IDLE = {
        {"I am Groot.", "Pick me up. Please. Pick me up."},
        {"I am Groot?", "What's that? Can I touch it?"},
        {"I am Groot.", "That bug has more legs than me. Not fair."},
        {"I am Groot!", "Look! I made a leaf!"},
    };
    static final String[][] BABY_DANCE = {
        {"I am Groot!", "Don't look. I'm not dancing."},
        {"I am Groot.", "...Okay, I'm dancing."},
    };

    // ── Teen ──
    static final String[][] TEEN_IDLE = {
        {"I am Groot.", "Ugh. Fine."},
        {"I am Groot!", "You're so embarrassing."},
        {"I am Groot.", "I'm not even tired. You're tired."},
        {"I am... Groot.", "Can you not watch me?"},
    };
    static final String[][] TEEN_SULK = {
        {"I am... Groot.", "I'm busy. Go without me."},
        {"I am Groot.", "Five more minutes."},
    };

    // ── Adult ──
    static final String[][] ADULT_IDLE = {
        {"I am Groot.", "I've got your back."},
        {"I am Groot.", "The trees here are old. They remember things."},
        {"I am Groot?", "Are you alright? You're quiet."},
        {"I am Groot.", "I like this place. It's growing."},
    };

    // ── Reactions and milestones ──
    static final String[][] HURT     = {{"I AM GROOT!", "That hurt!"}, {"I am GROOT!", "Pick on someone your own height!"}};
    static final String[][] WATERED  = {{"I am Groot.", "Ahh. Thank you."}, {"I am Groot!", "Cold! ...but good."}};
    static final String[][] BONEMEAL = {{"I am Groot!!", "Oh, that tickles!"}, {"I am Groot!", "I feel taller already!"}};
    static final String[][] TEEN_UP  = {{"I am Groot.", "Don't call me little any more."}};
    static final String[][] ADULT_UP = {{"I am Groot.", "Thank you for growing me."}};
    static final String[][] NIGHT    = {{"I am Groot.", "I'll light the way."}};
    static final String[][] PROTECT  = {{"I am Groot!", "Stay behind me!"}};
    static final String[][] REBORN   = {{"I am Groot?", "...Do I know you? You feel familiar."}};
    static final String[][] BOND     = {{"I am Groot.", "Then we grow together."}};
    static final String[][] SEPARATE = {{"I am Groot.", "I'll be right here."}};

    static final String WE = "We are Groot.";

    /**
     * Lines must hold at least one entry, because nextInt(0) throws. Each entry is equally likely
     * to be picked.
     */
    static String[] pick(net.minecraft.util.RandomSource random, String[][] lines) {
        return lines[random.nextInt(lines.length)];
    }

    /** Speak. For a listener who is Groot, append the translation in grey italics. */
    public static void say(net.minecraft.server.level.ServerPlayer to,
                           net.minecraft.world.entity.Entity groot, String[] line) {
        var msg = net.minecraft.network.chat.Component.literal("<")
            .append(groot.getDisplayName()).append("> ").append(line[0]);
        // A line with only one element is never translated, even for a Groot listener.
        if (line.length > 1 && Groot.isGroot(to)) {
            msg.append(net.minecraft.network.chat.Component.literal("  (" + line[1] + ")")
                .withStyle(net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC));
        }
        to.sendSystemMessage(msg);
    }

    /** Turns typed chat into "I am Groot", keeping its tone: question, shout or
     *  exclamation, trailing off, or a plain statement. */
    public static String filter(String raw) {
        String t = raw.trim();
        // A shout needs more than three characters, no lowercase letters and at least one cased
        // letter. So "HELP ME" is a shout, while "OK", "???" and "123!" are not.
        boolean shout = t.length() > 3 && t.equals(t.toUpperCase()) && !t.equals(t.toLowerCase());
        String base = shout ? "I AM GROOT" : "I am Groot";
        if (t.endsWith("?")) return base + "?";
        if (t.endsWith("!") || shout) return base + "!";
        // This is reached only when the text is not a shout, so "WAIT..." still becomes "I AM
        // GROOT!".
        if (t.endsWith("...")) return "I am... Groot.";
        return base + ".";
    }

    private GrootSpeech() {}
}
