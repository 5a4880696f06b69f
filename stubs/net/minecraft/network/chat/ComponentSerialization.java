// Stand-in for Minecraft's ComponentSerialization (not the real game): codecs for text components (text/translate, style, extra).
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ComponentSerialization {
    private ComponentSerialization() {}

    public static final Codec<Component> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(write(input, ops));
        }

        @Override public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, input));
        }
    };

    /**
     * Sends the component as a JSON string, where Minecraft sends it as NBT through a
     * registry-aware codec.
     */
    public static final StreamCodec<ByteBuf, Component> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(
            json -> CODEC.parse(JsonOps.INSTANCE, com.google.gson.JsonParser.parseString(json)).getOrThrow(),
            c -> CODEC.encodeStart(JsonOps.INSTANCE, c).getOrThrow().toString());

    private static <T> T write(Component c, DynamicOps<T> ops) {
        Map<String, T> map = new LinkedHashMap<>();
        if (c instanceof MutableComponent m && m.getKey() != null) {
            // The translation fallback is dropped here, unlike Minecraft, which writes and reads
            // it.
            map.put("translate", ops.createString(m.getKey()));
            Object[] args = m.getArgs();
            if (args.length > 0) {
                List<T> with = new ArrayList<>();
                for (Object arg : args) with.add(arg instanceof Component ac ? write(ac, ops) : ops.createString(String.valueOf(arg)));
                map.put("with", ops.createList(with.stream()));
            }
        } else {
            map.put("text", ops.createString(c.getContentText()));
        }
        Style s = c.getStyle();
        // Writes colour as an int, where Minecraft writes a string, a format name such as red or
        // #RRGGBB.
        if (s.getColor() != null) map.put("color", ops.createInt(s.getColor().getValue()));
        if (s.isBold()) map.put("bold", ops.createBoolean(true));
        if (s.isItalic()) map.put("italic", ops.createBoolean(true));
        if (s.isUnderlined()) map.put("underlined", ops.createBoolean(true));
        if (s.isStrikethrough()) map.put("strikethrough", ops.createBoolean(true));
        if (s.isObfuscated()) map.put("obfuscated", ops.createBoolean(true));
        if (!c.getSiblings().isEmpty()) map.put("extra", ops.createList(c.getSiblings().stream().map(sib -> write(sib, ops))));
        return ops.createMap(map);
    }

    private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.isSuccess()) return DataResult.success(Component.literal(plain.getOrThrow()));
        // Accepts only a string or a map, where Minecraft also reads a list as a component
        // followed by its siblings.
        return ops.getMapValues(input).flatMap(map -> {
            MutableComponent c;
            if (map.containsKey("translate")) {
                String key = ops.getStringValue(map.get("translate")).result().orElse("");
                List<Object> args = new ArrayList<>();
                if (map.containsKey("with")) {
                    for (T arg : ops.getList(map.get("with")).result().orElse(List.of())) {
                        DataResult<Component> r = read(ops, arg);
                        if (r.isError()) return r;
                        args.add(r.getOrThrow());
                    }
                }
                c = Component.translatable(key, args.toArray());
            } else if (map.containsKey("text")) {
                c = Component.literal(ops.getStringValue(map.get("text")).result().orElse(""));
            } else {
                return DataResult.error(() -> "Not a text component: " + input);
            }
            Style style = Style.EMPTY;
            if (map.containsKey("color")) {
                DataResult<Number> rgb = ops.getNumberValue(map.get("color"));
                if (rgb.isSuccess()) style = style.withColor(rgb.getOrThrow().intValue());
            }
            style = style.withBold(flag(ops, map, "bold")).withItalic(flag(ops, map, "italic"))
                    .withUnderlined(flag(ops, map, "underlined")).withStrikethrough(flag(ops, map, "strikethrough"))
                    .withObfuscated(flag(ops, map, "obfuscated"));
            c.setStyle(style);
            if (map.containsKey("extra")) {
                for (T sib : ops.getList(map.get("extra")).result().orElse(List.of())) {
                    DataResult<Component> r = read(ops, sib);
                    if (r.isError()) return r;
                    c.append(r.getOrThrow());
                }
            }
            return DataResult.success(c);
        });
    }

    private static <T> Boolean flag(DynamicOps<T> ops, Map<String, T> map, String key) {
        return map.containsKey(key) ? ops.getBooleanValue(map.get(key)).result().orElse(null) : null;
    }
}
