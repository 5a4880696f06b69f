// Stand-in for FML's ModList (not the real loader): the ids of the mods present in this run.
package net.neoforged.fml;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /** Called by the stand-in loader for each mod it finds (the game, the loader, the optional mods' APIs, LorriRa). */
    public void add(String modId, ModContainer container) {
        mods.put(modId, container);
    }

    @Nullable
    public ModContainer getModContainerById(String modId) {
        return mods.get(modId);
    }

    public Set<String> ids() {
        return Collections.unmodifiableSet(mods.keySet());
    }
}
