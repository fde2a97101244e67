package com.altero.pugpigbolt.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentGalleryImageBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.LayoutDirectionUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Locale;

public class GalleryImageFragment  extends Fragment  {

    /**
     * Read by startFetchImage and its log lines, and set to null in onDestroyView so that a fetch
     * started after that returns at once.
     */
    private String url;

    /**
     * Non-null only from onCreateView until onDestroyView.
     */
    private FragmentGalleryImageBinding binding= null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gallery_image, container, false);
        binding.setTheme(App.getTheme());

        Bundle args;

        // getArguments is null when the fragment has no arguments, and an empty Bundle is then
        // parsed instead.
        if(getArguments() != null) {
            args = getArguments();
        } else {
            args = new Bundle();
        }
        
        // putAll overwrites, so a key present in both bundles takes the saved value.
        if(savedInstanceState!=null) {args.putAll(savedInstanceState);}

        GalleryImageFragmentArgs galleryImageFragmentArgs = GalleryImageFragmentArgs.fromBundle(args);
        url = galleryImageFragmentArgs.getUrl();

        String caption = galleryImageFragmentArgs.getCaption();
        String copyright = galleryImageFragmentArgs.getCopyRightMessage();
        String count = galleryImageFragmentArgs.getCountMessage();

		// The click listener tests for exactly 3 to tell collapsed from expanded, so this value
		// and the ones below must stay in step.
		binding.galleryCaption.setMaxLines(3);
		binding.galleryCaption.setText(caption);
		binding.galleryCopyright.setText(copyright);
		binding.galleryCount.setText(count);

        // Posted so it runs after the first layout pass, because before that getLayout returns
        // null and the truncation would do nothing.
        binding.galleryCaption.post(this::addCaptionCustomTruncation);
        binding.galleryCaption.setOnClickListener(
                view -> {
                    TransitionManager.beginDelayedTransition((ViewGroup) getView(), new AutoTransition());
                    if(binding.galleryCaption.getMaxLines() == 3) {
                        // Restores the original caption, since truncation replaced the text with
                        // the shortened span.
                        binding.galleryCaption.setText(caption);
                        // A caption longer than 100 lines is still cut when expanded.
                        binding.galleryCaption.setMaxLines(100);
                    } else {
                        binding.galleryCaption.setMaxLines(3);
                        addCaptionCustomTruncation();
                    }
                });
        // true asks the fetch to measure the image and pick a sample size first, and 0 forces no
        // sample size.
        startFetchImage(true, 0);
        View root = binding.getRoot();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
            binding.galleryCaptionContainer.setPadding(insets.left, 0, insets.right, insets.bottom);
            positionCopyright();
            // Return CONSUMED if you don't want the window insets to keep passing
            // down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });
        return root;
    }

    /**
     * Cuts the text where layout line index 2 ends, minus the label length and 3 for the ellipsis,
     * so the text keeps its length up to that point. For example, a line end of 150 and a
     * 9-character label give 138 characters, plus 3, plus 9, which is 150. Nothing changes when
     * the layout is missing, when there are fewer than three lines, or when the line end is not
     * greater than the label length plus 3.
     */
    private void addCaptionCustomTruncation(){
        Layout layout = binding.galleryCaption.getLayout();
        if (layout != null && layout.getLineCount() >= 3) {
            String moreText = StringUtils.getLocalisableString(R.string.content_image_caption_viewmore);
            int end = layout.getLineEnd(2);
            CharSequence text = binding.galleryCaption.getText();
            if(end > moreText.length() + 3){
                text = text.subSequence(0, end - moreText.length() -3) + "...";
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(text);
                int start = ssb.length();
                ssb.append(moreText);
                int last = ssb.length();
                BoltTheme.FontStyle fontStyle = App.getTheme().getContent_image_caption_viewmore_fontstyle();
                // start != last skips styling when the label is empty.
                if(fontStyle != null && start != last){
                    fontStyle.applyToSpan(ssb, start, last);
                }

                binding.galleryCaption.setText(ssb);
                // Keeps the collapsed limit at 3, which the click listener checks.
                binding.galleryCaption.setMaxLines(3);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the view hierarchy go, and showImage and hideProgress then skip their view updates.
        binding = null;
        url = null;
    }
    /**
     * In the first stage, reads only the bounds, picks inSampleSize from a 90 MiB budget, rewinds
     * the stream and decodes. A forced sample size applies only in the second stage. A decoded
     * bitmap is shown only if it fits the same budget, and a failed or unsuccessful download logs
     * and hides the spinner.
     */
    void startFetchImage(final boolean firstStage, final int forceSample) {
        if (TextUtils.isEmpty(url)) return;

        App.getDownloader().download(url, (response, e) -> {
            if (response != null) {
                if (response.isSuccessful()) {

                    final BufferedInputStream is =
                            new BufferedInputStream(response.body().byteStream());
                    // Lets the bounds pass read up to 1 MiB and still rewind, and reset may throw
                    // if the header read goes further.
                    is.mark(1048576);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    boolean trySampled = false;

                    if (firstStage) {
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, options);
                        // A zero width or height sets trySampled, which skips the full decode in
                        // this call.
                        trySampled = options.outWidth * options.outHeight == 0;
                        if (!trySampled) {
                            // 90 MiB, that is 94,371,840 bytes.
                            final long maxBytes = 90L * 1024L * 1024L;
                            options.inSampleSize =
                                    BitmapUtils.inSampleSizeByMemoryLimit(maxBytes,
                                            options.outWidth, options.outHeight);
                            // Must be cleared so the next decodeStream returns pixels instead of
                            // only bounds.
                            options.inJustDecodeBounds = false;
                            // An inSampleSize of 1 means full resolution, so the warning fires
                            // only when the image is reduced.
                            if (options.inSampleSize != 1) {
                                String msg = String.format(Locale.US,
                                        "Full screen image bitmap too large (%d x %d) down-sampled x%d",
                                        options.outWidth, options.outHeight, options.inSampleSize);
                                App.getLog().w(msg);
                                App.trackNonFatalException(new Exception(msg));
                            }
                            try {
                                // Goes back to the mark so the full decode reads from the first
                                // byte again.
                                is.reset();
                            } catch (IOException ex) {
                                // Stream can't be rewound: fetch again with the computed sample size
                                startFetchImage(false, options.inSampleSize);
                                // Stops this call from also decoding the unrewound stream.
                                trySampled = true;
                            }
                        }
                    } else if (forceSample > 1) {
                        // Values of 0 or 1 leave full resolution.
                        options.inSampleSize = forceSample;
                    }

                    if (!trySampled) {
                        final Bitmap result = BitmapFactory.decodeStream(is, null, options);
                        if (result != null) {
                            // Checks the real decoded size. For example, 6000 x 4000 at 4 bytes
                            // per pixel is 96,000,000 bytes, which is above the budget, so it is
                            // logged and not shown.
                            if (result.getByteCount() > 90L * 1024L * 1024L) {
                                String msg = String.format(Locale.US,
                                        "Undisplayable full screen image bitmap (%d x %d) sampled x%d",
                                        options.outWidth, options.outHeight, options.inSampleSize);
                                App.getLog().w(msg);
                                App.trackNonFatalException(new Exception(msg));
                            } else {
                                FragmentActivity act = getActivity();
                                if (act != null) {
                                    // showImage checks binding again, since the view may be gone
                                    // by the time this runs.
                                    act.runOnUiThread(() -> showImage(result));
                                }
                            }
                        }
                    }
                } else {
                    App.getLog().w("Gallery image download unsuccessful: " + url);
                    hideProgress();
                }
                // Closed only after decoding, because the stream reads from the response body.
                response.close();
            } else {
                App.getLog().w("Gallery image download failed: " + url + " " + e);
                hideProgress();
            }
        });
    }

    /** A failed load stops the spinner; the caption and count stay. */
    private void hideProgress() {
        FragmentActivity act = getActivity();
        // Checked inside the runnable because onDestroyView may run before it.
        if (act != null) act.runOnUiThread(() -> { if (binding != null) binding.galleryProgress.setVisibility(View.GONE); });
    }

    /**
     * Swaps the spinner for the image and shows or hides each text view by whether its text is
     * empty. Afterwards the spinner is no longer in the hierarchy.
     */
    void showImage(final Bitmap bitmap) {

        if (binding == null) return;

        binding.galleryProgress.setVisibility(View.GONE);

        ((ViewGroup) binding.galleryProgress.getParent()).removeView(binding.galleryProgress);
        final boolean isNoCaption = TextUtils.isEmpty(binding.galleryCaption.getText());
        final boolean isNoCount = TextUtils.isEmpty(binding.galleryCount.getText());
        // An empty caption stays INVISIBLE and keeps its space, while an empty count is GONE, and
        // the container is hidden only when both are empty.
        binding.galleryCaption.setVisibility(isNoCaption ? View.INVISIBLE : View.VISIBLE);
        binding.galleryCount.setVisibility(isNoCount ? View.GONE : View.VISIBLE);
        binding.galleryCaptionContainer.setVisibility(
                (isNoCaption && isNoCount) ? View.GONE : View.VISIBLE);
        final boolean isNoCopyright = TextUtils.isEmpty(binding.galleryCopyright.getText());
        binding.galleryCopyright.setVisibility(isNoCopyright ? View.GONE : View.VISIBLE);
        if (!isNoCopyright){
            positionCopyright();
        }
        binding.galleryImage.setVisibility(View.VISIBLE);
        binding.galleryImage.setImageBitmap(bitmap);

        // A dismiss reported by the image view pops this fragment off the navigation back stack.
        binding.galleryImage.setOnDismiss(() -> {
            NavController navController = FragmentKt.findNavController(GalleryImageFragment.this);
            navController.popBackStack();
        });

    }

    /**
     * Pads the text by 2 dp top and 18 dp sides plus cutout insets, caps its width, and measures
     * it. It then rotates the text about its top-left corner and shifts it back using the
     * unrotated width and height.
     */
    private void positionCopyright() {
        if (binding != null) {
            if (binding.galleryCopyright.getVisibility() == View.VISIBLE) {
                boolean isRtl = LayoutDirectionUtils.isRtl();
                WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(binding.getRoot());
                // getRootWindowInsets is null while the view is detached, and the padding then
                // stays as it was.
                if(windowInsetsCompat != null){
                    Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.displayCutout());
                    int topMarginDp = 2;
                    int sidesMarginDp = 18;
                    int topMarginPx = Display.dpToPixels(topMarginDp);
                    int sidesMarginPx = Display.dpToPixels(sidesMarginDp);
                    if(isRtl){
                        binding.galleryCopyright.setPadding(
                                sidesMarginPx + insets.top, topMarginPx,
                                sidesMarginPx, topMarginPx + insets.left);
                    } else {
                        binding.galleryCopyright.setPadding(
                                sidesMarginPx, topMarginPx,
                                sidesMarginPx + insets.top, topMarginPx + insets.right);
                    }
                }
                binding.galleryCopyright.setMaxWidth(App.getDevice().getScreenMinorSize() - binding.galleryCaption.getMeasuredHeight());
                // A spec of 0 is MeasureSpec UNSPECIFIED, so the text takes its natural size
                // within the max width.
                binding.galleryCopyright.measure(0, 0);
                int copyLength = binding.galleryCopyright.getMeasuredWidth();
                int copyLineHeight = binding.galleryCopyright.getMeasuredHeight();
                // Rotating +90 about (0,0) puts the text at x from -height to 0, and translating
                // by the line height moves it to x from 0 to height, reading top to bottom.
                if(isRtl){
                    binding.galleryCopyright.setPivotX(0);
                    binding.galleryCopyright.setPivotY(0);
                    binding.galleryCopyright.setRotation(90);
                    binding.galleryCopyright.setTranslationX(copyLineHeight);
                } else {
                    // Rotating -90 puts it at y from -width to 0. With width 300 and height 40,
                    // translationY 300 moves it to y from 0 to 300, and translationX 260 moves it
                    // to x from 260 to 300.
                    binding.galleryCopyright.setPivotX(0);
                    binding.galleryCopyright.setPivotY(0);
                    binding.galleryCopyright.setRotation(-90);
                    binding.galleryCopyright.setTranslationY(copyLength);
                    binding.galleryCopyright.setTranslationX(copyLength - copyLineHeight);
                }
            }
        }
    }
}
