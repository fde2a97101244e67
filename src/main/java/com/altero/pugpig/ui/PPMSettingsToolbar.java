/*
 * Shows a logo at the top left, below the theme's upper gutter, and right-aligns a set of supplied
 * item views, tinting any ImageView items with the theme's picker icon colour. The logo view is
 * created lazily, only once there is vertical room for it. Both the logo and the items are
 * positioned from the toolbar's current size, and onLayout repeats that placement only when the
 * size differs from lastLayoutSize. Control events are forwarded to a shared EventManager.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.lib.R;

import java.util.ArrayList;
import java.util.Collections;

public class PPMSettingsToolbar extends RelativeLayout implements PPMDocumentPickerSettings {

	private ImageView _logo;
	private ArrayList _items;
	private ArrayList _names;
	/**
	 * Holds the size used at the last logo and item layout. onLayout compares against it, so
	 * relayout happens only when the size changes.
	 */
	protected Size lastLayoutSize;

	private Control.EventManager em = new Control.EventManager(this);

	public PPMSettingsToolbar(Context context) {
		super(context);
		initToolbar();
	}

	public PPMSettingsToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initToolbar();
	}

	public PPMSettingsToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initToolbar();
	}
	
	private void initToolbar()
	{
		// In edit mode, lastLayoutSize stays null. onLayout checks isInEditMode before reading it.
		if (isInEditMode())
			Application.initialiseInEditModeForView(this);
		else
		{
			layoutLogo();
			lastLayoutSize = new Size(getWidth(), getHeight());			
		}
	}
	
	private void layoutLogo()
	{
		PPMTheme theme = PPMTheme.currentTheme();		
		// Example: a height of 100, an upper gutter of 20 and a scaled offset of 24 leave 56
		// pixels for the logo.
		float maxHeight = getHeight() - theme.upperGutter() - theme.scaleToDisplayDensity(24);
		// Nothing is created or placed until there is vertical room below the upper gutter and logo offset.
		if (maxHeight > 0.0f)
		{
			if (_logo == null)
			{
				_logo = new ImageView(getContext());
				_logo.setImageResource(R.drawable.logo);
				addView(_logo);
			}
			float height = _logo.getDrawable().getIntrinsicHeight();
			Rect frame = new Rect(0, 0, _logo.getDrawable().getIntrinsicWidth(), height);
			// A taller logo is scaled down with its aspect ratio kept. A 200 x 100 drawable with
			// 50 available becomes 100 x 50.
			if (height > maxHeight)
			{
				frame.size.width = (frame.size.width * maxHeight) / height;
				frame.size.height = maxHeight;
			}
			frame.origin.x = theme.outerGutter();
			frame.origin.y = theme.upperGutter() + theme.scaleToDisplayDensity(24);
			ViewUtils.setViewFrame(_logo, frame);
		}
	}
	
	/*
	 * Accessor methods
	 */
	
	@Override
	public void setNames(ArrayList names)
	{
		_names = names;
	}

	@Override
	public void setItems(ArrayList items, ArrayList names)
	{
		// Names are stored before the items are laid out, and setNames only keeps the list.
		setNames(names);
		setItems(items);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setItems(ArrayList items)
	{
		
		PPMTheme theme = PPMTheme.currentTheme();
		
		// This is an identity check, so the same list object passed again is not re-added or laid
		// out again.
		if (_items != items)
		{
			// Remove the old items.
			if (_items != null) {
				for (Object i : _items) 
				{
					View item = (View) i;
					((ViewGroup) item.getParent()).removeView(item);
				}
			}
			
			_items = items;
			
			if (_items != null)
			{
				// Actually add the items to the view.
				for (Object i : _items) 
				{				
					View item = (View) i;						
					// Only ImageView items take the theme's Picker.IconColor tint. Other views are
					// added as given.
					if (item instanceof ImageView) {
						((ImageView) item).setColorFilter(theme.colorForKey("Picker.IconColor"));
					}
					addView(item);
				}
			}
			
			layoutItems();					
		}
	}
	

	public void layoutItems()
	{
		if (_items != null)
		{
			PPMTheme theme = PPMTheme.currentTheme();			
			// Items are right-aligned: x starts at the right edge less the toolbar gutter and
			// moves left past each item plus half the button spacing. With width 300, gutter 10,
			// spacing 8, and items A (40) then B (30), B lands at 260 and A at 216.
			float x = getWidth() - theme.toolbarGutter(), y = theme.scaleToDisplayDensity(10);
			
			// Traverse the items in reverse.
			ArrayList reversed = new ArrayList(_items);
			Collections.reverse(reversed);
			
			for (Object i : reversed) 
			{
				View item = (View) i;
				Rect frame = new Rect(0, 0, item.getWidth(), item.getHeight());
				
				// Set the right origin for the next item.
				x -= frame.size.width;
				frame.origin.x = x;
				frame.origin.y = y;
				
				ViewUtils.setViewFrame(item, frame);
				x -= 0.5 * theme.buttonSpacing();
			}
		}

	}
	
	
	/*
	 * Rendering
	 */
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		if (!isInEditMode())
		{
			Size size = new Size(getWidth(), getHeight());
			// The logo and items are placed from getWidth and getHeight, so they are redone only
			// when the size differs from the one saved at the last pass.
			if (!lastLayoutSize.equals(size))
			{
				lastLayoutSize = size;
				layoutLogo();
				layoutItems();
			}
		}
	}

	/*
	 * Standard Control implementation
	 */
	
	@Override
	public void addActionForControlEvents(Object target, String action, int controlEvents)
	{
		em.addActionForControlEvents(target, action, controlEvents);
	}
	
	@Override
	public void removeActionForControlEvents(Object target, String action,
			int controlEvents)
	{
		em.removeActionForControlEvents(target, action, controlEvents);
	}
	
	@Override
	public void sendActionsForControlEvents(int controlEvents)
	{
		em.sendActionsForControlEvents(controlEvents, this);
	}
	
	public void sendActionsForControlEvent(int controlEvents, Object sender)
	{
		em.sendActionsForControlEvents(controlEvents, sender);
	}
	
}
