/*
 * Tints one base drawable by view state. onStateChange picks the pressed, normal or disabled
 * colour and applies it as a colour filter, using the colour's alpha as the drawable's alpha.
 */
package com.altero.pugpig.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.PPMColorUtils;

public class PPPStateDrawable extends StateListDrawable 
{
	private int normalColor = Color.BLACK, pressedColor = Color.BLACK, disabledColor = Color.GRAY;
	/**
	 * chosenColor holds the colour last applied, so the filter is reset only when the choice
	 * changes.
	 */
	private int chosenColor = 0x010101;
	
	public PPPStateDrawable(int normalResId, int normalColor)
	{
		init(Application.context().getResources().getDrawable(normalResId), normalColor, PPMColorUtils.disabledColorForColor(normalColor), PPMColorUtils.highlightColorForColor(normalColor), null);
	}
	
	public PPPStateDrawable(int normalResId, int normalColor, int disabledResId)
	{
		// A disabledResId of 0 means no separate disabled drawable.
		init(Application.context().getResources().getDrawable(normalResId), normalColor, PPMColorUtils.disabledColorForColor(normalColor), PPMColorUtils.highlightColorForColor(normalColor), disabledResId == 0 ? null : Application.context().getResources().getDrawable(disabledResId));
	}
	
	public PPPStateDrawable(Drawable baseDrawable, int normalColor, int disabledColor, int pressedColor)
	{
		init(baseDrawable, normalColor, disabledColor, pressedColor, null);
	}
	
	void init(Drawable baseDrawable, int _normalColor, int _disabledColor, int _pressedColor, Drawable disabledDrawable)
	{
		setColors(_normalColor, _disabledColor, _pressedColor);

		final Drawable disabledFinalDrawable = disabledDrawable != null ? disabledDrawable : baseDrawable;
		
		// Entries are matched in order, so the not-enabled entry comes first and the empty set
		// last catches every remaining state.
		addState(new int[]{ -android.R.attr.state_enabled }, disabledFinalDrawable);
		
		addState(new int[]{ android.R.attr.state_selected }, baseDrawable);
		addState(new int[]{ android.R.attr.state_enabled }, baseDrawable);
		addState(new int[]{ android.R.attr.state_pressed }, baseDrawable);
		addState(new int[]{ }, disabledDrawable == null ? baseDrawable : disabledDrawable);
	}

	public void setColors(int _normalColor, int _disabledColor, int _pressedColor)
	{
		normalColor = _normalColor;
		disabledColor = _disabledColor;
		pressedColor = _pressedColor;
		
		onStateChange(super.getState());
	}
	
	public void setColor(int _normalColor)
	{
		setColors(_normalColor, PPMColorUtils.disabledColorForColor(_normalColor), PPMColorUtils.highlightColorForColor(_normalColor));
	}
	
	@Override
	protected boolean onStateChange(int[] stateSet)
	{
		// Pressed wins and ends the scan; enabled alone gives normalColor; with neither, the
		// disabled colour stays, so {enabled, pressed} gives pressedColor.
		int newColor = disabledColor;
		
		for (int state: stateSet) 
		{
			if (state == android.R.attr.state_pressed) 
			{
				newColor = pressedColor;
				break;
			}
			if (state == android.R.attr.state_enabled) 
				newColor = normalColor;

		}
		
		if (newColor != chosenColor)
		{
			// The colour's alpha goes to the drawable and an opaque copy to the SRC_ATOP filter,
			// so 0x80FF0000 draws half-transparent red.
			super.setAlpha(Color.alpha(newColor));
			chosenColor = newColor;
			super.setColorFilter(PPMColorUtils.colorWithAlpha(chosenColor, 0xFF), PorterDuff.Mode.SRC_ATOP);
		}
		
		return super.onStateChange(stateSet);
	}
	
	@Override
	public boolean isStateful() {
		// Always stateful, so state changes always reach onStateChange.
		return true;
	}
}
