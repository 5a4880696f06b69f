/*
 * Keeps the last synced unlocks and selection in static fields; set() replaces both together, and
 * an unknown selection reads as BASIC.
 */
package com.lorrira.spider.tech;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Client-side mirror of the technology data. */
public final class WebTechClientState {

    private static final Set<String> UNLOCKED = new HashSet<>();
    private static String selected = WebTech.BASIC.id();

    public static void set(List<String> unlocked, String sel) {
        UNLOCKED.clear();
        UNLOCKED.addAll(unlocked);
        selected = sel;
    }

    public static boolean has(WebTech tech) {
        return tech == WebTech.BASIC || UNLOCKED.contains(tech.id());
    }

    /**
     * Unlike WebTechData.selected(), this does not check that the tech is a shot or unlocked.
     */
    public static WebTech selected() {
        WebTech t = WebTech.byId(selected);
        return t == null ? WebTech.BASIC : t;
    }

    private WebTechClientState() { }
}
