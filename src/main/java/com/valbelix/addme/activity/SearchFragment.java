/*
 * Shows hot tags for the user to pick from and, once a term is searched, swaps them for a
 * pull-to-refresh list of matching users. Each search result has a "popular" group and an "all"
 * group, and the inner Adapter turns each non-empty group into one row drawn by a
 * SearchResultView. The term is kept in the tag field, so a pull-down refresh, a login broadcast
 * and paging all repeat the same query. Paging starts when scrolling stops near the end of the
 * "all" grid, and it sends the last loaded user's `last` value as a cursor. Tapping a popular user
 * goes through checks for login, VIP status, lock state and coin balance before the profile opens.
 */
package com.valbelix.addme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.adapter.HotTagsAdapter;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.Tag;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.addme.view.SearchResultView;
import com.valbelix.addme.view.SearchView;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own text watcher and key listener for the search box, and it receives user
 * taps from every result row.
 */
public class SearchFragment extends BaseSupportFragment implements TextWatcher, View.OnKeyListener, SearchResultView.OnUserClickListener {

    /**
     * Search bar that holds the edit text and the filter, delete and cancel controls that the
     * listeners below use.
     */
    private SearchView mSearchTitle;
    private ListView mHotTagsListView;//热门标签
    private TextView mEmpty;
    private PullToRefreshListView mSearchResult;//搜索结果
    /**
     * The ListView inside mSearchResult; the scroll checks and the scroll-to-top after a search
     * work on this one.
     */
    private ListView mListView;
    /**
     * Holds at most two rows, one per non-empty user group, and each row is a whole list.
     */
    private Adapter mAdapter;
    private HotTagsAdapter mHotTagAdapter;
    /**
     * Null until the first hot-tag response with at least one entry, then replaced whole on each
     * such response; tag clicks index into it by position.
     */
    private ArrayList<Tag> tags;

    /**
     * The first page of "all" users from the last full search or refresh; the adapter copies these
     * elements into its own list.
     */
    private ArrayList<UserModel> mAll;
    /**
     * The popular users from the last full search or refresh; the unlock receiver scans this list
     * for the user to clear.
     */
    private ArrayList<UserModel> mPopular;

    /**
     * The term last passed to searchUser, reused by onRefresh and onGetMore; null before the first
     * search.
     */
    private String tag;

    /**
     * True while a page request is in flight, so repeated scroll stops send only one request;
     * every callback clears it.
     */
    private boolean getMore = false;

    private UnlockBroadcastReceiver mReceiver;
    private LoginBroadcastReceiver mLoginReceiver;

