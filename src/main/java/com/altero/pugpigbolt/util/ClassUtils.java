package com.altero.pugpigbolt.util;

import com.altero.pugpigbolt.App;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates optional modules (analytics, consent, ads, token migrators) by class name, so that a
 * module named in the config or resources is used only if its class is built into the app.
 */
public class ClassUtils {

    private ClassUtils() {}

    /**
     * Loads {@code pkg + "." + name}, checks that it is a {@code type}, and calls the public
     * constructor whose parameters accept {@code args}. Returns null, after logging, when the class
     * is missing, is of another type, has no matching constructor or its constructor throws.
     */
    public static <T> T instanceFromName(String name, String pkg, Class<T> type, Object... args) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        String className = (pkg == null || pkg.isEmpty()) ? name : pkg + "." + name;
        try {
            Class<?> cls = Class.forName(className);
            if (!type.isAssignableFrom(cls)) {
                log("%s is not a %s", className, type.getSimpleName());
                return null;
            }
            Constructor<?> constructor = findConstructor(cls, args);
            if (constructor == null) {
                log("%s has no constructor for %d arguments", className, args.length);
                return null;
            }
            return type.cast(constructor.newInstance(args));
        } catch (ClassNotFoundException e) {
            log("%s not found", className);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            log("%s failed to initialise: %s", className, cause);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            log("%s could not be created: %s", className, e);
        }
        return null;
    }

    private static Constructor<?> findConstructor(Class<?> cls, Object[] args) {
        for (Constructor<?> constructor : cls.getConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            if (params.length != args.length) continue;
            boolean matches = true;
            for (int i = 0; i < params.length && matches; i++) {
                matches = accepts(params[i], args[i]);
            }
            if (matches) return constructor;
        }
        return null;
    }

    private static boolean accepts(Class<?> param, Object arg) {
        if (arg == null) return !param.isPrimitive();
        return box(param).isInstance(arg);
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == boolean.class) return Boolean.class;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return Void.class;
    }

    private static void log(String format, Object... args) {
        if (App.getLog() != null) {
            App.getLog().d("ClassUtils - " + format, args);
        }
    }
}
