// Small working replacement for the PullToRefresh library, written from the app's calls: a vertical
// LinearLayout with a refresh header above the refreshable view; a drag down at the top refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes exist in this stub; the library's Mode also has PULL_FROM_END, BOTH and
     * others.
     */
    public enum Mode { DISABLED, PULL_FROM_START }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * This stub never calls this method because it only pulls from the start, unlike the
         * library, which calls it on a pull from the end.
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final LinearLayout mHeader;
    private final ProgressBar mProgress;
    private final TextView mHint;
    private final int mTouchSlop;
    private final int mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private boolean mScrollingWhileRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(pad, pad, pad, pad);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHint = new TextView(context);
        mHint.setPadding(pad, 0, 0, 0);
        mHeader.addView(mProgress);
        mHeader.addView(mHint);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Built from the layout's attributes (numColumns, divider...); the id stays on this wrapper.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = 8 * pad;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Pulls here come from touch drags only; this replacement never over-scrolls, so nothing to switch. */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshing = enabled;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    /** Shows the header and calls onPullDownToRefresh, as a pull would; does nothing while refreshing. */
    public void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        showHeader("Loading...", true);
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private void showHeader(String hint, boolean progress) {
        mHint.setText(hint);
        mProgress.setVisibility(progress ? VISIBLE : GONE);
        mHeader.setVisibility(VISIBLE);
    }

    private boolean isReadyForPull() {
        return mMode == Mode.PULL_FROM_START && !mRefreshing
                && (mRefreshableView.getVisibility() != VISIBLE || !mRefreshableView.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing && !mScrollingWhileRefreshing) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && dy > mTouchSlop && isReadyForPull()) {
                    mPulling = true;
                }
                if (mPulling) {
                    showHeader(dy >= mPullDistance ? "Release to refresh" : "Pull to refresh", false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mPullDistance) {
                        setRefreshing();
                    } else {
                        mHeader.setVisibility(GONE);
                    }
                }
                break;
        }
        return true;
    }
}
