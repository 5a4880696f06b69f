package com.lorrira.strange;

/**
 * Every spell the sorcerer can learn, with its Energy cost and cooldown. Each spell has its own level,
 * derived from its XP; higher levels scale power, cooldown, duration and cost (see the scaling helpers).
 */
public enum Spell {
    ELDRITCH_BOLTS("eldritch_bolts", 8f, 8),
    MYSTIC_SHIELD("mystic_shield", 15f, 40),
    SLING_PORTAL("sling_portal", 40f, 120),
    CRIMSON_BANDS("crimson_bands", 30f, 160),
    MYSTIC_WHIP("mystic_whip", 12f, 20),
    MIRROR_DIMENSION("mirror_dimension", 60f, 600),
    TIME_REVERSAL("time_reversal", 50f, 1800),
    ASTRAL_PROJECTION("astral_projection", 40f, 400),
    MYSTIC_BARRAGE("mystic_barrage", 80f, 1200);

    /** Cumulative XP needed for levels 1..5. */
    private static final int[] LEVEL_XP = {0, 25, 75, 175, 400};

    /**
     * The id forms the translation key, so it must match the lang entries.
     */
    public final String id;
    /** Energy required (at level 1). */
    public final float cost;
    public final int cooldown;

    Spell(String id, float cost, int cooldown) {
        this.id = id;
        this.cost = cost;
        this.cooldown = cooldown;
    }

    /**
     * This shifts by the ordinal, which has to stay below 32. Learned masks and XP lists are saved
     * by ordinal, so reordering the constants remaps saved progress.
     */
    public int bit() { return 1 << ordinal(); }
    /** Translation key of the spell's name. */
    public String translationKey() { return "spell.lorrira." + id; }

    public static Spell byIndex(int index) {
        Spell[] all = values();
        // Any invalid index, including a negative one, yields ELDRITCH_BOLTS instead of throwing.
        return index >= 0 && index < all.length ? all[index] : ELDRITCH_BOLTS;
    }

    /** Level (1..5) for a cumulative XP total. */
    public static int level(int totalXp) {
        int level = 1;
        // The loop keeps the highest threshold reached. For example, 100 XP passes 25 and 75 but
        // not 175, giving level 3. A total of 400 or more caps at 5, and negative totals stay at
        // 1.
        for (int i = 1; i < LEVEL_XP.length; i++) if (totalXp >= LEVEL_XP[i]) level = i + 1;
        return level;
    }

    /** Cumulative XP of the next level, or -1 at max level. */
    public static int nextLevelXp(int totalXp) {
        // This returns the first threshold above the total. For example, 100 XP returns 175, and
        // 400 or more returns -1.
        for (int need : LEVEL_XP) if (totalXp < need) return need;
        return -1;
    }

    /** Damage / power multiplier per level. */
    public static float power(int level) { return 1f + 0.15f * (level - 1); }
    /** Cooldown multiplier per level. */
    public static float cooldownScale(int level) { return 1f - 0.10f * (level - 1); }
    /** Duration multiplier per level. */
    public static float durationScale(int level) { return 1f + 0.20f * (level - 1); }
    /** Energy cost multiplier per level. */
    public static float costScale(int level) { return 1f - 0.05f * (level - 1); }
}
