/*
 * Builds one Button for each drawable resource ID in the item list and sizes each button to its
 * decoded bitmap. The buttons are placed edge to edge, left to right. A tap turns the button's
 * position in the list into the selected index, which makes that button unclickable, re-tints
 * every button and notifies listeners through the EventManager. The colour setters re-tint only
 * when a value actually changes. setItems must run before selection or tinting has any buttons to
 * act on.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A row of image buttons, one of which can be selected at a time.
 */
public class PPMSegmentedControl extends RelativeLayout implements Control
{
	/**
	 * Drawable resource IDs as Integers, one per segment. _buttons holds the matching Button at
	 * the same index, which is how a click is turned back into an index.
	 */
	private ArrayList _items;
	private ArrayList _buttons; 
	/**
	 * Index of the selected segment. It is null until set, and selectedItem() then reports 0.
	 */
	private Integer _selectedItem;
	private int _normalColor, _highlightedColor, _selectedColor;
	
	private EventManager em = new EventManager(this);

	public PPMSegmentedControl(Context context)
	{
		super(context);
		initControl();
	}
	
	public PPMSegmentedControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initControl();
	}

	public PPMSegmentedControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initControl();
	}
	
	public void initControl()
	{
	}
	
	/*
	 * Accessor methods
	 */
	
	public ArrayList items() {return _items;}
	public ArrayList buttons() {return _buttons;}
	public void setButtons(ArrayList buttons) {_buttons = buttons;}

	public Integer selectedItem() {return _selectedItem == null ? 0 : _selectedItem;}
	public void setSelectedItem(Integer _selectedItem) {this._selectedItem = _selectedItem;}

	public int normalColor() {return _normalColor;}
	public int highlightedColor() {return _highlightedColor;}
	public int selectedColor() {return _selectedColor;}

	
	@SuppressWarnings("unchecked")
	public void setItems(ArrayList items)
	{
		// This is an identity comparison, so passing the same list object again does nothing even
		// if its contents have changed. A new list is needed to rebuild the buttons.
		if (items != _items)
		{
			if (_buttons != null)
			{
				// Old buttons are detached from their parent before the list is dropped, so no
				// stale segment stays on screen.
				for (int i = 0; i < _buttons.size(); i++)
				{
					Button button = (Button) _buttons.get(i);
					((ViewGroup)button.getParent()).removeView(button); 
				}
				setButtons(null);
			}			
			
			_items = items;
			
			if (_items != null)
			{
				setButtons(new ArrayList());
				
				for (int i = 0; i < _items.size(); i++)
				{
					Button button = new Button(getContext());
					// Each item must be an Integer resource ID. The same ID supplies the button
					// background and, decoded as a bitmap, the button's natural width and height.
					int resourceID = (Integer)_items.get(i);
					
					button.setBackgroundResource(resourceID);
					Bitmap bm = BitmapFactory.decodeResource(getResources(), resourceID);
					
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							buttonSelected(v);
						}
					});
					
					_buttons.add(button);
					
					ViewUtils.addSubview(this, button, new Rect(0,0, bm.getWidth(), bm.getHeight()));					
				}
			}

			// This runs after both clearing and rebuilding. With a null list, _buttons stays null
			// and there is nothing to tint or place.
			if (_buttons != null)
			{
				updateButtonImages();
				layoutItems();		
			}
		}
	}
	
	public void setSelectedItem(int selectedItem)
	{
		// While nothing is selected, selectedItem() reports 0, so a call with 0 then changes
		// nothing and sends no event.
		if (selectedItem != selectedItem())
		{
			// Make the previously selected button clickable again, if it's there.
			if (_buttons != null && selectedItem() >= 0 && selectedItem() < _buttons.size())
				((Button) _buttons.get(selectedItem())).setClickable(true);

            // Clickability is restored on the old button before the field changes, because both
            // range checks read the index through selectedItem().
            _selectedItem = selectedItem;
					
			// Make the newly selected button unclickable, if it's there.
			if (_buttons != null && selectedItem() >= 0  && selectedItem() < _buttons.size())
				((Button) _buttons.get(selectedItem())).setClickable(false);

            updateButtonImages();
			
			// Listeners registered for event code 2 are notified, with this control as sender,
			// only when the index really changed.
			sendActionsForControlEvents(2);	
		}
	}
	
	public void setNormalColor(int normalColor)
	{
		if (normalColor != normalColor())
		{
			_normalColor = normalColor;
			updateButtonImages();
		}
	}

	public void setHighlightedColor(int highlightedColor)
	{
		if (highlightedColor != highlightedColor())
		{
			_highlightedColor = highlightedColor;
			updateButtonImages();
		}		
	}
	
	public void setSelectedColor(int selectedColor)
	{
		if (selectedColor != selectedColor())
		{
			_selectedColor = selectedColor;
			updateButtonImages();
		}		
	}
	
	/*
	 * Layout
	 */
	
	private void layoutItems()
	{
		float x = 0, height = 0;

		// Buttons are placed from x = 0 in list order, so with widths 40 and 60 the second button
		// starts at 40. The tallest height seen is kept in height.
		for (int i = 0; i < _buttons.size(); i++)
		{
			Button button = (Button) _buttons.get(i);
			// Resize all the items.
			Rect frame = new Rect(button.getLeft(), button.getTop(), button.getWidth(), button.getHeight());
			// Set the X origin.
			frame.origin.x = x;
			ViewUtils.setViewFrame(button, frame);
			// Track the X origin and height.
			x += frame.size.width;
			if (frame.size.height > height)
				height = frame.size.height;
		}
	}
	
	
	/*
	 * UI event handling
	 */
	
	/**
	 * Notifies the control that an item has been selected.
	 * 
	 * @param sender The clicked button.
	 */
	private void buttonSelected(Object sender)
	{
		// indexOf matches the clicked view against _buttons, so the view's position in the list
		// becomes the selected index.
		int selectedItem = _buttons.indexOf(sender);
		setSelectedItem(selectedItem);
	}
	
	/*
	 * Rendering
	 */
	
	private void updateButtonImages()
	{
		// The loop runs over items() but reads _buttons at the same index, relying on setItems
		// keeping both lists the same length.
		for (int i = 0; items() != null && i < items().size(); i++)
		{
            final Button button = (Button) _buttons.get(i);

            button.getBackground().clearColorFilter();
            
            // Tint the selected button with the selected colour, the others with the normal colour.
            if (i == selectedItem()) {
                // SRC_ATOP draws the tint only over the background's opaque pixels, so the image
                // keeps its shape while its colour changes.
                button.getBackground().setColorFilter(selectedColor(), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                button.getBackground().setColorFilter(normalColor(), PorterDuff.Mode.SRC_ATOP);
            }
            button.setHighlightColor(highlightedColor());
            button.invalidate();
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


    /**
     * Unlike sendActionsForControlEvents, this lets the caller name a sender other than this
     * control.
     */
    public void sendActionsForControlEvent(int controlEvents, Object sender)
    {
        em.sendActionsForControlEvents(controlEvents, sender);
    }

}
