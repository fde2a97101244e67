/*
 * Supplies layout sizes, colours, fonts and pre-styled views for the app's screens, all read from
 * theme entries. Most lookups build a key as "<name>.<Property>" and pass it to colorForKey or
 * fontForKey. Where a colour comes back as NO_COLOR, a contrast colour from PPMColorUtils is used
 * instead. Sizes pick a phone or a tablet base value by isPhone and then scale it for the display.
 * currentTheme keeps one shared instance in Theme.sharedInstance, and registerContentFonts turns
 * the theme's "Content Fonts" entries into CSS rewrites that point at bundled assets.
 */
package com.altero.pugpig.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.PPMRewritingFileURLCache;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.PPMColorUtils;
import com.altero.pugpig.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PPMTheme extends Theme {

	@Override
	public Object init() {
		return super.init();
	}
	
	public static PPMTheme currentTheme()
	{
		// Created on the first call and reused afterwards; the cast requires that anything already
		// stored in Theme.sharedInstance is a PPMTheme.
		if (Theme.sharedInstance == null)
			Theme.sharedInstance = (PPMTheme)(new PPMTheme().init());
		return (PPMTheme)Theme.sharedInstance;
	}
	
	// numeric constants
	
	float outerGutter() { 
		// Each size below is a base value, phone first and tablet second, passed through
		// scaleToDisplaySize; for example outerGutter starts from 16 on a phone and 72 otherwise.
		return scaleToDisplaySize(isPhone ? 16 : 72); 
	}
	
	float upperGutter() { 
		return scaleToDisplaySize(isPhone ? 20 : 16); 
	}
	
	float toolbarGutter() { 
		return scaleToDisplaySize(isPhone ? 6 : 16); 
	}
	
	float gridGutter() { 
		return scaleToDisplaySize(isPhone ? 16 : 36); 
	}
	
	float tocGutter() { 
		return scaleToDisplaySize(20); 
	}
	
	float tocIconSize() { 
		return scaleToDisplaySize(30); 
	}
	
	float tocIconMargin() { 
		// Tied to tocGutter, so changing that gutter moves the icon margin too.
		return tocGutter();  
	}
	
	float documentStateLabelHeight() { 
		return scaleToDisplaySize(32); 
	}
	
	float documentNameLabelHeight() { 
		return scaleToDisplaySize(isPhone ? 24 : 32); 
	}
	
	float documentBorder() { 
		return scaleToDisplaySize(isPhone ? 2 : 8); 
	}

	float buttonHeight() { 
		return scaleToDisplaySize(isPhone ? 28 : 36); 
	}
	
	public float buttonWidth() { 
		return scaleToDisplaySize(isPhone ? 160 : 120); 
	}
	
	float buttonSpacing() { 
		return scaleToDisplaySize(isPhone ? 6 : 16); 
	}
	
	float tocSelectedLineWidth() { 
		return scaleToDisplaySize(6); 
	} 
	
	float settingsMenuWidth() { 
		return scaleToDisplaySize(320); 
	};
	
	float settingsSelectedLineWidth() { 
		return scaleToDisplaySize(6); 
	}
	
	float tableViewLabelGutter() { 
		return scaleToDisplaySize(isPhone ? 24 : 72); 
	}; 
	
	float settingsHeaderHeight() { 
		return scaleToDisplaySize(isPhone ? 24 : 100); 
	}
	
	float settingsGutter() { 
		return scaleToDisplaySize(isPhone ? 16 : 72); 
	}; 
	
	float settingsSpacing() { 
		return scaleToDisplaySize(10); 
	}; 
	
	float actionsViewSpacing() { 
		return scaleToDisplaySize(isPhone ? 8 : 4); 
	}

	public float toolbarHeight() { 
		// Unlike the sizes above, this uses scaleToDisplayDensity and has one base value for
		// phones and tablets.
		return scaleToDisplayDensity(42); 
	};
	
	
	int defaultLinkColor()
    {
        return PPMColorUtils.colorWith(0, 122.0f/255.0f, 1,1);
    }
	
	public Button buttonWithName(String name, Rect frame, int bgColor)
	{
		Button button = new Button(Application.context());
		
		// set properties from theme data

		ViewUtils.setViewFrame(button, frame);
		
		// Keys are built from name, so a name of "X" reads "X.Font", "X.BackgroundColor",
		// "X.OutlineColor" and "X.TextColor".
		Font buttonFont = fontForKey(String.format("%s.Font", name));
		button.setTypeface(buttonFont.typeface);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFont.size);
		
		// Background and outline colours are applied as returned, with no fallback when the theme
		// has no value.
		int backgroundColor = colorForKey(String.format("%s.BackgroundColor", name));
		int outlineColor = colorForKey(String.format("%s.OutlineColor", name));
		int textColor = colorForKey(String.format("%s.TextColor", name));
		
		// Text colour fallback order: the theme's value first, then a contrast colour for the
		// button's own background, then a contrast colour for bgColor. NO_COLOR from the theme
		// moves to the next step.
		if (textColor == NO_COLOR) {
			if (backgroundColor != NO_COLOR) {
				textColor = PPMColorUtils.textColorForBackgroundColor(backgroundColor);
			}
			else {
				textColor = PPMColorUtils.textColorForBackgroundColor(bgColor);
			}
		}
		
		// The casts below require R.drawable.border to load as a GradientDrawable; its fill and
		// 1-pixel stroke are then replaced with the theme colours.
		button.setBackgroundResource(R.drawable.border);
		((GradientDrawable)button.getBackground()).setColor(backgroundColor);
		((GradientDrawable)button.getBackground()).setStroke(1, outlineColor);
		button.setTextColor(textColor);
		button.setHighlightColor(PPMColorUtils.highlightColorForColor(backgroundColor));
		// Font padding and view padding are removed so the text is laid out inside the frame
		// passed in.
		button.setIncludeFontPadding(false);
		button.setPadding(0, 0, 0, 0);
		
		return button;
	}
	
	/**
	 * When "<name>.TextColor" is NO_COLOR, the text colour is a contrast colour for bgColor.
	 */
	public Label labelWithName( String name, float size, int bgColor)
	{
		Label label = new Label(Application.context());
		// The contrast colour is worked out up front and used only when the theme has no
		// "<name>.TextColor".
		int backupColor = PPMColorUtils.textColorForBackgroundColor(bgColor);
		int textColor = colorForKey(String.format("%s.TextColor", name));
		
		if (textColor == NO_COLOR) textColor = backupColor;
	
		label.setTextColor(textColor);
		label.setBackgroundColor(0);	// transparent background

		label.setFont(fontForKey(String.format("%s.Font", name), size));
		label.setGravity(4);
		label.setMaxLines(1);
		label.setEllipsize(TextUtils.TruncateAt.END);
		return label;
	}
	
	////////////////////////
	// styling utilities
	
	// apply properties for a navigation bar belonging to the class to which name belongs
	public void styleNavigationBar(PPMNavigationBar navBar, String name)
	{
		
		// The bar's background colour is also what the title label contrasts against when it has
		// no text colour of its own.
		int backgroundColor = colorForKey(String.format("%s.BackgroundColor", name));
		navBar.setBackgroundColor(backgroundColor);
		navBar.setTintColor(colorForKey(String.format("%s.TintColor", name)));
		// The title comes from the shared theme instance rather than this one; String.format("%s",
		// name) yields name unchanged.
		navBar.setTitle(PPMTheme.currentTheme().labelWithName(String.format("%s", name), 18, backgroundColor));
		navBar.setTitleGravity(Gravity.CENTER);
	}
	
	public void styleSearchControl(SearchControl searchControl, String name)
	{
		// All keys sit under "<name>.SearchControl", and result rows reuse the control's
		// background colour.
		final int backgroundColor = colorForKey(String.format("%s.SearchControl.BackgroundColor", name));
        final int selectionBackgroundColor = colorForKey(String.format("%s.SearchControl.SelectionBackgroundColor", name));
		
		searchControl.setBackgroundColor(backgroundColor);
		searchControl.setResultBackgroundColor(backgroundColor);
		
		searchControl.setSelectedResultBackgroundColor(selectionBackgroundColor);
	
		// A missing ShowTitle entry (null) shows page titles; a stored value that is not a Boolean
		// makes the cast throw.
		Boolean shouldShowTitles = (Boolean)entryForKey(String.format("%s.SearchControl.ShowTitle", name));
		searchControl.setShowPageTitles(shouldShowTitles == null || shouldShowTitles);
		
		// Title and result text each fall back to a contrast colour for the control background
		// when the theme gives none.
		int titleColor = colorForKey(String.format("%s.SearchControl.Title.TextColor", name));
		if (titleColor == NO_COLOR) {
			titleColor = PPMColorUtils.textColorForBackgroundColor(backgroundColor);
		}
		
		searchControl.titleLabel().setTextColor(titleColor);
		
        int textColor = colorForKey(String.format("%s.SearchControl.TextColor", name));
		if (textColor == NO_COLOR) {
			textColor = PPMColorUtils.textColorForBackgroundColor(backgroundColor);
		}

		searchControl.resultLabel().setTextColor(textColor);
	}
	
	// load a series of animated images from resources with name baseName1, baseName2, ...
	Bitmap[] animationImages(String baseName)
	{
		// Frames are numbered from 1 and read until a name has no drawable or fails to decode, so
		// "spin1" to "spin3" give three bitmaps, while a missing "spin2" stops the series after
		// "spin1".
		ArrayList<Bitmap> images = new ArrayList<Bitmap>();
		int i = 1;
		int resID;
		while ((resID = Application.context().getResources().getIdentifier(baseName + i, "drawable", Application.context().getPackageName())) != 0) {
			Bitmap b = BitmapFactory.decodeResource(Application.context().getResources(), resID);
			if (b == null) break;
			images.add(b);
			i++;
		}
		
		// No frames gives null rather than an empty array.
		if (images.size() == 0) return null;
		return images.toArray(new Bitmap[images.size()]);
	}
	
	///////////////////////////////
	// settings-related drawing
	
	public int settingsHeaderColor ()
	{
		// Settings text colours fall back to contrast against Settings.BackgroundColor, except
		// link colours, which fall back to defaultLinkColor.
		int headerColor = colorForKey("Settings.Title.TextColor");
		
		if (headerColor == NO_COLOR ) {
			headerColor = PPMColorUtils.textColorForBackgroundColor(settingsBackgroundColor());
		}
		
		return headerColor;
	}
	
	public int settingsBackgroundColor ()
	{
		return colorForKey("Settings.BackgroundColor");
	}
	
	public int settingsTextColor ()
	{
		int textColor = colorForKey("Settings.TextColor");
		
		if (textColor == NO_COLOR) {
			textColor = PPMColorUtils.textColorForBackgroundColor(settingsBackgroundColor());
		}
		
		return textColor;
	}
	
	public int settingsLinkTextColor ()
	{
		int linkTextColor = colorForKey("Settings.LinkTextColor");
		

		if (linkTextColor == NO_COLOR) {
			linkTextColor = defaultLinkColor();
		}
		
		return linkTextColor;
	}
	
	TextView settingsCopyWithText(String text, Size maxBounds)
    {
        int backgroundColor = settingsBackgroundColor();
        int textColor = settingsTextColor();
		int headerColor = settingsHeaderColor();
        Font font = fontForKey("Settings.Font");
        // The label's frame is sized to the text measured with the settings font inside maxBounds.
        Size size = StringUtils.stringSizeWithFont(text, font, maxBounds);
		
        TextView label = new TextView(Application.context());
		
		ViewUtils.setViewFrame(label, new Rect(0,0,size.width, size.height));
		
        // The text is parsed as HTML, so tags in it become formatting and links.
        label.setText(Html.fromHtml(text));
        
		label.setTypeface(font.typeface);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
        
        label.setEnabled(false);

		// Same lookup and fallback as settingsLinkTextColor; keep the two in step when changing
		// either.
		int bodyLinkTextColor = colorForKey("Settings.LinkTextColor");
		 
		if (bodyLinkTextColor == NO_COLOR) {
			bodyLinkTextColor = defaultLinkColor();
		}
		
        label.setLinkTextColor(bodyLinkTextColor);
        label.setInputType(19);
		label.setTextColor(textColor);
		label.setBackgroundColor(0); // transparent background
		
		return label;
    }

	TextView textFieldWithName(String name, String placeholder)
    {
        // The font is requested with size 14 and the placeholder measured within 100 by 100
        // bounds.
        Font font = fontForKey(String.format("%s.Font", name),14);
        Size size = StringUtils.stringSizeWithFont(placeholder, font, new Size(100,100));
        TextView textField = new TextView(Application.context());

		// Width is 1.1 times the placeholder width but at least 200, height 1.6 times its height:
		// a 150 by 20 placeholder gives a 200 by 32 frame.
		ViewUtils.setViewFrame(textField, new Rect(0,0, Math.max(size.width * 1.1f, 200), size.height * 1.6f));
		
		textField.setTypeface(font.typeface);
		textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
		textField.setHint(placeholder);
		
		return textField;
    }

	
	void styleButton(final ImageView imageView, final int color)
	{
		// Wraps the view's current drawable so its tint follows view state: color when enabled,
		// and its highlight colour for both the pressed and the disabled state.
		imageView.setImageDrawable(new PPPStateDrawable(imageView.getDrawable(), color, PPMColorUtils.highlightColorForColor(color), PPMColorUtils.highlightColorForColor(color)));
	}
	
	// create an image view showing the specified image, centred
	ImageView buttonWithMonochromeImage(int resId, int backgroundColor)
	{
		ImageView button = new ImageView(Application.context());
		button.setImageResource(resId);
		button.setScaleType(ImageView.ScaleType.CENTER);
		return button;
	}

	///////////////////////
	// Content Fonts
	
	public void registerContentFonts()
	{
		// "Content Fonts" maps each font name to an asset path; entries whose asset cannot be
		// opened are skipped.
		Object contentFonts = themeDict().objectForKey("Content Fonts");
		
		if (contentFonts != null)
		{
			Dictionary fontDict = (Dictionary)contentFonts;
			for ( String key : fontDict.allKeys() ) 
			{
                String fontURL = assetURLIfExists((String)fontDict.objectForKey(key));
                
                if (fontURL != null)
                {
					Helper.Log("Rewriting font %s to %s", key, fontURL);;
					// In CSS files, local('Key') or local("Key") becomes a url() of the asset; the
					// \1 backreference makes the closing quote match the opening one. The key goes
					// into the pattern unescaped, so regex characters in it act as pattern syntax.
					PPMRewritingFileURLCache.addRewrite(".*\\.css", "local\\s*\\(\\s*(['\"])"+key+"\\1\\s*\\)", "url('"+fontURL+"')");
                }
			}
		}
    }
	
	public String assetURLIfExists(String relativePath)
    {	
		// Existence is tested by opening the asset; success returns the android_asset URL for the
		// path, and an IOException is logged and gives null.
		AssetManager assetsManager = Application.context().getResources().getAssets();
		InputStream s;
		String assetURL = null;
		try {
			s = assetsManager.open(relativePath);
			assetURL = "file:///android_asset/" + relativePath;
			// The stream is only a probe and is closed at once; if closing throws, the URL is
			// already set and still returned.
			s.close();
		} catch (IOException e) {
			Helper.Log("Asset not found: %s", relativePath);
		}
		return assetURL;
	}

	float documentButtonsSpace() 
	{
		// Half the scaled button height, e.g. half of scaleToDisplaySize(28) on a phone.
		return buttonHeight() * 0.5f; 
	}
	
}
