/*
 * Scrolls its children in both directions by moving the view's own scroll position, kept on each
 * axis between 0 and content size minus view size. A touch is intercepted once it moves past touch
 * slop or lands during a fling. onTouchEvent then drags by the finger's movement, and on a fast
 * enough release it starts an OverScroller fling that computeScroll advances each frame. The
 * delegate hears drag and deceleration events and every scroll change.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A view that scrolls its subviews in both directions over a content size set by its owner. The
 * subviews are placed at absolute frames; the content offset is the scroll position.
 */
public class ScrollView extends FrameLayout {
    private ScrollViewDelegate delegate;
    /**
     * Only this size bounds the scroll range; the children's own frames do not.
     */
    private Size contentSize = new Size();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minimumFlingVelocity;
    private final int maximumFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * True from the start of a fling until computeScroll finds it finished, so
     * scrollViewDidEndDecelerating fires once per fling.
     */
    private boolean decelerating;

    public ScrollView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setClipChildren(true);
    }

    public void setDelegate(ScrollViewDelegate delegate) {
        this.delegate = delegate;
    }

    public Point contentOffset() {
        return new Point(getScrollX(), getScrollY());
    }

    public void setContentOffset(Point offset) {
        if (offset == null) return;
        scrollTo(clampX(Math.round(offset.x)), clampY(Math.round(offset.y)));
    }

    public Size contentSize() {
        return new Size(contentSize);
    }

    public void setContentSize(Size size) {
        contentSize = size == null ? new Size() : new Size(size);
        // Shrinking the content pulls the current offset back into range: content height 1500 in a
        // 1000-high view allows at most 500.
        scrollTo(clampX(getScrollX()), clampY(getScrollY()));
    }

    public int numberOfSubviews() {
        return getChildCount();
    }

    public android.view.View subviewAtIndex(int index) {
        return getChildAt(index);
    }

    private int maxScrollX() {
        // Content smaller than the view gives 0, so that axis cannot scroll.
        return Math.max(0, Math.round(contentSize.width) - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, Math.round(contentSize.height) - getHeight());
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(x, maxScrollX()));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(y, maxScrollY()));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (delegate != null) delegate.scrollViewDidScroll(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A touch that lands while a fling is still running is taken at once. This path
                // sets dragging without calling scrollViewWillBeginDragging.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop) {
                    beginDrag();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child.
        return dragging;
    }

    private void beginDrag() {
        if (!dragging) {
            dragging = true;
            if (delegate != null) delegate.scrollViewWillBeginDragging(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained on the first event of a gesture and recycled on release or cancel.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) scroller.abortAnimation();
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // The finger's movement reversed: dragging left by 30 pixels moves the scroll
                // position right by 30, clamped to the content range.
                float dx = lastX - event.getX();
                float dy = lastY - event.getY();
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) beginDrag();
                if (dragging) {
                    scrollTo(clampX(getScrollX() + Math.round(dx)), clampY(getScrollY() + Math.round(dy)));
                    // lastX and lastY move only while dragging, so movement below the slop adds up
                    // until it crosses it.
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            }
            // Cancel is handled like release, so a cancelled fast drag can still fling.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Velocity is in pixels per second, capped at the system maximum. A release counts
                // as a fling only after a drag, and only if either axis beats the minimum.
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                int vx = (int) velocityTracker.getXVelocity();
                int vy = (int) velocityTracker.getYVelocity();
                boolean fling = dragging && (Math.abs(vx) > minimumFlingVelocity || Math.abs(vy) > minimumFlingVelocity);
                if (dragging && delegate != null) delegate.scrollViewDidEndDragging(this, fling);
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                if (fling) {
                    decelerating = true;
                    if (delegate != null) delegate.scrollViewWillBeginDecelerating(this);
                    // Velocities are negated for the same reason as dx, and the fling stops at the
                    // content range.
                    scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                    postInvalidateOnAnimation();
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position and asks for another frame; the first frame
        // after the scroller finishes ends the deceleration.
        if (scroller.computeScrollOffset()) {
            scrollTo(clampX(scroller.getCurrX()), clampY(scroller.getCurrY()));
            postInvalidateOnAnimation();
        } else if (decelerating) {
            decelerating = false;
            if (delegate != null) delegate.scrollViewDidEndDecelerating(this);
        }
    }
}
