/*
 * A mutable pair of float coordinates compared exactly by value, with hash and text forms built
 * from both fields.
 */
package com.altero.pugpig.ui;

/**
 * A point in pixels.
 */
public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point)) return false;
        Point p = (Point) o;
        return p.x == x && p.y == y;
    }

    @Override
    public int hashCode() {
        // Combines the raw bit patterns of x and y, with x weighted by 31.
        return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
