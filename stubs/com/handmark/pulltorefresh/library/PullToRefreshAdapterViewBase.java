// Small working replacement for the PullToRefresh library, written from the app's calls: the part
// shared by the list and grid variants (scroll listener and empty view go to the inner view).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /** Moves the empty view in here, in the list's place, so it also hides when this view hides. */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        getRefreshableView().setEmptyView(emptyView);
    }
}
