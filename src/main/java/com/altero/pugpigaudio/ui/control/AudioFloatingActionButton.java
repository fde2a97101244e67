/*
 * Makes an image button that the user can drag around its parent and tap to open the audio player.
 * The touch listener records the grab offset on down, moves the view under the finger on each move
 * while keeping it inside the parent's margins and the system bar heights, and decides on release
 * between a click and a drag. A near-stationary release calls performClick, which reaches onClick
 * and asks the audio player's UI event listener to open the player. Any other release animates the
 * button to the corner nearest its center. The bar heights are read once, at construction, and
 * reused for every gesture.
 */
package com.altero.pugpigaudio.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.util.ResourceUtil;

public class AudioFloatingActionButton extends AppCompatImageButton implements View.OnClickListener, View.OnTouchListener {

  /**
   * Largest raw-pixel movement on each axis between down and up that still counts as a click; a
   * 6px by 9px move clicks, while a 12px by 0px move snaps instead.
   */
  private static final float CLICK_DRAG_TOLERANCE = 10;

  private float downRawX;
  private float downRawY;
  /**
   * Offset from the finger's raw screen position to the view's x and y at down; adding it to later
   * raw positions keeps the same grab point under the finger.
   */
  private float dX;
  private float dY;

  private int navigationBarHeight = 0;
  private int statusBarHeight = 0;

  public AudioFloatingActionButton(Context context) {
    super(context);
    init();
  }

  public AudioFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AudioFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }


  private void init() {
    setOnTouchListener(this);
    setOnClickListener(this);

    float scale = getContext().getResources().getDisplayMetrics().density;
    // Converts dp to px with rounding; at density 2.0, 16dp gives (int)32.5 = 32px of padding and
    // 88dp gives (int)176.5 = 176px as the maximum size.
    int floatingButtonPadding = (int) (16.0f * scale + 0.5f);
    int floatingButtonMaxSize = (int) (88.0f * scale + 0.5f);
    setPadding(floatingButtonPadding, floatingButtonPadding, floatingButtonPadding, floatingButtonPadding);
    setMaxHeight(floatingButtonMaxSize);
    setMaxWidth(floatingButtonMaxSize);
    // The maximum width and height set above only take effect when adjustViewBounds is true.
    setAdjustViewBounds(true);

    navigationBarHeight = ResourceUtil.getNavigationBarHeight();
    statusBarHeight = ResourceUtil.getStatusBarHeight();
  }

  @Override
  public void onClick(View v) {
    PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(getContext());
  }


  @Override
  public boolean onTouch(View view, MotionEvent event) {

    // The parent must use margin layout params, or this cast throws on every touch event.
    ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        dX = view.getX() - downRawX;
        dY = view.getY() - downRawY;
        // Consuming the down event is what makes the move and up events reach this listener.
        return true;
      case MotionEvent.ACTION_MOVE:
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        View viewParent = (View) view.getParent();
        int parentWidth = viewParent.getWidth();
        int parentHeight = viewParent.getHeight();

        float newX = event.getRawX() + dX;
        // Each bound is applied in turn, so the min applied last wins; if the parent is narrower
        // than the view plus its margins, the view ends at the right bound.
        newX = Math.max(lParams.leftMargin, newX); // don't allow the FAB past the left hand side of the parent
        newX = Math.min(
            parentWidth - viewWidth - lParams.rightMargin, newX
        ); // don't allow the FAB past the right hand side of the parent

        float newY = event.getRawY() + dY;
        newY = Math.max(lParams.topMargin + statusBarHeight, newY); // don't allow the FAB past the top of the parent
        newY = Math.min(
            parentHeight - viewHeight - lParams.bottomMargin - navigationBarHeight, newY
        ); // don't allow the FAB past the bottom of the parent

        // A zero-duration animation places the view at once, through its x and y, without changing
        // its layout params.
        view.animate()
            .x(newX)
            .y(newY)
            .setDuration(0)
            .start();

        return true;
      case MotionEvent.ACTION_UP:
        float upRawX = event.getRawX();
        float upRawY = event.getRawY();

        float upDX = upRawX - downRawX;
        float upDY = upRawY - downRawY;

        if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
          return performClick();
        } else {

          int middleX = (int) view.getX() + view.getWidth()/2;
          int middleY = (int) view.getY() + view.getHeight()/2;

          int finalX;
          int finalY;

          int width = view.getWidth();
          int height = view.getHeight();

          View viewParent2 = (View) view.getParent();
          int parentWidth2 = viewParent2.getWidth();
          int parentHeight2 = viewParent2.getHeight();

          // Snaps to the side that holds the view's center; with a 1080px-wide parent, a center at
          // 600 exceeds 540, so x becomes 1080 minus the width. Unlike the drag clamp, the snap
          // ignores the margins.
          finalX = middleX > parentWidth2/2 ? parentWidth2 - width : 0;
          finalY = middleY > parentHeight2/2 ? (parentHeight2 - height - navigationBarHeight) : statusBarHeight;

          view.animate()
              .x(finalX)
              .y(finalY)
              .setDuration(250)
              .start();

          return true;
        }

      default:
        // Other actions, such as cancel, are passed to the button's own touch handling.
        return super.onTouchEvent(event);

    }
  }
}
