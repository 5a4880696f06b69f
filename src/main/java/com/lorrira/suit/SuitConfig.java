package com.lorrira.suit;

/**
 * Tunable numbers for the suit ability layer. One place, so balance passes don't
 * hunt through the code.
 */
public final class SuitConfig {

    /* ------------------------------------------------------------------ *
     * Flight.
     * ------------------------------------------------------------------ */
    /** Ticks off the ground before flight takes over. */
    public static final int AIR_DELAY = 5;
    /** Per-tick thrust toward the desired velocity. */
    public static final double CRUISE_ACCEL = 0.12;
    /** Horizontal damping while hovering. */
    public static final double HOVER_DAMPING = 0.55;
    /** Minimum downward speed that counts as a landing. */
    public static final double LANDING_MIN_FALL_SPEED = 0.45;
    /** Per-tick braking on fall speed while landing. */
    public static final double LANDING_BRAKE = 0.55;
    /** Sinking in water per suit piece worn. */
    public static final double WATER_SINK_PER_PIECE = 0.008;

    /* ------------------------------------------------------------------ *
     * Weapon energy.
     * ------------------------------------------------------------------ */
    /** Weapon recharge per tick. */
    public static final int WEAPON_RECHARGE_PER_TICK = 1;

    /* ------------------------------------------------------------------ *
     * Flame jets.
     * ------------------------------------------------------------------ */
    /** Blocks of reach. */
    public static final double FLAME_RANGE = 7;
    /** Dot-product cone (~21°) in front of the palm. */
    public static final double FLAME_CONE_DOT = 0.93;
    /** Damage per hit. */
    public static final float FLAME_DAMAGE = 2.0f;

    /* ------------------------------------------------------------------ *
     * Repulsors — hold to charge, release to blast.
     * ------------------------------------------------------------------ */
    public static final int REPULSOR_CHARGE_TICKS = 12; // 0.6s charge
    /** Ticks before the repulsors can charge again. */
    public static final int REPULSOR_RECOVERY_TICKS = 16;
    /** Blocks/tick of blast travel. */
    public static final double REPULSOR_SPEED = 2.2;
    /** Ticks of flight before the blast winks out. */
    public static final int REPULSOR_LIFE = 18;
    /**
     * The blast itself travels at most 2.2 × 18 = 39.6 blocks before it winks out.
     */
    public static final double REPULSOR_KNOCKBACK = 1.6;

    /* ------------------------------------------------------------------ *
     * Rockets.
     * ------------------------------------------------------------------ */
    /** Reload between salvos: 12s. */
    public static final int ROCKET_RELOAD_TICKS = 240;
    /** Blocks of reach along the aim ray. */
    public static final double ROCKET_RANGE = 96;
    /** Blast radius. */
    public static final float ROCKET_BLAST = 2.2f;
    /** Ticks before a target lock times out. */
    public static final int LOCK_TIMEOUT_TICKS = 300;

    /* ------------------------------------------------------------------ *
     * Heat shield.
     * ------------------------------------------------------------------ */
    public static final int HEAT_SHIELD_TICKS = 120;

    /* ------------------------------------------------------------------ *
     * Recall and assembly.
     * ------------------------------------------------------------------ */
    /** Reach of the suit recall. */
    public static final double RECALL_RANGE = 128;
    /** Assembler reach in blocks. */
    public static final int ASSEMBLER_REACH = 4;

    /* ------------------------------------------------------------------ *
     * Supersonic flight.
     * ------------------------------------------------------------------ */
    public static final double SUPERSONIC_RISE = 2.2;
    /** Supersonic cruise top speed. */
    public static final double SUPERSONIC_CRUISE = 3.0;
    /**
     * Speeds here are per tick, and the file counts 20 ticks per second. Coasting at 0.9985 keeps
     * about 97% of speed after 20 ticks and about 89% after the 80 idle ticks.
     */
    public static final double SUPERSONIC_ACCEL = 0.2;
    /** Fuel burned per tick at supersonic speed. */
    public static final int SUPERSONIC_FUEL_PER_TICK = 5;
    /** Per-tick speed decay while coasting. */
    public static final double SUPERSONIC_COAST_DRAG = 0.9985;
    /** Idle ticks before supersonic mode lets go. */
    public static final int SUPERSONIC_IDLE_TICKS = 80;

    /* ------------------------------------------------------------------ *
     * Icing.
     * ------------------------------------------------------------------ */
    public static final int ICING_PER_TICK = 4;
    /**
     * 80 ticks is 4 seconds.
     */
    public static final int ICING_TICKS_TO_FREEZE = 80;

    /* ------------------------------------------------------------------ *
     * Unibeam.
     * ------------------------------------------------------------------ */
    public static final int UNIBEAM_CHARGE_TICKS = 20; // 1 second wind-up
    /**
     * Wind-up, channel and cooldown together span 20 + 40 + 240 = 300 ticks, or 15 seconds, if the
     * cooldown starts after the channel.
     */
    public static final int UNIBEAM_FIRE_TICKS = 40; // 2 second channel
    public static final int UNIBEAM_COOLDOWN_TICKS = 240; // 12s
    public static final double UNIBEAM_RANGE = 48;
    /**
     * A target held in the beam for the whole 40-tick channel takes up to 40 × 1.5 = 60 damage.
     */
    public static final float UNIBEAM_DAMAGE_PER_TICK = 1.5f;

    /* ------------------------------------------------------------------ *
     * Universal passives.
     * ------------------------------------------------------------------ */
    /** Flat bonus damage for suit punches. */
    public static final double SUIT_PUNCH_BONUS = 9; // +4.5 hearts
    /** Fraction of incoming damage soaked by the suit. */
    public static final float SUIT_RESISTANCE = 0.45f;

    /* ------------------------------------------------------------------ *
     * Laser.
     * ------------------------------------------------------------------ */
    public static final int LASER_TICKS = 30;
    public static final int LASER_COOLDOWN_TICKS = 400; // 20s
    /**
     * In blocks.
     */
    public static final double LASER_RADIUS = 10;
    /**
     * 14 damage is 7 hearts, at 2 health per heart.
     */
    public static final float LASER_DAMAGE = 14f;

    /**
     * Constants only; never instantiated.
     */
    private SuitConfig() {
    }
}
