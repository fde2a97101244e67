package com.altero.pugpig.util;

/**
 * A callback that receives one value.
 */
public interface RunnableWith<T> {
    void run(T value);
}
