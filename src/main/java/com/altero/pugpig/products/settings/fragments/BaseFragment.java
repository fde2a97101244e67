package com.altero.pugpig.products.settings.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A settings detail page (support-library Fragment hosted by DetailActivity) whose view init builds.
 */
public abstract class BaseFragment extends Fragment {
    protected abstract ViewGroup init(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, container);
    }

    /**
     * The hosting Activity (this support library predates Fragment.getContext).
     */
    public Context getContext() {
        return getActivity();
    }
}
