package com.altero.pugpigbolt.util;

/**
 * A callback that receives two values, typically a result and an error, of which one is null.
 */
public interface IRunnableWith2<T, U> {
    void run(T first, U second);
}
