/*
 * Shows the VIP subscription screen and runs an in-app billing subscription purchase through
 * IabHelper. onCreate builds the views and starts IabHelper setup asynchronously. The setup
 * listener sets setUp, which the buy button checks before it launches the subscription flow for
 * the SKU in GlobalParams.vipId. The purchase result comes back through onActivityResult into
 * IabHelper, which calls mPurchaseFinishedListener. On success the purchase token and SKU go to
 * the server through AddFriendsApi.order. The user is then refreshed, and refreshView shows the
 * VIP text and hides the buy button.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.api.CompleteCallBack;
import com.valbelix.addme.billingutil.IabHelper;
import com.valbelix.addme.billingutil.IabResult;
import com.valbelix.addme.billingutil.Purchase;
import com.valbelix.addme.manager.AccountManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.addme.view.CoinView;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.Log;
import com.valbelix.lib.utils.ScreenUtil;
import com.valbelix.lib.utils.UmengUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 购买VIP页面 **/
public class BuyVipActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mTitleView;
	private Button mBackBtn;
	private CoinView mCoinView;
	private TextView mDescTitle;
	
	private Button mBuyVip;
	
	/**
	 * Written only by the setup callback and false until setup reports success, so a tap before
	 * setup finishes, or after it fails, only shows a toast.
	 */
	private boolean setUp = false;
	IabHelper mHelper;
	/**
	 * Passed to launchSubscriptionPurchaseFlow so that IabHelper can recognise its own result when
	 * onActivityResult hands it the request code.
	 */
	int REQUEST_CODE = 1000;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_vip);
		initView();
		initIab();
	}
	
	private void initView(){
		initTitle();
	}
	
	private void initTitle(){
		mTitleView = (RelativeLayout) findViewById(R.id.rl_buyvip_titleview);
		// On KitKat (API 19) and later the title bar is 73dp tall, otherwise 48dp;
		// ScreenUtil.dip2px turns this into pixels for the device density.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 73));
			mTitleView.setLayoutParams(lParams);
		}else{
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 48));
			mTitleView.setLayoutParams(lParams);
		}
		
		mBackBtn = (Button) findViewById(R.id.btn_buyvip_back);
		mBackBtn.setOnClickListener(this);
		
		mCoinView = (CoinView) findViewById(R.id.buyvip_coin_view);
		mCoinView.setOnClickListener(this);
		
		mDescTitle = (TextView) findViewById(R.id.tv_buyvip_desc_title);
		
		mBuyVip = (Button) findViewById(R.id.btn_buy_vip);
		mBuyVip.setOnClickListener(this);
		
		// Reads mDescTitle and mBuyVip, so it must stay after both are looked up above.
		refreshView();
	}
	
	/**
	 * Takes the text and button state from the cached user's isVIP flag; it runs again after a
	 * successful order once the user has been refreshed from the server.
	 */
	private void refreshView(){
		if(AccountManager.getInstance(this).userModel.isVIP){
			mDescTitle.setTextColor(getResources().getColor(R.color.dandelion));
			mDescTitle.setText("You're already VIP");
			mBuyVip.setVisibility(View.GONE);
		}else{
			mDescTitle.setTextColor(getResources().getColor(R.color.white));
			mDescTitle.setText("Enjoy 7 days of free VIP");
			mBuyVip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyvip_coin_view:
			UmengUtil.onUmengEvent(this, "nav_click_coins");
			Intent intent = new Intent(this, BuyCoinsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_buyvip_back:
			onBackPressed();
			break;
		case R.id.btn_buy_vip:
			if(!setUp) {
				CommonUtil.showToast(this, "SetUp Failed");
				break;
			}
			// When vipId is blank the tap does nothing: no flow is launched and no message is
			// shown.
			if(!StringUtil.isBlank(GlobalParams.getInstance(this).vipId)){
				String payload = "";
				try {
					mHelper.launchSubscriptionPurchaseFlow(this, GlobalParams.getInstance(this).vipId, REQUEST_CODE, mPurchaseFinishedListener, payload);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws the coin balance each time the screen comes back, for example after
		// BuyCoinsActivity closes.
		if(mCoinView != null){
			mCoinView.refreshView();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mHelper != null){
			// dispose is called only when setup succeeded; otherwise the reference is just
			// cleared.
			if(setUp){
				try {
					mHelper.dispose();
					mHelper = null;
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}else{
				mHelper = null;
			}
		}
	}
	
	private void initIab(){
		String base64EncodedPublicKey  = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// The listener runs later, so setUp can still be false when the user first taps the buy
		// button.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				setUp = !result.isFailure();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true when it consumed the result for its pending purchase
		// flow; every other result goes to the default handling.
		if(!mHelper.handleActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			Log.e("onIabPurchaseFinished", "result=" + result.getResponse());
			// VIP state is not set here; it is read back from the refreshed user after the server
			// accepts the order's token and SKU.
			if(result.isSuccess()){
				Log.d("sku", info.getSku());
				Log.d("order", info.getOrderId());
				Log.d("message", 
						info.getOrderId() + ":" + info.isAutoRenewing() + ":" + info.getPurchaseState() + ":" + info.getPurchaseTime());
				
				AddFriendsApi.getInstance(BuyVipActivity.this).order(info.getToken(), info.getSku(), null, new Callback() {
					
					@Override
					public void success(JSONObject json) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("result", "success");
						UmengUtil.onUmengEvent(BuyVipActivity.this, "buy_vip_result", map);
						AccountManager.getInstance(BuyVipActivity.this).refrehsUser(BuyVipActivity.this, new CompleteCallBack() {
							@Override
							public void onComplete(boolean success) {
								// Runs whether the refresh succeeded or not, and redraws from
								// whatever isVIP now holds.
								refreshView();
							}
						});
					}
					
					// notice and failed both record a "failed" analytics result: notice shows the
					// server's message, and failed reports the exception and shows a fixed text.
					@Override
					public void notice(JSONObject json, String message) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("result", "failed");
						MobclickAgent.reportError(BuyVipActivity.this, "[4]" + message);
						UmengUtil.onUmengEvent(BuyVipActivity.this, "buy_vip_result", map);
						CommonUtil.showToast(BuyVipActivity.this, message);
					}
					
					@Override
					public void failed(Exception e) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("result", "failed");
						MobclickAgent.reportError(BuyVipActivity.this, e);
						UmengUtil.onUmengEvent(BuyVipActivity.this, "buy_vip_result", map);
						CommonUtil.showToast(BuyVipActivity.this, "Your purchase was failed.");
					}
				});
			}else if(result.isFailure()){
				// The error message is reported only when it is non-empty; the refresh_iap local
				// broadcast and the "cancel" analytics event are always sent on failure.
				if(!TextUtils.isEmpty(result.getMessage())){
					MobclickAgent.reportError(BuyVipActivity.this, "[3]" + result.getMessage());
				}
				Intent intent = new Intent("com.addfriends.refresh_iap");
				AddMeApplication.sendLocalBroadcast(intent);
				Map<String, String> map = new HashMap<String, String>();
				map.put("result", "cancel");
				UmengUtil.onUmengEvent(BuyVipActivity.this, "buy_vip_result", map);
			}
		}
	};
}
