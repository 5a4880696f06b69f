package com.lorrira.spider.tech;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class WebTechData {

    public static final Codec<WebTechData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().fieldOf("unlocked").forGetter(d -> new ArrayList<>(d.unlocked)),
            Codec.STRING.fieldOf("selected").forGetter(d -> d.selected)
    ).apply(i, WebTechData::new));

    /**
     * LinkedHashSet drops duplicate unlocks and keeps unlock order through the codec's list.
     */
    private final Set<String> unlocked = new LinkedHashSet<>();
    private String selected = WebTech.BASIC.id();

    public WebTechData() { }
    private WebTechData(List<String> unlocked, String selected) {
        this.unlocked.addAll(unlocked);
        this.selected = selected;
    }

    /**
     * BASIC is implicit and never needs to be stored.
     */
    public boolean has(WebTech tech) { return tech == WebTech.BASIC || unlocked.contains(tech.id()); }
    public void unlock(WebTech tech) { unlocked.add(tech.id()); }
    /**
     * Returns a copy, so callers cannot change the set.
     */
    public List<String> unlockedIds() { return new ArrayList<>(unlocked); }

    public WebTech selected() {
        WebTech t = WebTech.byId(selected);
        // The stored id is re-checked on every read: an unknown, non-shot or locked tech yields
        // BASIC, except an Iron Spider-only web, which is never unlocked (cycle picks it while
        // that suit is worn, and shoot falls back to BASIC without it). select() itself stores
        // any tech unchecked.
        return (t != null && t.isShot() && (has(t) || t.ironSpiderOnly())) ? t : WebTech.BASIC;
    }
    public void select(WebTech tech) { this.selected = tech.id(); }
}
