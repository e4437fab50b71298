/*
 * Shows the users returned by getVisitors in the grid that BaseUserActivity provides, and supplies
 * the requests for its refresh and paging hooks. onRefresh and onGetMore hand successful JSON to
 * the base class handlers. Other outcomes only stop the refresh indicator. Tapping a locked entry
 * while not VIP offers VIP or a coin unlock. Any other tap opens just that profile.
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

/**
 * 最近访客
 * <p>
 * Visitor list built on BaseUserActivity, which supplies the grid, the adapter and the refresh
 * and paging hooks.
 */
public class VisitorsActivity extends BaseUserActivity {
    /**
     * True while a next-page request is outstanding. onGetMore skips while it is set, and all
     * three callbacks clear it.
     */
    private boolean getMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView() {
        UIUtil.setRefreshing(mPullToRefreshGridView);
    }

    @Override
    protected String getActivityTitle() {
        return "Profile Visitors";
    }

    @Override
    protected void onRefresh() {
        // A null cursor asks for the first page.
        AddFriendsApi.getInstance(this).getVisitors(null, new Callback() {
            @Override
            public void success(JSONObject jsonObject) {
                onHandleRefreshSuccess(jsonObject);
            }

            @Override
            public void notice(JSONObject jsonObject, String s) {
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
        if(!getMore) {
            // Unlike the tag search, this handles an empty list or a null last entry. last then
            // stays null, so the request asks for the first page again and hands it to
            // onHandleGetMoreSuccess.
            List<UserModel> users = mAdapter.getList();
            String last = null;
            if(users.size() > 0) {
                UserModel lastM = users.get(users.size() - 1);
                if(lastM != null) {
                    last = lastM.last;
                }
            }
            getMore = true;
            AddFriendsApi.getInstance(this).getVisitors(last, new Callback() {
                @Override
                public void success(JSONObject jsonObject) {
                    onHandleGetMoreSuccess(jsonObject);
                    // Cleared only after the page has been handed to the base class, so a scroll
                    // event during handling cannot start another request.
                    getMore = false;
                }

                @Override
                public void notice(JSONObject jsonObject, String s) {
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
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // The raw cast lets the list go into putParcelableArrayListExtra.
        final ArrayList<UserModel> users = (ArrayList) mAdapter.getList();
        // The unlock dialog appears only when the user is not VIP and the entry is locked. Every
        // other case takes the else branch.
        if(!AccountManager.getInstance(this).userModel.isVIP && users.get(pos).isLocked) {
            UmengUtil.onUmengEvent(this, "show_visitor_unlock_free");
            DialogUtil.showCustomDialog(this, users.get(pos).gender,GlobalParams.getInstance(this).profileUnlockVisitorCoin, new DialogUtil.DialogListenerTwo() {
                @Override
                public void item1() {
                    startActivity(new Intent(VisitorsActivity.this, BuyVipActivity.class));
                }

                @Override
                public void item2() {
                    // The balance is checked locally against the visitor-unlock cost before
                    // anything is sent.
                    if(CoinManager.getInstance(VisitorsActivity.this).isEnoughCoins(GlobalParams.getInstance(VisitorsActivity.this).profileUnlockVisitorCoin)) {
                        UmengUtil.onUmengEvent(VisitorsActivity.this, "unlock_visitor");
                        final   KProgressHUD progress = KProgressHUD.create(VisitorsActivity.this);
                        progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setCancellable(false)
                                .show();
                        // Sends unlock type 3 here, where TagSearchActivity sends 1 for popular
                        // users. The spinner is dismissed in each callback.
                        AddFriendsApi.getInstance(VisitorsActivity.this).unLockUser(users.get(pos).userId, 3, new Callback() {
                            @Override
                            public void success(JSONObject jsonObject) {
                                progress.dismiss();
                                users.get(pos).isLocked = false;
                                // Redraws the grid so the entry shows as unlocked behind the
                                // profile screen that opens next.
                                mAdapter.notifyDataSetChanged();
                                CoinManager.getInstance(VisitorsActivity.this).refreshCoin(VisitorsActivity.this);

                                users.get(pos).isLocked = false;
                                // After an unlock, the whole list goes along with lock set to
                                // true, so the profile screen can move through the other visitors.
                                Intent intent = new Intent(VisitorsActivity.this, ProfileActivity.class);
                                intent.putParcelableArrayListExtra("user_list", users);
                                intent.putExtra("user_position", pos);
                                intent.putExtra("lock", true);
                                startActivity(intent);
                            }

                            @Override
                            public void notice(JSONObject jsonObject, String s) {
                                progress.dismiss();
                                CommonUtil.showToast(VisitorsActivity.this, s);
                            }

                            @Override
                            public void failed(Exception e) {
                                progress.dismiss();
                                CommonUtil.showToast(VisitorsActivity.this, "Unlock profile failed");
                            }
                        });
                    } else {
                        DialogUtil.showGotoDialog(VisitorsActivity.this, "Not Enough Coins", "You currently don't have enough coins.\nGet more?", new DialogUtil.DialogListenerOne() {
                            @Override
                            public void onOk() {
                                startActivity(new Intent(VisitorsActivity.this, BuyCoinsActivity.class));
                            }
                        });
                    }
                }
            });
        } else {
            // Wraps just the tapped user in a one-entry list at position 0 with lock set to false,
            // unlike the unlock path, which sends the whole list.
            ArrayList<UserModel> u = new ArrayList<>();
            u.add(users.get(pos));
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putParcelableArrayListExtra("user_list", u);
            intent.putExtra("user_position", 0);
            intent.putExtra("lock", false);
            startActivity(intent);
        }
    }
}
