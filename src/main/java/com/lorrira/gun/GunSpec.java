package com.lorrira.gun;

import java.util.List;

/**
 * Static description of a firearm: its calibre, how it is fed (magazine/tube/disposable),
 * accepted magazine types, damage, fire rate, reload time, bullet speed, spread and recoil.
 */
public record GunSpec(String id, Calibre calibre, Feed feed, List<String> magTypes,
                      int magSize, float damage, int fireDelay, boolean auto,
                      int reloadTicks, float bulletSpeed, float spread, int pellets,
                      float recoil, Special special) {

    /**
     * DISPOSABLE guns never reload; firing empty only clicks.
     */
    public enum Feed {MAGAZINE, TUBE, DISPOSABLE}

    /** Special behaviours: underbarrel grenade launcher, minigun spin-up, rocket launcher, sniper aiming. */
    public enum Special {NONE, M203, MINIGUN, ROCKET, SNIPER}

    /**
     * Builds a spec with no special behaviour; use with() to add one.
     */
    public static GunSpec of(String id, Calibre calibre, Feed feed, List<String> magTypes,
                             int magSize, float damage, int fireDelay, boolean auto,
                             int reloadTicks, float bulletSpeed, float spread, int pellets, float recoil) {
        return new GunSpec(id, calibre, feed, magTypes, magSize, damage, fireDelay, auto,
                reloadTicks, bulletSpeed, spread, pellets, recoil, Special.NONE);
    }

    /**
     * Returns a copy with only the special changed.
     */
    public GunSpec with(Special special) {
        return new GunSpec(id, calibre, feed, magTypes, magSize, damage, fireDelay, auto,
                reloadTicks, bulletSpeed, spread, pellets, recoil, special);
    }

    /**
     * Exact match against the magazine type strings listed for this gun.
     */
    public boolean accepts(String magType) {
        return magTypes.contains(magType);
    }
}
