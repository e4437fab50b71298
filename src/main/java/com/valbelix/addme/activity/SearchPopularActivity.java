/*
 * Shows a grid of popular users for the tag passed in the launching intent, loading the first page
 * on open and further pages as the user scrolls near the end. onRefresh replaces the adapter's
 * contents with a fresh first page, while onGetMore requests the page after the last shown user's
 * last value and appends it, with the getMore flag allowing one such request at a time. Tapping a
 * cell sends logged-out users to sign-up, opens the profile pager for VIPs or unlocked entries,
 * and otherwise offers a VIP purchase or a coin unlock. Two local receivers, registered in
 * onCreate and removed in onDestroy, clear lock flags after an unlock elsewhere and reload the
 * grid after a login.
 */
package com.valbelix.addme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.adapter.SearchUserAdapter;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门用户搜索页面
 */
public class SearchPopularActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TitleView mTitleView;
    protected PullToRefreshGridView mPullToRefreshGridView;
    protected SearchUserAdapter mAdapter;
    protected GridView mGridView;

    /**
     * Read from the launching intent's "tag" extra and passed unchanged to every
     * searchPopularByTag call; it is null if the extra is absent.
     */
    private String tag;

    /**
     * True while a load-more request is outstanding; set just before the call in onGetMore and
     * cleared in each of its three callbacks, so scroll events that arrive meanwhile are ignored.
     */
    private boolean getMore = false;

    private UnlockBroadcastReceiver mReceiver;
    /**
     * Holds only the items from the latest pull-down refresh. Pages appended by onGetMore go to
     * the adapter alone and are not in this field; the unlock receiver walks the adapter's list.
     */
    private ArrayList<UserModel> list;

    private LoginBroadcastReceiver mLoginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_popular);
        // initData runs first so that tag is set before any refresh started from initView can read
        // it.
        initData();
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.addfriends.unlockuser");
        mReceiver = new UnlockBroadcastReceiver();
        // The unlock action carries the user unlocked on another screen; UnlockBroadcastReceiver
        // uses it to clear lock flags in this grid.
        AddMeApplication.registerLocalReceiver(mReceiver, intentFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.addfriends.login");
        mLoginReceiver = new LoginBroadcastReceiver();
        AddMeApplication.registerLocalReceiver(mLoginReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are removed here so a broadcast arriving after this screen is gone does
        // not touch its adapter or start a request.
        AddMeApplication.unregisterLocalReceiver(mReceiver);
        AddMeApplication.unregisterLocalReceiver(mLoginReceiver);
    }

    private void initData() {
        tag = getIntent().getStringExtra("tag");
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.search_popular_title);
        mTitleView.setTitle("Popular");

        Button leftButton = UIUtil.getBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitleView.setLeftView(leftButton);

        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.search_popular_gridview);
        mPullToRefreshGridView.setPullToRefreshOverScrollEnabled(false);
        mPullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        // Only pull-down is enabled, which is why onPullUpToRefresh is empty; further pages come
        // from the scroll listener below instead of a pull-up gesture.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mAdapter = new SearchUserAdapter(this);
        mGridView = mPullToRefreshGridView.getRefreshableView();
        // The column count comes from shared global parameters rather than the layout, so it
        // matches what other grids use.
        mGridView.setNumColumns(GlobalParams.getInstance(this).numberOfCell);
        mGridView.setOnItemClickListener(this);
        mGridView.setVerticalSpacing(1);
        mGridView.setAdapter(mAdapter);

        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                onRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });

        mPullToRefreshGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // first + childCount is one past the last visible index. With first 10, 6
                    // children and 17 items, 16 >= 16 triggers a load, one item before the real end.
                    int first = mGridView.getFirstVisiblePosition();
                    int childCount = mGridView.getChildCount();
                    int itemCount = mGridView.getAdapter().getCount();

                    // 最后一个可见position大于最后一个时，加载更多
                    if (first + childCount >= itemCount - 1) {
                        // onGetMore itself returns early while a load is running or the list is
                        // empty, so repeated idle states near the bottom do not stack requests.
                        onGetMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // 自动刷新
        UIUtil.setRefreshing(mPullToRefreshGridView);
    }

    /**
     * 下拉刷新
     */
    private void onRefresh() {
        // Passes null where onGetMore passes the last user's cursor, so this call fetches the list
        // from its beginning.
        AddFriendsApi.getInstance(this).searchPopularByTag(tag, null, new Callback() {
            @Override
            public void success(JSONObject jsonObject) {
                JSONArray array = jsonObject.optJSONArray("data");
                // A new list is built on every refresh, so the field always holds the latest first
                // page and earlier appended pages are dropped when the adapter is refreshed with
                // it.
                list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(new UserModel(array.optJSONObject(i)));
                }
                mAdapter.refresh(list, 2);
                // onRefreshComplete is called on every outcome so the pull-down spinner does not
                // stay visible after a notice or failure.
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void notice(JSONObject jsonObject, String msg) {
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void failed(Exception e) {
                mPullToRefreshGridView.onRefreshComplete();
            }
        });
    }

    /**
     * 获取更多
     */
    private void onGetMore() {
        if (getMore)
            return;
        List<UserModel> users = mAdapter.getList();
        // 列表为空时没有可接续的位置
        if (users == null || users.isEmpty())
            return;
        // The cursor is taken from the last user shown; with 20 users loaded it is
        // users.get(19).last, and the next page continues after that user.
        UserModel model = users.get(users.size() - 1);
        String last = model.last;
        // Set only after the empty check, so an early return never leaves the flag stuck at true
        // and blocking later loads.
        getMore = true;
        AddFriendsApi.getInstance(this).searchPopularByTag(tag, last, new Callback() {
            @Override
            public void success(JSONObject jsonObject) {
                JSONArray array = jsonObject.optJSONArray("data");
                ArrayList<UserModel> page = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    page.add(new UserModel(array.optJSONObject(i)));
                }
                // The new page goes only to the adapter, not to the list field, which keeps just
                // the latest refresh.
                mAdapter.addMore(page);
                mPullToRefreshGridView.onRefreshComplete();
                getMore = false;
            }

            @Override
            public void notice(JSONObject jsonObject, String msg) {
                mPullToRefreshGridView.onRefreshComplete();
                getMore = false;
            }

            @Override
            public void failed(Exception e) {
                mPullToRefreshGridView.onRefreshComplete();
                getMore = false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (AccountManager.getInstance(this).isLogin()) {
            final ArrayList<UserModel> users = (ArrayList<UserModel>) mAdapter.getList();
            // Only a non-VIP tapping a locked entry sees the unlock dialog; a VIP or an already
            // unlocked entry goes straight to the profile.
            if (!AccountManager.getInstance(this).userModel.isVIP && users.get(position).isLocked) {
                UmengUtil.onUmengEvent(this, "show_popular_unlock_free");
                // item1 opens the VIP purchase screen; item2 spends profileUnlockPopularCoin coins
                // to unlock just the tapped user.
                DialogUtil.showCustomDialog(this, users.get(position).gender, GlobalParams.getInstance(this).profileUnlockPopularCoin, new DialogUtil.DialogListenerTwo() {
                    @Override
                    public void item1() {
                        Intent intent = new Intent(SearchPopularActivity.this, BuyVipActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void item2() {
                        // The balance is checked before calling the server; when it is too low the
                        // user is offered the coin shop instead.
                        if (CoinManager.getInstance(SearchPopularActivity.this).isEnoughCoins(GlobalParams.getInstance(SearchPopularActivity.this).profileUnlockPopularCoin)) {
                            UmengUtil.onUmengEvent(SearchPopularActivity.this, "unlock_popular");
                            final KProgressHUD progress = KProgressHUD.create(SearchPopularActivity.this);
                            progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).show();
                            // The final users reference and position are captured here and used
                            // again in success to mark and open the tapped entry.
                            AddFriendsApi.getInstance(SearchPopularActivity.this).unLockUser(users.get(position).userId, 1, new Callback() {
                                @Override
                                public void success(JSONObject jsonObject) {
                                    progress.dismiss();
                                    // Reloads the coin balance once the unlock succeeds, then
                                    // clears the local lock flag before opening the profile so
                                    // both the pager and the grid see the entry as unlocked.
                                    CoinManager.getInstance(SearchPopularActivity.this).refreshCoin(SearchPopularActivity.this);
                                    users.get(position).isLocked = false;
                                    Intent intent = new Intent(SearchPopularActivity.this, ProfileActivity.class);
                                    // The profile screen receives the whole list and the tapped
                                    // index rather than a single user.
                                    intent.putParcelableArrayListExtra("user_list", users);
                                    intent.putExtra("user_position", position);
                                    intent.putExtra("lock", true);
                                    startActivity(intent);
                                }

                                @Override
                                public void notice(JSONObject jsonObject, String msg) {
                                    progress.dismiss();
                                    CommonUtil.showToast(SearchPopularActivity.this, msg);
                                }

                                @Override
                                public void failed(Exception e) {
                                    progress.dismiss();
                                    CommonUtil.showToast(SearchPopularActivity.this, "Unlock profile failed");
                                }
                            });
                        } else {
                            DialogUtil.showGotoDialog(SearchPopularActivity.this, "Not Enough Coins", "You currently don't have enough coins.\nGet more?", new DialogUtil.DialogListenerOne() {
                                @Override
                                public void onOk() {
                                    Intent intent = new Intent(SearchPopularActivity.this, BuyCoinsActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });
            } else {
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putParcelableArrayListExtra("user_list", users);
                intent.putExtra("user_position", position);
                intent.putExtra("lock", true);
                startActivity(intent);
            }
        } else {
            // The login is marked as started from a page before sign-up opens; when a login
            // broadcast later arrives, LoginBroadcastReceiver reloads this grid.
            LoginCache.loginType = LoginCache.LOGIN_TYPE_PAGE;
            startActivity(new Intent(this, SignUpActivity.class));
        }
    }

    /**
     * 解锁用户后更新列表
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Users are matched by userId across the adapter's whole list, so every matching
            // entry, including ones in appended pages, is unlocked; the list check means nothing
            // changes until a first refresh has succeeded.
            UserModel user = intent.getParcelableExtra("user");
            if (user != null && list != null) {
                for (UserModel model : mAdapter.getList()) {
                    if (model.userId == user.userId)
                        model.isLocked = false;
                }
                // The adapter is notified once after the loop so the grid redraws the changed lock
                // icons in a single pass.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 登录回调接收器
     */
    private class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter check skips a broadcast that arrives before initView has built it; the
            // reload discards appended pages and starts again from the first page.
            if (mAdapter != null) {
                onRefresh();
            }
        }
    }
}
