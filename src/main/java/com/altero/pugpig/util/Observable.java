package com.altero.pugpig.util;

/**
 * Key-value observing. An observer is told about a change of keyPath through its method
 * observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context), which is
 * found by name (see ObserverList).
 */
public interface Observable {
    void addObserver(Object observer, String keyPath, int options, Object context);

    void removeObserver(Object observer, String keyPath);
}
