/*
 * Shows popular users in a grid from BaseUserFragment and gates opening a profile behind login,
 * VIP status or a coin unlock. onRefresh fetches the first page and onGetMore the next by the last
 * item's cursor, with getMore blocking overlapping page requests. Two local broadcast receivers
 * live from onCreate to onDestroy: one marks an unlocked user as unlocked in the adapter's list,
 * the other refetches the first page after a login. A successful first page is also parsed into
 * `users`, which the unlock receiver uses only to check that a page has loaded.
 */
package com.valbelix.addme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.manager.LoginCache;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.UserModel;
import com.valbelix.addme.util.DialogUtil;
import com.valbelix.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularFragment extends BaseUserFragment {
	private boolean getMore = false;
	/**
	 * Built from the first page in onRefresh; read only by UnlockBroadcastReceiver's null check,
	 * since onItemClick uses its own local list.
	 */
	private ArrayList<UserModel> users;
	private UnlockBroadcastReceiver mReceiver;
	private LoginBroadcastReceiver mLoginReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here rather than with the view, so the receivers outlive view recreation
		// until onDestroy unregisters them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.addfriends.unlockuser");
		mReceiver = new UnlockBroadcastReceiver();
		AddMeApplication.registerLocalReceiver(mReceiver, intentFilter);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.addfriends.login");
		mLoginReceiver = new LoginBroadcastReceiver();
		AddMeApplication.registerLocalReceiver(mLoginReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AddMeApplication.unregisterLocalReceiver(mReceiver);
		AddMeApplication.unregisterLocalReceiver(mLoginReceiver);
	}

	@Override
	protected void onCreateView() {
		// The first page is requested as soon as the view is created.
		onRefresh();
	}

	@Override
	protected void onRefresh() {
		AddFriendsApi.getInstance(mContext).getPopularUser(null, new Callback() {
			@Override
			public void success(JSONObject jsonObject) {
				onHandleRefreshSuccess(jsonObject);
				// After the adapter has taken the response, the same "data" array is parsed again
				// to rebuild `users`.
				JSONArray array = jsonObject.optJSONArray("data");
				users = new ArrayList<UserModel>();
				for (int i = 0; i < array.length(); i++) {
					users.add(new UserModel(array.optJSONObject(i)));
				}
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
			// Same cursor rule as the first page: null when the list is empty or its last item is
			// null.
			String last = null;
			if (list.size() > 0) {
				UserModel user = list.get(list.size() - 1);
				if (user != null) {
					last = user.last;
				}
				
			}
			getMore = true;
			AddFriendsApi.getInstance(mContext).getPopularUser(last, new Callback() {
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
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
		// Guests are sent to sign-up with the normal login type instead of seeing a profile.
		if (AccountManager.getInstance(mContext).isLogin()) {
			final ArrayList<UserModel> users = (ArrayList<UserModel>) mAdapter.getList();
			// The coin dialog appears only when the viewer is not VIP and the tapped user is
			// locked; otherwise the profile opens directly with lock true.
			if (!AccountManager.getInstance(mContext).userModel.isVIP && users.get(position).isLocked) {
				// The dialog shows the tapped user's gender and the unlock price from
				// GlobalParams; item1 goes to buying VIP and item2 tries to spend coins.
				DialogUtil.showCustomDialog(mContext, users.get(position).gender, GlobalParams.getInstance(mContext).profileUnlockPopularCoin, new DialogUtil.DialogListenerTwo() {
					@Override
					public void item2() {
						// The coin check uses CoinManager's local balance; only when it is enough
						// does an unlock request go out, behind a spinner the user cannot cancel.
						if(CoinManager.getInstance(mContext).isEnoughCoins(GlobalParams.getInstance(mContext).profileUnlockPopularCoin)) {
							final KProgressHUD progress = KProgressHUD.create(mContext);
							progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
								.setCancellable(false).show();
							AddFriendsApi.getInstance(mContext).unLockUser(users.get(position).userId, 1,
							new Callback() {
								@Override
								public void success(JSONObject jsonObject) {
									progress.dismiss();
									// On success the balance is re-fetched, the user is marked
									// unlocked in the same list object the adapter returned, and
									// that list opens at the tapped position.
									CoinManager.getInstance(mContext).refreshCoin(mContext);
									users.get(position).isLocked = false;
									Intent intent = new Intent(mContext, ProfileActivity.class);
						    		intent.putParcelableArrayListExtra("user_list", users);
						    		intent.putExtra("user_position", position);
						    		intent.putExtra("lock", true);
						    		mContext.startActivity(intent);
								}
								@Override
								public void notice(JSONObject jsonObject, String errorString) {
									// A server notice shows its own message, while a failure shows
									// a fixed text; both close the spinner.
									progress.dismiss();
									CommonUtil.showToast(mContext, errorString);
								}
								@Override
								public void failed(Exception exception){
									progress.dismiss();
									CommonUtil.showToast(mContext, "Unlock profile failed");
								}
							});
						} else {
							// Without enough coins a dialog offers the coin store instead.
							DialogUtil.showGotoDialog(mContext, "Not Enough Coins", "You currently don't have enough coins.\nGet more?", new DialogUtil.DialogListenerOne(){
								@Override
								public void onOk() {
									startActivity(new Intent(mContext, BuyCoinsActivity.class));
								}
							});
						}
					}
					
					@Override
					public void item1() {
						mContext.startActivity(new Intent(mContext, BuyVipActivity.class));
					}
				});

			}else {
				Intent intent = new Intent(mContext, ProfileActivity.class);
	    		intent.putParcelableArrayListExtra("user_list", users);
	    		intent.putExtra("user_position", position);
	    		intent.putExtra("lock", true);
	    		mContext.startActivity(intent);
			}
		} else {
			LoginCache.loginType = LoginCache.LOGIN_TYPE_NORMAL;
			startActivity(new Intent(mContext, SignUpActivity.class));
		}
	}
	
	private class UnlockBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			UserModel unLock = intent.getParcelableExtra("user");
			// Unlock broadcasts are ignored until `users` exists. Matching profiles in the adapter's
			// list, later pages included, are marked unlocked and redrawn.
			if (unLock != null && users != null) {
				for (UserModel user : mAdapter.getList()) {
					if (user.userId == unLock.userId)
						user.isLocked = false;
				}
				// Redraws the grid so the changed lock state shows.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class LoginBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refetch is skipped while mAdapter is still null.
			if (mAdapter != null) {
				onRefresh();
			}
		}
	}
}
