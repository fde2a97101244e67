/*
 * Four pixel insets compared by value, so insets with the same edges are equal and hash alike.
 */
package com.altero.pugpig.ui;

/**
 * Insets of each edge, in pixels.
 */
public class EdgeInsets {
    public int top;
    public int left;
    public int bottom;
    public int right;

    public EdgeInsets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EdgeInsets)) return false;
        EdgeInsets e = (EdgeInsets) o;
        return e.top == top && e.left == left && e.bottom == bottom && e.right == right;
    }

    @Override
    public int hashCode() {
        // Folds the edges in order with 31; for example (1,1,1,1) gives ((32*31+1)*31)+1 = 30784.
        return ((top * 31 + left) * 31 + bottom) * 31 + right;
    }
}
