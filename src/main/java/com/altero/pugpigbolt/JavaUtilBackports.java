/*
 * Implements `java.util` factory methods and `Optional` helpers without relying on the library
 * versions. Each list, map or set helper copies into a fresh `ArrayList`, `HashMap` or `HashSet`
 * and wraps it in an unmodifiable view. Null elements, keys and values throw
 * `NullPointerException`, and duplicate set elements or map keys throw `IllegalArgumentException`.
 */
package com.altero.pugpigbolt;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

// Backported Java library methods

final public class JavaUtilBackports {

    // java.util.List.of(Object)
    public static <T> List<T> unmodifiableListOf(T element) {
        //noinspection unchecked
        return arrayToUnmodifiableList((T[]) new Object[]{element});
    }

    // java.util.List.copyOf(Collection<? extends E>)
    public static <T> List<T> copyToUnmodifiableList(Collection<? extends T> elements) {
        // Null elements are rejected; duplicates are allowed.
        ArrayList<T> list = new ArrayList<>(elements.size());
        for (T element : elements) {
            list.add(Objects.requireNonNull(element));
        }
        return Collections.unmodifiableList(list);
    }

    // java.util.List.of(E...)
    public static <T> List<T> arrayToUnmodifiableList(T[] elements) {
        // Null elements are rejected as each element is copied.
        ArrayList<T> list = new ArrayList<>(elements.length);
        for (T element : elements) {
            list.add(Objects.requireNonNull(element));
        }
        return Collections.unmodifiableList(list);
    }

    // java.util.Map.of(Object, Object)
    public static <K, V> Map<K, V> unmodifiableMapOfPair(K k1, V v1) {
        //noinspection unchecked
        return entriesToUnmodifiableMap((Map.Entry<K, V>[]) new Map.Entry[]{new AbstractMap.SimpleEntry<>(k1, v1)});
    }

    // java.util.Map.ofEntries(Map.Entry<? extends K, ? extends V>...)
    public static <K, V> Map<K, V> entriesToUnmodifiableMap(Map.Entry<K,V>[] entries) {
        // Nulls are rejected first, so any non-null result from `put` means a repeated key. For
        // example, entries (a,1) and (a,2) throw "duplicate key: a".
        HashMap<K, V> map = new HashMap<>(entries.length);
        for (Map.Entry<K,V> entry : entries) {
            K key = Objects.requireNonNull(entry.getKey());
            V value = Objects.requireNonNull(entry.getValue());
            if (map.put(key, value) != null) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
        }
        return Collections.unmodifiableMap(map);
    }

    // java.util.Set.of(Object)
    public static <T> Set<T> unmodifiableSetOfOne(T e1) {
        //noinspection unchecked
        return arrayToUnmodifiableSet((T[]) new Object[] { e1 });
    }

    // java.util.Set.of(Object, Object, Object, Object)
    public static <T> Set<T> unmodifiableSetOfFour(T e1, T e2, T e3, T e4) {
        //noinspection unchecked
        return arrayToUnmodifiableSet((T[]) new Object[] { e1, e2, e3, e4 });
    }

    // java.util.Set.of(E...)
    public static <T> Set<T> arrayToUnmodifiableSet(T[] elements) {
        HashSet<T> set = new HashSet<>(elements.length);
        for (T element : elements) {
            // `add` returns false for an element already present, which counts as a duplicate.
            if (!set.add(Objects.requireNonNull(element))) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }
        }
        return Collections.unmodifiableSet(set);
    }

    // java.util.Optional.stream()
    public static <T> Stream<T> optionalToStream(Optional<T> o) {
        // Gives a one-element stream when a value is present and an empty stream otherwise.
        if (o.isPresent()) {
            return Stream.of(o.get());
        }
        return Stream.empty();
    }

    // java.util.Optional.isEmpty()
    public static <T> boolean isOptionalEmpty(Optional<T> o) {
        return !o.isPresent();
    }

}
