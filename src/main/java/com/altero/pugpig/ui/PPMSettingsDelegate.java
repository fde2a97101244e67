package com.altero.pugpig.ui;

import com.altero.pugpig.app.ViewController;

import java.util.ArrayList;

/**
 * Supplies the section names, the title and a view controller for each index to a settings viewer.
 */
public interface PPMSettingsDelegate {

	public ArrayList sectionNames(); // List of strings.
	public ArrayList shortSectionNames(); // Shorter versions of the strings.
	public String title(); // The title of the viewer.
	public ViewController viewControllerForIndex(int idx);
}
