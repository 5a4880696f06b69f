// Stand-in for FML's ObfuscationReflectionHelper (not the real loader): reflective access by (unobfuscated) name.
package net.neoforged.fml.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {
    }

    public static Field findField(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // A missing field throws IllegalStateException in this stub, unlike FML, which throws
            // UnableToFindFieldException.
            throw new IllegalStateException("No field " + name + " in " + owner.getName(), e);
        }
    }

    public static Method findMethod(Class<?> owner, String name, Class<?>... parameterTypes) {
        try {
            Method method = owner.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("No method " + name + " in " + owner.getName(), e);
        }
    }
}
