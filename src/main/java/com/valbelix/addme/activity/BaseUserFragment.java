/*
 * Shows a grid of users with pull-to-refresh and load-more, and leaves the network requests to
 * subclasses. onInflateView wires up the grid. Pulling down then calls onRefresh, and scrolling to
 * near the end calls onGetMore. Subclasses pass responses to onHandleRefreshSuccess or
 * onHandleGetMoreSuccess, which parse the "data" array into UserModel objects and either replace
 * or append the adapter contents. A com.addfriends.refreshuser local broadcast starts a refresh
 * through refresh(), and tapping a cell opens ProfileActivity with the loaded list and the tapped
 * position.
 */
package com.valbelix.addme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.adapter.UserAdapter;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseUserFragment extends BaseSupportFragment implements AdapterView.OnItemClickListener{
    protected PullToRefreshGridViewWithHeader mPullToRefreshGridView;
    protected UserAdapter mAdapter;
    protected GridViewWithHeaderAndFooter mGridView;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the fragment's whole
     * lifetime, not only while the view exists.
     */
    private RefreshUserBroadCastReceiver mReceiver;

    @Override
    public View onInflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_gridview, container, false);

        mPullToRefreshGridView = (PullToRefreshGridViewWithHeader) view.findViewById(R.id.gridview);
        mPullToRefreshGridView.setPullToRefreshOverScrollEnabled(false);
        mPullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        // Only pull-down refresh is enabled, so onPullUpToRefresh stays empty; further pages load
        // from the scroll listener instead.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Subclasses override getUserAdapter to supply their own adapter, and it must exist before
        // setupGridView and setAdapter run.
        mAdapter = getUserAdapter();
        mGridView = mPullToRefreshGridView.getRefreshableView();
        mGridView.setNumColumns(GlobalParams.getInstance(mContext).numberOfCell);
        mGridView.setOnItemClickListener(this);
        mGridView.setVerticalSpacing(1);
        // This hook runs before setAdapter, so a subclass can configure the grid, for example by
        // adding header views, while no adapter is attached yet.
        setupGridView();

        mGridView.setAdapter(mAdapter);
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                onRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
            }
        });
        mPullToRefreshGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The check runs only when scrolling comes to rest, so one scroll gesture leads to
                // at most one load request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = mGridView.getFirstVisiblePosition();
                    int visibleItemCount = mGridView.getChildCount();
                    int totalItemCount = mGridView.getAdapter().getCount();
                    // Example: first visible 10 with 6 children and 17 items gives 16 >= 16, so
                    // onGetMore runs; with 20 items, 16 < 19 and nothing happens.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                        onGetMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // This subclass hook is called last, so every field above is already set when it runs.
        onCreateView();

        return view;
    }

    protected UserAdapter getUserAdapter() {
        return new UserAdapter(mContext);
    }

    protected void onCreateView() {}

    protected void setupGridView() {}

    protected void onRefresh() {}

    protected void onGetMore() {}

    /**
     * Replaces the adapter contents with the parsed users. A parse error on any item drops the
     * whole batch and keeps the old list, but onRefreshComplete still runs so the refresh
     * indicator always stops.
     */
    protected void onHandleRefreshSuccess(JSONObject data) {
        try {
            JSONArray items = data.getJSONArray("data");
            int len = items.length();
            List<UserModel> users = new ArrayList<UserModel>(len);
            for (int i = 0; i < len; i++) {
                JSONObject item = items.getJSONObject(i);
                users.add(new UserModel(item));
            }
            mAdapter.refresh(users);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPullToRefreshGridView.onRefreshComplete();
    }

    /**
     * Appends parsed users, and a parse error drops the whole batch. Unlike the refresh handler,
     * it leaves the pull-to-refresh state alone because loading more never starts it.
     */
    protected void onHandleGetMoreSuccess(JSONObject data) {
        try {
            JSONArray items = data.getJSONArray("data");
            int len = items.length();
            List<UserModel> users = new ArrayList<UserModel>(len);
            for (int i = 0; i < len; i++) {
                JSONObject item = items.getJSONObject(i);
                users.add(new UserModel(item));
            }
            mAdapter.addMore(users);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole loaded list and the tapped position go to ProfileActivity. The cast requires
        // the adapter's list to be an ArrayList, as putParcelableArrayListExtra takes one.
        ArrayList<UserModel> list = (ArrayList<UserModel>) mAdapter.getList();
        Intent intent = new Intent(mContext, ProfileActivity.class);
        intent.putParcelableArrayListExtra("user_list", list);
        intent.putExtra("user_position", position);
        mContext.startActivity(intent);
    }

    /**
     * Puts the view into its refreshing state as if the user had pulled, and the library reports
     * this to the refresh listener, which leads to onRefresh.
     */
    public void refresh() {
        mPullToRefreshGridView.setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.addfriends.refreshuser");

        mReceiver = new RefreshUserBroadCastReceiver();
        AddMeApplication.registerLocalReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mReceiver != null) {
            AddMeApplication.unregisterLocalReceiver(mReceiver);
        }
    }

    private class RefreshUserBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching local broadcast reloads the list through the same path as a manual
            // pull.
            BaseUserFragment.this.refresh();
        }
    }
}
