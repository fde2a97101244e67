/*
 * Supplies the audio player library with app-specific behaviour: it loads artwork, builds
 * localized strings and dialog texts, sends player and URL opening to the app delegate, and themes
 * each player view when the library reports that view created. Each styling callback reads colours
 * and images from one theme captured when the listener is built. It passes them through a few
 * private helpers, which skip any colour equal to NO_COLOR and any image id of 0, so the layout's
 * own look stays. Bitmaps for file URLs load on the calling thread, and other URLs load on a new
 * thread with the result posted to the main thread.
 */
package com.altero.pugpig.sounds;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.Theme;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.actions.AudioActions;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.HistoryHeaderViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.util.RunnableWith;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PPAudioUIEventListener implements UIEventListener, AudioUIEventListener {
    /**
     * Captured once when the listener is constructed, so every later styling call reads colours
     * and images from this same instance.
     */
    private final PPTheme theme = PPTheme.currentTheme();

    /**
     * Runs on the background thread started by retrieveBitmapFromUri and blocks on the network
     * read. On an IOException, or when BitmapFactory cannot decode the bytes, the action still
     * runs, but with a null bitmap.
     */
    static void fetchBitmap(String src, RunnableWith<Bitmap> action) {
        Bitmap bitmap = null;
        try (InputStream stream = new URL(src).openConnection().getInputStream()) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Deliver the result on the main thread.
        Bitmap finalBitmap = bitmap;
        // Posting to a Handler on the main looper makes the action run on the main thread, where
        // Android views may be changed, instead of on the download thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> deliverBitmap(action, finalBitmap));
    }

    static void deliverBitmap(RunnableWith<Bitmap> action, Bitmap bitmap) {
        action.run(bitmap);
    }

    /**
     * File URLs are read and decoded on the calling thread, and the action runs there. Every other
     * URL gets its own new thread, and the result comes back on the main thread. size is not used by
     * either path.
     */
    @Override
    public void retrieveBitmapFromUri(String uri, Size size, RunnableWith<Bitmap> action) {
        // When a file URL cannot be read and data comes back null, the action is never called at
        // all.
        URL url = URLUtils.URLWithString(uri);
        if (URLUtils.isFileURL(url)) {
            byte[] data = DataUtils.dataWithContentsOfURL(url);

            if (data != null) {
                action.run(BitmapUtils.decodeByteArray(data));
            }
        } else {
            (new Thread(() -> PPAudioUIEventListener.fetchBitmap(uri, action))).start();
        }
    }

    /**
     * Returning null here and in the two methods below gives the library no fallback drawable for
     * a missing image.
     */
    @Override
    public Drawable getFallbackAudioViewHolderImage() {
        return null;
    }

    @Override
    public Drawable getFallbackNowPlayingImage() {
        return null;
    }

    @Override
    public Drawable getFallbackNowPlayingMiniImage() {
        return null;
    }

    @Override
    public String getQueuedHeaderSubtitle(int count, String detail) {
        // A count of zero or any negative count gives an empty subtitle instead of a track-count
        // line.
        if (count < 1) {
            return "";
        }

        // The plural category string for count picks the key; for a category c the key is
        // "audioplayer_number_of_tracks_c". If the key has no translation, the "%s" fallback turns
        // count 3 into "3".
        String trackCountText = String.format(StringUtils.getLocalizedString(String.format("audioplayer_number_of_tracks_%s", StringUtils.getLocalisableQuantityString(R.plurals.plural_rule, count)), "%s"), count);
        // The count text and detail fill the up-next pattern. With the "%s %s" fallback, "3" and a
        // detail "12 min" give "3 12 min".
        return String.format(StringUtils.getLocalizedString("audioplayer_header_subtitle_up_next", "%s %s"), trackCountText, detail);
    }

    @Override
    public AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText() {
        // Each method looks up its string only when it is called, with "" as the default text when
        // the key has no translation.
        return new AudioPlayerFragment.AlertDialogText() {
            @Override
            public String message() {
                return StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_alert_message", "");
            }

            @Override
            public String positive() {
                return StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_alert_keep_queue", "");
            }

            @Override
            public String negative() {
                return StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_alert_clear_queue", "");
            }
        };
    }

    @Override
    public AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText() {
        // The clear-all dialog reads its message and its confirm and cancel labels the same lazy
        // way as the track-selected dialog above.
        return new AudioPlayerFragment.AlertDialogText() {
            @Override
            public String message() {
                return StringUtils.getLocalizedString("audioplayer_clear_all_alert_title", "");
            }

            @Override
            public String positive() {
                return StringUtils.getLocalizedString("audioplayer_clear_all_alert_confirm", "");
            }

            @Override
            public String negative() {
                return StringUtils.getLocalizedString("audioplayer_clear_all_alert_cancel", "");
            }
        };
    }

    @Override
    public void onOpenAudioPlayer(Context context) {
        // The cast requires the application delegate to be an AppDelegate, and any other type
        // throws ClassCastException. context is not used.
        AppDelegate appDelegate = (AppDelegate) Application.delegate();
        appDelegate.openAudioPlayer();
    }

    @Override
    public void handleUrl(Context context, String url) {
        AppDelegate appDelegate = (AppDelegate) Application.delegate();
        // context is not used; the string is parsed into a Uri and handed to the delegate's
        // deep-link handling.
        appDelegate.handleDeepLink(Uri.parse(url));
    }

    /**
     * Each of the three buttons gets the title as both its text and its content description, so
     * screen readers read what is shown. The article, edition and section popups share this method
     * and differ only in the strings they pass.
     */
    private void setPopupText(AudioActions actions, String playNowTitle, String playNextTitle, String addToQueueTitle) {
        Button playNow = actions.getPlayNowButton();
        playNow.setText(playNowTitle);
        playNow.setContentDescription(playNowTitle);

        Button playNext = actions.getPlayNextButton();
        playNext.setText(playNextTitle);
        playNext.setContentDescription(playNextTitle);

        Button addToQueue = actions.getAddToQueueButton();
        addToQueue.setText(addToQueueTitle);
        addToQueue.setContentDescription(addToQueueTitle);
    }

    @Override
    public void onAudioPlayerCreated(AudioPlayerFragment fragment) {
        // Background.
        themeBackground(fragment.getAudioPlayerContainer(), "AudioPlayer.BackgroundColor");

        // Now playing header.
        themeBackground(fragment.getTopHeaderSeparator(), "AudioPlayer.HeaderView.SeparatorColor");
        themeBackground(fragment.getBottomHeaderSeparator(), "AudioPlayer.HeaderView.SeparatorColor");

        // Read once and passed with its key to each header style call below, so the header texts
        // and the user URL button are styled with the player background colour.
        int backgroundColor = this.theme.colorForKey("AudioPlayer.BackgroundColor");

        themeTextView(
                fragment.getNowPlayingHeading(),
                StringUtils.getLocalizedString("audioplayer_now_playing_title", ""),
                "AudioPlayer.HeaderView.NowPlaying.Title", 16, backgroundColor
        );

        themeTextView(
                fragment.getNowPlayingEmptyMessage(),
                StringUtils.getLocalizedString("audioplayer_now_playing_nothing", ""),
                "AudioPlayer.HeaderView.NowPlaying.Track.Title", 16, backgroundColor
        );

        theme.styleTextViewWithName(
                fragment.getNowPlayingTitle(), "AudioPlayer.HeaderView.NowPlaying.Track.Title", 16, backgroundColor
        );

        theme.styleTextViewWithName(
                fragment.getNowPlayingSubtitle(), "AudioPlayer.HeaderView.NowPlaying.Track.Subtitle", 16, backgroundColor
        );

        theme.styleButtonWithName(
                fragment.getNowPlayingUserUrl(), "AudioPlayer.HeaderView.NowPlaying.Track.Url", backgroundColor
        );

        fragment.getNowPlayingImage().setContentDescription(
                StringUtils.getLocalizedString("audioplayer_description_now_playing_image", "")
        );

        // Track list.
        themeBackground(fragment.getAudioItemList(), "AudioPlayer.Tracklist.BackgroundColor");

        // Controls.
        themeBackground(fragment.getControlsContainer(), "AudioPlayer.Control.BackgroundColor");

        SeekBar seekBar = fragment.getSeekBar();
        // The seek bar gets a spoken description, and its styling is looked up from the control
        // key prefix.
        seekBar.setContentDescription(StringUtils.getLocalizedString("audioplayer_description_control_slider", ""));
        theme.styleSeekBarWithName(seekBar, "AudioPlayer.Control");

        // The controls area has its own background key, so the control texts and the playback-rate
        // button are styled with that colour instead of the player background.
        int controlsBackgroundColor = theme.colorForKey("AudioPlayer.Control.BackgroundColor");

        // A null text keeps whatever the view already shows and only sets the spoken description.
        // The track-length call below works the same way.
        themeTextView(
                fragment.getTimeElapsed(), null,
                StringUtils.getLocalizedString("audioplayer_description_time_elapsed", ""),
                "AudioPlayer.Control.TimeElapsed", 10, controlsBackgroundColor
        );

        themeTextView(
                fragment.getTrackLength(), null,
                StringUtils.getLocalizedString("audioplayer_description_duration", ""),
                "AudioPlayer.Control.TrackLength", 10, controlsBackgroundColor
        );

        theme.styleButtonWithName(
                fragment.getPlaybackRateButton(), "AudioPlayer.Control.PlaybackRate", controlsBackgroundColor,
                false
        );

        // The downloaded indicator's image is looked up by resource name and tinted with its own
        // key. The downloading indicator below gets only a tint and no description.
        themeImageView(
                fragment.getDownloadedIndicator(), "AudioPlayer.Control.DownloadedImage",
                "AudioPlayer.Control.DownloadedTintColor",
                StringUtils.getLocalizedString("audioplayer_description_control_downloaded", "")
        );

        themeImageView(
                fragment.getDownloadingIndicator(), null,
                "AudioPlayer.Control.DownloadingTintColor", null
        );

        // Each control key here is extended inside themeImageButton into an image key and a tint
        // key for that button.
        themeImageButton(
                fragment.getDownloadButton(), "AudioPlayer.Control.DownloadButton",
                StringUtils.getLocalizedString("audioplayer_description_control_download", "")
        );

        themeImageButton(
                fragment.getPreviousTrackButton(), "AudioPlayer.Control.PreviousTrack",
                StringUtils.getLocalizedString("audioplayer_description_control_previous", "")
        );

        themeImageButton(
                fragment.getSkipBehindButton(), "AudioPlayer.Control.SkipBehindButton",
                StringUtils.getLocalizedString("audioplayer_description_control_skip_behind", "")
        );

        themeImageButton(
                fragment.getPlayButton(), "AudioPlayer.Control.PlayButton",
                StringUtils.getLocalizedString("audioplayer_description_control_play", "")
        );

        themeImageButton(
                fragment.getPauseButton(), "AudioPlayer.Control.PauseButton",
                StringUtils.getLocalizedString("audioplayer_description_control_pause", "")
        );

        themeImageButton(
                fragment.getSkipAheadButton(), "AudioPlayer.Control.SkipAheadButton",
                StringUtils.getLocalizedString("audioplayer_description_control_skip_ahead", "")
        );

        themeImageButton(
                fragment.getNextTrackButton(), "AudioPlayer.Control.NextTrackButton",
                StringUtils.getLocalizedString("audioplayer_description_control_next", "")
        );

        themeImageButton(
                fragment.getShareButton(), "AudioPlayer.Control.ShareTrackButton",
                StringUtils.getLocalizedString("audioplayer_description_control_share", "")
        );

        // A NO_COLOR value leaves the spinner's default look. Any other colour is applied with
        // SRC_IN to the indeterminate drawable, which recolours the drawable's shape.
        int tintColor = theme.colorForKey("AudioPlayer.Control.LoadingSpinner.Color");

        ProgressBar spinner = fragment.getBufferingSpinner();
        spinner.setContentDescription(StringUtils.getLocalizedString("audioplayer_description_control_loading_spinner", ""));

        if (tintColor != Theme.NO_COLOR) {
            spinner.getIndeterminateDrawable().setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tintColor, androidx.core.graphics.BlendModeCompat.SRC_IN));
        }
    }

    /**
     * The mini player gets no styling or text from this listener.
     */
    @Override
    public void onMiniAudioPlayerCreated(MiniAudioPlayerFragment fragment) {

    }

    @Override
    public void onActionsBottomSheetCreated(AudioActionsBottomSheet sheet) {
        // Background.
        themeBackground(sheet.getContentView(), "AudioPlayer.Actions.BackgroundColour");
        // This is read again so the buttons get the same colour the sheet background just used. A
        // NO_COLOR value is passed on, and themeButton turns it into 0.
        int backgroundColor = theme.colorForKey("AudioPlayer.Actions.BackgroundColour");

        // Each sheet button takes its label from a localized string, its icon from its own Icon
        // key, and its style from the shared Actions.Button key.
        themeButton(
                sheet.getPlayNowButton(), StringUtils.getLocalizedString("audioplayer_play_article_now", ""),
                "AudioPlayer.Actions.PlayNow.Icon", "AudioPlayer.Actions.Button",
                backgroundColor
        );

        themeButton(
                sheet.getPlayNextButton(), StringUtils.getLocalizedString("audioplayer_play_article_next", ""),
                "AudioPlayer.Actions.PlayNext.Icon", "AudioPlayer.Actions.Button",
                backgroundColor
        );

        themeButton(
                sheet.getAddToQueueButton(), StringUtils.getLocalizedString("audioplayer_add_article_to_queue", ""),
                "AudioPlayer.Actions.AddToQueue.Icon", "AudioPlayer.Actions.Button",
                backgroundColor
        );

        themeButton(
                sheet.getGoToQueueButton(), StringUtils.getLocalizedString("audioplayer_go_to_queue", ""),
                "AudioPlayer.Actions.GoToQueue.Icon", "AudioPlayer.Actions.Button",
                backgroundColor
        );

        themeButton(
                sheet.getShareButton(), StringUtils.getLocalizedString("audioplayer_share_url", ""),
                "AudioPlayer.Actions.ShareUrl.Icon", "AudioPlayer.Actions.Button",
                backgroundColor
        );

        themeButton(
                sheet.getUrlButton(), StringUtils.getLocalizedString("audioplayer_go_to_url", ""),
                "AudioPlayer.Actions.GoToUrl.Icon", "AudioPlayer.Actions.Button",
                backgroundColor
        );
    }

    @Override
    public void onActionsPopupCreated(AudioActionsPopupWindow window) {
        // setPopupText sets the text and description of the first three buttons. That is why they
        // use the themeButton form without a title below, which leaves both untouched.
        setPopupText(
                window,
                StringUtils.getLocalizedString("audioplayer_play_article_now", ""),
                StringUtils.getLocalizedString("audioplayer_play_article_next", ""),
                StringUtils.getLocalizedString("audioplayer_add_article_to_queue", "")
        );

        // Background.
        themeBackground(window.getContentView(), "AudioPlayer.Actions.BackgroundColour");
        int backgroundColor = theme.colorForKey("AudioPlayer.Actions.BackgroundColour");

        themeButton(window.getPlayNowButton(), "AudioPlayer.Actions.PlayNow.Icon", "AudioPlayer.Actions.Button", backgroundColor);
        themeButton(window.getPlayNextButton(), "AudioPlayer.Actions.PlayNext.Icon", "AudioPlayer.Actions.Button", backgroundColor);
        themeButton(window.getAddToQueueButton(), "AudioPlayer.Actions.AddToQueue.Icon", "AudioPlayer.Actions.Button", backgroundColor);

        // Go to queue is not covered by setPopupText, so it gets its title here through the titled
        // themeButton form.
        themeButton(
                window.getGoToQueueButton(), StringUtils.getLocalizedString("audioplayer_go_to_queue", ""),
                "AudioPlayer.Actions.GoToQueue.Icon", "AudioPlayer.Actions.Button",
                backgroundColor
        );
    }

    @Override
    public void onEditionActionsPopupCreated(AudioActions actions) {
        // The edition and section popups only get their button texts here, and no theming is
        // applied to them.
        setPopupText(
                actions,
                StringUtils.getLocalizedString("audioplayer_play_edition_now", ""),
                StringUtils.getLocalizedString("audioplayer_play_edition_next", ""),
                StringUtils.getLocalizedString("audioplayer_add_edition_to_queue", "")
        );
    }

    @Override
    public void onSectionActionsPopupCreated(AudioActions actions) {
        setPopupText(
                actions,
                StringUtils.getLocalizedString("audioplayer_play_section_now", ""),
                StringUtils.getLocalizedString("audioplayer_play_section_next", ""),
                StringUtils.getLocalizedString("audioplayer_add_section_to_queue", "")
        );
    }

    @Override
    public void onPlaybackRateUpdated(MaterialButton button, float rate) {
        // The rate fills the localized pattern: a pattern "Speed %.1f" with rate 1.5 gives "Speed
        // 1.5", or "Speed 1,5" in locales that use a decimal comma. An empty pattern gives "",
        // because String.format ignores the extra argument.
        String description = String.format(
                StringUtils.getLocalizedString("audioplayer_description_control_playback_rate", ""),
                rate
        );

        button.setContentDescription(description);
    }

    @Override
    public void onQueueHeaderCreated(QueueHeaderViewHolder holder) {
        // The whole header row gets one spoken description, on top of the separate texts set
        // below.
        holder.itemView.setContentDescription(StringUtils.getLocalizedString("audioplayer_description_tracklist_header_up_next", ""));

        // Background.
        themeBackground(holder.itemView, "AudioPlayer.Tracklist.Header.BackgroundColor");
        themeBackground(holder.getSeparator(), "AudioPlayer.Tracklist.Header.UpNext.SeparatorColor");

        // This is the same key used for the row background above, so the title, subtitle and clear
        // button are styled with the colour the row shows.
        int backgroundColor = theme.colorForKey("AudioPlayer.Tracklist.Header.BackgroundColor");

        themeTextView(
                holder.getTitle(), StringUtils.getLocalizedString("audioplayer_header_title_up_next", ""),
                "AudioPlayer.Tracklist.Header.Title", 16, backgroundColor
        );

        themeTextView(
                holder.getSubtitle(), StringUtils.getLocalizedString("audioplayer_header_subtitle_up_next", ""),
                "AudioPlayer.Tracklist.Header.Subtitle", 14, backgroundColor
        );

        // The clear button gets no icon key, only its localized label and the ClearAllButton
        // style.
        themeButton(
                holder.getClearButton(), StringUtils.getLocalizedString("audioplayer_clear_all_label", ""),
                null, "AudioPlayer.HeaderView.Controls.ClearAllButton",
                backgroundColor
        );

        // The download and check icons take their images by resource name with their own tint
        // keys, and they get no spoken description.
        themeImageView(
                holder.getDownloadIcon(), "AudioPlayer.Tracklist.Header.DownloadImage",
                "AudioPlayer.Tracklist.Header.DownloadTintColor", null
        );

        themeImageView(
                holder.getCheckIcon(), "AudioPlayer.Tracklist.Header.DownloadedImage",
                "AudioPlayer.Tracklist.Header.DownloadedTintColor", null
        );
    }

    @Override
    public void onHistoryHeaderCreated(HistoryHeaderViewHolder holder) {
        // Background.
        themeBackground(holder.itemView, "AudioPlayer.Tracklist.Header.BackgroundColor");
        holder.itemView.setContentDescription(StringUtils.getLocalizedString("audioplayer_description_tracklist_header_history", ""));

        // The history header reuses the queue header's background and title keys but has its own
        // separator colour key.
        int backgroundColor = theme.colorForKey("AudioPlayer.Tracklist.Header.BackgroundColor");

        themeTextView(
                holder.getTitle(), StringUtils.getLocalizedString("audioplayer_header_title_history", ""),
                "AudioPlayer.Tracklist.Header.Title", 16,
                backgroundColor
        );

        themeBackground(holder.getSeparator(), "AudioPlayer.Tracklist.Header.History.SeparatorColor");
    }

    @Override
    public void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder holder) {
        TextView message = holder.getMessage();
        // Unlike the other text views, the empty-queue message is styled with 0 as its background
        // colour instead of a colour read from the theme.
        theme.styleTextViewWithName(message, "AudioPlayer.Tracklist.NoTracks.Title", 16, 0);
        message.setText(StringUtils.getLocalizedString("audioplayer_no_tracks_up_next_title", ""));
    }

    @Override
    public void onQueuedAudioCreated(AudioViewHolder holder) {
        // Shared cell styling runs first. Queued rows then add download, downloading and
        // drag-handle icons, which history rows do not get.
        themeAudio(holder);
        holder.itemView.setContentDescription(StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_up_next", ""));

        themeImageView(
                holder.getDownload(), "AudioPlayer.Tracklist.Cell.DownloadButton.Image",
                "AudioPlayer.Tracklist.Cell.DownloadButton.TintColor",
                StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_download_icon", "")
        );

        themeImageView(
                holder.getDownloading(), null, "AudioPlayer.Tracklist.Cell.DownloadButton.TintColor",
                StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_downloading_icon", "")
        );

        // The drag handle gets an image and a tint but no spoken description.
        themeImageView(holder.getHandle(), "AudioPlayer.Tracklist.Cell.DragButton.Image", "AudioPlayer.Tracklist.Cell.DragButton.TintColor", null);
    }

    @Override
    public void onHistoryAudioCreated(AudioViewHolder holder) {
        // History rows get only the shared cell styling and their own spoken description.
        themeAudio(holder);
        holder.itemView.setContentDescription(StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_history", ""));
    }

    /**
     * Looks up the key's colour and applies it as a plain background colour, which replaces any
     * background drawable the view had.
     */
    private void themeBackground(View view, String keyName) {
        int color = theme.colorForKey(keyName);

        // NO_COLOR is never applied as a colour, so the view keeps the background its layout gave it.
        // The same check guards every colour below.
        if (color != Theme.NO_COLOR) {
            view.setBackgroundColor(color);
        }
    }

    private void themeButton(Button button, String imageKeyName, String keyName, int backgroundColor) {
        // A resource id of 0 means the theme has no image for the key, so any icon already on the
        // button stays. Otherwise the image is placed at the left edge only, at its intrinsic
        // size.
        int resId = theme.imageForKey(imageKeyName);

        if (resId != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }

        // A background equal to NO_COLOR is passed on as 0 rather than as a colour.
        theme.styleButtonWithName(
                button, keyName,
                backgroundColor == Theme.NO_COLOR ? 0 : backgroundColor,
                false
        );
    }

    /**
     * The content description is read from the button after the title may have been set. A null
     * title therefore still gives a description that matches the label already shown.
     */
    private void themeButton(Button button, String title, String imageKeyName, String keyName, int backgroundColor) {
        if (title != null) {
            button.setText(title);
        }

        button.setContentDescription(button.getText());
        themeButton(button, imageKeyName, keyName, backgroundColor);
    }

    private void themeImageButton(
            ImageButton imageButton, String keyName, String description
    ) {
        // The key is extended with suffixes. For example, "AudioPlayer.Control.PlayButton" becomes
        // "AudioPlayer.Control.PlayButton.Image" here and
        // "AudioPlayer.Control.PlayButton.TintColor" below.
        int imageResId = theme.imageForKey(String.format("%s.Image", keyName));

        if(imageResId != 0) {
            imageButton.setImageResource(imageResId);
        }

        int color = theme.colorForKey(String.format("%s.TintColor", keyName));

        if (color != Theme.NO_COLOR) {
            // SRC_ATOP paints the tint only over the icon's visible pixels, so its transparent
            // areas stay clear.
            imageButton.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, androidx.core.graphics.BlendModeCompat.SRC_ATOP));
        }

        // The description is set unconditionally, so the passed value, including null, replaces
        // any description from the layout.
        imageButton.setContentDescription(description);
    }

    private void themeImageView(ImageView view, String resourceKeyName, String colorKeyName, String description) {
        // Images here are looked up by resource name, unlike themeButton and themeImageButton,
        // which look them up by theme key.
        int imageResId = this.theme.imageForResourceName(resourceKeyName);

        if(imageResId != 0) {
            view.setImageResource(imageResId);
        }

        int color = theme.colorForKey(colorKeyName);

        if (color != Theme.NO_COLOR) {
            // The tint is applied with SRC_ATOP, the same mode as in themeImageButton.
            view.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, androidx.core.graphics.BlendModeCompat.SRC_ATOP));
        }

        view.setContentDescription(description);
    }

    private void themeTextView(
            TextView view, String text, String keyName, float minFontSize, int backgroundColor
    ) {
        // The shown text also serves as the content description, so what is displayed is also what
        // is read aloud.
        themeTextView(view, text, text, keyName, minFontSize, backgroundColor);
    }

    private void themeTextView(
            TextView view, String text, String contentDescription, String keyName,
            float minFontSize, int backgroundColor
    ) {
        // A null text leaves the view's current text in place, while the description and style
        // below are still applied.
        if (text != null) {
            view.setText(text);
        }

        view.setContentDescription(contentDescription);
        theme.styleTextViewWithName(view, keyName, minFontSize, backgroundColor);
    }

    /**
     * Cell styling shared by queued and history rows. The cell background colour is read once and
     * passed to every text style call, so each text is styled with the colour the container shows.
     */
    private void themeAudio(AudioViewHolder holder) {
        themeBackground(holder.getContainer(), "AudioPlayer.Tracklist.Cell.BackgroundColor");
        int backgroundColor = theme.colorForKey("AudioPlayer.Tracklist.Cell.BackgroundColor");

        theme.styleTextViewWithName(
                holder.getTitle(), "AudioPlayer.Tracklist.Cell.Title", 16, backgroundColor
        );

        theme.styleTextViewWithName(
                holder.getSubtitle(), "AudioPlayer.Tracklist.Cell.Subtitle", 10, backgroundColor
        );

        // A text separator is styled with the subtitle key so that it matches the subtitle text
        // beside it. The audio player's own row has a line under it instead, which keeps its colour.
        if (holder.getSeparator() instanceof TextView) {
            theme.styleTextViewWithName(
                    (TextView) holder.getSeparator(), "AudioPlayer.Tracklist.Cell.Subtitle", 10, backgroundColor
            );
        }

        theme.styleTextViewWithName(
                holder.getDuration(), "AudioPlayer.Tracklist.Cell.Duration", 10, backgroundColor
        );

        // Only the artwork gets a spoken description here. The row's own description is set by the
        // queued and history callers.
        holder.getImage().setContentDescription(
                StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_image", "")
        );
    }

    @Override
    public PendingIntent getAudioNotificationPendingIntent() {
        // Tapping the audio notification opens AudioPlayerViewController with no extras in the
        // intent.
        Intent intent = new Intent(Application.context(), AudioPlayerViewController.class);

        // With request code 0 and FLAG_CANCEL_CURRENT, each call cancels any earlier matching
        // PendingIntent and returns a new one.
        return PendingIntent.getActivity(
                Application.context(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }
}
