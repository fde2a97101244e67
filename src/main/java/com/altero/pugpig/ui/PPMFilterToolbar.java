/*
 * A row of tab buttons, one per filter registered through addFilterNamed. Each button sits in
 * _filterButtons at the same index as its predicate in _filterBlocks, so one index identifies
 * both. Clicking a button selects it, restyles every button from the current theme's
 * Picker.FilterTabs colours and fires control event 2 to listeners held by the EventManager.
 * documentsForFilterIndex runs the matching predicate over the shared DocumentManager's documents.
 * The buttons are laid out again from the left each time one is added.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.util.PPMStringUtils;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class PPMFilterToolbar extends RelativeLayout implements PPMDocumentPickerFilterManager {
    /**
     * Index-aligned with _filterButtons: entry i is the predicate behind button i.
     */
    private ArrayList _filterBlocks;
    private ArrayList _filterButtons;
    private Button _pickerSelector;
    /**
     * Null until a button is selected, so currentFilterIndex reports -1 before any selection.
     */
    private Button _selectedItem;

    private EventManager em = new EventManager(this);

    public PPMFilterToolbar(Context context) {
        super(context);
        initToolbar();
    }
    
    public PPMFilterToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToolbar();
    }
    
    public PPMFilterToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initToolbar();
    }
    
    /**
     * All three constructors call this, so both lists exist before any filter can be added.
     */
    private void initToolbar() {
        if (this.isInEditMode())
            Application.initialiseInEditModeForView(this);
        
        _filterBlocks = new ArrayList();
        _filterButtons = new ArrayList();
    }    
    
    // MARK: Filtering
    
    @Override
    public void addFilterNamed(String filterName, final PPMDocumentPickerFilter block) {    
        Button button = new Button(getContext());
        button.setText(filterName);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                setSelectedItem((Button)v); 
            }
        });
        
        formatFilterButton(button);

        // The button and its predicate are appended together to keep the two lists index-aligned.
        _filterButtons.add(button);
        _filterBlocks.add(block);
        
        this.addView(button);
        
        // Lays out every button again, not just the new one, so the row stays contiguous.
        placeFilterButtons();
    }
    
    /**
     * Places buttons left to right starting at the theme's outer gutter, each frame sized from
     * twice the measured text. The next x advances by the button's getWidth, which is the width
     * from its last layout pass rather than the frame just set, plus the theme's button spacing.
     */
    void placeFilterButtons() {
        PPMTheme theme = PPMTheme.currentTheme();
        
        Point insertionPoint = new Point(theme.outerGutter(), 0);
        Iterator iter = _filterButtons.iterator();
        float buttonSpacing = theme.buttonSpacing();
        
        while (iter.hasNext()) {
            Button button = (Button)iter.next();
            button.setPadding(0,0,0,0);
            Size buttonSize = PPMStringUtils.stringSizeWithFont(button.getText().toString(), 
                                                                new Font(button.getTypeface(), button.getTextSize()), 
                                                                new Size(1000,1000));

            Rect frame = new Rect(insertionPoint.x, 
                                  getHeight() - buttonSize.height + theme.buttonSpacing(), 
                                  buttonSize.width*2, 
                                  buttonSize.height*2);
            // Pins every button to the toolbar's top edge, replacing the y computed just above.
            frame.origin.y = 0;
            ViewUtils.setViewFrame(button, frame);
            
            insertionPoint.x = insertionPoint.x + button.getWidth() + buttonSpacing;
        }
    }
    
    /**
     * Applies the theme font, text and highlight colours. The background starts transparent and
     * takes the theme colour only when that colour is not 65793. Returns the text size measured
     * with the theme font.
     */
    Size formatFilterButton(Button button) {
        PPMTheme theme = PPMTheme.currentTheme();
        Font buttonFont = theme.fontForKey("Picker.FilterTabs.Font");
        button.setTypeface(buttonFont.typeface);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFont.size);
        button.setTextColor(theme.colorForKey("Picker.FilterTabs.TextColor"));
        button.setBackgroundColor(0x00000000); //Transparent
        int backcolor = theme.colorForKey("Picker.FilterTabs.BackgroundColor");
        if (backcolor!=65793) 
           button.setBackgroundColor(backcolor); 
        button.setHighlightColor(theme.colorForKey("Picker.FilterTabs.SelectionTextColor"));
        button.setGravity(Gravity.CENTER);
        return StringUtils.stringSizeWithFont(button.getText().toString(), buttonFont, new Size(1000.0f,1000.0f));
    }
    
    /**
     * Reselecting the current button does nothing, so listeners get no repeat event. Otherwise the
     * selected button gets selection colours, keeping its background when the theme gives 65793.
     * Every other button gets the normal text and background colours.
     */
    public void setSelectedItem(Button newSelectedItem) {
        if (newSelectedItem!=_selectedItem) {
            _selectedItem = newSelectedItem;
            PPMTheme theme = PPMTheme.currentTheme();
            
            Iterator iter = _filterButtons.iterator();
            
            while (iter.hasNext()) {
                Button button = (Button)iter.next();
                if (button==_selectedItem) {
                    button.setTextColor(theme.colorForKey("Picker.FilterTabs.SelectionTextColor"));
                    int backcolor = theme.colorForKey("Picker.FilterTabs.SelectionBackgroundColor");
                    if (backcolor!=65793) 
                       button.setBackgroundColor(backcolor); 
                }
                else {
                    button.setTextColor(theme.colorForKey("Picker.FilterTabs.TextColor"));
                    int backcolor = theme.colorForKey("Picker.FilterTabs.BackgroundColor");
                    button.setBackgroundColor(backcolor); 
                }
            }
            
            // Notifies actions registered through addActionForControlEvents for event value 2,
            // with this toolbar as sender.
            sendActionsForControlEvents(2);
        }
    }
    
    /**
     * Returns -1 when nothing is selected.
     */
    public int currentFilterIndex() { return _filterButtons.indexOf(_selectedItem); }
    /**
     * An out-of-range index is ignored and fires no event.
     */
    public void setCurrentFilterIndex(int newSelectedIndex) {
        if (newSelectedIndex>=0&&newSelectedIndex<_filterButtons.size())
            setSelectedItem((Button)_filterButtons.get(newSelectedIndex));
    }
    
    /**
     * Returns null for an out-of-range index, unlike the empty list returned when a valid filter
     * matches nothing.
     */
    public ArrayList documentsForFilterIndex(int filterIndex) {
        if (filterIndex>=0&&filterIndex<_filterBlocks.size()) {
            return filteredIssuesWithBlock((PPMDocumentPickerFilter)_filterBlocks.get(filterIndex));
        }
        return null;
    }
    
    /**
     * Keeps the DocumentManager's order; capacity is the full document count, the most that can
     * match.
     */
    ArrayList filteredIssuesWithBlock(PPMDocumentPickerFilter block) {
        ArrayList documents = DocumentManager.sharedManager().documents();
        ArrayList filteredArticles = new ArrayList(documents.size());
        
        Iterator iter = documents.iterator();
        while (iter.hasNext()) {
            Document doc = (Document)iter.next();
            if (block.filter(doc))
                filteredArticles.add(doc);
        }
        
        return filteredArticles;
    }
    
    
    @Override
    public void addActionForControlEvents(Object sender, String selector, int controlEvents) {
        em.addActionForControlEvents(sender, selector, controlEvents);    
    }

    @Override
    public void removeActionForControlEvents(Object sender,String selector, int controlEvents) {
        em.removeActionForControlEvents(sender, selector, controlEvents);    
    }
    
    @Override
    public void sendActionsForControlEvents(int controlEvents) {
        em.sendActionsForControlEvents(controlEvents, this);
    }

    /**
     * Same as sendActionsForControlEvents, but the caller chooses the sender passed to listeners.
     */
    public void sendActionsForControlEvent(int controlEvent, Object sender) {
        em.sendActionsForControlEvents(controlEvent, sender);    
    }
}
