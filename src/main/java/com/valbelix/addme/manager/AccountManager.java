/*
 * A single process-wide holder of the signed-in user and the auth token, restored from preferences
 * on first use and saved again on each change. Login, register, edit and refresh requests go
 * through AddFriendsApi. On success each stores the returned "data" JSON under USER_STR, and login
 * and register also build the token from access_token and the user id. After login or register it
 * pushes feature state to FeatureMeManager, refreshes coins and connects Tapjoy, and login also
 * broadcasts com.addfriends.login. Logout and account deletion remove the token and user from
 * memory and preferences, and clear tasks and feature state.
 */
package com.valbelix.addme.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.api.CompleteCallBack;
import com.valbelix.addme.config.Configuration;
import com.valbelix.addme.model.UserForm;
import com.valbelix.addme.model.UserModel;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户管理,管理登录token以及用户数据 各种登录注册业务处理
 */
public class AccountManager {
	
	private static AccountManager sInstance;
	
	public String oauthToken;
	public UserModel userModel;
	
	/**
	 * Restores the saved session. If the stored user string cannot be parsed, userModel stays null
	 * and isLogin() reports false.
	 */
	private AccountManager(Context context) {
		Cache cache = Cache.getInstance(context);
		String userstr = cache.getPrefString(Configuration.USER_STR, null);
		if(!TextUtils.isEmpty(userstr)){
			try {
				userModel = new UserModel(new JSONObject(userstr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		oauthToken = cache.getPrefString(Configuration.OAUTH, null);
	}
	
	/**
	 * Preferences are read with the context from the first call; contexts passed on later calls
	 * are not used for that.
	 */
	public static AccountManager getInstance(Context context){
		if(sInstance == null){
			synchronized (AccountManager.class) {
				if(sInstance == null){
					sInstance = new AccountManager(context);
				}
			}
		}
		return sInstance;
	}
	
	public String getOauth(){
		return oauthToken;
	}
	
	public boolean isLogin(){
		// Needs both a user and a non-empty token; if either is missing, the user counts as logged
		// out.
		return userModel != null && oauthToken != null && oauthToken.length() > 0;
	}
	
	public void login(final Context context,String email, String password,
			final CompleteCallBack callBack) {
		// show progress dialog
		final KProgressHUD progress = KProgressHUD.create(context);
		// A spinner that cannot be cancelled covers the request, and each of the three callback
		// branches dismisses it.
		progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false)
				.show();
		AddFriendsApi.getInstance(context).login(email, password,
				new Callback() {

					@Override
					public void success(JSONObject json) {
						// dismiss progress dialog
						progress.dismiss();
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							final UserModel user = new UserModel(data);
							final String accessToken = data
									.optString("access_token");
							userModel = user;
							// Example: access token "abc123" and user id 42 give the token
							// "abc123-42".
							oauthToken = accessToken + "-" + user.userId;

							//  store user info
							Cache.getInstance(context).setPrefString(
									Configuration.USER_STR, data.toString());
							// Saved so that the constructor can rebuild the session on the next
							// launch.
							Cache.getInstance(context).setPrefString(
									Configuration.OAUTH, oauthToken);
						}

						// refresh feature me info
						FeatureMeManager.getInstance(context).setFeature(
								context, userModel.isFeatured,
								userModel.featuredTime);

						// refresh coin info
						CoinManager.getInstance(context).refreshCoin(context);

						// send login broadcast
						Intent broadcast = new Intent();
						// A local broadcast lets in-app listeners react to the new session.
						broadcast.setAction("com.addfriends.login");
						AddMeApplication.sendLocalBroadcast(broadcast);
						
						TapJoyManager.getInstance().connect(context);

						// Only the success path calls back. On notice or failure the caller gets a
						// toast but no onComplete.
						if (callBack != null)
							callBack.onComplete(true);

					}

					@Override
					public void notice(JSONObject json, String info) {
						progress.dismiss();
						CommonUtil.showToast(context, info);
					}

					@Override
					public void failed(Exception e) {
						progress.dismiss();
						CommonUtil.showToast(context, "Login Failed");
					}
				});
	}

	/**
	 * Reloads the current user from the server and keeps the existing token; notice and failure
	 * only write to the log.
	 */
	public void refrehsUser(final Context context, final CompleteCallBack callBack) {
		AddFriendsApi.getInstance(context).refreshUser(new Callback() {

					@Override
					public void success(JSONObject json) {
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							UserModel user = new UserModel(data);
							AccountManager.this.userModel = user;
							
							Cache.getInstance(context).setPrefString(Configuration.USER_STR, data.toString());
						}

						// refresh feature me info
						FeatureMeManager.getInstance(context).setFeature(
								context, AccountManager.this.userModel.isFeatured,
								AccountManager.this.userModel.featuredTime);

						if (callBack != null)
							callBack.onComplete(true);
					}

					@Override
					public void notice(JSONObject json, String info) {
						Log.d("=============", info);
					}

					@Override
					public void failed(Exception e) {
						Log.d("=============", e.toString());
					}
				});
	}

	/**
	 * The local session is cleared only after the server confirms deletion. On notice or failure
	 * the session stays and a toast is shown.
	 */
	public void deleteAccount(final Context context, final CompleteCallBack callBack) {
		AddFriendsApi.getInstance(context).deleteAccount(new Callback() {

					@Override
					public void success(JSONObject json) {
						// logout
						logout(context);

						if (callBack != null)
							callBack.onComplete(true);
					}

					@Override
					public void notice(JSONObject json, String info) {
						Log.d("=============", info);
						CommonUtil.showToast(context, info);
					}

					@Override
					public void failed(Exception e) {
						CommonUtil.showToast(context, "Request failed, please try again.");
						Log.d("=============", e.toString());
					}
				});
	}
	
	/**
	 * Unlike login, notice and failure here call back with false, and no progress dialog or login
	 * broadcast is used.
	 */
	public void register(final Context context, final UserForm userForm, final CompleteCallBack callBack){
		AddFriendsApi.getInstance(context).register(userForm,
				new Callback() {
					@Override
					public void success(JSONObject json) {
						Log.d("=================", json.toString());

						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							final UserModel user = new UserModel(data);
							final String accessToken = data
									.optString("access_token");
							AccountManager.this.userModel = user;
							// Uses the same token format as login.
							oauthToken = accessToken + "-" + user.userId;

							Cache.getInstance(context).setPrefString(
									Configuration.USER_STR, data.toString());
							Cache.getInstance(context).setPrefString(
									Configuration.OAUTH, oauthToken);
						}

						// FeatureMeManager
						FeatureMeManager.getInstance(context).setFeature(
								context, AccountManager.this.userModel.isFeatured,
								AccountManager.this.userModel.featuredTime);

						// refresh coin
						CoinManager.getInstance(context).refreshCoin(context);
						
						TapJoyManager.getInstance().connect(context);

						if (callBack != null)
							callBack.onComplete(true);
					}

					@Override
					public void notice(JSONObject json, String info) {
						CommonUtil.showToast(context, info);

						if (callBack != null)
							callBack.onComplete(false);

						Log.d("=================", info);
					}

					@Override
					public void failed(Exception e) {
						CommonUtil.showToast(context, "Request failed, please try again.");

						Log.d("=================", e.toString());

						if (callBack != null)
							callBack.onComplete(false);
					}
				});
	}
	
	
	/**
	 * The token is kept; only the stored user JSON is replaced, and coins are then refreshed.
	 */
	public void editUser(final Context context, UserForm userForm,final CompleteCallBack callBack){
		
		AddFriendsApi.getInstance(context).updateUser(userForm,
				new Callback() {

					@Override
					public void success(JSONObject json) {

						// parse user info
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							final UserModel user = new UserModel(data);
							AccountManager.this.userModel = user;
							Cache.getInstance(context).setPrefString(
									Configuration.USER_STR, data.toString());
						}

						// refresh coin
						CoinManager.getInstance(context).refreshCoin(context);
						
						if(callBack != null) {
							callBack.onComplete(true);
						}
					}

					@Override
					public void notice(JSONObject json, String info) {
						CommonUtil.showToast(context, info);
						
						if(callBack != null) {
							callBack.onComplete(false);
						}
					}

					@Override
					public void failed(Exception e) {
						CommonUtil.showToast(context, "Request failed, please try again.");
						
						if(callBack != null) {
							callBack.onComplete(false);
						}
					}
				});
		
	}
	
	/**
	 * Makes no server call. Both the memory and preference copies are cleared, so the next launch
	 * starts logged out.
	 */
	public void logout(Context context){
		
		oauthToken = null;
		userModel = null;
		Cache.getInstance(context).removeKey(Configuration.OAUTH);
		Cache.getInstance(context).removeKey(Configuration.USER_STR);
		
		// Tasks and feature state belonged to the old user, so they are cleared as well.
		TaskManager.getInstance(context).clearTask(context);
		FeatureMeManager.getInstance(context).clearFeature(context);

	}
}