    /**
     * Handles the "com.addfriends.unlockuser" local broadcast, which carries a parcelable "user",
     * and clears isLocked on each popular entry with the same userId.
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UserModel user = intent.getParcelableExtra("user");
            // mPopular stays null until a search succeeds, so an unlock before that changes
            // nothing.
            if (user != null && mPopular != null) {
                for (UserModel item : mPopular) {
                    if (item.userId == user.userId) {
                        item.isLocked = false;
                    }
                }

                // The items are the same objects the adapter holds, so a redraw shows the cleared
                // lock and keeps the pages of the full list loaded since.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reruns the current query with onRefresh when the login broadcast arrives; mAdapter is only
     * set in onInflateView, so a broadcast that comes before the view exists is ignored.
     */
    private class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) {
                onRefresh();
            }
        }
    }

    /**
     * Both receivers are registered here, not with the view, so they listen for the fragment's
     * whole life, even while it is hidden, until onDestroy unregisters them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public void onDestroy() {
        super.onDestroy();
        AddMeApplication.unregisterLocalReceiver(mReceiver);
        AddMeApplication.unregisterLocalReceiver(mLoginReceiver);
    }

    /**
     * When the fragment is shown or hidden while a non-blank term has results on screen, focus
     * moves to the result list instead of staying in the search box.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //如果搜索词不为空
        if (!StringUtil.isBlank(mSearchTitle.mSearchEditText.getText().toString())) {
            //结果列表可见时获取焦点
            if (mSearchResult.getVisibility() == View.VISIBLE) {
                mSearchResult.setFocusable(true);
                mSearchResult.setFocusableInTouchMode(true);
                mSearchResult.requestFocus();
            }
        }
    }

    /**
     * Wires up the search bar, the hot-tag list and the result list, then starts the hot-tag
     * request; the listeners read views set later in this method only when they fire.
     */
    @Override
    public View onInflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mSearchTitle = (SearchView) view.findViewById(R.id.search_title);
        mSearchTitle.mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, FilterActivity.class));
            }
        });
        mSearchTitle.mSearchEditText.addTextChangedListener(this);
        mSearchTitle.mSearchEditText.setOnKeyListener(this);
        // Clearing the text here also triggers afterTextChanged, which shows the cancel control
        // and brings back the hot tags in the same way.
        mSearchTitle.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchTitle.mDelete.setVisibility(View.GONE);
                mSearchTitle.showCancel();
                mSearchTitle.mSearchEditText.setText("");
                //恢复
                if (mHotTagsListView.getVisibility() == View.GONE) {
                    mHotTagsListView.setVisibility(View.VISIBLE);
                    mSearchResult.setVisibility(View.GONE);
                }
            }
        });

        mHotTagsListView = (ListView) view.findViewById(R.id.lv_search_list);
        mHotTagAdapter = new HotTagsAdapter(tags, mContext);
        mHotTagsListView.setAdapter(mHotTagAdapter);
        // A hot-tag tap puts the tag in the box and searches at once, with no Enter needed; the
        // position indexes the same tags list the adapter was last given.
        mHotTagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UmengUtil.onUmengEvent(mContext, "click_hot_tag");
                String tag = tags.get(i).tagName;
                mSearchTitle.showEdit();
                mSearchTitle.mSearchEditText.setText(tag);
                searchUser(tag);
            }
        });
        // Runs only after mHotTagAdapter exists, because the success callback writes straight into
        // it.
        refreshHotTag();

        mEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mSearchResult = (PullToRefreshListView) view.findViewById(R.id.lv_search_result);
        // The empty view appears when the adapter has zero rows, that is, when both groups came
        // back empty.
        mSearchResult.setEmptyView(mEmpty);
        mSearchResult.setVisibility(View.GONE);
        mSearchResult.setPullToRefreshOverScrollEnabled(false);
        mSearchResult.setScrollingWhileRefreshingEnabled(true);
        // Only pull-down is enabled; more pages come from the scroll listener, so
        // onPullUpToRefresh is left empty.
        mSearchResult.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new Adapter(mContext);
        mListView = mSearchResult.getRefreshableView();
        mListView.setAdapter(mAdapter);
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
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The end-of-list check runs only when scrolling stops, not on every scroll frame.
                if (i == SCROLL_STATE_IDLE) {
                    int first = mListView.getFirstVisiblePosition();
                    int child = mListView.getChildCount();
                    int itemCount = mListView.getAdapter().getCount();
                    //当前处于最后，滚动到最后
                    if (first + child >= itemCount - 1) {
                        //滚动到最后一个view
                        int position = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition() - 1;
                        // getChildAt counts the attached children, not adapter positions, so the
                        // first visible position is subtracted; with first 1 and last 3, position
                        // is 1 and the second attached child is checked.
                        if (position >= 0) {
                            View lastView = mListView.getChildAt(position);
                            if (lastView instanceof SearchResultView) {
                                SearchResultView searchResultView = (SearchResultView) lastView;
                                //再看是不是全部用户列表
                                if (searchResultView.type == SearchResultView.TYPE_ALL) {
                                    // The "all" row holds its own grid, so paging also needs that
                                    // grid to show its last or second-to-last item; with first 10,
                                    // 8 children and 19 items, 18 >= 18 and a page is requested.
                                    int gridFirst = searchResultView.mGridview.getFirstVisiblePosition();
                                    int gridChild = searchResultView.mGridview.getChildCount();
                                    int gridItemCount = searchResultView.mGridview.getAdapter().getCount();
                                    //再看是不是在后几个
                                    if ((gridFirst + gridChild) >= (gridItemCount - 1)) {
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

        return view;
    }

    /**
     * When the response has no "data" array, or an empty one, the previous tags stay as they were;
     * notice and failure do nothing, so the list keeps its old contents.
     */
    private void refreshHotTag() {
        AddFriendsApi.getInstance(mContext).getHotTags(new Callback() {
            @Override
            public void success(JSONObject response) {
                JSONArray array = response.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    tags = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        tags.add(new Tag(array.optJSONObject(i)));
                    }
                    mHotTagAdapter.setData(tags);
                    mHotTagAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void notice(JSONObject response, String detail) {

            }

            @Override
            public void failed(Exception error) {

            }
        });
    }

    /**
     * Reloads the first page for the current tag with a null cursor and replaces both groups.
     * Unlike searchUser it shows no progress HUD, changes no visibility and keeps the scroll
     * position. Every callback ends the pull-to-refresh spinner.
     */
    private void onRefresh() {
        AddFriendsApi.getInstance(mContext).searchAllByTag(tag, null, new Callback() {
            @Override
            public void success(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                JSONArray all = data.optJSONArray("all");
                JSONArray popular = data.optJSONArray("popular");
                mAll = new ArrayList<UserModel>();
                for (int i = 0; i < all.length(); i++) {
                    mAll.add(new UserModel(all.optJSONObject(i)));
                }
                mPopular = new ArrayList<UserModel>();
                for (int i = 0; i < popular.length(); i++) {
                    mPopular.add(new UserModel(popular.optJSONObject(i)));
                }
                mAdapter.refresh(mAll, mPopular);
                mSearchResult.onRefreshComplete();
            }

            @Override
            public void notice(JSONObject response, String detail) {
                mSearchResult.onRefreshComplete();
            }

            @Override
            public void failed(Exception error) {
                mSearchResult.onRefreshComplete();
            }
        });
    }

    /**
     * Uses the last user in the adapter's "all" list as the cursor; with 20 users loaded, the
     * `last` of the user at index 19 is sent. Only the "all" array of the reply is used, so the
     * popular group stays as it was.
     */
    private void onGetMore() {
        if (!getMore) {
            List<UserModel> user = mAdapter.getList();
            UserModel userModel = user.get(user.size() - 1);
            String last = userModel.last;
            getMore = true;
            AddFriendsApi.getInstance(mContext).searchAllByTag(tag, last, new Callback() {
                @Override
                public void success(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray all = data.optJSONArray("all");
                    ArrayList<UserModel> page = new ArrayList<UserModel>();
                    for (int i = 0; i < all.length(); i++) {
                        page.add(new UserModel(all.optJSONObject(i)));
                    }
                    // An empty page still rebuilds the rows, but the row count stays the same and
                    // paging can start again on the next scroll stop.
                    mAdapter.getMore(page);
                    getMore = false;
                    mSearchResult.onRefreshComplete();
                }

                @Override
                public void notice(JSONObject response, String detail) {
                    mSearchResult.onRefreshComplete();
                    getMore = false;
                }

                @Override
                public void failed(Exception error) {
                    mSearchResult.onRefreshComplete();
                    getMore = false;
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Typing alone never searches; a search starts only on Enter or a hot-tag tap. A blank box
     * shows cancel and restores the hot tags, and text hides cancel.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        //如果输入为空
        if (StringUtil.isBlank(editable.toString())) {
            mSearchTitle.showCancel();
            //恢复
            if (mHotTagsListView.getVisibility() == View.GONE) {
                mHotTagsListView.setVisibility(View.VISIBLE);
                mSearchResult.setVisibility(View.GONE);
            }
        } else {
            mSearchTitle.hiddenCancel();
        }
    }

    /**
     * Only the ACTION_DOWN of Enter counts, so one key press searches once, not again on key up.
     * True consumes the key, and a blank term returns false so the default handling runs.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        //如果按下了回车键
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            String search = mSearchTitle.mSearchEditText.getText().toString();
            //如果搜索关键词不是空字符
            if (!StringUtil.isBlank(search)) {
                UmengUtil.onUmengEvent(mContext, "click_search");
                searchUser(search);
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the term before the request so a later refresh or page uses it. The progress HUD can't
     * be cancelled and blocks input until a callback dismisses it. Only a successful reply swaps
     * the hot tags for the results; notice and failure leave whichever list was showing.
     */
    private void searchUser(String search) {
        tag = search;
        final KProgressHUD progress = KProgressHUD.create(mContext);
        progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .show();
        AddFriendsApi.getInstance(mContext).searchAllByTag(tag, null, new Callback() {
            @Override
            public void success(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                JSONArray all = data.optJSONArray("all");
                JSONArray popular = data.optJSONArray("popular");
                mAll = new ArrayList<UserModel>();
                for (int i = 0; i < all.length(); i++) {
                    mAll.add(new UserModel(all.optJSONObject(i)));
                }
                mPopular = new ArrayList<UserModel>();
                for (int i = 0; i < popular.length(); i++) {
                    mPopular.add(new UserModel(popular.optJSONObject(i)));
                }
                mAdapter.refresh(mAll, mPopular);
                // Jumps back to the top so a new search doesn't open at the old scroll position.
                mListView.setSelection(0);
                mHotTagsListView.setVisibility(View.GONE);
                mSearchResult.setVisibility(View.VISIBLE);
                progress.dismiss();
                // Focus moves to the results in every callback, as it does in onHiddenChanged.
                mSearchResult.setFocusable(true);
                mSearchResult.setFocusableInTouchMode(true);
                mSearchResult.requestFocus();
            }

            @Override
            public void notice(JSONObject response, String detail) {
                progress.dismiss();
                mSearchResult.setFocusable(true);
                mSearchResult.setFocusableInTouchMode(true);
                mSearchResult.requestFocus();
            }

            @Override
            public void failed(Exception error) {
                progress.dismiss();
                mSearchResult.setFocusable(true);
                mSearchResult.setFocusableInTouchMode(true);
                mSearchResult.requestFocus();
            }
        });
    }

    /**
     * The models argument is not used; both lists are read from the adapter. An "all" tap opens
     * the full loaded list with lock false. A popular tap needs a login, then opens straight away
     * for a VIP or an unlocked user, and otherwise asks to buy VIP or spend coins.
     */
    @Override
    public void onUserClick(List<UserModel> models, int position, int type) {
        if (type == SearchResultView.TYPE_ALL) {
            List<UserModel> data = mAdapter.getList();
            // The adapter creates its lists as ArrayList, so this cast holds, and
            // putParcelableArrayListExtra needs an ArrayList.
            ArrayList<UserModel> list = (ArrayList<UserModel>) data;
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putParcelableArrayListExtra("user_list", list);
            intent.putExtra("user_position", position);
            intent.putExtra("lock", false);
            mContext.startActivity(intent);
        } else if (type == SearchResultView.TYPE_POPULAR) {
            if (AccountManager.getInstance(mContext).isLogin()) {
                final List<UserModel> data = mAdapter.getPopular();
                final ArrayList<UserModel> list;
                //如果是vip，所有popular直接进入
                if (!AccountManager.getInstance(mContext).userModel.isVIP) {
                    //对方已开锁
                    if (!data.get(position).isLocked) {
                        list = (ArrayList<UserModel>) data;
                    } else {
                        UmengUtil.onUmengEvent(mContext, "show_popular_unlock_free");
                        // The dialog is given the user's gender and the unlock price in coins from
                        // GlobalParams.
                        DialogUtil.showCustomDialog(mContext, data.get(position).gender,
                                GlobalParams.getInstance(mContext).profileUnlockPopularCoin,
                                new DialogUtil.DialogListenerTwo() {
                                    @Override
                                    public void item1() {
                                        Intent intent = new Intent(mContext, BuyVipActivity.class);
                                        mContext.startActivity(intent);
                                    }

                                    @Override
                                    public void item2() {
                                        // The balance is checked on the device before any request;
                                        // when it is too low, the dialog offers the coin store
                                        // instead.
                                        if (CoinManager.getInstance(mContext).isEnoughCoins(GlobalParams.getInstance(mContext).profileUnlockPopularCoin)) {
                                            UmengUtil.onUmengEvent(mContext, "unlock_popular");
                                            final KProgressHUD progress = KProgressHUD.create(mContext);
                                            progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                    .setCancellable(false)
                                                    .show();
                                            AddFriendsApi.getInstance(mContext).unLockUser(data.get(position).userId, 1, new Callback() {
                                                @Override
                                                public void success(JSONObject response) {
                                                    progress.dismiss();
                                                    // Reloads the coin balance after the unlock spends
                                                    // coins.
                                                    CoinManager.getInstance(mContext).refreshCoin(mContext);
                                                    // Clearing the flag in the adapter's list means a
                                                    // later tap on this user opens the profile without
                                                    // the dialog.
                                                    data.get(position).isLocked = false;
                                                    ArrayList<UserModel> unlockedList = (ArrayList<UserModel>) data;
                                                    Intent intent = new Intent(mContext, ProfileActivity.class);
                                                    intent.putParcelableArrayListExtra("user_list", unlockedList);
                                                    intent.putExtra("user_position", position);
                                                    intent.putExtra("lock", true);
                                                    mContext.startActivity(intent);
                                                }

                                                @Override
                                                public void notice(JSONObject response, String detail) {
                                                    progress.dismiss();
                                                    CommonUtil.showToast(mContext, detail);
                                                }

                                                @Override
                                                public void failed(Exception error) {
                                                    progress.dismiss();
                                                    CommonUtil.showToast(mContext, "Unlock profile failed");
                                                }
                                            });
                                        } else {
                                            DialogUtil.showGotoDialog(mContext, "Not Enough Coins",
                                                    "You currently don't have enough coins.\nGet more?",
                                                    new DialogUtil.DialogListenerOne() {
                                                        @Override
                                                        public void onOk() {
                                                            startActivity(new Intent(mContext, BuyCoinsActivity.class));
                                                        }
                                                    });
                                        }
                                    }
                                });
                        // Returns here because a locked profile is opened only from the unlock
                        // success callback, after the dialog.
                        return;
                    }
                } else {
                    list = (ArrayList<UserModel>) data;
                }
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putParcelableArrayListExtra("user_list", list);
                intent.putExtra("user_position", position);
                intent.putExtra("lock", true);
                mContext.startActivity(intent);
            } else {
                // The login type is set before sign-up opens, so sign-up knows it was started from
                // a page.
                LoginCache.loginType = LoginCache.LOGIN_TYPE_PAGE;
                startActivity(new Intent(mContext, SignUpActivity.class));
            }
        }
    }

    /**
     * Each row is a whole group of users, with popular first and all second when both are present;
     * types keeps each row's group type at the same index as datas.
     */
    class Adapter extends BaseAdapter {

        /**
         * These lists belong to the adapter and are filled with addAll, and datas holds references
         * to them, so appended users show after notifyDataSetChanged.
         */
        private List<UserModel> all = new ArrayList<>();
        private List<UserModel> popular = new ArrayList<>();
        private Context mContext;
        private List<List<UserModel>> datas = new ArrayList<>();
        private List<Integer> types = new ArrayList<>();

        public Adapter(Context context) {
            mContext = context;
        }

        /**
         * A null argument counts as empty, and only non-empty groups become rows; with no popular
         * users and 15 in all, there is one row, TYPE_ALL at index 0.
         */
        public void refresh(List<UserModel> a, List<UserModel> p) {
            all.clear();
            if (a != null) all.addAll(a);
            popular.clear();
            if (p != null) popular.addAll(p);
            datas.clear();
            types.clear();
            if (popular.size() > 0) {
                datas.add(popular);
                types.add(SearchResultView.TYPE_POPULAR);
            }
            if (all.size() > 0) {
                datas.add(all);
                types.add(SearchResultView.TYPE_ALL);
            }
            notifyDataSetChanged();
        }

        /**
         * Rebuilds the row index after appending, because an "all" group that was empty before may
         * now need its own row.
         */
        public void getMore(List<UserModel> a) {
            if (a != null) all.addAll(a);
            datas.clear();
            types.clear();
            if (popular.size() > 0) {
                datas.add(popular);
                types.add(SearchResultView.TYPE_POPULAR);
            }
            if (all.size() > 0) {
                datas.add(all);
                types.add(SearchResultView.TYPE_ALL);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy, so the paging cursor and the profile intent see every
         * page loaded so far.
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

        /**
         * Rows have no stable ids, so every row reports 0.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Every view this adapter creates is a SearchResultView, so a recycled view can be cast
         * back to one. Each bind passes the current search term and sets the fragment again as the
         * click listener.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SearchResultView searchResultView;
            if (view == null) {
                searchResultView = new SearchResultView(mContext);
                view = searchResultView;
            } else {
                searchResultView = (SearchResultView) view;
            }
            searchResultView.setData(getItem(i), types.get(i), tag);
            searchResultView.setmOnUserClickListener(SearchFragment.this);
            return view;
        }
    }

}
