/*
 * Loads the users matching the tag given in the "tag" extra and shows them in a pull-to-refresh
 * list where each row holds a whole group of users. A pull from the top calls onRefresh, which
 * replaces both groups with the first page. When scrolling stops with the "all" row at the bottom
 * and its grid near its end, onGetMore requests the next page using the last loaded entry's cursor
 * and appends it. Clicks from the rows come back through onUserClick, which opens profiles
 * directly or, for locked popular users, first offers VIP or a coin unlock. Two local broadcast
 * receivers mark unlocked popular entries and reload after a login.
 */
package com.valbelix.addme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.SearchResultView;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签搜索的结果
 * <p>
 * Shows the users found for one tag as at most two rows: a "popular" row (type 1) above an
 * "all" row (type 2). Each row is a SearchResultView.
 */
public class TagSearchActivity extends BaseActivity implements SearchResultView.OnUserClickListener {
    /**
     * Handles the "com.addfriends.login" broadcast. It is registered in onCreate and unregistered
     * in onDestroy, like the unlock receiver below.
     */
    private LoginBroadcastReceiver mLoginReceiver;
    private UnlockBroadcastReceiver mReceiver;
    private PullToRefreshListView mSearchResult;
    private ListView mListView;
    private TextView mEmpty;
    private TitleView mTitleView;
    private Adapter mAdapter;
    /**
     * Taken from the launching Intent. It is used as the title, sent with every search request and
     * passed to each row in getView. It stays null if the extra is absent.
     */
    private String tag;

    /**
     * Both lists stay null until the first successful refresh. The unlock receiver returns early
     * while mPopular is null.
     */
    private ArrayList<UserModel> mAll;
    private ArrayList<UserModel> mPopular;

