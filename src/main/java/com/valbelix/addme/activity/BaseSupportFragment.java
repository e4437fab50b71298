/*
 * Gives each fragment a Context field and hands view creation to an abstract onInflateView, so
 * subclasses build their views with mContext already set by onAttach.
 */
package com.valbelix.addme.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. mContext is set on attach, before onInflateView builds the view.
 */
public abstract class BaseSupportFragment extends Fragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes the framework's arguments through unchanged, so the subclass's view becomes the
        // fragment's view.
        return onInflateView(inflater, container, savedInstanceState);
    }

    public abstract View onInflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);
}
