// Stand-in for Minecraft's Language (not the real game): en_us translations read from assets/<ns>/lang on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only en_us text is loaded, from every class-path file for the key's second dot segment plus
 * minecraft, each on first use; the game's client instead switches to the player's chosen language
 * from resource packs.
 */
public class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new ConcurrentHashMap<>();
    private final Set<String> loadedNamespaces = new HashSet<>();

    public static Language getInstance() { return INSTANCE; }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) {
        loadFor(key);
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        loadFor(key);
        return entries.containsKey(key);
    }

    /** Keys look like "item.<namespace>.<name>": loads that namespace's en_us.json the first time. */
    private void loadFor(String key) {
        String[] parts = key.split("\\.");
        if (parts.length > 1) load(parts[1]);
        load("minecraft");
    }

    private synchronized void load(String namespace) {
        if (!loadedNamespaces.add(namespace)) return;
        try {
            Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) entries.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            // a broken language file leaves its keys untranslated
        }
    }
}
