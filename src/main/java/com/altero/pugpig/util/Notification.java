package com.altero.pugpig.util;

/**
 * What an observer receives from NotificationCenter: the name, the object that posted it, and an
 * optional payload (usually a Dictionary).
 */
public class Notification {
    private final String name;
    private final Object object;
    private final Object userInfo;

    public Notification(String name, Object object, Object userInfo) {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    public String name() { return name; }
    public Object object() { return object; }
    public Object userInfo() { return userInfo; }

    @Override
    public String toString() {
        return "Notification(" + name + ")";
    }
}
