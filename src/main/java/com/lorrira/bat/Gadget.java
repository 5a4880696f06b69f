/*
 * Each gadget is paired with a string id, a BatNode and a cooldown amount. The id builds
 * translation keys and is the lookup key for byId.
 */
package com.lorrira.bat;

import org.jetbrains.annotations.Nullable;

public enum Gadget {
    BATARANG("batarang", BatNode.BATARANG, 12),
    ANGULAR_BATARANG("angular_batarang", BatNode.ANGULAR_BATARANG, 22),
    ELECTRIC_BATARANG("electric_batarang", BatNode.SHOCK_BATARANG, 34),
    EXPLOSIVE_BATARANG("explosive_batarang", BatNode.EXPLOSIVE_BATARANG, 44),
    SONIC_DISC("sonic_disc", BatNode.SONIC_DISC, 90),
    GRAPPLING_LAUNCHER("grappling_launcher", BatNode.GRAPPLE, 30),
    CLAW_HOOK("claw_hook", BatNode.CLAW_HOOK, 60),
    LINE_LAUNCHER("line_launcher", BatNode.LINE_LAUNCHER, 100),
    SMOKE_PELLET("smoke_pellet", BatNode.SMOKE_PELLETS, 120),
    GEL_APPLICATOR("gel_applicator", BatNode.GEL, 200),
    WRIST_COMPUTER("wrist_computer", BatNode.WRIST_COMPUTER, 120),
    SURVEILLANCE_DRONE("surveillance_drone", BatNode.DRONE, 1200);

    public final String id;
    public final BatNode node;
    public final int cooldown;

    Gadget(String id, BatNode node, int cooldown) {
        this.id = id;
        this.node = node;
        this.cooldown = cooldown;
    }

    public String nameKey() {
        // For SONIC_DISC this yields "bat.gadget.sonic_disc", with descKey appending ".desc".
        return "bat.gadget." + id;
    }

    public String descKey() {
        return "bat.gadget." + id + ".desc";
    }

    @Nullable
    public static Gadget byId(String id) {
        // Linear scan over all twelve constants, returning the first exact id match.
        for (Gadget g : values()) {
            if (g.id.equals(id)) return g;
        }
        // Unknown or null ids give null, so callers must check.
        return null;
    }
}
