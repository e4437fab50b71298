package com.valbelix.addme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.adapter.UserAdapter;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.UserModel;

import java.util.List;

import org.json.JSONObject;

/**
 * The Home tab's "All" page. The adapter runs in all mode, so position 0 is the feature header
 * and users start at position 1.
 */
public class AllFragment extends BaseUserFragment {
    private boolean getMore = false;
    private LoginBroadcastReceiver mLoginReceiver;
    // The id of the user the page was last loaded for, 0 when logged out.
    private int mLoadedFor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header shows the login state, so a login or logout reloads the page.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.addfriends.login");
        filter.addAction("com.addfriends.logout");
        mLoginReceiver = new LoginBroadcastReceiver();
        AddMeApplication.registerLocalReceiver(mLoginReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AddMeApplication.unregisterLocalReceiver(mLoginReceiver);
    }

    /**
     * Deleting the account and signing up send no login broadcast, so a page resumed for another
     * user (or none) reloads too.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null && mLoadedFor != loginUserId()) {
            onRefresh();
        }
    }

    private int loginUserId() {
        AccountManager accountManager = AccountManager.getInstance(mContext);
        return accountManager.isLogin() ? accountManager.userModel.userId : 0;
    }

    @Override
    protected UserAdapter getUserAdapter() {
        return new UserAdapter(mContext, true);
    }

    @Override
    protected void onCreateView() {
        onRefresh();
    }

    @Override
    protected void onRefresh() {
        mLoadedFor = loginUserId();
        AddFriendsApi.getInstance(mContext).getAllUser(null, new Callback() {
            @Override
            public void success(JSONObject jsonObject) {
                onHandleRefreshSuccess(jsonObject);
            }

            @Override
            public void notice(JSONObject jsonObject, String errorString) {
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void failed(Exception exception) {
                mPullToRefreshGridView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onGetMore() {
        if (!getMore) {
            List<UserModel> list = mAdapter.getList();
            String last = null;
            if (list.size() > 0) {
                UserModel user = list.get(list.size() - 1);
                if (user != null) {
                    last = user.last;
                }
            }
            // Every callback clears this flag, so only one next-page request is in flight.
            getMore = true;
            AddFriendsApi.getInstance(mContext).getAllUser(last, new Callback() {
                @Override
                public void success(JSONObject jsonObject) {
                    onHandleGetMoreSuccess(jsonObject);
                    getMore = false;
                }

                @Override
                public void notice(JSONObject jsonObject, String errorString) {
                    mPullToRefreshGridView.onRefreshComplete();
                    getMore = false;
                }

                @Override
                public void failed(Exception exception) {
                    mPullToRefreshGridView.onRefreshComplete();
                    getMore = false;
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // The logged-out header has no click listener of its own: it leads to sign-up.
            if (!AccountManager.getInstance(mContext).isLogin()) {
                LoginCache.loginType = LoginCache.LOGIN_TYPE_NORMAL;
                startActivity(new Intent(mContext, SignUpActivity.class));
            }
        } else {
            super.onItemClick(parent, view, position - 1, id);
        }
    }

    private class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) {
                onRefresh();
            }
        }
    }
}
