/*
 * A row of filter tab buttons, one per distinct document filter, for choosing which filter applies
 * to the document picker. Filters and their buttons live in two parallel lists with matching
 * indices, and the selected button drives currentFilterIndex and currentFilter. Adding a filter
 * creates and themes a button, then lays out the whole row again. Selecting a different button
 * recolours every tab and sends control event 2 through the event manager to the registered
 * targets.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.documentfilters.PPDocumentFilter;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class PPFilterToolbar extends RelativeLayout implements PPDocumentPickerFilterManager {
	/**
	 * Each constructor creates this before initToolbar, and registrations and sent events are all
	 * delegated to it.
	 */
	private Control.EventManager em; 

	public PPFilterToolbar(Context context) {
		super(context);
		this.em = new Control.EventManager(this);
		initToolbar();
	}

	public PPFilterToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.em = new Control.EventManager(this);
		initToolbar();
	}
	
	public PPFilterToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.em = new Control.EventManager(this);
		initToolbar();
	}
	
	/**
	 * Called from each constructor to create the empty parallel lists. In the layout editor it
	 * first sets up Application for this view.
	 */
	private void initToolbar() {
		if (isInEditMode()) {
			com.altero.pugpig.app.Application.initialiseInEditModeForView(this);
		}
		
		_filters = new ArrayList();
		_filterButtons = new ArrayList();
	}
	
	/**
	 * A filter whose display name matches one already added is ignored, so the name acts as its
	 * identity. Otherwise the button and filter are appended at the same index and all tabs are
	 * laid out again. New buttons start in unselected colours.
	 */
	@Override
	public void addFilter(PPDocumentFilter filter) {
		
		// Is it already there?
		
		for (PPDocumentFilter f : (ArrayList<PPDocumentFilter>) _filters) {
			if (f.displayName().equals(filter.displayName())) {
				return;
			}
		}

		Button button = new Button(new ContextThemeWrapper(Application.context(), R.style.PickerFilterButton), null, 0);
		button.setText(filter.displayName());
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedItem((Button) v);
			}
		});
		formatFilterButton(button);

		_filterButtons.add(button);
		_filters.add(filter);

		addView(button);

		placeFilterButtons();
	}
	
	/**
	 * Lays tabs out left to right from the theme's outer gutter. Each tab is as wide as its
	 * measured text, capped at 130 scaled units, plus 12 scaled units of padding per side, and
	 * twice its text height tall. With zero or one filter every tab is hidden.
	 */
	void placeFilterButtons() {
		int visibility = (_filterButtons.size() <= 1) ? View.GONE : View.VISIBLE;
		
		PPTheme theme = PPTheme.currentTheme();
		Point origin = new Point(theme.outerGutter(), 0f);
		float gap = theme.buttonSpacing();
		float widthLimit = theme.scaleToDisplaySize(130f);
		float widthPadding = 2f * theme.scaleToDisplaySize(12f);
		
		for (Object b : _filterButtons) {
			Button button = (Button) b;
			button.setVisibility(visibility);
			button.setPadding(0, 0, 0, 0); // Remove the side padding (we do the buffers ourselves)
			Size size = PPStringUtils.stringSizeWithFont(button.getText().toString(), new Font(button.getTypeface(), button.getTextSize()), new Size(1000, 1000));
			if (size.width > widthLimit) {
				size.width = widthLimit;
			}
			Rect frame = new Rect(origin.x, getHeight() - size.height + theme.buttonSpacing(), size.width + widthPadding, size.height * 2f);
			// Overrides the y computed in the constructor call above, pinning every tab to the top
			// edge.
			frame.origin.y = 0;
			ViewUtils.setViewFrame(button, frame);
			// Advances by the button's current laid-out width plus the theme's button spacing.
			origin.x += button.getWidth() + gap;
		}
	}
	
	/**
	 * Applies the tab font, text colour and unselected background, and returns the text size
	 * measured with that font; addFilter ignores the returned size.
	 */
	Size formatFilterButton(Button button) {
		PPTheme theme = PPTheme.currentTheme();
		Font font = theme.fontForKey("Picker.FilterTabs.Font");
		button.setTypeface(font.typeface);
		button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, font.size);
		button.setTextColor(theme.colorForKey("Picker.FilterTabs.TextColor"));
		setButtonBackgroundColor(button, theme.colorForKey("Picker.FilterTabs.BackgroundColor"));
		button.setHighlightColor(theme.colorForKey("Picker.FilterTabs.SelectionTextColor"));
		button.setGravity(Gravity.CENTER);
		return StringUtils.stringSizeWithFont(button.getText().toString(), font, new Size(1000, 1000));  
	}
	
	/**
	 * Does nothing when the button is already selected, so no repeated change event is sent.
	 * Otherwise every tab is recoloured as selected or normal, and targets are notified.
	 */
	public void setSelectedItem(Button selectedItem) {
		
		if (selectedItem != _selectedItem) {
			_selectedItem = selectedItem;

			PPTheme theme = PPTheme.currentTheme();
			
			for (Object o : _filterButtons) {
				Button button = (Button) o;
				if (button == _selectedItem) {
					button.setTextColor(theme.colorForKey("Picker.FilterTabs.SelectionTextColor"));
					setButtonBackgroundColor(button, theme.colorForKey("Picker.FilterTabs.SelectionBackgroundColor"));
				} else {
					button.setTextColor(theme.colorForKey("Picker.FilterTabs.TextColor"));
					setButtonBackgroundColor(button, theme.colorForKey("Picker.FilterTabs.BackgroundColor"));
				}
			}
			
			// 2: value changed
			sendActionsForControlEvents(2);
		}
	}

	@Override
	public int currentFilterIndex() {
		// Gives -1 when no button has been selected yet.
		return _filterButtons.indexOf(_selectedItem);
	}

	@Override
	public PPDocumentFilter currentFilter() {
		int i = currentFilterIndex(); 
		// Turns the -1 of no selection into null instead of an index error.
		return (i < 0 || i >= _filters.size()) ? null : (PPDocumentFilter) _filters.get(i);
	}

	@Override
	public void setCurrentFilterIndex(int idx) {
		// Out-of-range indices are ignored and keep the current selection.
		if (idx >= 0 && idx < _filterButtons.size()) {
			setSelectedItem((Button) _filterButtons.get(idx));
		}
	}

	@Override
	public ArrayList documentsForFilterIndex(int idx) {
		// Applies the filter to the full shared document list on each call; an out-of-range index
		// yields a new empty list.
		return (idx < 0 || idx >= _filters.size()) ? new ArrayList() : ((PPDocumentFilter) _filters.get(idx)).applyToDocuments(DocumentManager.sharedManager().documents());
	}
	
	/**
	 * On Lollipop and later, the casts require a RippleDrawable background whose buttonBackground
	 * layer is an InsetDrawable wrapping a GradientDrawable. The colour goes on as an SRC_ATOP
	 * filter, so only the shape's fill changes and the ripple is kept. Older versions replace the
	 * background with a flat colour.
	 */
	private void setButtonBackgroundColor(Button button, int backgroundColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			RippleDrawable rd = (RippleDrawable)button.getBackground();
			InsetDrawable insetDrawable = (InsetDrawable)rd.findDrawableByLayerId(R.id.buttonBackground);
			GradientDrawable buttonBackground = (GradientDrawable)insetDrawable.getDrawable();
			buttonBackground.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP));
		} else {
			button.setBackgroundColor(backgroundColor);
		}
	}

	@Override
	public void addActionForControlEvents(Object target, String action, int controlEvents) {
		em.addActionForControlEvents(target, action, controlEvents);
	}

	@Override
	public void removeActionForControlEvents(Object target, String action, int controlEvents) {
		em.removeActionForControlEvents(target, action, controlEvents);
	}

	@Override
	public void sendActionsForControlEvents(int controlEvents) {
		em.sendActionsForControlEvents(controlEvents, this);
	}
	
	/**
	 * Same as sendActionsForControlEvents, but the caller chooses the sender passed to targets.
	 */
	public void sendActionsForControlEvent(int controlEvents, Object sender) {
		em.sendActionsForControlEvents(controlEvents, sender);
	}
	
	/**
	 * Entry i here belongs to the button at entry i of _filterButtons; both lists grow together in
	 * addFilter.
	 */
	private ArrayList _filters;
	private ArrayList _filterButtons;
	private Button _pickerSelector;
	private Button _selectedItem;
}
