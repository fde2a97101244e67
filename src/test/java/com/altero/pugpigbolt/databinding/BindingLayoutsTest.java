/*
 * Finds every data-binding layout through the generated mapper, then inflates each one, binds a
 * validated stock theme to it, and checks that every view field is filled. Failures are collected
 * rather than thrown, so one run reports them all. The two plain layouts are inflated directly,
 * and the number of binding layouts checked must match the known total.
 */
package com.altero.pugpigbolt.databinding;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.DataBinderMapperImpl;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every data-binding layout, built by the app's resource step, inflates through DataBindingUtil
 * into its Binding class with all of that class's views found, and binds the stock theme
 * (validated, so every image and font it names exists); the two plain layouts inflate.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    @Test
    public void everyLayoutInflatesAndBindsTheStockTheme() throws Exception {
        App.INSTANCE.initForTesting(RuntimeEnvironment.getApplication());
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        BoltBundle bundle = new BoltBundle(0);
        // The fourth argument, true, selects the validating constructor.
        BoltTheme theme = new BoltTheme(bundle, new BoltConfig(bundle), "theme.json", true);
        List<String> failures = new ArrayList<>();
        int n = 0;
        // The 34 layouts the app's mapper knows, found by their root tags.
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // R.layout's public static int fields give each layout's name and id.
        for (Field f : R.layout.class.getFields()) {
            int layoutId = f.getInt(null);
            // A layout counts only if the mapper maps its tag back to the same id;
            // activity_tabcontainer, for example, gives "layout/activity_tabcontainer_0". Any
            // other layout is skipped.
            if (mapper.getLayoutId("layout/" + f.getName() + "_0") != layoutId) continue;
            n++;
            try {
                // The FrameLayout parent supplies layout params, and nothing is attached to it.
                ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), layoutId, new FrameLayout(context), false);
                // BR.theme sets the theme variable without knowing each Binding class's type.
                binding.setVariable(BR.theme, theme);
                binding.executePendingBindings();
                // The instance is the generated Impl subclass, so the view fields are read from
                // its superclass. A null field means a view the binding expects was not found.
                for (Field view : binding.getClass().getSuperclass().getFields()) {
                    if (view.get(binding) == null) failures.add(f.getName() + "." + view.getName() + " not found");
                }
            } catch (Throwable t) {
                // Any Throwable is caught so one broken layout does not hide failures in the rest.
                failures.add(f.getName() + ": " + t);
            }
        }
        // These two layouts have no binding; an exception here fails the test directly.
        LayoutInflater.from(context).inflate(R.layout.fragment_scrubber, new FrameLayout(context), false);
        LayoutInflater.from(context).inflate(R.layout.view_scrubber_item, new FrameLayout(context), false);
        // The assertion message joins all failures, one per line.
        assertEquals(String.join("\n", failures), 0, failures.size());
        // Guards against layouts being skipped by the mapper check, which would otherwise pass
        // silently.
        assertEquals(34, n);
    }
}
