package com.lorrira.suit;

/**
 * Fuel-and-overheat state for the flame weapon: holding the trigger drains fuel,
 * running dry locks it for the tier's cooldown after which fuel is refilled, and
 * releasing the trigger regains fuel one tick at a time. {@link #tick} returns
 * whether the weapon fires this tick.
 */
public final class FlameState {
    private final SuitTier tier;
    /**
     * Fuel counts firing ticks left, from 0 to weaponMaxTicks.
     */
    private int fuel;
    private int cooldown;

    private boolean justOverheated;
    private boolean justRecovered;

    public FlameState(SuitTier tier) {
        this.tier = tier;
        this.fuel = tier.weaponMaxTicks();
    }

    public SuitTier tier() {
        return tier;
    }

    public boolean tick(boolean trigger) {
        // Both flags hold for exactly the one tick their event happened in.
        justOverheated = false;
        justRecovered = false;

        // While cooling down the trigger is ignored. Fuel refills in full only on the tick the
        // cooldown reaches 0.
        if (cooldown > 0) {
            cooldown--;
            if (cooldown == 0) {
                fuel = tier.weaponMaxTicks();
                justRecovered = true;
            }
            return false;
        }

        // The tick that spends the last fuel still fires. With a maximum of 100, the weapon fires
        // 100 ticks and then locks.
        if (trigger && fuel > 0) {
            fuel--;
            if (fuel == 0) {
                cooldown = tier.weaponCooldownTicks();
                justOverheated = true;
            }
            return true;
        }

        if (!trigger) {
            // Fuel comes back only while the trigger is released, one per tick, capped at the
            // maximum.
            fuel = Math.min(tier.weaponMaxTicks(), fuel + 1);
        }
        return false;
    }

    public boolean justOverheated() {
        return justOverheated;
    }

    public boolean justRecovered() {
        return justRecovered;
    }

    public boolean isCoolingDown() {
        return cooldown > 0;
    }

    /** Not cooling down and fully fuelled. */
    public boolean isIdleFull() {
        return cooldown == 0 && fuel >= tier.weaponMaxTicks();
    }

    public float fraction() {
        if (cooldown > 0) {
            // Rises from 0 to 1 during cooldown. With 60 of 80 ticks left, it reads 0.25.
            return 1f - ((float) cooldown / tier.weaponCooldownTicks());
        }
        return (float) fuel / tier.weaponMaxTicks();
    }
}
