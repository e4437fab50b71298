/*
 * Builds the screen in code as a vertical LinearLayout, with a TitleView whose back button calls
 * onBackPressed above the inflated pull-to-refresh grid. The grid gets its adapter from
 * getAdapter, its column count from GlobalParams, and this activity as its item click listener. A
 * pull down calls onRefresh, and scrolling that stops near the end calls onGetMore. Both success
 * handlers parse the response's "data" array into UserModels: one replaces the adapter's list and
 * the other appends to it.
 */
package com.valbelix.addme.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.valbelix.addfriends.R;
import com.valbelix.addme.adapter.UserLockAdapter;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity twin of BaseUserFragment: a title bar over a pull-to-refresh grid of users. Subclasses
 * load data in onRefresh and onGetMore and pass the responses to onHandleRefreshSuccess and
 * onHandleGetMoreSuccess.
 */
public abstract class BaseUserActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    protected PullToRefreshGridViewWithHeader mPullToRefreshGridView;
    /**
     * Null until onCreate calls getAdapter; a subclass can supply another UserLockAdapter by
     * overriding that method.
     */
    protected UserLockAdapter mAdapter;
    protected GridViewWithHeaderAndFooter mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TitleView titleView = new TitleView(this);
        titleView.setTitle(getActivityTitle());
        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView.setLeftView(leftButton);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View grid = getLayoutInflater().inflate(R.layout.fragment_user_gridview, root, false);
        // Height 0 with weight 1 lets the grid fill whatever height the title bar leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        mPullToRefreshGridView = (PullToRefreshGridViewWithHeader) grid.findViewById(R.id.gridview);
        mPullToRefreshGridView.setPullToRefreshOverScrollEnabled(false);
        mPullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        // Only pull-down refreshes; paging relies on the scroll listener.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = getAdapter();
        mGridView = mPullToRefreshGridView.getRefreshableView();
        // numberOfCell sets how many users each grid row holds.
        mGridView.setNumColumns(GlobalParams.getInstance(this).numberOfCell);
        mGridView.setOnItemClickListener(this);
        mGridView.setVerticalSpacing(1);
        mGridView.setAdapter(mAdapter);
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                onRefresh();
            }

            // Stays empty because the mode only allows pulling from the start; loading more comes
            // from the scroll listener instead.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
            }
        });
        mPullToRefreshGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only when scrolling stops, not in onScroll, means one fling asks for
                // more at most once, not on every frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = mGridView.getFirstVisiblePosition();
                    int visibleItemCount = mGridView.getChildCount();
                    // Example: first visible 20 with 10 children and 31 items gives 30 >= 30, so
                    // onGetMore runs; with 32 items it waits.
                    int totalItemCount = mGridView.getAdapter().getCount();
                    // Same rule as BaseUserFragment: load more once the last visible position is
                    // within one item of the end.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                        onGetMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Runs after the adapter and listeners are attached, so a subclass can start its first load.
        onCreateView();
    }

    /**
     * Called once, in onCreate, before the grid is given its adapter.
     */
    protected UserLockAdapter getAdapter() {
        return new UserLockAdapter(this);
    }

    /**
     * The three hooks are empty by default, so a subclass overrides only the ones it needs.
     */
    protected void onCreateView() {}

    protected abstract String getActivityTitle();

    protected void onRefresh() {}

    protected void onGetMore() {}

    /**
     * Replaces the whole list from "data", then stops the refresh indicator either way.
     */
    protected void onHandleRefreshSuccess(JSONObject data) {
        try {
            mAdapter.refresh(parseUsers(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so a malformed response still stops the refresh indicator.
        mPullToRefreshGridView.onRefreshComplete();
    }

    /**
     * Appends "data" to the list.
     */
    protected void onHandleGetMoreSuccess(JSONObject data) {
        try {
            mAdapter.addMore(parseUsers(data));
        } catch (Exception e) {
            // parseUsers builds the whole list before addMore is called, so a parse error leaves
            // the existing items untouched.
            e.printStackTrace();
        }
    }

    private List<UserModel> parseUsers(JSONObject data) throws Exception {
        // getJSONArray throws when "data" is missing or not an array, and getJSONObject throws on
        // a non-object entry, so one bad entry discards the whole page.
        JSONArray items = data.getJSONArray("data");
        List<UserModel> users = new ArrayList<UserModel>(items.length());
        for (int i = 0; i < items.length(); i++) {
            users.add(new UserModel(items.getJSONObject(i)));
        }
        return users;
    }
}
