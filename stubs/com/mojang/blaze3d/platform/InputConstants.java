// Stand-in for Minecraft's InputConstants (not the real game): key codes (GLFW values) and key handles.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final int KEY_F = 70;
    public static final int KEY_O = 79;
    public static final int KEY_R = 82;
    public static final int KEY_V = 86;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Gives names like key.keysym.70 here; the game names keys like key.keyboard.f.
            return "key." + type.name().toLowerCase() + "." + value;
        }
    }
}
