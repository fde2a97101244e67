/*
 * Wraps one view_audio_item binding as a RecyclerView row and exposes each of its views through a
 * getter, so code outside the adapter can style a track row without touching the binding.
 */
package com.altero.pugpigaudio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.databinding.ViewAudioItemBinding;

/** A track row (layout view_audio_item) whose views a host may restyle. */
public class AudioViewHolder extends RecyclerView.ViewHolder {
    private final ViewAudioItemBinding binding;

    public AudioViewHolder(@NonNull ViewAudioItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * The container is the binding's root, the same view passed to the super constructor.
     */
    public View getContainer() { return binding.getRoot(); }
    public ImageView getImage() { return binding.image; }
    public TextView getTitle() { return binding.title; }
    public TextView getSubtitle() { return binding.subtitle; }
    public TextView getDuration() { return binding.duration; }
    public ImageView getDownload() { return binding.download; }
    public ImageView getDownloading() { return binding.downloading; }
    public ImageView getHandle() { return binding.handle; }
    public View getSeparator() { return binding.separator; }
}
