/*
 * Inflates activity_tabcontainer without data binding before each test, then tests
 * ActivityTabcontainerBinding.bind against the root view's tag. The built tag binds, and views are
 * found by id. An altered tag or no tag is refused with exact messages.
 */
package com.altero.pugpigbolt.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The root tag that the build writes into each data-binding layout, checked by
 * com.altero.pugpigbolt.DataBinderMapperImpl when a Binding class binds a view.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutTagTest {

    /**
     * Inflated afresh before each test, so a tag changed by one test does not carry into the next.
     */
    private View root;

    @Before
    public void setUp() {
        App.INSTANCE.initForTesting(RuntimeEnvironment.getApplication());
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // A plain inflation: the view carries the layout's tag but no binding yet.
        root = LayoutInflater.from(context).inflate(R.layout.activity_tabcontainer, null, false);
    }

    @Test
    public void builtLayoutCarriesItsTagAndBinds() {
        // The tag has the form "layout/" + layout name + "_0".
        assertEquals("layout/activity_tabcontainer_0", root.getTag());
        // bind reads the root's tag before taking views from it.
        ActivityTabcontainerBinding binding = ActivityTabcontainerBinding.bind(root);
        // The root itself is the outer frame, matching the binding's field.
        assertSame(root, binding.outerFrame);
        // The navigation bar field is the view found under the root by its id.
        assertSame(root.findViewById(R.id.navigationbar), binding.navigationbar);
    }

    @Test
    public void mistypedTagIsRefused() {
        // The single extra underscore is enough for the tag to be rejected.
        root.setTag("layout/activity_tab_container_0");
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> ActivityTabcontainerBinding.bind(root));
        assertEquals("The tag for activity_tabcontainer is invalid. Received: layout/activity_tab_container_0", error.getMessage());
    }

    @Test
    public void missingTagIsRefused() {
        // A null tag meets a different check and message from a wrong tag.
        root.setTag(null);
        RuntimeException error = assertThrows(RuntimeException.class, () -> ActivityTabcontainerBinding.bind(root));
        assertEquals("view must have a tag", error.getMessage());
    }
}
