/*
 * Builds a themed toolbar that lines up image buttons from the left and right edges, with a
 * container between them holding either a logo or a text title. Each setter stores its value and
 * calls layoutItems, which places and tints the items and then calls layoutTitle to fit the title
 * container into the gap between the two button runs. The title container is only attached once
 * the bar has a width, so onLayout reruns layoutItems whenever the bar's bounds change. Logo and
 * title share the container, and at most one of them is visible at a time.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altero.pugpig.app.Application;

import java.util.ArrayList;

/**
 * View providing a themed navigation bar
 * <p/>
 * This item allows customisation of background colour, left/right items and centre title
 */
public class PPMNavigationBar extends RelativeLayout {
    /**
     * Zero means no logo; while it stays zero, layoutTitle hides the logo and lets the title show.
     */
    private int _logoResource = 0;
    private String _titleText;
    private ImageView _logo;
    private int _titleGravity = Gravity.CENTER;
    private RelativeLayout _titleContainer;
    private Label _title;
    private int _tintColor;
    private ArrayList<ImageView> _leftItems;
    private ArrayList<ImageView> _rightItems;
    /**
     * Bounds from the last onLayout pass, kept so items are only laid out again when the bar's
     * position or size changes.
     */
    private Rect _lastLayout = new Rect();

    public PPMNavigationBar(Context context) {
        super(context);
        initToolbar();
    }

