package com.altero.pugpigaudio.util;

/** A callback with one value. */
public interface RunnableWith<T> {
    void run(T value);
}