    /**
     * Stays true while a next-page request is outstanding, so onGetMore ignores further
     * idle-scroll events. Each of the three callbacks of that request clears it again.
     */
    private boolean getMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search);
        // initData has to run first, because initView reads tag for the title and the search
        // requests send it.
        initData();
        initView();

        // The unlock receiver changes popular entries in place, and the login receiver reloads
        // both rows. Both receivers use AddMeApplication's local registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.addfriends.unlockuser");
        mReceiver = new UnlockBroadcastReceiver();
        AddMeApplication.registerLocalReceiver(mReceiver, filter);

        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.addfriends.login");
        mLoginReceiver = new LoginBroadcastReceiver();
        AddMeApplication.registerLocalReceiver(mLoginReceiver, loginFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, so neither receiver is left registered for a
        // finished activity.
        AddMeApplication.unregisterLocalReceiver(mReceiver);
        AddMeApplication.unregisterLocalReceiver(mLoginReceiver);
    }

    private void initData() {
        tag = getIntent().getStringExtra("tag");
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.tag_search_title);
        mTitleView.setTitle(tag);
        Button left = UIUtil.getBackButton(this);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagSearchActivity.this.onBackPressed();
            }
        });
        mTitleView.setLeftView(left);

        mEmpty = (TextView) findViewById(R.id.tv_tag_search_empty);

        mSearchResult = (PullToRefreshListView) findViewById(R.id.lv_tag_search_result);
        mSearchResult.setEmptyView(mEmpty);
        mSearchResult.setPullToRefreshOverScrollEnabled(false);
        mSearchResult.setScrollingWhileRefreshingEnabled(true);
        // Only pull-down refreshes. Loading more is driven by the scroll listener below, which is
        // why onPullUpToRefresh is empty.
        mSearchResult.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new Adapter(this);
        mListView = mSearchResult.getRefreshableView();
        mListView.setAdapter(mAdapter);
        // The empty text is hidden at first, even though it is registered as the list's empty view
        // just above.
        mEmpty.setVisibility(View.GONE);

        mSearchResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        mSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only checked once scrolling settles, so a fling triggers at most one check, not
                // one per frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    boolean scrollEnd = false;
                    int first = mListView.getFirstVisiblePosition();//第一个显示的下标
                    int visible = mListView.getChildCount();//总共显示几个
                    int total = mListView.getAdapter().getCount();//所有的大小
                    // "At the end" allows one row of slack. With two rows, first 0 and two
                    // children visible gives 0 + 2 >= 1. With a single row, total - 1 is 0, so any
                    // visible row passes.
                    if (first + visible >= total - 1) {//滚动到了最后一项
                        scrollEnd = true;
                    }

                    if (scrollEnd) {//监听到
                        // Picks the child one before the last visible one. With rows 0 and 1 both
                        // on screen this is 1 - 0 - 1 = 0. With one row on screen it is -1, and
                        // nothing happens.
                        int position = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition() - 1;
                        if (position >= 0) {
                            View view = mListView.getChildAt(position);
                            if (view instanceof SearchResultView) {
                                SearchResultView searchResultView = (SearchResultView) view;
                                if (searchResultView.type == SearchResultView.TYPE_ALL) {
                                    // lastVisible is one past the last visible grid index. With 20
                                    // entries and positions 11 to 18 showing, 11 + 8 = 19 >= 19.
                                    // So loading starts while the final entry is still off screen.
                                    int lastVisible = searchResultView.mGridview.getFirstVisiblePosition() + searchResultView.mGridview.getChildCount();
                                    int totle = searchResultView.mGridview.getAdapter().getCount() - 1;
                                    if (lastVisible >= totle) {//是否滚动到了底部
                                        onGetMore();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        UIUtil.setRefreshing(mSearchResult);
    }

    private void onRefresh() {
        // A null cursor asks for the first page. The login receiver also comes through here. Every
        // outcome stops the pull indicator, and notice or failure leave the current rows as they
        // were.
        AddFriendsApi.getInstance(this).searchAllByTag(tag, null, new Callback() {
            @Override
            public void success(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray all = data.optJSONArray("all");
                JSONArray popular = data.optJSONArray("popular");

                // The adapter copies these entries into its own lists. mAll and mPopular keep only
                // this first page; the unlock receiver marks the popular entries they share.
                mAll = new ArrayList<UserModel>();
                for (int i = 0; i < all.length(); i++) {
                    mAll.add(new UserModel(all.optJSONObject(i)));
                }

                mPopular = new ArrayList<UserModel>();
                for (int i = 0; i < popular.length(); i++) {
                    mPopular.add(new UserModel(popular.optJSONObject(i)));
                }

                // Rebuilds the rows as popular first, then all, leaving out any group that came
                // back empty.
                mAdapter.refresh(mAll, mPopular);
                mSearchResult.onRefreshComplete();
            }

            @Override
            public void notice(JSONObject jsonObject, String notice) {
                mSearchResult.onRefreshComplete();
            }

            @Override
            public void failed(Exception e) {
                mSearchResult.onRefreshComplete();
            }
        });
    }

    private void onGetMore() {
        if (!getMore) {
            // The adapter's own list. It is never empty here: a type 2 row exists only when that
            // list has entries.
            List<UserModel> users = mAdapter.getList();
            // The cursor comes from the newest loaded entry and replaces the null that onRefresh
            // sends, so the request continues after what is already shown.
            String last = users.get(users.size() - 1).last;
            // Set before the request starts, so idle-scroll events that arrive while it is
            // outstanding do not send it twice.
            getMore = true;
            AddFriendsApi.getInstance(this).searchAllByTag(tag, last, new Callback() {
                @Override
                public void success(JSONObject jsonObject) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONArray all = data.optJSONArray("all");

                    // Only "all" is read for later pages. The popular row keeps the entries from
                    // the last refresh.
                    ArrayList<UserModel> page = new ArrayList<>();
                    for (int i = 0; i < all.length(); i++) {
                        page.add(new UserModel(all.optJSONObject(i)));
                    }

                    // Appends the page to the adapter's list and rebuilds the rows. An "all" row
                    // can appear here even if the first page had none.
                    mAdapter.getMore(page);
                    getMore = false;
                    mSearchResult.onRefreshComplete();
                }

                @Override
                public void notice(JSONObject jsonObject, String notice) {
                    mSearchResult.onRefreshComplete();
                    getMore = false;
                }

                @Override
                public void failed(Exception e) {
                    mSearchResult.onRefreshComplete();
                    getMore = false;
                }
            });
        }
    }


    @Override
    public void onUserClick(List<UserModel> list, int position, int type) {
        // The list argument is not used. position is applied to the adapter's own list for the
        // clicked row type, so both must describe the same row.
        if(type == SearchResultView.TYPE_ALL) {
            // The raw cast holds because the adapter creates its lists as ArrayList.
            // putParcelableArrayListExtra needs that type.
            ArrayList<UserModel> users = (ArrayList) mAdapter.getList();
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putParcelableArrayListExtra("user_list", users);
            intent.putExtra("user_position", position);
            intent.putExtra("lock", false);
            startActivity(intent);
        } else if (type == SearchResultView.TYPE_POPULAR) {
            // Only logged-in users may open or unlock popular profiles. Otherwise the sign-up
            // screen opens with LoginCache.loginType set to the page type. A later
            // "com.addfriends.login" broadcast then reloads this list.
            if(AccountManager.getInstance(this).isLogin()) {
                final ArrayList<UserModel> users = (ArrayList) mAdapter.getPopular();
                // VIP members and users already unlocked skip the dialog. The whole popular list
                // goes along with the position and lock set to true.
                if(AccountManager.getInstance(this).userModel.isVIP || !users.get(position).isLocked) {
                    // VIP或是已经解锁了的用户
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putParcelableArrayListExtra("user_list", users);
                    intent.putExtra("user_position", position);
                    intent.putExtra("lock", true);
                    startActivity(intent);
                } else {
                    UmengUtil.onUmengEvent(this, "show_popular_unlock_free");
                    // item1 leads to buying VIP. item2 tries to pay the configured popular-unlock
                    // coin cost.
                    DialogUtil.showCustomDialog(this, users.get(position).gender, GlobalParams.getInstance(this).profileUnlockPopularCoin, new DialogUtil.DialogListenerTwo() {
                        @Override
                        public void item1() {
                            startActivity(new Intent(TagSearchActivity.this, BuyVipActivity.class));
                        }

                        @Override
                        public void item2() {
                            // The balance is checked locally before any request. If it is too low,
                            // a dialog leads to the coin purchase screen instead.
                            if (CoinManager.getInstance(TagSearchActivity.this).isEnoughCoins(GlobalParams.getInstance(TagSearchActivity.this).profileUnlockPopularCoin)) {
                                UmengUtil.onUmengEvent(TagSearchActivity.this, "unlock_popular");
                                // The spinner cannot be cancelled. It is dismissed in all three
                                // callbacks, so every outcome releases the screen.
                                final KProgressHUD progress = KProgressHUD.create(TagSearchActivity.this);
                                progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                        .setCancellable(false)
                                        .show();
                                // Sends unlock type 1 here; VisitorsActivity sends 3.
                                AddFriendsApi.getInstance(TagSearchActivity.this).unLockUser(users.get(position).userId, 1, new Callback() {
                                    @Override
                                    public void success(JSONObject jsonObject) {
                                        progress.dismiss();
                                        CoinManager.getInstance(TagSearchActivity.this).refreshCoin(TagSearchActivity.this);
                                        // Marks the entry in the adapter's popular list, so the
                                        // list passed on shows it unlocked and later clicks on it
                                        // skip the dialog.
                                        users.get(position).isLocked = false;
                                        Intent intent = new Intent(TagSearchActivity.this, ProfileActivity.class);
                                        intent.putParcelableArrayListExtra("user_list", users);
                                        intent.putExtra("user_position", position);
                                        intent.putExtra("lock", true);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void notice(JSONObject jsonObject, String s) {
                                        progress.dismiss();
                                        CommonUtil.showToast(TagSearchActivity.this, s);
                                    }

                                    @Override
                                    public void failed(Exception e) {
                                        progress.dismiss();
                                        CommonUtil.showToast(TagSearchActivity.this, "Unlock profile failed");
                                    }
                                });
                            } else {
                                DialogUtil.showGotoDialog(TagSearchActivity.this, "Not Enough Coins", "You currently don't have enough coins.\nGet more?", new DialogUtil.DialogListenerOne() {
                                    @Override
                                    public void onOk() {
                                        startActivity(new Intent(TagSearchActivity.this, BuyCoinsActivity.class));
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                LoginCache.loginType = LoginCache.LOGIN_TYPE_PAGE;
                startActivity(new Intent(this, SignUpActivity.class));
            }
        }
    }

    /**
     * datas and types are parallel lists: index i of each describes row i. Both are rebuilt
     * together, so there are zero, one or two rows, with popular always first when present.
     */
    class Adapter extends BaseAdapter {

        private Context mContext;
        private List<UserModel> all;
        private List<UserModel> popular;
        private List<List<UserModel>> datas;
        private List<Integer> types;

        public Adapter(Context context) {
            all = new ArrayList<UserModel>();
            popular = new ArrayList<UserModel>();
            datas = new ArrayList<>();
            types = new ArrayList<>();

            mContext = context;
        }

        /**
         * A null argument counts as empty. The adapter's lists are cleared and refilled rather
         * than replaced, so references from getList and getPopular stay valid.
         */
        public void refresh(List<UserModel> all, List<UserModel> popular) {
            this.all.clear();
            if (all != null) {
                this.all.addAll(all);
            }

            this.popular.clear();
            if (popular != null) {
                this.popular.addAll(popular);
            }

            datas.clear();
            types.clear();
            if (this.popular.size() > 0) {
                datas.add(this.popular);
                types.add(SearchResultView.TYPE_POPULAR);
            }

            if (this.all.size() > 0) {
                datas.add(this.all);
                types.add(SearchResultView.TYPE_ALL);
            }

            notifyDataSetChanged();
        }

        /**
         * Appends to the "all" list only and leaves popular alone. The rows are rebuilt the same
         * way as in refresh.
         */
        public void getMore(List<UserModel> all) {
            if (all != null) {
                this.all.addAll(all);
            }

            datas.clear();
            types.clear();
            if (this.popular.size() > 0) {
                datas.add(this.popular);
                types.add(SearchResultView.TYPE_POPULAR);
            }

            if (this.all.size() > 0) {
                datas.add(this.all);
                types.add(SearchResultView.TYPE_ALL);
            }

            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy. onGetMore reads its last entry, and onUserClick
         * passes it to the profile screen.
         */
        public List<UserModel> getList() {
            return all;
        }

        public List<UserModel> getPopular() {
            return popular;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public List<UserModel> getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reused views are cast straight to SearchResultView, which holds because this adapter
         * creates no other row type.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SearchResultView searchResultView;
            if(view == null) {
                searchResultView = new SearchResultView(mContext);
                view = searchResultView;
            } else {
                searchResultView = (SearchResultView) view;
            }
            searchResultView.setData(getItem(i), types.get(i), tag);
            // Set on every bind, whether the row view is new or reused.
            searchResultView.setmOnUserClickListener(TagSearchActivity.this);
            return view;
        }
    }

    private class UnlockBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UserModel userModel = intent.getParcelableExtra("user");
            // Nothing to do without a user extra, or before the first refresh has filled mPopular.
            if (userModel == null || mPopular == null) {
                return;
            }

            for (UserModel u : mPopular) {
                // Every popular entry with this userId is marked unlocked, then the rows are
                // redrawn. The adapter holds the same objects, and the pages loaded since stay.
                if (u.userId == userModel.userId) {
                    u.isLocked = false;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads both rows from the first page, which drops any pages loaded since.
            if (mAdapter != null) {
                onRefresh();
            }
        }
    }
}
