/*
 * A RecyclerView adapter base that keeps its rows in a flat list of AdapterItem.Item and pins the
 * current section header over the list with a StickyHeaderDecoration. The constructor registers
 * the decoration and a touch listener. The decoration calls back into getHeaderPositionForItem,
 * getHeaderLayout, isHeader and bindHeaderData, and bindHeaderData stores the bound holder in
 * stickyHeader. The touch listener hit-tests ACTION_DOWN events against that holder, offset by
 * getHeaderShift, and forwards taps to its audio or drop-down icon. An audio tap opens an
 * AudioSectionBottomSheet through getFragmentManager.
 */
package com.elrora.mobile;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.domain.AudioItem;

import java.util.ArrayList;

public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.StickyHeaderInterface {
    ArrayList<AdapterItem.Item> items = new ArrayList<>();
    protected RecyclerView recyclerView;
    StickyHeaderDecoration stickyHeaderDecoration;
    protected HeaderViewHolder stickyHeader;

    public StickyHeaderAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        stickyHeaderDecoration = new StickyHeaderDecoration(recyclerView, this);
        recyclerView.addItemDecoration(stickyHeaderDecoration);

        RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only the down event is examined; returning true here makes RecyclerView route
                // the rest of that gesture to onTouchEvent, which ignores it.
                if (e.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                // The header is drawn by the decoration rather than laid out as a child, so its
                // views never receive touches themselves and clicks have to be dispatched by hand.
                HeaderViewHolder header = stickyHeader;
                if (header == null) {
                    return false;
                }

                View view = header.itemView;
                // The shift matches the upward push the decoration applies while the next header
                // approaches, so the hit area follows the drawn position.
                float headerTop = view.getY() + getHeaderShift(rv, view);
                if (e.getY() <= headerTop + view.getMeasuredHeight() && e.getY() >= headerTop) {
                    ImageView targetView = header.audio;
                    if (targetView.hasOnClickListeners() && targetView.getVisibility() == View.VISIBLE && e.getX() <= targetView.getX() + targetView.getMeasuredWidth() && e.getX() >= targetView.getX()) {
                        targetView.callOnClick();
                        return true;
                    }

                    targetView = header.dropDownIcon;
                    if (targetView.hasOnClickListeners() && targetView.getVisibility() == View.VISIBLE && e.getX() <= targetView.getX() + targetView.getMeasuredWidth() && e.getX() >= targetView.getX()) {
                        targetView.callOnClick();
                        return true;
                    }

                    // A tap anywhere else on the header is consumed, so the row drawn underneath
                    // it does not react.
                    return true;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        };
        recyclerView.addOnItemTouchListener(itemTouchListener);

        setHasStableIds(true);
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // The decoration only calls this when the top row's position changes or after redraw(), so
        // a fresh holder is made each time and stickyHeader always matches the header being drawn.
        // The cast requires the item at headerPosition to be a HeaderItem.
        HeaderViewHolder holder = new HeaderViewHolder(header);
        holder.bindData((AdapterItem.HeaderItem) items.get(headerPosition), getAudioHeaderClicked());

        stickyHeader = holder;
    }

    // When the next header row reaches the sticky header's bottom edge it pushes the sticky header up.
    private float getHeaderShift(RecyclerView rv, View header) {
        // Probes the row at mid-width just below the header's height. For example, with a header
        // 100 tall and the next header's top at 60, the shift is 60 - 100 = -40. A non-header row,
        // or a row whose top is at or above 0, gives no shift.
        View next = rv.findChildViewUnder(rv.getWidth() / 2f, header.getMeasuredHeight());
        if (next == null || next.getTop() <= 0) {
            return 0;
        }
        int position = rv.getChildAdapterPosition(next);
        if (position == RecyclerView.NO_POSITION || !isHeader(position)) {
            return 0;
        }
        return Math.min(0, next.getTop() - header.getMeasuredHeight());
    }

    protected RunnableWith2<String, ArrayList<AudioItem>> getAudioHeaderClicked() {
        return this::onAudioHeaderClicked;
    }

    protected FragmentManager getFragmentManager() {
        // With null, onAudioHeaderClicked shows nothing unless a subclass supplies a manager.
        return null;
    }

    @Override
    public int getHeaderLayout() {
        return R.layout.header;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks upward from the item itself. For rows [H, A, B, H, C], position 2 yields 0 and
        // position 4 yields 3. With no header above the item it yields -1, and the decoration then
        // draws nothing.
        int headerPosition = itemPosition;
        do {
            if (this.isHeader(headerPosition)) {
                return headerPosition;
            }
            headerPosition--;
        } while (headerPosition >= 0);
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {}

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Because stable ids are enabled in the constructor, each item's id has to be unique and
        // must stay fixed for that row.
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return items.get(itemPosition).getType() == AdapterItem.ITEM_HEADER;
    }
    
    protected void onAudioHeaderClicked(String title, ArrayList<AudioItem> audioItems) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            new AudioSectionBottomSheet(title, audioItems).show(fragmentManager, "");
        }
    }
}
