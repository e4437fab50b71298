/*
 * Keeps the user's coin balance in memory and in preferences, in step with the server. Each change
 * goes through setCoins, which saves the value and sends a com.addfriends.refreshcoins local
 * broadcast. refreshCoin replaces the balance with the server's total and then tries a check-in,
 * whose reward is added on top.
 */
package com.valbelix.addme.manager;

import android.content.Context;
import android.content.Intent;

import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.config.Configuration;
import com.valbelix.lib.utils.Cache;

import org.json.JSONObject;

public class CoinManager {

	private static CoinManager sInstance;
	private int coins;

	public static final int TYPE_ADD = 1;
	public static final int TYPR_REDUCE = 2;
	public static final int TYPE_TOTAL = 3;

	/**
	 * Starts from the saved balance, so a value exists before the server replies.
	 */
	private CoinManager(Context context) {
		coins = Cache.getInstance(context).getPrefInt(Configuration.COINS, 0);
		refreshCoin(context);
	}

	public static CoinManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (CoinManager.class) {
				if (sInstance == null) {
					sInstance = new CoinManager(context);
				}
			}
		}

		return sInstance;
	}

	/** 获取当前金币 **/
	public int getCoins() {
		return coins;
	}

	/** 设置当前金币并发送广播通知UI刷新 **/
	private void setCoins(Context context, int coins) {
		this.coins = coins;
		Cache.getInstance(context).setPrefInt(Configuration.COINS, this.coins);

		Intent refreshCoinIntent = new Intent();
		refreshCoinIntent.setAction("com.addfriends.refreshcoins");
		AddMeApplication.sendLocalBroadcast(refreshCoinIntent);
	}

	/** 更新币数量的方法 **/
	public void updataCoin(Context context, int coins, int type) {
		// Example: with 10 coins, TYPE_ADD 5 gives 15, TYPR_REDUCE 15 is refused and leaves 10,
		// and TYPE_TOTAL 3 sets 3. A zero amount for add or reduce skips the save and the
		// broadcast, and an unknown type does nothing.
		switch (type) {
		// 增加币
		case TYPE_ADD:
			if (coins != 0)
				setCoins(context, this.coins + coins);
			break;

		// 减少币
		case TYPR_REDUCE:
			if (coins != 0 && isEnoughCoins(coins))
				setCoins(context, this.coins - coins);
			break;

		// 设置为某个币的数量
		case TYPE_TOTAL:
			setCoins(context, coins);
			break;

		default:
			break;
		}
	}

	/** 判断金币是否足够 **/
	public boolean isEnoughCoins(int coins) {
		return this.coins >= coins;
	}

	/** 从服务器刷新金币,然后签到 **/
	public void refreshCoin(final Context context) {
		AddFriendsApi.getInstance(context).refreshCoins(
				new Callback() {

					@Override
					public void success(JSONObject json) {
						// The server total overwrites the local value, so local changes the server
						// does not yet have are replaced.
						updataCoin(context,
								json.optJSONObject("data").optInt("coins"),
								TYPE_TOTAL);

						checkIn(context);
					}

					@Override
					public void notice(JSONObject json, String info) {

					}

					@Override
					public void failed(Exception e) {

					}
				});
	}

	public void checkIn(final Context context) {
		// Runs only when logged in. A reward is added only when the returned coins are non-zero
		// and the message is non-empty.
		if (AccountManager.getInstance(context).isLogin()) {
			AddFriendsApi.getInstance(context).checkIn(
					new Callback() {

						@Override
						public void success(JSONObject json) {
							int coins = json.optJSONObject("data").optInt( "coins");
							String message = json.optJSONObject("data").optString("message");

							if (coins != 0 && message.length() > 0) {
								updataCoin(context, coins, TYPE_ADD);
							}
						}

						@Override
						public void notice(JSONObject json, String info) {

						}

						@Override
						public void failed(Exception e) {

						}
					});
		}
	}

}
