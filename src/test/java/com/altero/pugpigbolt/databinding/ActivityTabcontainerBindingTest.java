/*
 * Inflates the tab screen's layout with the AppTheme style and binds a BoltTheme built from stock
 * bundle 0 and its config. It then checks that the outer frame's background comes from the theme's
 * timeline_backgroundColour.
 */
package com.altero.pugpigbolt.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.util.ColourUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tab screen's layout inflated through DataBindingUtil, as TabContainerActivity does, with the
 * theme App.setActiveBundle builds from the stock bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabcontainerBindingTest {

    private Context context;

    @Before
    public void setUp() {
        // The App must be initialised before BoltBundle and BoltConfig are built in the test.
        App.INSTANCE.initForTesting(RuntimeEnvironment.getApplication());
        // Wrapping in AppTheme lets the layout's theme attributes resolve during inflation.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    @Test
    public void stockThemeBackgroundReachesTheOuterFrame() {
        BoltBundle bundle = new BoltBundle(0);
        BoltTheme theme = new BoltTheme(bundle, new BoltConfig(bundle), "theme.json");

        ActivityTabcontainerBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.activity_tabcontainer, null, false);
        binding.setTheme(theme);
        // Applies the binding expressions at once; without it the background would not be set yet
        // when it is read.
        binding.executePendingBindings();

        // The layout's root view is itself the outer frame.
        assertSame(binding.getRoot(), binding.outerFrame);
        // The cast expects a ColorDrawable; any other background fails the test with a
        // ClassCastException.
        int background = ((ColorDrawable) binding.outerFrame.getBackground()).getColor();
        // The stock theme.json value, not the transparent colour an unset theme leaves.
        assertEquals(ColourUtils.parseColour(theme.json.optString("timeline_backgroundColour")), background);
        // Rules out a pass where both sides are 0.
        assertNotEquals(0, background);
    }
}
