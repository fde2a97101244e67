/*
 * A callback taking two typed arguments, used for section navigation.
 */
package com.elrora.mobile;

public interface RunnableWith2<T, U> {
    void run(T first, U second);
}
