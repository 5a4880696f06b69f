// Stand-in for DataFixerUpper's JsonOps (not the real library): DynamicOps over Gson's JsonElement tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * There is only one instance here; DataFixerUpper's JsonOps also offers a compressed one.
 */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }
    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }
    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }
    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override public JsonElement createList(Stream<JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEach(array::add);
        return array;
    }

    @Override public JsonElement createMap(Map<String, JsonElement> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(object::add);
        return object;
    }

    @Override public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
            try {
                // Numeric strings parse as doubles here; the library's uncompressed JsonOps
                // rejects any string as not a number.
                return DataResult.success(Double.parseDouble(p.getAsString()));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Not a number: " + input);
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override public DataResult<String> getStringValue(JsonElement input) {
        // Numbers and booleans also read as strings here; the library's uncompressed JsonOps
        // accepts only string primitives.
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber() || p.isBoolean())) {
            return DataResult.success(p.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) return DataResult.success(StreamSupport.stream(array.spliterator(), false));
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override public DataResult<Map<String, JsonElement>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<String, JsonElement> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) map.put(e.getKey(), e.getValue());
            return DataResult.success(map);
        }
        return DataResult.error(() -> "Not a json object: " + input);
    }

    @Override public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        if (input == null || input.isJsonNull()) return outOps.empty();
        if (input instanceof JsonObject object) {
            Map<String, U> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) map.put(e.getKey(), convertTo(outOps, e.getValue()));
            return outOps.createMap(map);
        }
        if (input instanceof JsonArray array) {
            return outOps.createList(StreamSupport.stream(array.spliterator(), false).map(e -> convertTo(outOps, e)));
        }
        JsonPrimitive p = input.getAsJsonPrimitive();
        if (p.isBoolean()) return outOps.createBoolean(p.getAsBoolean());
        // Whole numbers become only int or long here, e.g. 5 gives createInt(5), while the library
        // also narrows to byte, short and float.
        if (p.isNumber()) {
            Number n = p.getAsNumber();
            double d = n.doubleValue();
            if (d == Math.rint(d) && !p.getAsString().contains(".")) {
                long l = n.longValue();
                return l == (int) l ? outOps.createInt((int) l) : outOps.createLong(l);
            }
            return outOps.createDouble(d);
        }
        return outOps.createString(p.getAsString());
    }

    @Override public String toString() { return "JSON"; }
}
