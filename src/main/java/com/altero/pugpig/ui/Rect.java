/*
 * A mutable frame made of a Point origin and a Size, equal to another frame when both parts are
 * equal.
 */
package com.altero.pugpig.ui;

/**
 * A frame: origin (top left) and size, in pixels.
 */
public class Rect {
    public Point origin;
    public Size size;

    public Rect() {
        origin = new Point();
        size = new Size();
    }

    public Rect(float x, float y, float width, float height) {
        origin = new Point(x, y);
        size = new Size(width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Rect)) return false;
        Rect r = (Rect) o;
        // Both fields must be non-null here; the constructors always fill them.
        return origin.equals(r.origin) && size.equals(r.size);
    }

    @Override
    public int hashCode() {
        return origin.hashCode() * 31 + size.hashCode();
    }

    @Override
    public String toString() {
        return "{" + origin + ", " + size + "}";
    }
}
