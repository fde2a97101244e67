/*
 * A mutable width and height with value equality: two Sizes are equal when both floats compare
 * equal with ==.
 */
package com.altero.pugpig.ui;

/**
 * A width and height in pixels.
 */
public class Size {
    public float width;
    public float height;

    public Size() {
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Copies both fields, so later changes to other do not affect this Size.
     */
    public Size(Size other) {
        this(other.width, other.height);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Size)) return false;
        Size s = (Size) o;
        return s.width == width && s.height == height;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(width) * 31 + Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
