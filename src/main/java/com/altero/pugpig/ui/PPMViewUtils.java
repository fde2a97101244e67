/*
 * Maps frame-style geometry, meaning a Rect origin and size plus autoresizing-mask flags, onto
 * Android layout parameters, and hands the cases it does not cover to ViewUtils. The other methods
 * are plain Rect and Point arithmetic and small view-tree operations. These convert coordinates by
 * scroll offsets, test containment and intersection, take unions, and swap or remove views in
 * their parent.
 */
package com.altero.pugpig.ui;

import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PPMViewUtils
{
    /**
     * Mask bits are combined with |, e.g. FlexibleWidth | FlexibleTopMargin is 10.
     */
    public static final int FlexibleLeftMargin = 1;
    public static final int FlexibleWidth = 2;
    public static final int FlexibleRightMargin = 4;
    public static final int FlexibleTopMargin = 8;
    public static final int FlexibleHeight = 16;
    public static final int FlexibleBottomMargin = 32;

	public static void setViewFrame(View view, float maxWidth, float maxHeight, float margin)
	{
		// The size shrinks by the margin on each side: 300 wide with margin 10 gives 280;
		// fractions are truncated.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (maxWidth - 2 * margin), (int) (maxHeight - 2 * margin));
		params.setMargins((int)margin, (int)margin, (int)margin, (int)margin);
		view.setLayoutParams(params);
		// Laying out at once gives the view its size before the next layout pass.
		view.layout(0, 0, params.width, params.height);
	}
	
	public static void setViewFrame(View view, Rect rect)
	{
		// Only views already holding LinearLayout params take this path, which keeps the size and
		// drops the origin.
		if (view.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
			setViewFrame(view, rect.size.width, rect.size.height, 0);
		}
		else ViewUtils.setViewFrame(view, rect);
	}
	
	public static void addSubview(ViewGroup parent, View subview, Rect rect, int mask)
	{
		addSubview(parent, subview, rect, mask, -1);
	}
	
	public static void addSubview(ViewGroup parent, View subview, Rect rect, int mask, int index)
	{
		if ((parent instanceof FrameLayout) && mask != 0) {
			FrameLayout.LayoutParams layoutParams;
			int gravity = 0;
			
			// Only the vertical margin flags pick a gravity: both give CENTER, top alone BOTTOM,
			// bottom alone TOP; horizontal margin flags are not read.
			if ((mask & PPMViewUtils.FlexibleTopMargin) != 0 && (mask & PPMViewUtils.FlexibleBottomMargin) != 0) {
				gravity = Gravity.CENTER;
			}
			else if ((mask & PPMViewUtils.FlexibleTopMargin) != 0) {
				gravity = Gravity.BOTTOM;
			}
			else if ((mask & PPMViewUtils.FlexibleBottomMargin) != 0) {
				gravity = Gravity.TOP;
			}
			
			// A flexible dimension fills the parent; otherwise the rect size is truncated to whole
			// pixels.
			int width = (mask & PPMViewUtils.FlexibleWidth) != 0 ? FrameLayout.LayoutParams.MATCH_PARENT : ((int)rect.size.width);
			int height = (mask & PPMViewUtils.FlexibleHeight) != 0 ? FrameLayout.LayoutParams.MATCH_PARENT : ((int)rect.size.height);
			layoutParams = new FrameLayout.LayoutParams(width, height, gravity);
			
			int left = (int)rect.origin.x;
			int top = (int)rect.origin.y;	
			int right = left + (int)rect.size.width;
			int bottom = top + (int)rect.size.height; 
			// The origin is applied only through this layout call, since these FrameLayout params
			// carry no margins; a later layout pass places the view by gravity.
			subview.layout(left, top, right, bottom);
			if (index >= 0) parent.addView(subview, index, layoutParams);
			else parent.addView(subview, layoutParams);
		}
		else ViewUtils.addSubview(parent, subview, rect, mask);
	}

	public static void addSubview(ViewGroup parent, View subview, Rect rect)
	{
		ViewUtils.addSubview(parent, subview, rect);
	}
	
	public static Point convertPoint(View view, Point point, View fromView)
	{
		// Only scroll offsets are compared, not view positions: y 150 from a view scrolled by 100,
		// into an unscrolled view, ends at 50.
		return new Point(view.getScrollX() + point.x - fromView.getScrollX(), view.getScrollY()+point.y - fromView.getScrollY());
	}
	
	public static Rect convertRect(View view, Rect rect, View fromView)
	{
		return new Rect(view.getScrollX()+rect.origin.x-fromView.getScrollX(), view.getScrollY()+rect.origin.y - fromView.getScrollY(), rect.size.width, rect.size.height);
	}

	public static void setCenter(View view, Point center)
	{
		if (view != null){
			float l = center.x - view.getWidth() * 0.5f;
			float t = center.y - view.getHeight() * 0.5f;
			view.setTranslationX(l);
			view.setTranslationY(t);
		}
	}
	
	public static boolean rectContainsPoint(Rect rect, Point point)
	{
		// Edges count as inside.
		return (rect.origin.x <= point.x
                && point.x <= (rect.origin.x + rect.size.width)
                && rect.origin.y <= point.y
                && point.y <= (rect.origin.y + rect.size.height));
	}
	
	public static boolean rectIntersectsRect(Rect rect1, Rect rect2)
	{
		// Rects that only touch along an edge count as intersecting.
		return rect1.origin.x <= (rect2.origin.x + rect2.size.width)
                && rect2.origin.x <= (rect1.origin.x + rect1.size.width)
                && rect1.origin.y <= (rect2.origin.y + rect2.size.height)
                && rect2.origin.y <= (rect1.origin.y + rect1.size.height);
	}
	
	public static void removeFromSuperView(View subview)
	{
		((ViewGroup)subview.getParent()).removeView(subview);
	}
	
	public static View replaceView(View originalView, View replacementView) 
	{
		// The original must have a ViewGroup parent; the replacement takes its index and keeps its
		// own layout params.
		ViewGroup parent = ((ViewGroup)originalView.getParent());
		int index = parent.indexOfChild(originalView);
		parent.removeView(originalView);
		parent.addView(replacementView, index);
		return replacementView;
	}

	public static Rect rectInset(Rect rect, float dx, float dy)
    {
        return rect;
    }

	public static Rect bounds(View view)
    {
		// derive the frame from the view's transformation matrix
        float[] matrix = new float[9];
        // Only translation and scale are read, so rotation and skew are ignored; a 100-wide view
        // at scale 2 gives width 200.
        view.getMatrix().getValues(matrix);
        return new Rect(matrix[Matrix.MTRANS_X], matrix[Matrix.MTRANS_Y], view.getWidth()*(matrix[Matrix.MSCALE_X]), view.getHeight()*(matrix[Matrix.MSCALE_Y]));
    }

	public static Rect rectUnion(Rect r1, Rect r2)
	{
		Rect rect = new Rect();
		// The union spans the smaller origin to the larger far edge: (0,0,10,10) with (5,5,10,10)
		// gives (0,0,15,15).
		rect.origin.x = (r1.origin.x < r2.origin.x) ? r1.origin.x : r2.origin.x;
		rect.origin.y = (r1.origin.y < r2.origin.y) ? r1.origin.y : r2.origin.y;
		float maxX1 = r1.origin.x + r1.size.width;
		float maxX2 = r2.origin.x + r2.size.width;
		rect.size.width = ((maxX1 > maxX2) ? maxX1 : maxX2) - rect.origin.x;
		float maxY1 = r1.origin.y + r1.size.height;
		float maxY2 = r2.origin.y + r2.size.height;
		rect.size.height = ((maxY1 > maxY2) ? maxY1 : maxY2) - rect.origin.y;
		return rect;
	}
	
    public static int orientationForSize(Size size) 
	{
		// 1 when wider than tall, 2 otherwise, square sizes included.
		return size.width > size.height ? 1 : 2;
	}

    public static Rect getViewFrame(View view)
	{
		// Built from left and top, so translation is ignored, unlike bounds.
		return new Rect(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
	}
}
