package com.altero.pugpigbolt.util;

/**
 * A callback that receives one value. Used for completions throughout the app, often from a
 * background thread.
 */
public interface IRunnableWith<T> {
    void run(T value);
}