    public PPMNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToolbar();
    }

    public PPMNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initToolbar();
    }

    private void initToolbar() {
        // In the layout editor only the application's edit-mode setup runs, so the title container
        // stays null and layoutItems skips title layout.
        if (isInEditMode()) {
            Application.initialiseInEditModeForView(this);
        } else {
            // The container is created here but attached to the bar later, in layoutTitle, once
            // the bar has a measured width.
            _titleContainer = new RelativeLayout(getContext());
            _titleContainer.setGravity(_titleGravity);
            PPMTheme theme = PPMTheme.currentTheme();
            // The bar starts transparent before the theme styles it under the "Toolbar" key.
            setBackgroundColor(Color.TRANSPARENT);
            theme.styleNavigationBar(this, "Toolbar");
        }
    }

    /**
     * Provide left items for the navigation bar
     *
     * @param leftItems the left items
     */
    public void setLeftItems(ArrayList<ImageView> leftItems) {
        // Old items are hidden and detached first, because layoutItems only adds views that have
        // no parent, so stale items would otherwise stay on the bar.
        removeOldItems(_leftItems);
        _leftItems = leftItems;
        layoutItems();
    }

    /**
     * Provide right items for the navigation bar
     *
     * @param rightItems the right items
     */
    public void setRightItems(ArrayList<ImageView> rightItems) {
        removeOldItems(_rightItems);
        _rightItems = rightItems;
        layoutItems();
    }

    /**
     * Provide a logo for the navigation bar
     *
     * @param resource the resource for the logo
     */
    public void setLogo(int resource) {
        _logoResource = resource;
        // The ImageView is created once and reused; later calls only swap its image.
        if (_logo == null) {
            _logo = new ImageView(getContext());
            _logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        _logo.setImageResource(_logoResource);
        layoutItems();
    }

    /**
     * Provide a text title for the navigation bar
     *
     * @param title the title text
     */
    public void setTitleText(String title) {
        _titleText = title;
        layoutItems();
    }

    /**
     * Set the tint colour for items on the navigation bar
     *
     * @param color tint colour
     */
    public void setTintColor(int color) {
        // Only stored here; it reaches the item drawables on the next layoutItems run, such as
        // after setting items, logo, title or gravity, or after a bounds change.
        _tintColor = color;
    }

    /**
     * Sets the gravity of the title container for the navigation bar
     *
     * @param gravity the title gravity
     */
    public void setTitleGravity(int gravity) {
        _titleGravity = gravity;
        _titleContainer.setGravity(_titleGravity);

        if (_title != null) {
            _title.setGravity(_titleGravity);
        }

        // reset the margins of the title and container
        layoutItems();
    }

    /**
     * Sets the title view of the navigation bar
     *
     * @param title a label to add at the centre of the nav bar
     */
    public void setTitle(Label title){
        // The previous label is detached so the container never holds two titles; the new one is
        // added by layoutTitle on the next pass with a non-zero width.
        if ( _title != null && _title.getParent() != null ) {
            _titleContainer.removeView(_title);
        }
        _title = title;
        layoutItems();
    }


    private void setBarTintColor(int barTintColor) {
        setBackgroundColor(barTintColor);
    }

    private int barTintColor() {
        return ViewUtils.getBackgroundColor(this);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        super.setBackgroundColor(backgroundColor);
    }

    public int backgroundColor() {
        // Assumes the background is a ColorDrawable, as setBackgroundColor produces; any other
        // background type makes this cast throw.
        ColorDrawable backgroundDraw = (ColorDrawable)getBackground();
        return backgroundDraw.getColor();
    }

    private void layoutItems() {
        // Total width taken by the left items, passed to layoutTitle as the title container's left
        // inset.
        int buttonsLeftOffset = 0;
        if (_leftItems != null) {
            int offset = 0;
            for (int i = 0; i < _leftItems.size(); i++) {
                // Each item's drawable must be a PPPStateDrawable, or the cast below throws a
                // ClassCastException.
                ImageView item = _leftItems.get(i);

                // On API level 16 and below the tint is also applied as an ImageView colour
                // filter, on top of the drawable colour.
                if (Build.VERSION.SDK_INT <= 16) item.setColorFilter(_tintColor);

                ((PPPStateDrawable) item.getDrawable()).setColor(_tintColor);

                float x = offset;
                float y = 3;
                // Only parentless items are added, so repeated passes never add a view twice; an
                // item that is already attached keeps its first frame.
                if (item.getParent() == null) {
                    ViewUtils.addSubview(this, item,
                            new Rect(x, y, item.getWidth(), item.getHeight()), 4);
                }
                // Example: two 48-pixel items sit at x 0 and 48, leaving a left offset of 96.
                offset += item.getWidth();
            }
            buttonsLeftOffset = offset;
        }

        int buttonsRightOffset = 0;
        if (_rightItems != null) {
            int offset = 0;
            for (int i = 0; i < _rightItems.size(); i++) {
                ImageView item = _rightItems.get(i);

                if (Build.VERSION.SDK_INT <= 16) item.setColorFilter(_tintColor);

                ((PPPStateDrawable) item.getDrawable()).setColor(_tintColor);

                // Right items run inward from the right edge: on a 320-pixel bar with 48-pixel
                // items, the first sits at x 272 and the second at 224.
                float x = getWidth() - item.getWidth() - offset;
                float y = 3;
                if (item.getParent() == null) {
                    ViewUtils.addSubview(this, item,
                            new Rect(x, y, item.getWidth(), item.getHeight()), 1);
                }
                offset += item.getWidth();
            }
            buttonsRightOffset = offset;
        }

        // Title layout waits until the bar has been measured, since the container frame comes from
        // getWidth; onLayout brings about this pass later.
        if (getWidth() > 0 && _titleContainer != null) {
            layoutTitle(buttonsLeftOffset, buttonsRightOffset);
        }
    }

    private void layoutTitle(int leftOffset, int rightOffset) {
        // First pass: the container is added with a frame spanning the gap between the button
        // runs, inset by five density-scaled units at top and bottom.
        if (_titleContainer.getParent() == null) {
            // if no margins have been set, calculate them to position as if RelativeLayout.CENTER_IN_PARENT
            float margin = PPMTheme.currentTheme().scaleToDisplayDensity(5);
            int mask = 18;
            Rect frame =
                    new Rect(leftOffset,
                            margin,
                            getWidth() - leftOffset - rightOffset,
                            getHeight() - (2 * margin) );

            ViewUtils.addSubview(this, _titleContainer, frame, mask);
        }
        else {
            // Centred titles get both margins set to the larger offset so the text stays centred
            // on the bar; with offsets 48 and 96, both margins become 96.
            if ( _titleGravity == Gravity.CENTER_HORIZONTAL || _titleGravity == Gravity.CENTER ) {
                leftOffset = rightOffset = (int)Math.max(leftOffset, rightOffset);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_titleContainer.getLayoutParams();
            // Params are only reset when a margin changes, because setLayoutParams requests
            // another layout pass.
            if ( lp.leftMargin != leftOffset || lp.rightMargin != rightOffset ) {
                lp.setMargins(leftOffset, lp.topMargin, rightOffset, lp.bottomMargin);
                _titleContainer.setLayoutParams(lp);
                _titleContainer.invalidate();
            }
        }

        // True when the gap between the margins is under 100 density-scaled units, which hides
        // both logo and title.
        boolean hideTitleIfNotEnoughSpace =
                getWidth() - leftOffset - rightOffset < PPMTheme.currentTheme().scaleToDisplayDensity(100);

        if (_logo != null) {
            if (_logo.getParent() == null) {
                _titleContainer.addView(_logo);
            }
            // The logo fills the container's current bounds.
            PPMViewUtils.setViewFrame(_logo, new Rect(0, 0, _titleContainer.getWidth(), _titleContainer.getHeight()));

            // The logo shows only when there is room and a non-zero resource is set.
            _logo.setVisibility(hideTitleIfNotEnoughSpace || _logoResource == 0 ? GONE : VISIBLE);
        }

        if (_title != null) {
            if (_title.getParent() == null) {
                _titleContainer.addView(_title);
            }
            PPMViewUtils.setViewFrame(_title, new Rect(0, 0, _titleContainer.getWidth(), _titleContainer.getHeight()));

            // A null title text is shown as an empty string.
            _title.setText(_titleText != null ? _titleText : "");

            // The title shows only when there is room and no logo resource is set, so logo and
            // title never appear together.
            _title.setVisibility(hideTitleIfNotEnoughSpace || _logoResource != 0 ? GONE : VISIBLE);
        }
    }

    private void removeOldItems(ArrayList<ImageView> items) {
        if (items != null) {
            for (ImageView item : items) {
                item.setVisibility(GONE);
                removeView(item);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Rect layout = new Rect(l, t, r, b);
        // The new bounds are cached before layoutItems runs, so a later layout request with the
        // same bounds is skipped.
        if (!_lastLayout.equals(layout)) {
            _lastLayout = layout;
            layoutItems();
        }
    }
}
