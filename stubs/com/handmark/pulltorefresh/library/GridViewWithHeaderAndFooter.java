// Small working replacement for the PullToRefresh library's header grid, written from the app's calls:
// the app adds no header or footer views (its header is an adapter row), so a plain GridView serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
