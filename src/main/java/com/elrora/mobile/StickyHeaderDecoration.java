package com.elrora.mobile;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the top visible row over the list and pushes it upward when the next header
 * row reaches its bottom edge.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public static final int NO_HEADER = -1;
    private StickyHeaderDecoration.StickyHeaderInterface listener;
    private RecyclerView recyclerView;
    private View headerView;
    /**
     * Adapter position the cached header view was built for. It avoids re-inflating the header on
     * every frame.
     */
    private int topChildPosition = NO_HEADER;

    public StickyHeaderDecoration(RecyclerView recyclerView, StickyHeaderInterface listener) {
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        // Only the left padding is applied, and the header is pinned to the top of the canvas.
        c.translate(recyclerView.getPaddingLeft(), 0);
        header.draw(c);
        c.restore();
    }

    /**
     * The header view is never attached to the RecyclerView, so it must be measured and laid out
     * here before it has a size or can draw. The width is exact to the parent minus its padding,
     * and the unspecified height lets the header take its own height.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Because the header is laid out at the origin, getBottom() equals its measured height.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Returns the first child whose span includes contactPoint (top <= point < bottom), or null if
     * no child covers it.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    // This child overlaps the contactPoint
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    /**
     * Inflates and binds the header view for the item at the given position.
     */
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        // A result of -1 means no header exists at or above the item, so null is returned and
        // nothing is drawn.
        int headerPosition = listener.getHeaderPositionForItem(itemPosition);
        if (headerPosition >= 0) {
            int layoutResId = listener.getHeaderLayout();
            View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            listener.bindHeaderData(header, headerPosition);
            return header;
        }
        return null;
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {

        c.save();
        // Shifts the header so its bottom meets the next header's top. For example, a header
        // height of 48 and a next top of 30 draw it at y = -18.
        c.translate(recyclerView.getPaddingLeft(), nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);

        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);

        if (topChildPosition != RecyclerView.NO_POSITION) {
            // The header is rebuilt only when the top row changes. While the position is
            // NO_POSITION, the previous header is kept.
            if(topChildPosition != this.topChildPosition) {
                this.headerView = getHeaderViewForItem(topChildPosition, parent);
                this.topChildPosition = topChildPosition;
            }
        }

        if(headerView == null) {
            return;
        }

        // Re-measured every frame so a change in the parent's size is picked up.
        fixLayoutSize(parent, headerView);
        int contactPoint = headerView.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);

        // If no child covers the header's bottom edge, no header is drawn this frame.
        if (childInContact != null) {

            int nextChildPosition = parent.getChildAdapterPosition(childInContact);
            if (nextChildPosition != RecyclerView.NO_POSITION && listener.isHeader(nextChildPosition)) {
                moveHeader(c, headerView, childInContact);
            }
            else {
                drawHeader(c, headerView);
            }
        }
    }

    /**
     * Makes the next onDrawOver re-inflate and rebind the header even when the top row has not
     * changed.
     */
    public void redraw() {
        topChildPosition = NO_HEADER;
    }

    public interface StickyHeaderInterface {
        /**
         * This method gets called by {@link StickyHeaderDecoration} to fetch the position of the header item in the adapter
         * that is used for (represents) item at specified position.
         * @param itemPosition int. Adapter's position of the item for which to do the search of the position of the header item.
         * @return int. Position of the header item in the adapter.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * This method gets called by {@link StickyHeaderDecoration} to get layout resource id for the header item at specified adapter's position.
         * @return int. Layout resource id.
         */
        int getHeaderLayout();

        /**
         * This method gets called by {@link StickyHeaderDecoration} to setup the header View.
         * @param header View. Header to set the data on.
         * @param headerPosition int. Position of the header item in the adapter.
         */
        void bindHeaderData(View header, int headerPosition);

        /**
         * This method gets called by {@link StickyHeaderDecoration} to understand whether item in specific position should be used as a header for some items.
         * @param itemPosition int.
         * @return true, if item at the specified adapter's position represents a header.
         */
        boolean isHeader(int itemPosition);
    }
}
