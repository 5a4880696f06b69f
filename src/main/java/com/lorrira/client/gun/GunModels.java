/*
 * Loads gun model descriptions from JSON resources in the lorrira namespace on first request and
 * memoizes them by id in a static map. get resolves the resource, hands the parsed object to
 * parse, and stores the result; a missing resource or any parse failure is stored as null. Later
 * calls for the same id return the stored entry without touching the resource manager again. parse
 * requires several keys and fills optional numbers from defaults.
 */
package com.lorrira.client.gun;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Client-side cache of the data-driven gun models parsed from
 * {@code assets/lorrira/gun_models/&lt;id&gt;.json}. Missing or broken
 * models are cached as {@code null}.
 */
public final class GunModels {

    //part indices
    public static final int BODY = 0, MAG = 1, BOLT = 2, FLASH = 3, HAND_R = 4, HAND_L = 5, SPIN = 6;

    /**
     * Mutable holder filled only by parse; values are taken from the JSON as-is, with no range
     * checks.
     */
    public static final class Model {
        public ResourceLocation texture;
        public float[][] boxes;
        public float gripX, gripY;
        @Nullable
        public Float sight;   //null -> no usable sight picture
        public float muzzleX, muzzleY;
        public float magPivot, magDrop, magRock, boltKick;
        public float scale, tpScale, guiScale;
        public float centerX, centerY;
        public boolean pump;
        public float spinAxis;
        public boolean pistol;   //true -> pistol hold
    }

    private static final Map<String, Model> CACHE = new HashMap<>();

    @Nullable
    public static Model get(String id) {
        // Uses containsKey rather than testing the result of get, because failed ids map to null
        // and must not trigger another load.
        if (CACHE.containsKey(id)) return CACHE.get(id);
        Model model = null;
        try {
            Optional<Resource> res = Minecraft.getInstance().getResourceManager()
                    .getResource(ResourceLocation.fromNamespaceAndPath("lorrira", "gun_models/" + id + ".json"));
            // An absent resource leaves model null, so it is cached as null without any log line.
            if (res.isPresent()) {
                try (Reader reader = new InputStreamReader(res.get().open(), StandardCharsets.UTF_8)) {
                    model = parse(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            // Any parse error lands here, such as a missing required key or a non-numeric value,
            // and the id is still cached as null below.
            LoggerFactory.getLogger("lorrira").error("Couldn't load gun model {}", id, e);
        }
        CACHE.put(id, model);
        return model;
    }

    /**
     * Falls back to def when the key is absent or JSON null; a present non-numeric value throws
     * from getAsFloat.
     */
    private static float floatOr(JsonObject o, String key, float def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsFloat() : def;
    }

    private static Model parse(JsonObject o) {
        Model m = new Model();
        // texture, grip, muzzle, center and boxes are required: if "texture" is absent, o.get
        // returns null and the call throws.
        m.texture = ResourceLocation.parse(o.get("texture").getAsString());
        JsonArray grip = o.getAsJsonArray("grip");
        m.gripX = grip.get(0).getAsFloat();
        m.gripY = grip.get(1).getAsFloat();
        // Kept as a boxed Float so that an absent or null sight stays distinguishable from 0.
        m.sight = o.has("sight") && !o.get("sight").isJsonNull() ? o.get("sight").getAsFloat() : null;
        JsonArray muzzle = o.getAsJsonArray("muzzle");
        m.muzzleX = muzzle.get(0).getAsFloat();
        m.muzzleY = muzzle.get(1).getAsFloat();
        m.magPivot = floatOr(o, "mag_pivot", 0f);
        m.magDrop = floatOr(o, "mag_drop", 12f);
        m.magRock = floatOr(o, "mag_rock", 0f);
        m.boltKick = floatOr(o, "bolt_kick", 2f);
        m.scale = floatOr(o, "scale", 0.034f);
        m.tpScale = floatOr(o, "tp_scale", 0.026f);
        m.guiScale = floatOr(o, "gui_scale", 0.024f);
        JsonArray center = o.getAsJsonArray("center");
        m.centerX = center.get(0).getAsFloat();
        m.centerY = center.get(1).getAsFloat();
        m.pump = o.has("pump") && o.get("pump").getAsBoolean();
        m.spinAxis = floatOr(o, "spin_axis", 0f);
        // Only the exact string "pistol" sets the flag; any other hold value or a missing key
        // gives false.
        m.pistol = o.has("hold") && "pistol".equals(o.get("hold").getAsString());
        JsonArray boxes = o.getAsJsonArray("boxes");
        // Rows keep their own lengths, so [1,2,3] becomes a float[3] and rows need not match.
        m.boxes = new float[boxes.size()][];
        for (int i = 0; i < boxes.size(); i++) {
            JsonArray row = boxes.get(i).getAsJsonArray();
            float[] box = new float[row.size()];
            int k = 0;
            for (JsonElement e : row) box[k++] = e.getAsFloat();
            m.boxes[i] = box;
        }
        return m;
    }

    private GunModels() {
    }
}
