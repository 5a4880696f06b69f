/*
 * Chooses chatter lines for citizens, used by `CitizenQuests` when talking and after rewards.
 * `line` returns a shared generic line one time in five. Otherwise it picks from the row for the
 * citizen's variant and avoids giving the same row index twice in a row. The memory of the last
 * pick is one static array indexed by variant, so every citizen of a variant shares it, and
 * repeats are avoided per variant rather than per citizen.
 */
package com.lorrira.citizen;

import net.minecraft.util.RandomSource;

/**
 * Generic citizen chatter (no quest attached). One set of lines per variant.
 */
public final class CitizenTalk {

    /**
     * The row index is the variant number. `line` clamps the variant, so out-of-range values fall
     * on the first or last row. Each of the nine rows holds seven lines, which the wrap-around
     * step in `line` relies on only through `options.length`.
     */
    private static final String[][] LINES = {
            // variant 0
            {
                    "Did you see that? Wait, no, that was a cloud. I thought it was a Boeing.",
                    "I could fly you anywhere. Well, a paper plane. It mostly goes into walls.",
                    "Primogems don't grow on trees. I checked. For four hours.",
                    "Just one more daily commission, then I'm free. I've been saying that since Tuesday.",
                    "Lost the 50/50 again. The pity system takes it personally.",
                    "Wings level, hopes up. That's my motto.",
                    "Do you know the wingspan of a jumbo jet? Neither do I, but I can tell you its favourite food. No, wait.",
            },
            // variant 1
            {
                    "Try this face cream. It does nothing, but you'll look amazing doing nothing.",
                    "A little wine? It's not drinking if you call it research. Heavy research.",
                    "My skin is glowing. Partly the serum. Mostly the wine.",
                    "Buy two moisturisers, get a third free. Buy three, get a lecture about hydration.",
                    "I don't have a drinking problem. I have a short glass problem. All my glasses are short.",
                    "Water? Sure, I've heard of it. It's what wine is made from, right?",
                    "This lipstick suits you. I say that to everyone. It's true for about half of them.",
            },
            // variant 2
            {
                    "Works on my machine.",
                    "I'll fix that bug tonight. Which night? Unspecified.",
                    "There are two kinds of people: those who back up their world, and clowns.",
                    "Honk honk. Sorry. Muscle memory.",
                    "Have you tried turning the creeper off and on again?",
                    "I love clowns. Don't ask. Actually, do ask, I have a slideshow.",
                    "My code is 90% comments and 10% prayer. The prayer is the part that compiles.",
            },
            // variant 3
            {
                    "Need a part? I've got a part for everything. Even things that aren't cars.",
                    "I have more cats than furniture. The cats took the rest.",
                    "The fish are fine. The fish are always fine. The cats say they're fine too.",
                    "A cat sat on my keyboard and approved a refund. I don't know who she is.",
                    "Brake pads, spark plugs, cat food. Don't mix the shelves again.",
                    "My aquarium has a better view than my window.",
                    "Fun fact: a cat can fit through any gap that a gearbox can't.",
            },
            // variant 4
            {
                    "Oh! Hi. ...sorry. Hi.",
                    "I have a cat. Several cats. We could look at pictures. If that's okay. No pressure.",
                    "I'm not shy. I'm just... quiet on purpose.",
                    "Cats are the only ones who don't make small talk. I respect that.",
                    "Oh, you're talking to me? I thought you meant someone behind me.",
                    "My husband talks about car parts all day. I nod. The cats nod too.",
                    "Please don't tell anyone I talked to you. I might have to move house.",
            },
            // variant 5
            {
                    "This truck? Fixed it twice. Still makes that noise. It's a personality now.",
                    "Reggaeton or silence. There is no third option.",
                    "Snowboarding is just falling down a mountain with style.",
                    "I can fix any engine. Please don't ask me to fix a feeling.",
                    "Broke a wrist once. Landed the trick though. Priorities.",
                    "Turn it up! The speakers aren't loud until the windows rattle.",
                    "Every truck has a story. Mine's mostly about oil.",
            },
            // variant 6
            {
                    "Hold still. Perfect. Okay, that was your bad side. Again.",
                    "I sell cameras. I also sell lenses, and the feeling of wasting money on lenses.",
                    "Brakes are just a suggestion. Honestly, I find them limiting.",
                    "Everything looks better at golden hour. Even you. Slightly.",
                    "I'd show you the photo, but you blinked. I'm not mad. I'm a little mad.",
                    "Stopping is just failed momentum.",
                    "Never look at the lens. Look next to the lens. Look at the horizon. Look at me. No, the lens.",
            },
            // variant 7
            {
                    "I wash cars all day. The soap is the only clean thing in my life.",
                    "My bike has two wheels. I counted them twice. I got a different number each time.",
                    "I'm great with numbers. One, two... then it gets wobbly.",
                    "Cars come in dirty and leave shiny. I wish I could say the same about my decisions.",
                    "Soap, water, wax. Easy. I wrote it on my hand so I don't forget.",
                    "Come for a ride on my bike. We'll go slowly. Not by choice.",
                    "I'm a very good driver. As long as the car's already clean and parked.",
            },
            // variant 8
            {
                    "Oh, he's fine. I keep him on a short leash. For his own safety.",
                    "I walk him every morning. He's very well behaved. Mostly. Sit. Good boy.",
                    "Don't tell anyone, but the leash is ceremonial. He thinks it's a necklace.",
                    "He's a handful. A soft, confused handful.",
                    "I do the thinking, he does the carrying. It works.",
                    "If you see a man wandering around alone, he escaped. Please return him.",
                    "He's very strong, and very polite about it. Mostly when I'm holding the lead.",
            },
    };

    // Shared by all variants, picked about one time in five.
    private static final String[] GENERIC = {
            "Nice day, isn't it? Apart from the villains.",
            "Stay safe out there. The city's not what it was.",
            "Have you seen what's been happening lately? Capes everywhere.",
            "I'd say hello to the heroes, but they're always in a hurry.",
    };

    /**
     * Holds the last index picked for each variant. It starts at zero, so index 0 can never be the
     * very first line a variant says, because a draw of 0 moves to 1.
     */
    private static final int[] LAST = new int[LINES.length];

    /** A random line for this variant, occasionally a generic one. */
    public static String line(int variant, RandomSource random) {
        // nextInt(5) is 0 with one chance in five. A generic pick leaves `LAST` unchanged, so the
        // next variant line is still checked against the previous variant line.
        if (random.nextInt(5) == 0) {
            return GENERIC[random.nextInt(GENERIC.length)];
        }
        // Clamps into 0..8, e.g. variant -3 uses row 0 and variant 12 uses row 8.
        int v = Math.max(0, Math.min(LINES.length - 1, variant));
        String[] options = LINES[v];
        // Uniform draw over the row before the repeat check adjusts it.
        int pick = random.nextInt(options.length);
        // A draw equal to the last pick moves to the next index, and 6 wraps to 0 with seven
        // options. For example, after pick 2 the chance of 2 becomes zero and the chance of 3
        // becomes 2/7, while the rest stay at 1/7.
        if (pick == LAST[v]) pick = (pick + 1) % options.length; // don't repeat straight away
        // Stored after the adjustment, so the next call compares against the line actually
        // returned.
        LAST[v] = pick;
        return options[pick];
    }

    /**
     * Private so this holder of static members is never instantiated.
     */
    private CitizenTalk() {}
}
