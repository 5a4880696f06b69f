// Stand-in for NeoForge's ModConfigSpec (not the real loader): typed config values, defaults until a file is loaded.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads "key = value" lines from the file (writing it with the defaults and comments first when it does not
     * exist), sets each value from it, and marks the spec loaded.
     */
    public void load(Path file) {
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                StringBuilder out = new StringBuilder();
                for (ConfigValue<?> value : values) {
                    for (String line : value.comment) {
                        out.append("# ").append(line).append('\n');
                    }
                    out.append(value.path).append(" = ").append(value.defaultValue).append("\n\n");
                }
                Files.writeString(file, out.toString());
            }
            Map<String, String> read = new LinkedHashMap<>();
            for (String line : Files.readAllLines(file)) {
                String trimmed = line.strip();
                int eq = trimmed.indexOf('=');
                if (trimmed.isEmpty() || trimmed.startsWith("#") || eq < 0) {
                    continue;
                }
                read.put(trimmed.substring(0, eq).strip(), trimmed.substring(eq + 1).strip());
            }
            for (ConfigValue<?> value : values) {
                String raw = read.get(value.path);
                value.setFromText(raw);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded = true;
    }

    /** Forgets the loaded values (the server stopped); values read their defaults again. */
    public void unload() {
        for (ConfigValue<?> value : values) {
            value.setFromText(null);
        }
        loaded = false;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> pendingComment = List.of();

        public Builder comment(String... lines) {
            pendingComment = List.of(lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, pendingComment);
            pendingComment = List.of();
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final List<String> comment;
        private final Function<String, T> parser;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue, List<String> comment, Function<String, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.parser = parser;
        }

        @Override
        public T get() {
            // Before loading, or for a key the file lacks, this stub returns the default, whereas
            // NeoForge's ConfigValue.get throws IllegalStateException while the config is not
            // loaded.
            return spec != null && spec.loaded && value != null ? value : defaultValue;
        }

        void setFromText(String text) {
            value = text == null ? null : parser.apply(text);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, List<String> comment) {
            // Any text other than "true" (in any case) reads as false here, whereas NeoForge's
            // config correction puts an invalid entry back to its default.
            super(path, defaultValue, comment, Boolean::parseBoolean);
        }
    }
}
