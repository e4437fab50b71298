/*
 * Runs a coin store screen: one purchase button per in-app product from GlobalParams, plus an
 * entry to a free-coins offerwall. initIab prepares Google Play billing asynchronously through
 * IabHelper, and the setUp flag it sets gates every purchase. A purchase result arrives in
 * onActivityResult and reaches mPurchaseFinishedListener. It is then sent to the server with its
 * token and product id, and consumed only after the server accepts it, after which the coin
 * balance is refreshed. Each outcome is reported to Umeng through eventResult.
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

import com.valbelix.addfriends.R;
import com.valbelix.addme.AddMeApplication;
import com.valbelix.addme.api.AddFriendsApi;
import com.valbelix.addme.api.Callback;
import com.valbelix.addme.billingutil.IabHelper;
import com.valbelix.addme.billingutil.IabResult;
import com.valbelix.addme.billingutil.Purchase;
import com.valbelix.addme.manager.CoinManager;
import com.valbelix.addme.manager.TapJoyManager;
import com.valbelix.addme.model.GlobalParams;
import com.valbelix.addme.model.IAP;
import com.valbelix.addme.view.BuyCoinButton;
import com.valbelix.addme.view.CoinView;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.Log;
import com.valbelix.lib.utils.ScreenUtil;
import com.valbelix.lib.utils.UmengUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BuyCoinsActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout mBuyViewGroup;
	private RelativeLayout mTitleView;
	private Button mBackBtn;
	private CoinView mCoinView;
	private LinearLayout mBuyView;
	
	/**
	 * Holds the configured products; eventResult looks up prices here by product id.
	 */
	private ArrayList<IAP> mIAP;
	
	/**
	 * Written by the billing setup callback; until it becomes true, every purchase button only
	 * shows a toast.
	 */
	private boolean setUp = false;
	
	/**
	 * Product id of the last pressed button; the failure branch of the purchase listener reports
	 * its event with this rather than the purchase object.
	 */
	private String sku;
	
    public static final String base64EncodedPublicKey= "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    IabHelper mHelper;
    /**
     * Passed to launchPurchaseFlow; IabHelper.handleActivityResult matches incoming results
     * against this code.
     */
    int REQUEST_CODE = 1001;
    
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_coins);
        UmengUtil.onUmengEvent(this, "enter_buy_coins");

		initView();
		
		initIab();
		// Preloaded here so the free-coins button can show the offerwall later.
		TapJoyManager.getInstance().preloadOfferwall(this);
	}
	
	private void initView() {
		initTitle();
		initBuy();
	}
	
	private void initTitle() {
		mTitleView = (RelativeLayout) findViewById(R.id.rl_buycoins_titleview);
		// KitKat and newer get a 73dp title bar; older versions get 48dp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 73));
			mTitleView.setLayoutParams(lParams);
		} else {
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 48));
			mTitleView.setLayoutParams(lParams);
		}
		mBackBtn = (Button) findViewById(R.id.btn_buycoins_back);
		mBackBtn.setOnClickListener(this);
		mCoinView = (CoinView) findViewById(R.id.buycoins_coin_view);

        findViewById(R.id.buy_coins_free_coins).setOnClickListener(this);
	}
	
	private void initBuy() {
		mBuyViewGroup = (LinearLayout) findViewById(R.id.ll_buy_coins_viewgroup);
		mBuyView = (LinearLayout) findViewById(R.id.ll_buy_coins_view);
		
		mIAP = new ArrayList<IAP>();
		IAP[] iaps = GlobalParams.getInstance(this).iaps;
		// A null or empty product array leaves mIAP empty, which hides the whole purchase section
		// below.
		if(iaps != null && iaps.length > 0) {
			for(final IAP iap : iaps) {
				mIAP.add(iap);
			}
		}
		
		if(mIAP.size() == 0) {
			mBuyViewGroup.setVisibility(View.GONE);
		} else {
			mBuyViewGroup.setVisibility(View.VISIBLE);
			for(final IAP iap : mIAP) {
				// Null product entries get no button.
				if(iap != null) {
					BuyCoinButton button = new BuyCoinButton(this);
					button.setmIAP(iap);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 50));
					params.setMargins(0, ScreenUtil.dip2px(this, 10), 0, 0);
					button.setLayoutParams(params);
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Stored before launching, so a failed result can still be tied to
							// this product.
							sku = iap.productId;
							// If setup has not finished or has failed, no purchase flow starts.
							if(setUp) {
								String payload = "";
						        try {
						            mHelper.launchPurchaseFlow(BuyCoinsActivity.this, iap.productId, REQUEST_CODE, 
						            		mPurchaseFinishedListener, payload);
						        } catch (IabHelper.IabAsyncInProgressException e) {
						        	// IabHelper runs one async operation at a time, so a press
						        	// during another purchase or consume lands here.
						        	CommonUtil.showToast(BuyCoinsActivity.this, "Error launching purchase flow. Another async operation in progress.");
						        }
							} else {
								CommonUtil.showToast(BuyCoinsActivity.this, "SetUp Failed");
							}
						}
					});
					
					mBuyView.addView(button);
				}
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buycoins_back:
			onBackPressed();
			break;
		case R.id.buy_coins_free_coins:
			TapJoyManager.getInstance().showOffwall(this);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mCoinView != null) {
			mCoinView.refreshView();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The helper is disposed only after a successful setup; otherwise it is just dropped. If
		// dispose throws because an operation is still running, mHelper stays set.
		if(mHelper != null) {
			if(setUp) {
				try {
					mHelper.dispose();
					mHelper = null;
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			} else {
				mHelper = null;
			}
		}
	}
	
	private void initIab() {
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isFailure()) {
					setUp = true;
				} else {
					setUp = false;
				}
			}
		});
		
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		
		@Override
		public void onIabPurchaseFinished(IabResult result, final Purchase info) {
			Log.e("onIabPurchaseFinished", "result=" + result.getResponse());
			
			// On failure, the event uses the sku saved at click time, the message goes to Umeng, a
			// local com.addfriends.refresh_iap broadcast is sent, and a toast is shown.
			if(result.isFailure()) {
				if(sku != null) {
					eventResult(sku, false);
				}
				
				if(! TextUtils.isEmpty(result.getMessage())) {
					MobclickAgent.reportError(BuyCoinsActivity.this, "[1]" + result.getMessage());
				}
				AddMeApplication.sendLocalBroadcast(new Intent("com.addfriends.refresh_iap"));
				CommonUtil.showToast(BuyCoinsActivity.this, "Your purchase was failed.");	
				
			} else {
				Log.d("Signature", info.getSignature());
				
				// The order is recorded on the server first, and the Play purchase is consumed
				// only in the success callback. A server notice or network failure therefore
				// leaves the purchase unconsumed.
				AddFriendsApi.getInstance(BuyCoinsActivity.this).order(info.getToken(), info.getSku(), null, new Callback() {
					@Override
					public void success(JSONObject data) {
						Log.d("json", data);
						try {
							mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
								@Override
								public void onConsumeFinished(Purchase purchase, IabResult result) {
									
									// Runs once consumption finishes: the success event is logged
									// and CoinManager reloads the balance.
									eventResult(info.getSku(), true);
									
									CoinManager.getInstance(BuyCoinsActivity.this).refreshCoin(BuyCoinsActivity.this);
								}
							});
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
							MobclickAgent.reportError(BuyCoinsActivity.this, e);
							
							eventResult(info.getSku(), false);
							
							CommonUtil.showToast(BuyCoinsActivity.this, "Your purchase was failed.");
						}
					}
					@Override
					public void notice(JSONObject data, String message) {
						Log.d("message", message);
						MobclickAgent.reportError(BuyCoinsActivity.this, "[2]" + message);
						
						eventResult(info.getSku(), false);
						
						CommonUtil.showToast(BuyCoinsActivity.this, message);
					}
					@Override
					public void failed(Exception e) {
						Log.d("message", e.toString());
						MobclickAgent.reportError(BuyCoinsActivity.this, e);
						
						eventResult(info.getSku(), false);
						
						CommonUtil.showToast(BuyCoinsActivity.this, "Your purchase was failed.");
					}
				});
			}
			
		}
	};
	
	/**
	 * Sends a buy_coins_result event marked success or failed. The price comes from the matching
	 * product in mIAP, with "$" removed and the value rounded, so "$4.99" becomes 4.99 and then 5.
	 * The price key is added only on success, but the number is passed either way, and it is 0
	 * when no product matches or parsing fails.
	 */
	private void eventResult(String sku, boolean isSuccess) {
		Map<String, String> event = new HashMap<String, String>();
		if(isSuccess) {
			event.put("result", "success");
		} else {
			event.put("result", "failed");
		}
		
		int price = 0;
		for(IAP iap : mIAP) {
			if(sku.equals(iap.productId)) {
				try {
					price = Math.round(Float.valueOf(iap.price.replace("$", "")));
					if(isSuccess) {
						event.put("price", String.valueOf(price));
					}
				} catch(Exception e) {
					
				}
			}
		}
		UmengUtil.onUmengEvent(this, "buy_coins_result", event, price);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing results go to IabHelper first, which forwards them to mPurchaseFinishedListener;
		// only results it does not handle reach the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
