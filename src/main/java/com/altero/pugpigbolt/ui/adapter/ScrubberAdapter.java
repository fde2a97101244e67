/*
 * Backs a horizontal RecyclerView strip of story thumbnails, with a caption under each and a
 * highlighted current item. setItems replaces the list and computes captions, and
 * ViewHolder.onBind lays out each cell and loads its thumbnail through a small cache. Selection
 * flows through setSelectedPosition, which redraws the old and new cells. Taps report the chosen
 * story after a short delay, while selectStory moves the highlight from outside and scrolls to it.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Range;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.IRunnableWith2;

import java.util.ArrayList;
import java.util.List;

public class ScrubberAdapter extends RecyclerView.Adapter<ScrubberAdapter.ViewHolder> {

	/**
	 * Holds up to ten loaded thumbnails keyed by URL, read and written only through the
	 * synchronized helpers at the end of the class.
	 */
	final LruCache<String, Drawable> cachedDrawables = new LruCache<>(10);
	private final RecyclerView recyclerView;
	private final Drawable placeholderDrawable;
	final IRunnableWith2<Story, Integer> onItemSelected;
	final Runnable onSyncPositions;
	/**
	 * Caption page number for each position: -1 for skipped pages, or null when short titles are
	 * shown instead.
	 */
	int[] pageNumberMap;
	List<Story> items = new ArrayList<>();
	public int selectedPosition = 0;

	public ScrubberAdapter(final RecyclerView recyclerView, IRunnableWith2<Story, Integer> onItemSelected, Runnable onSyncPositions) {
		this.recyclerView = recyclerView;
		this.onItemSelected = onItemSelected;
		this.onSyncPositions = onSyncPositions;

		placeholderDrawable = App.getTheme().getNavigator_placeholder_image();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		viewHolder.onBind(items.get(position), position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Computes a thumb's pixel span from the same inset used in onBind. Example, assuming dp
	 * converts at 2 px each and a 150x200 placeholder: 194 dp is 388 px, width is 150*388/200 =
	 * 291, spacing 12, inset 20, increment 323, so page 1 spans 343 to 646.
	 */
	public Range<Integer> horizontalExtentForPageThumb(int pageNumber) {
		// Page thumbs with width and margins.

		final int insetPx = Display.dpToPixels(10);

		// assume page width matches placeholder image native aspect ratio
		final float pageWidthPx = placeholderDrawable.getIntrinsicWidth() * Display.dpToPixels(194) / placeholderDrawable.getIntrinsicHeight();
		final int spacingPx = (int)Math.floor(6 * Resources.getSystem().getDisplayMetrics().density);

		final int itemIncrement =  (int)pageWidthPx + spacingPx + insetPx;
		final int itemOffset = insetPx + pageNumber * itemIncrement;

		return new Range<>(itemOffset, (pageNumber + 1) * itemIncrement);
	}

	/**
	 * Numbers each story not marked skipPageNumber from 1, so normal, skip, normal gives 1, -1, 2.
	 * Any short title returns null, and the whole strip then shows short titles.
	 */
	private static int[] computePageNumberMap(List<Story> items) {
		final int[] result = new int[items.size()];

		int storyNumber  = 1;
		for (int i = 0; i < items.size(); ++i) {
			final Story item = items.get(i);
			
			if (item.getShortTitle() != null)
			{
				// Bail out at first page with short title i.e. infer page number only for all page or no pages
				return null;
			}

			if (item.getNavigatorStyle().skipPageNumber) {
				result[i] = -1;
			} else {
				result[i] = storyNumber;
				++storyNumber;
			}
		}

		return result;
	}

	public void setItems(List<Story> items, int selectedPosition, boolean scrollToSelected) {
		this.items = items;
		this.selectedPosition = selectedPosition;

		// Recomputed before notifyDataSetChanged so rebinding reads the map that matches the new
		// list.
		this.pageNumberMap = computePageNumberMap(items);

		notifyDataSetChanged();

		if (scrollToSelected)
			scrollToSelectedItem();

	}

	public void selectStory(Story targetStory) {
		if (targetStory == null)
			return;

		// Selects the first story with the same absolute URL; with no match, the selection is
		// unchanged.
		String targetUrl = targetStory.getAbsoluteUrl();
		for(int i=0; i < items.size(); i++) {
			if (targetUrl.equals(items.get(i).getAbsoluteUrl())) {
				selectItem(i);
				return;
			}
		}
	}

	private void selectItem(int position) {
		setSelectedPosition(position);
		scrollToSelectedItem();
	}

	private void scrollToSelectedItem() {
		if (recyclerView == null) return;

		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		if (layoutManager == null) return;

		// Visibility is checked before scrolling, so onSyncPositions runs only when the selected
		// cell was already at least partly on screen.
		View v = layoutManager.findViewByPosition(selectedPosition);
		boolean isVisible = v != null && layoutManager.isViewPartiallyVisible(v, false, true);
		layoutManager.scrollToPosition(selectedPosition);

		if (onSyncPositions != null && isVisible)
			onSyncPositions.run();
	}

	private void onItemSelected(Story story, int position) {
		setSelectedPosition(position);

		if (recyclerView == null) return;
		// The caller hears of the tap 250 ms after the highlight is updated, posted through the
		// RecyclerView.
		recyclerView.postDelayed(() -> onItemSelected.run(story, position), 250);
	}

	private void setSelectedPosition(int position) {
		if (selectedPosition == position)
			return;

		// Both the old and the new position are rebound so that only one cell shows the highlight.
		notifyItemChanged(selectedPosition);
		selectedPosition = position;
		notifyItemChanged(position);
	}


	public class ViewHolder extends RecyclerView.ViewHolder {

		final BoltTheme.FontStyle titleFontStyle;
		final TextView title;
		final ImageView image;
		final ImageView placeHolderImage;
		final FrameLayout selectedHighlight;

		public ViewHolder(ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_scrubber_item, parent, false));

			titleFontStyle = App.getTheme().getNavigator_title_fontstyle();
			title = itemView.findViewById(R.id.title_label);
			title.setTypeface(App.getTheme().getNavigator_title_font());
			title.setTextColor(App.getTheme().getNavigator_title_text_colour());
			titleFontStyle.apply(title, 12);
			image = itemView.findViewById(R.id.image);
			placeHolderImage = itemView.findViewById(R.id.placeholder_image);
			selectedHighlight = itemView.findViewById(R.id.selected_highlight);
		}

		public void onBind(Story item, int position) {
			boolean isSelected = position == selectedPosition;

			final int inSetPx = Display.dpToPixels(10);
			// Only the first cell gets a leading inset and every cell a trailing one, matching the
			// offsets horizontalExtentForPageThumb computes.
			itemView.setPaddingRelative(position == 0 ? inSetPx : 0, 0, inSetPx, 0);

			if (pageNumberMap != null) {
				int pageNumber = pageNumberMap[position];
				title.setText(titleFontStyle.transform(Integer.toString(pageNumber)));
				// Hide page number as we still need those for alignment
				title.setVisibility(pageNumber < 0 ? View.INVISIBLE : View.VISIBLE);
			} else {
				String shortTitle = item.getShortTitle();
				if (shortTitle == null)
					shortTitle = "";
				title.setText(titleFontStyle.transform(shortTitle));
			}

			selectedHighlight.setBackground(isSelected ? new ColorDrawable(App.getTheme().getNavigator_selected_tint_colour()) : null);
			placeHolderImage.setImageDrawable(placeholderDrawable);

			itemView.setSelected(isSelected);

			String thumbUrl = item.getThumbnailUrl();
			Drawable cachedDrawable = getCachedDrawable(thumbUrl);
			if (cachedDrawable == null) {

				image.setImageDrawable(null); // Clear previous drawable while loading
				// The tag records which URL this recycled view currently wants, so a load that
				// finishes after the view is rebound elsewhere is dropped.
				image.setTag(thumbUrl);

				image.setContentDescription(null);
				if (!TextUtils.isEmpty(thumbUrl)) {	// Do not report image description if no image
					image.setContentDescription(item.getTitle());
					image.post(() -> {	// We need to access layout widget size after image layout occurs
						// The measured size is used only when the height is positive and below the
						// screen's smaller side; otherwise the placeholder's intrinsic size is
						// requested.
						boolean useMeasuredSize = (image.getHeight() > 0 && image.getHeight() < App.getDevice().getScreenMinorSize());
						Size size =
							useMeasuredSize
								? new Size(image.getWidth(), image.getHeight())
								: new Size(placeholderDrawable.getIntrinsicWidth(), placeholderDrawable.getIntrinsicHeight());

						BoltBundle.activeBundle.getBitmapDrawable(thumbUrl, size, d -> {
							// Only a non-null drawable for the still-current URL is shown and
							// cached.
							if ( thumbUrl.equals(image.getTag()) && d != null) {
								image.setImageDrawable(d);
								putCachedDrawable(thumbUrl, d);
							}
						});
					});
				}
			} else {
				image.setTag(thumbUrl);
				image.setImageDrawable(cachedDrawable);
			}

			// The listener captures the story and position from this bind, so each rebind replaces
			// it.
			if (onItemSelected != null)
				itemView.setOnClickListener(v -> onItemSelected(item, position));
		}
	}

	private synchronized void putCachedDrawable(String url, Drawable drawable) {
		cachedDrawables.put(url, drawable);
	}

	private synchronized Drawable getCachedDrawable(String url) {
		return cachedDrawables.get(url);
	}
}
