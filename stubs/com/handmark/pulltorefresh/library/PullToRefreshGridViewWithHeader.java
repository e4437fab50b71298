// Small working replacement for the PullToRefresh library, written from the app's calls: a
// pull-to-refresh GridViewWithHeaderAndFooter, inflated from XML with the grid's own attributes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshGridViewWithHeader extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshGridViewWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        return new GridViewWithHeaderAndFooter(context, attrs);
    }
}
