package com.altero.pugpig.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls a method named by a string ("selector") on a target, the way NotificationCenter, Dispatch,
 * Control actions and key-value observers reach their receivers. The method may be private and may
 * be declared on any superclass. A method whose parameter count equals the number of arguments
 * given is preferred; otherwise one without parameters is used, and a one-parameter method
 * receives the first argument (or null).
 */
public final class Selectors {
    private Selectors() {}

    /**
     * Finds the method to call, or null when the target has no method of that name.
     */
    public static Method find(Class<?> cls, String selector, int argumentCount) {
        Method fallback = null;
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(selector) || Modifier.isStatic(m.getModifiers()) || m.isSynthetic()) {
                    continue;
                }
                int count = m.getParameterTypes().length;
                if (count == argumentCount) {
                    m.setAccessible(true);
                    return m;
                }
                if (fallback == null || count < fallback.getParameterTypes().length) {
                    fallback = m;
                }
            }
        }
        if (fallback != null && fallback.getParameterTypes().length <= 1) {
            fallback.setAccessible(true);
            return fallback;
        }
        return null;
    }

    /**
     * Calls selector on target. Returns the method's result, or null when the method is missing.
     * An exception thrown by the method is rethrown unchecked.
     */
    public static Object perform(Object target, String selector, Object... arguments) {
        if (target == null || selector == null) {
            return null;
        }
        Object[] args = arguments == null ? new Object[0] : arguments;
        Method m = find(target.getClass(), selector, args.length);
        if (m == null) {
            Log.log("Selectors: %s does not respond to %s", target.getClass().getName(), selector);
            return null;
        }
        int count = m.getParameterTypes().length;
        Object[] callArgs = new Object[count];
        for (int i = 0; i < count; i++) {
            callArgs[i] = i < args.length ? args[i] : null;
        }
        try {
            return m.invoke(target, callArgs);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.log("Selectors: could not call %s on %s: %s", selector, target.getClass().getName(), e.getMessage());
            return null;
        }
    }

    /**
     * True when target has a method of that name.
     */
    public static boolean respondsTo(Object target, String selector) {
        return target != null && find(target.getClass(), selector, 0) != null;
    }
}
