/*
 * A full-screen, swipeable gallery (action_global_image_gallery_fragment). Arguments: "images", a
 * JSON array of {url, caption, copyright}, and "index", the image to start at. Each page is a
 * GalleryImageFragment given its url, caption, copyright and an "n / total" count.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentImageGalleryBinding;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageGalleryFragment extends Fragment {

    static final String ARG_IMAGES = "images";
    static final String ARG_INDEX = "index";

    private FragmentImageGalleryBinding binding;
    /**
     * Starts empty, so a missing or malformed "images" argument gives a pager with no pages
     * instead of a null array.
     */
    private JSONArray images = new JSONArray();
    /**
     * The page to show when the view is built. onDestroyView updates it from the pager, so a view
     * rebuilt while the fragment lives reopens on the last page shown.
     */
    private int index;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The saved values are copied over the arguments bundle itself, so a saved index wins over
        // the starting index; the images still come from the arguments.
        if (savedInstanceState != null) args.putAll(savedInstanceState);
        try {
            String json = args.getString(ARG_IMAGES);
            images = json != null ? new JSONArray(json) : new JSONArray();
        } catch (JSONException e) {
            App.getLog().w("ImageGalleryFragment: malformed images");
        }
        // Clamps the index into the pages that exist. With 5 images and index 9, min(9, 4) gives
        // 4; with no images the upper bound is 0; a negative index becomes 0.
        index = Math.max(0, Math.min(args.getInt(ARG_INDEX, 0), Math.max(0, images.length() - 1)));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_image_gallery, container, false);
        binding.setTheme(App.getTheme());
        binding.getRoot().setBackgroundColor(Color.BLACK);
        ThemeUtils.themeStatusBar(requireActivity().getWindow(), Color.BLACK);

        binding.galleryPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                JSONObject image = images.optJSONObject(position);
                Bundle pageArgs = new Bundle();
                pageArgs.putString("url", image != null ? image.optString("url") : null);
                pageArgs.putString("caption", image != null ? image.optString("caption") : "");
                pageArgs.putString("copyRightMessage", image != null ? image.optString("copyright") : "");
                // A count is shown only for more than one image, e.g. the third of five pages gets
                // "3 / 5"; a single image gets an empty string.
                pageArgs.putString("countMessage", images.length() > 1
                        ? String.format(Locale.getDefault(), "%d / %d", position + 1, images.length()) : "");
                GalleryImageFragment page = new GalleryImageFragment();
                page.setArguments(pageArgs);
                return page;
            }

            @Override
            public int getItemCount() {
                return images.length();
            }
        });
        // Set after the adapter exists so the position is valid; false jumps straight there
        // instead of scrolling from page 0.
        binding.galleryPager.setCurrentItem(index, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getAnalytics().setScreen("/gallery");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Falls back to the index stored in onDestroyView when the view is already gone.
        outState.putInt(ARG_INDEX, binding != null ? binding.galleryPager.getCurrentItem() : index);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (binding != null) index = binding.galleryPager.getCurrentItem();
        binding = null;
    }
}
