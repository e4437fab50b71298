/*
 * Lists the users who liked the current account, using the grid, adapter and pull-to-refresh hooks
 * from BaseUserActivity. onRefresh loads the first page with no cursor, and onGetMore loads the
 * next page using the last listed user's last value as the cursor; each passes its result to a
 * base class handler. The getMore flag keeps at most one next-page request in flight. Tapping a
 * locked entry as a non-VIP user offers either the VIP screen or a coin unlock, and any other tap
 * opens ProfileActivity with just that user.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LikesActivity extends BaseUserActivity {
    /**
     * True while a next-page request is in flight; set before the call and cleared in each of its
     * three callbacks.
     */
    private boolean getMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreateView() {
        // Puts the grid into its refreshing state as soon as the view is built.
        UIUtil.setRefreshing(mPullToRefreshGridView);
    }

    @Override
    protected String getActivityTitle() {
        return "Who Liked Me";
    }

    @Override
    protected void onRefresh() {
        // A null cursor asks for the first page; notice and failed only stop the spinner and leave
        // the current list as it is.
        AddFriendsApi.getInstance(this).getLike(null, new Callback() {
            @Override
            public void success(JSONObject result) {
                onHandleRefreshSuccess(result);
            }

            @Override
            public void notice(JSONObject result, String msg) {
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void failed(Exception e) {
                mPullToRefreshGridView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onGetMore() {
        // Calls made while a page is still loading, such as repeated scroll triggers, are ignored.
        if (!getMore) {
            List<UserModel> list = mAdapter.getList();
            String last = null;
            // The cursor is the last value of the final listed user; an empty list or a null final
            // entry leaves it null, which requests the first page just as onRefresh does.
            if (list.size() > 0) {
                UserModel userModel = list.get(list.size() - 1);
                if (userModel != null) {
                    last = userModel.last;
                }
            }
            getMore = true;
            AddFriendsApi.getInstance(this).getLike(last, new Callback() {
                @Override
                public void success(JSONObject result) {
                    onHandleGetMoreSuccess(result);
                    getMore = false;
                }

                @Override
                public void notice(JSONObject result, String msg) {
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Cast to ArrayList because putParcelableArrayListExtra takes that type; position and
        // users are final so the nested callbacks can use them.
        final ArrayList<UserModel> users = (ArrayList<UserModel>) mAdapter.getList();
        // The unlock path applies only when the account is not VIP and the entry is locked; the
        // dialog shows the entry's gender and the unlock price from GlobalParams.
        if (!AccountManager.getInstance(this).userModel.isVIP && users.get(position).isLocked) {
            UmengUtil.onUmengEvent(this, "show_liked_me_unlock_free");
            DialogUtil.showCustomDialog(LikesActivity.this, users.get(position).gender, GlobalParams.getInstance(this).profileUnlockLikeCoin, new DialogUtil.DialogListenerTwo() {
                @Override
                public void item1() {
                    startActivity(new Intent(LikesActivity.this, BuyVipActivity.class));
                }

                @Override
                public void item2() {
                    // Coins are checked here, before any request is sent; without enough coins the
                    // user is offered BuyCoinsActivity instead.
                    if (CoinManager.getInstance(LikesActivity.this).isEnoughCoins(GlobalParams.getInstance(LikesActivity.this).profileUnlockLikeCoin)) {
                        UmengUtil.onUmengEvent(LikesActivity.this, "unlock_liked_me");
                        final KProgressHUD progress = KProgressHUD.create(LikesActivity.this);
                        // The progress HUD cannot be cancelled, so it stays up until one of the
                        // three callbacks below dismisses it.
                        progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setCancellable(false)
                                .show();
                        AddFriendsApi.getInstance(LikesActivity.this).unLockUser(users.get(position).userId, 2, new Callback() {
                            @Override
                            public void success(JSONObject result) {
                                progress.dismiss();
                                // Marks the entry unlocked locally and redraws the grid so it is
                                // not offered for unlocking again, then refreshes the coin balance
                                // through CoinManager.
                                users.get(position).isLocked = false;
                                mAdapter.notifyDataSetChanged();
                                CoinManager.getInstance(LikesActivity.this).refreshCoin(LikesActivity.this);
                                users.get(position).isLocked = false;
                                // After an unlock the profile screen gets the whole list with the
                                // tapped position and lock set to true, unlike the plain path
                                // below.
                                Intent intent = new Intent(LikesActivity.this, ProfileActivity.class);
                                intent.putParcelableArrayListExtra("user_list", users);
                                intent.putExtra("user_position", position);
                                intent.putExtra("lock", true);
                                startActivity(intent);
                            }

                            @Override
                            public void notice(JSONObject result, String msg) {
                                progress.dismiss();
                                CommonUtil.showToast(LikesActivity.this, msg);
                            }

                            @Override
                            public void failed(Exception e) {
                                progress.dismiss();
                                CommonUtil.showToast(LikesActivity.this, "Unlock profile failed");
                            }
                        });
                    } else {
                        DialogUtil.showGotoDialog(LikesActivity.this, "Not Enough Coins", "You currently don't have enough coins.\nGet more?", new DialogUtil.DialogListenerOne() {
                            @Override
                            public void onOk() {
                                startActivity(new Intent(LikesActivity.this, BuyCoinsActivity.class));
                            }
                        });
                    }
                }
            });
        } else {
            // Passes a one-user list at position 0 with lock false, so the profile screen sees
            // only the tapped user.
            ArrayList<UserModel> list = new ArrayList<>();
            list.add(users.get(position));
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putParcelableArrayListExtra("user_list", list);
            intent.putExtra("user_position", 0);
            intent.putExtra("lock", false);
            startActivity(intent);
        }
    }
}
