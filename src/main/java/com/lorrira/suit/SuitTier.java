/*
 * Defines the fixed set of armor tiers. Each tier carries numeric stats, passed in order through
 * one constructor and read back through plain getters. Each tier also answers feature queries,
 * worked out by identity checks or ordinal ranges. Many queries compare ordinal(), so the order in
 * which the constants are declared decides which tiers fall into ranges such as the Mark 7 line.
 * Some queries build on others: lateGen uses isMark7Line, and punch uses isChunky, grabStrength
 * and hasJackhammers. next walks that same declaration order, and the enum holds no mutable state.
 */
package com.lorrira.suit;

import net.minecraft.network.chat.Component;

/**
 * All armor tiers, from the Mark 1 through the Mark 50 and the Iron Patriot,
 * with their stats and feature flags.
 */
public enum SuitTier {
    //            id            dur   dmg   fall  slow  fuel  recharge riseSpd liftAcc cruise  gunMax cool rep
    MARK_1      ("mark_1",      35, 0.80f, 0.50f, -0.030, 36, 2, 0.28, 0.10, 0.00, 60,  100, 0f),
    /**
     * Declaration order matters. isMark7Line, hasLandingAssist, hasShoulderGuns, hasRefuelDrone,
     * hasFriday, isLegion, punch and next all compare ordinals, so inserting or moving a constant
     * changes which tiers those ranges cover. MARK_45 directly follows MARK_43, so ordinal
     * arithmetic treats them as neighbours.
     */
    MARK_2      ("mark_2",      40, 0.75f, 0.40f, -0.020, 360, 5, 0.42, 0.10, 0.55, 110, 70, 10f),
    MARK_3      ("mark_3",      45, 0.70f, 0.30f, -0.010, 630, 7, 0.50, 0.10, 0.75, 150, 60, 12f),
    MARK_4      ("mark_4",      50, 0.65f, 0.25f,  0.000, 900, 8, 0.62, 0.14, 0.85, 170, 55, 14f),
    MARK_5      ("mark_5",      45, 0.70f, 0.30f, -0.010, 630, 7, 0.50, 0.10, 0.75, 150, 60, 12f),
    MARK_6      ("mark_6",      55, 0.60f, 0.20f,  0.000, 1200, 10, 0.75, 0.16, 1.00, 200, 50, 15f),
    MARK_7      ("mark_7",      55, 0.58f, 0.20f,  0.000, 1200, 10, 0.75, 0.16, 1.00, 200, 50, 16f),
    MARK_8      ("mark_8",      55, 0.58f, 0.20f,  0.000, 1200, 10, 0.75, 0.16, 1.00, 200, 50, 16f),
    MARK_9      ("mark_9",      55, 0.58f, 0.20f,  0.000, 1200, 10, 0.75, 0.16, 1.00, 200, 50, 16f),
    MARK_10     ("mark_10",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.75, 0.16, 1.00, 200, 50, 16f),
    MARK_11     ("mark_11",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.75, 0.16, 1.00, 200, 50, 16f),
    MARK_12     ("mark_12",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.75, 0.16, 1.00, 200, 50, 16f),
    MARK_13     ("mark_13",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_14     ("mark_14",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_15     ("mark_15",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_16     ("mark_16",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_17     ("mark_17",     60, 0.55f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_18     ("mark_18",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_19     ("mark_19",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.95, 0.21, 1.50, 200, 50, 16f),
    MARK_20     ("mark_20",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.86, 0.19, 1.25, 200, 50, 16f),
    MARK_21     ("mark_21",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_22     ("mark_22",     70, 0.48f, 0.15f,  0.000, 1200, 10, 0.86, 0.22, 1.25, 200, 50, 16f),
    MARK_23     ("mark_23",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_24     ("mark_24",     85, 0.40f, 0.15f,  0.000, 1200, 10, 0.72, 0.16, 0.95, 200, 50, 18f),
    MARK_25     ("mark_25",     65, 0.52f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_26     ("mark_26",     65, 0.52f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_27     ("mark_27",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_28     ("mark_28",     55, 0.58f, 0.20f,  0.020, 1200, 10, 0.83, 0.18, 1.12, 200, 50, 16f),
    MARK_29     ("mark_29",     60, 0.55f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_30     ("mark_30",     55, 0.58f, 0.20f,  0.000, 1800, 15, 0.79, 0.17, 1.06, 300, 50, 16f),
    MARK_31     ("mark_31",     60, 0.55f, 0.20f,  0.000, 1500, 12, 1.10, 0.24, 2.20, 220, 45, 17f),
    MARK_32     ("mark_32",     55, 0.58f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_33     ("mark_33",     60, 0.55f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_34     ("mark_34",     60, 0.55f, 0.20f,  0.000, 1200, 10, 0.79, 0.17, 1.06, 200, 50, 16f),
    MARK_35     ("mark_35",     80, 0.45f, 0.15f,  0.000, 1200, 10, 0.70, 0.15, 0.80, 200, 50, 16f),
    MARK_36     ("mark_36",     75, 0.48f, 0.15f,  0.000, 1200, 10, 0.74, 0.16, 0.95, 200, 50, 16f),
    MARK_37     ("mark_37",     75, 0.48f, 0.15f,  0.000, 600, 8, 0.60, 0.14, 0.60, 200, 50, 16f),
    MARK_38     ("mark_38",     95, 0.40f, 0.10f,  0.000, 1200, 10, 0.62, 0.14, 0.75, 200, 50, 16f),
    MARK_39     ("mark_39",     55, 0.58f, 0.20f,  0.000, 1500, 12, 1.40, 0.30, 1.30, 200, 50, 16f),
    MARK_40     ("mark_40",     40, 0.80f, 0.25f,  0.000, 1500, 12, 1.20, 0.26, 2.80, 200, 50, 16f),
    MARK_41     ("mark_41",     45, 0.62f, 0.20f,  0.010, 1300, 11, 0.95, 0.22, 1.40, 200, 50, 16f),
    MARK_42     ("mark_42",     50, 0.62f, 0.20f,  0.000, 1300, 11, 0.82, 0.18, 1.12, 210, 50, 17f),
    MARK_43     ("mark_43",     70, 0.50f, 0.15f,  0.000, 1500, 12, 0.85, 0.19, 1.15, 230, 45, 18f),
    MARK_45     ("mark_45",     70, 0.50f, 0.15f,  0.000, 1600, 13, 0.88, 0.20, 1.20, 240, 45, 18f),
    MARK_46     ("mark_46",     75, 0.48f, 0.15f,  0.000, 1700, 14, 0.90, 0.20, 1.22, 300, 35, 18f),
    MARK_47     ("mark_47",     70, 0.50f, 0.15f,  0.000, 1600, 13, 0.88, 0.20, 1.20, 240, 45, 18f),
    MARK_48     ("mark_48",     90, 0.35f, 0.00f,  0.000, 2400, 15, 0.40, 0.10, 0.50, 300, 40, 20f),
    MARK_49     ("mark_49",     70, 0.50f, 0.15f,  0.000, 1600, 13, 0.88, 0.20, 1.20, 240, 45, 22f),
    MARK_50     ("mark_50",     75, 0.42f, 0.10f,  0.000, 2400, 16, 1.60, 0.34, 5.60, 300, 35, 20f),
    /**
     * IRON_PATRIOT is declared after MARK_50. Ranges that end at MARK_48 or MARK_49 therefore
     * leave it out. The open-ended MARK_6-and-up check in hasLandingAssist has to exclude it by
     * name.
     */
    IRON_PATRIOT("iron_patriot", 40, 0.75f, 0.40f, -0.020, 360, 5, 0.42, 0.10, 0.55, 110, 70, 10f);

    private final String id;
    private final int durabilityMultiplier;
    private final float damageMultiplier;
    private final float fallMultiplier;
    /**
     * This is negative for MARK_1, MARK_2, MARK_3, MARK_5 and IRON_PATRIOT, positive for MARK_28
     * and MARK_41, and zero for every other tier.
     */
    private final double speedPenaltyPerPiece;
    private final int maxFuel;
    private final int rechargePerTick;
    private final double maxRiseSpeed;
    private final double liftAccel;
    private final double cruiseSpeed;
    private final int weaponMaxTicks;
    private final int weaponCooldownTicks;
    private final float repulsorDamage;

    SuitTier(String id, int durabilityMultiplier, float damageMultiplier, float fallMultiplier,
             double speedPenaltyPerPiece, int maxFuel, int rechargePerTick,
             double maxRiseSpeed, double liftAccel, double cruiseSpeed,
             int weaponMaxTicks, int weaponCooldownTicks, float repulsorDamage) {
        // Every argument is stored unchanged, with no range checks. The rows pass values by
        // position and several neighbouring columns share a type (maxRiseSpeed, liftAccel and
        // cruiseSpeed are all doubles), so a swapped column in the table still compiles.
        this.id = id;
        this.durabilityMultiplier = durabilityMultiplier;
        this.damageMultiplier = damageMultiplier;
        this.fallMultiplier = fallMultiplier;
        this.speedPenaltyPerPiece = speedPenaltyPerPiece;
        this.maxFuel = maxFuel;
        this.rechargePerTick = rechargePerTick;
        this.maxRiseSpeed = maxRiseSpeed;
        this.liftAccel = liftAccel;
        this.cruiseSpeed = cruiseSpeed;
        this.weaponMaxTicks = weaponMaxTicks;
        this.weaponCooldownTicks = weaponCooldownTicks;
        this.repulsorDamage = repulsorDamage;
    }

    public String id() { return id; }
    public int durabilityMultiplier() { return durabilityMultiplier; }
    public float damageMultiplier() { return damageMultiplier; }
    public float fallMultiplier() { return fallMultiplier; }
    public double speedPenaltyPerPiece() { return speedPenaltyPerPiece; }
    public int maxFuel() { return maxFuel; }
    public int rechargePerTick() { return rechargePerTick; }
    public double maxRiseSpeed() { return maxRiseSpeed; }
    public double liftAccel() { return liftAccel; }
    public double cruiseSpeed() { return cruiseSpeed; }
    public int weaponMaxTicks() { return weaponMaxTicks; }
    public int weaponCooldownTicks() { return weaponCooldownTicks; }
    public float repulsorDamage() { return repulsorDamage; }

    /**
     * This is derived from the repulsorDamage column rather than a separate flag. MARK_1's row has
     * 0f, so it is the only tier returning false, and setting any row's damage to 0 would switch
     * its repulsors off too.
     */
    public boolean hasRepulsors() { return repulsorDamage > 0F; }

    /** Every suit but the Mark 1 has the interface. */
    public boolean hasInterface() { return this != MARK_1; }

    /** Missile launchers: the Mark 4, Mark 6, the Mark 7 line (except Mark 36) and Mark 50. */
    public boolean hasRockets() {
        // && binds tighter than ||, so MARK_36 is removed only from the Mark 7 line part. MARK_48
        // is outside that line, so it gets false, as does IRON_PATRIOT.
        return this == MARK_4 || this == MARK_6 || (isMark7Line() && this != MARK_36) || this == MARK_50;
    }

    /** Simultaneous contacts for LOCK ALL. */
    public int maxLocks() {
        // The checks run from the highest count down. MARK_50 returns 6 because it is not in the
        // Mark 7 line. Every Mark 7 line tier, MARK_36 included, returns 4. MARK_1–3, MARK_5,
        // MARK_48 and IRON_PATRIOT return 0.
        if (this == MARK_50) return 6;
        if (this == MARK_6 || isMark7Line()) return 4;
        if (this == MARK_4) return 2;
        return 0;
    }

    /** Heat shielding on the Mark 4, Mark 23 and Mark 50. */
    public boolean hasHeatShield() {
        return this == MARK_4 || this == MARK_23 || this == MARK_50;
    }

    /** Landing assist on the Mark 4 and from Mark 6 up, except the Iron Patriot. */
    public boolean hasLandingAssist() { return this == MARK_4 || ordinal() >= MARK_6.ordinal() && this != IRON_PATRIOT; }

    /** Mark 6, the Mark 7 line, Mark 48 and Mark 50. */
    private boolean lateGen() {
        // Taken together, these terms cover every constant from MARK_6 through MARK_50 in
        // declaration order. Only MARK_1 to MARK_5 and IRON_PATRIOT are left out.
        return this == MARK_6 || isMark7Line() || this == MARK_48 || this == MARK_50;
    }

    /**
     * hasNoiseIsolation, hasVisionModes and hasAdvancedJarvis return lateGen directly, and
     * hasUnibeam and hasSupersonic start from it. Editing lateGen therefore changes all five.
     */
    public boolean hasNoiseIsolation() { return lateGen(); }

    /** Integrated lasers: the Mark 7 line except Mark 36, and Mark 50. */
    public boolean hasLaser() {
        // This parses as (Mark 7 line and not MARK_36) or MARK_50. MARK_48 is in neither part, so
        // it gets false.
        return isMark7Line() && this != MARK_36 || this == MARK_50;
    }

    /** 7-line recall beacons. */
    public boolean hasRecall() { return isMark7Line(); }

    /** Waterproof suits: Mark 6, Mark 37, Mark 48 and Mark 50. */
    public boolean isWaterproof() {
        return this == MARK_6 || this == MARK_37 || this == MARK_50 || this == MARK_48;
    }

    /** The chest unibeam. */
    public boolean hasUnibeam() {
        // This parses as (lateGen and not MARK_36) or IRON_PATRIOT. For example, MARK_48 is true
        // through lateGen, IRON_PATRIOT is true only through the last term, and MARK_5 is false.
        return lateGen() && this != MARK_36 || this == IRON_PATRIOT;
    }

    /**
     * This is lateGen minus MARK_48, which leaves MARK_6 through MARK_47 plus MARK_49 and MARK_50.
     */
    public boolean hasSupersonic() { return lateGen() && this != MARK_48; }

    /** Vision modes in late-gen suits. */
    public boolean hasVisionModes() { return lateGen(); }

    public boolean hasAdvancedJarvis() { return lateGen(); }

    /** Altitude ceiling for icing. */
    public int iceCeiling() {
        // The default arm catches MARK_1, MARK_2, MARK_3, MARK_5 and IRON_PATRIOT. A newly added
        // constant not listed here also gets 250, with no compile error.
        return switch (this) {
            case MARK_4 -> 350;
            case MARK_6 -> 550;
            case MARK_7, MARK_8, MARK_9, MARK_10, MARK_11 -> 450;
            case MARK_12, MARK_13, MARK_14, MARK_15, MARK_16, MARK_17, MARK_18, MARK_19, MARK_20,
                 MARK_22 -> 520;
            case MARK_21 -> 1200;
            case MARK_23, MARK_24, MARK_25, MARK_26, MARK_27, MARK_28,
                 MARK_29, MARK_30, MARK_32, MARK_33, MARK_34 -> 520;
            case MARK_31 -> 600;
            case MARK_36, MARK_37, MARK_38 -> 520;
            case MARK_45, MARK_46, MARK_47, MARK_42, MARK_43, MARK_49 -> 600;
            case MARK_40 -> 700;
            case MARK_41, MARK_48 -> 600;
            case MARK_50 -> 3000;
            case MARK_35 -> 900;
            case MARK_39 -> 6000;
            default -> 250;
        };
    }

    public boolean isNanotech() { return this == MARK_50; }

    /** The Mark 7 line: Mark 7 through Mark 49, excluding Mark 48. */
    public boolean isMark7Line() { return ordinal() >= MARK_7.ordinal() && ordinal() <= MARK_49.ordinal() && this != MARK_48; }

    public boolean hasShoulderGuns() {
        // The range runs from MARK_8's ordinal to MARK_49's, minus the five named marks, plus
        // IRON_PATRIOT by name. For example, MARK_7 is false, MARK_23 is true and MARK_22 is
        // false.
        return this == IRON_PATRIOT
                || ordinal() >= MARK_8.ordinal() && ordinal() <= MARK_49.ordinal() && this != MARK_48 && this != MARK_22 && this != MARK_33 && this != MARK_35 && this != MARK_36;
    }

    /** Refuel drone from the Mark 10 line on. */
    public boolean hasRefuelDrone() { return ordinal() >= MARK_10.ordinal() && ordinal() <= MARK_49.ordinal() && this != MARK_48; }

    /**
     * This does not consult hasRefuelDrone. MARK_10 gets 120, MARK_11 gets 60, and every other
     * tier gets 30, including tiers without a drone such as MARK_1.
     */
    public int refuelTicks() { return this == MARK_10 ? 120 : this == MARK_11 ? 60 : 30; }

    public boolean hasStealth() { return this == MARK_15 || this == MARK_18 || this == MARK_27; }

    /** Extra-bulky armor plating. */
    public boolean isChunky() {
        // punch reads this set, so adding a tier here also raises its punch to 14.0. The
        // exceptions are MARK_48 and MARK_50, which punch handles first.
        return this == MARK_17 || this == MARK_24 || this == MARK_35 || this == MARK_36 || this == MARK_37 || this == MARK_38;
    }

    /** Force field on the Mark 17, Mark 24, Mark 46 and Mark 49. */
    public boolean hasForceField() { return this == MARK_17 || this == MARK_24 || this == MARK_46 || this == MARK_49; }

    public boolean isHeatProof() {
        return this == MARK_23 || this == MARK_25 || this == MARK_26 || this == MARK_35 || this == MARK_39;
    }

    public boolean isShockProof() { return this == MARK_25 || this == MARK_26; }

    /** Radiation-proof suits. */
    public boolean isRadiationProof() {
        return this == MARK_26 || this == MARK_28 || this == MARK_35 || this == MARK_39 || this == MARK_50;
    }

    public boolean hasChameleon() { return this == MARK_27; }

    public boolean hasJackhammers() { return this == MARK_25 || this == MARK_26; }

    public boolean hasPulseCannons() { return this == MARK_33; }

    /** Grab strength class (0 = base strength). */
    public int grabStrength() {
        // MARK_38 is the only tier above class 1, so punch's grabStrength() > 1 test matches
        // MARK_38 alone.
        if (this == MARK_38) return 2;
        if (this == MARK_34 || this == MARK_35 || this == MARK_49) return 1;
        return 0;
    }

    public boolean hasClawArm() { return this == MARK_34; }

    public boolean hasPinchers() { return this == MARK_35; }

    public boolean hasRiotPulse() { return this == MARK_36; }

    public boolean hasSonicRepulsors() { return this == MARK_36; }

    public boolean isDeepSea() { return this == MARK_37; }

    public boolean isColdProof() { return this == MARK_39 || this == MARK_50; }

    public boolean hasSwarm() { return this == MARK_41; }

    public boolean isPrehensile() { return this == MARK_42 || this == MARK_43; }

    /** The AI assistant: Mark 45 through Mark 48, and Mark 50. */
    public boolean hasFriday() {
        // MARK_45 to MARK_48 are consecutive ordinals, so the range covers MARK_45, MARK_46,
        // MARK_47 and MARK_48, and MARK_50 is added separately.
        return ordinal() >= MARK_45.ordinal() && ordinal() <= MARK_48.ordinal() || this == MARK_50;
    }

    /** The Mark 47 drone remote. */
    public boolean hasRemotePilot() { return this == MARK_47; }

    public boolean hasGrapple() { return this == MARK_47; }

    /** Armored punch damage. */
    public double punch() {
        // The early returns are ordered, so the first match wins. For example, MARK_24 fails the
        // first four tests and reaches the isChunky check, so it gets 14.0.
        if (this == MARK_1) return 8.0;
        // MARK_1 has already returned above, so this covers MARK_2 through MARK_5 plus
        // IRON_PATRIOT.
        if (ordinal() <= MARK_5.ordinal() || this == IRON_PATRIOT) return 9.0;
        if (this == MARK_48) return 14.0;
        if (this == MARK_50) return 13.0;
        // This matches MARK_17, MARK_24, MARK_35, MARK_36, MARK_37 and MARK_38 through isChunky,
        // and MARK_25 and MARK_26 through hasJackhammers.
        if (isChunky() || grabStrength() > 1 || hasJackhammers()) return 14.0;
        if (this == MARK_40) return 9.0;
        // What remains is MARK_6 to MARK_49 except MARK_40 and the tiers above. Only MARK_6 and
        // MARK_7 sit at or below MARK_7's ordinal, so they get 10.0, and the rest, such as
        // MARK_42, get 12.0.
        return ordinal() <= MARK_7.ordinal() ? 10.0 : 12.0;
    }

    /** Iron Patriot's minigun. */
    public boolean hasMinigun() { return this == IRON_PATRIOT; }

    /** Gun drones on the Mark 49. */
    public boolean hasGunDrones() { return this == MARK_49; }

    /** The Mark 48 has no armor pieces. */
    public boolean hasArmorItems() { return this != MARK_48; }

    /** Repulsor rate multiplier; the Mark 46 runs at 0.6. */
    public float repulsorRate() { return this == MARK_46 ? 0.6f : 1.0f; }

    public boolean hasCounterPulse() { return this == MARK_46; }

    public boolean hasBulletMode() { return this == MARK_40; }

    public boolean hasForearmBlades() { return this == MARK_30 || this == MARK_33; }

    public boolean hasFlares() { return this == MARK_31; }

    /** The Mark 31 has a shorter unibeam cooldown. */
    public int unibeamCooldown() { return this == MARK_31 ? 70 : SuitConfig.UNIBEAM_COOLDOWN_TICKS; }

    public boolean hasFiddlerArm() { return this == MARK_29; }

    public boolean hasStrikerArms() { return this == MARK_25 || this == MARK_26; }

    /** Unibeam strength: boosted on the Mark 24, Mark 38 and Mark 32. */
    public float unibeamMultiplier() {
        if (this == MARK_24) return 1.8f;
        if (this == MARK_38) return 1.7f;
        if (this == MARK_32) return 1.5f;
        return 1.0f;
    }

    /** Force-field leak factor per suit. */
    public float forceFieldLeak() {
        // 0.20 is returned for every tier other than these three, whether or not hasForceField is
        // true for it.
        if (this == MARK_24) return 0.10f;
        if (this == MARK_46) return 0.40f;
        if (this == MARK_49) return 0.15f;
        return 0.20f;
    }

    public boolean hasWristCannons() { return this == MARK_22; }

    public boolean hasVenomRounds() { return this == MARK_20; }

    /** Mark 8 through Mark 41. */
    public boolean isLegion() { return ordinal() >= MARK_8.ordinal() && ordinal() <= MARK_41.ordinal(); }

    /** The Mark 5 armor-suitcase integration. */
    public boolean hasSuitcase() { return this == MARK_5; }

    public Component displayName() {
        // The key is built from id, so mark_7 gives suit.lorrira.mark_7. Renaming an id changes
        // the key to look up.
        return Component.translatable("suit.lorrira." + id);
    }

    /** Next tier in the upgrade chain, or null at the top. */
    public SuitTier next() {
        SuitTier[] all = values();
        // The result follows declaration order. MARK_43 steps to MARK_45, MARK_50 steps to
        // IRON_PATRIOT, and IRON_PATRIOT, being last, returns null.
        return ordinal() + 1 < all.length ? all[ordinal() + 1] : null;
    }

    /** The Mark 48 is hidden. */
    public boolean hidden() { return this == MARK_48; }
}
